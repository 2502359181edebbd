/*
 * Pairs a category key with a translated title, and sorts categories by comparing their titles in
 * the current language, so the order follows the active translation.
 */
package app.metrics;

import i18n.Translations;

public final class MetricCategory implements Comparable {
	
	private String key;
	private int resId;
	
	public MetricCategory( String key, int resId ) {
		this.key = key;
		this.resId = resId;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getText() {
		return Translations.getLine( resId );
	}

	@Override
	public int compareTo( Object _o ) {
		MetricCategory c = (MetricCategory)_o;
		
		return Translations.getLine( resId ).compareTo( Translations.getLine( c.resId ) );
	}
}
