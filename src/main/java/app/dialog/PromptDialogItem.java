package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.EditText;

import app.ui.Widget;

public final class PromptDialogItem extends Widget
{
	public PromptDialogItem(String statusKey, String message, String valueStr)
	{
		if (valueStr == null)
		{
			valueStr = "";
		}
		this.id = statusKey;
		this.defaultText = valueStr;
		title = message;
	}
	
	public static void setAppContext(Context appContext)
	{
		PromptDialogItem.appContext = appContext;
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
	}
	
	// Show the popup to query the new text
	@Override
	public final void reset()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
		
		// Set dialog title
		alert.setTitle(title);
		
		// Set up text entry
		EditText input = new EditText(appContext);
		input.setText(defaultText);
		alert.setView(input);
		
		// Set up the OK button
		alert.setPositiveButton("Ok", new PromptOkListener(this, input));
		
		// Canceling reports the command without a value
		alert.setOnCancelListener(new PromptCancelListener(this));
		
		// Set up cancel button; same as reaction to cancel
		alert.setNegativeButton("Cancel", new PromptNegativeListener(this));
		
		// Show the alert
		alert.show();
	}
	
	String defaultText;
	
	String title;
	
	static Context appContext;
}
