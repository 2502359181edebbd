/*
 * Base for touch buttons: subclasses call notifyListener to report a completed press to the single
 * listener, if one is set. setChecked is a no-op here.
 */
package app.widget;

import watchface.listener.ComponentListener;
import app.core.Component;

public abstract class BaseButton extends Component {
	protected ComponentListener listener;
	
	public void notifyListener() {
		if (listener != null) listener.onComponent(this);
	}
	
	public final void setListener(ComponentListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		// to be overwritten by checkable buttons
	}

}
