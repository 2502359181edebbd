/*
 * Shows one metric from MetricRegistry as a button tile, looking its definition up by id on every
 * layout, input and draw call. If the definition supplies a panel through getLayer, events and
 * drawing are passed to that panel. Otherwise the tile type from getWidth picks a map (9), a chart
 * (10) or a title/value/unit tile. All buttons share the static map and chart renderers:
 * applyMapSettings configures the map renderer, and onDraw resets its bounds each frame. A press
 * held for 1.5 to 15 seconds opens an editor through notifyListener, and layout must run before
 * drawing so the paints and tiles have their sizes.
 */
package app.metrics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import types.ActivityTypes;
import app.account.UserProfile;
import app.core.ActionDispatcher;
import app.core.Component;
import geometry.Bounds;
import app.map.MapSourceRegistry;
import app.metricselect.MetricSelectScreen;
import app.session.SessionController;
import app.settings3.ScreenEditor;
import app.skin.Skin;
import app.sport.MapPainter;
import app.sport.SportColors;
import app.training2.TrainingProfile;
import app.training3.UpgradeDialog;
import app.ui.MenuScreen;
import app.ui.Widget;
import app.panel.BasePanel;
import app.ui.widgets.IconWidget;
import app.util.UnitFormat;
import app.widget.BaseButton;
import chart.ChartRenderer;
import chart.SeriesPointBuilder;
import config.AppConfig;
import i18n.Translations;
import route.Route;

import java.util.Date;
import java.util.Vector;

/**
 *  Button with info on training values.
 *  
 *  Uses two bitmaps and one label
 */
public final class InfoButton extends BaseButton {

	/*
	 * Map painter
	 */
	static MapPainter mapRenderer = new MapPainter();
	
	/*
	 * Chart renderer
	 */
	static ChartRenderer chartRenderer = new ChartRenderer();
	
	/*
	 * Scaled size passed to the chart renderer
	 */
	static int iconSize = (int) (ActionDispatcher.density * 9F);
	
	/*
	 * Marker paint
	 */
	Paint markerPaint = new Paint();
	/**
	 * Colour of the corner brackets drawn over a pressed panel tile.
	 */
	int markerColor = Skin.getColor( "infoButtonMarker" );
	
	/*
	 * Texts shown on the button
	 */
	String valueText;
	/**
	 * Despite the names, onDraw stores the title in valueText, the value in unitText and the unit
	 * in labelText.
	 */
	String unitText;
	
	/*
	 * Label
	 */
	String labelText;

	/*
	 * Icon for value
	 */
	IconWidget valueTile;
	
	/*
	 * Text paints
	 */
	Paint titlePaint = new Paint();
	/**
	 * A ladder of text sizes from large to nano; layout sets each size from the button height, and
	 * onDraw picks the largest one whose value text fits.
	 */
	Paint largePaint = new Paint();
	Paint mediumPaint = new Paint();
	Paint smallPaint = new Paint();
	Paint tinyPaint = new Paint();
	Paint microPaint = new Paint();
	Paint nanoPaint = new Paint();
	
	/**
	 * Used to fill the whole chart area with black while a chart tile is pressed.
	 */
	Paint backgroundPaint = new Paint();
	
	/*
	 * Fill
	 */
	Paint fillPaint = new Paint();
	
    /*
     * Registry of metrics
     */
    MetricRegistry registry = MetricRegistry.getInstance();
	    
    /*
     * Last tile type
     */
    int lastType = 0;
    
	/*
	 * Touch down position and time
	 */
	int downX = Integer.MIN_VALUE;
	/**
	 * Integer.MIN_VALUE marks that no touch-down is pending; onTouchUp restores this after each
	 * release.
	 */
	int downY = Integer.MIN_VALUE;
	
	/*
	 * Pressed state
	 */
	boolean pressed = false;
	
	/**
	 * Time of the last touch-down in milliseconds; 0 after a release, so a later stray release
	 * gets a very long duration and never counts as a long press.
	 */
	long downTime = 0L;
    
	/*
	 * Tile shown while pressed
	 */
	IconWidget blackTile;
	
	/**
	 *  Initialize
	 *  @param infoItem Info item key
	 */
	public InfoButton( String infoItem ) {
		Skin.getColor( "infoButtonFGInv" );
		Skin.getColor( "infoButtonFG" );
		
		// The id is the key every handler passes to registry.resolveDefinition.
		id = infoItem;
		
		blackTile = new IconWidget( "grb3black", true );
	
		titlePaint.setAntiAlias( true );
		largePaint.setAntiAlias( true );
		mediumPaint.setAntiAlias( true );
		smallPaint.setAntiAlias( true );
		tinyPaint.setAntiAlias( true );
		microPaint.setAntiAlias( true );
		nanoPaint.setAntiAlias( true );
		
		largePaint.setTypeface( Typeface.DEFAULT_BOLD );
		mediumPaint.setTypeface( Typeface.DEFAULT_BOLD );
		smallPaint.setTypeface( Typeface.DEFAULT_BOLD );
		tinyPaint.setTypeface( Typeface.DEFAULT_BOLD );
		microPaint.setTypeface( Typeface.DEFAULT_BOLD );
		nanoPaint.setTypeface( Typeface.DEFAULT_BOLD );
		
		backgroundPaint.setColor( Color.BLACK );
		backgroundPaint.setStyle( Paint.Style.FILL );
		
		// backgroundColor is an int, so its value is copied into fillPaint here, and a later
		// change to the field does not reach the chart background.
		fillPaint.setColor( backgroundColor );
		fillPaint.setStyle( Paint.Style.FILL );
	}
	
	/**
	 *  Apply parameters for map rendere
	 */
	public static void applyMapSettings() {
		// All the map overlays except the grid are turned on only when AppConfig.retryCount is 4;
		// the grid is always off.
		boolean enabled = AppConfig.retryCount == 4;
		
		mapRenderer.showNaviInfo = enabled;
		mapRenderer.showCompass = enabled;
		mapRenderer.showGrid = false;
		mapRenderer.showScale = enabled;
		mapRenderer.showWaypoints = enabled;
		mapRenderer.showTrackInfo = enabled;
		
		SessionController sessionController = SessionController.getInstance();
		// Map options come from the recorder's UserProfile, and each read falls back to the
		// default given when the key is unset.
		UserProfile settings = sessionController.getRecorder();
		
		mapRenderer.showOpenStreetMap = settings.getBoolean( "showOpenStreetMap", true );
		mapRenderer.osmAutomaticDownload = settings.getBoolean( "osmAutomaticDownload", true );
		mapRenderer.osmTilesType = settings.getString( "osmTilesType", MapSourceRegistry.getInstance().getDefaultSource().dirName );
		mapRenderer.showMapImages = settings.getBoolean( "showMapImages", true );
		// Track, route and the third colour are parsed from colour names, defaulting to blue,
		// green and gray.
		mapRenderer.setColors( SportColors.parseSport( settings.getString( "trackColor", "blue" ) ), SportColors.parseSport( settings.getString( "routeColor", "green" ) ), SportColors.parseSport( settings.getString( "itmColor", "gray" ) ) );
	}
	
	/**
	 *  Set pressed state
	 */
	@Override
	public void setChecked( boolean _pressed ) {
		// Only stores the flag; the next onDraw shows it as corner brackets, a black rectangle or
		// the black tile, depending on the tile type.
		pressed = _pressed;
	}
	
	/**
	 * Can return null when the registry has no definition for this id.
	 */
	public MetricBase getInfoItem() {
		return registry.resolveDefinition( id );
	}
	
	@Override
	public void layout( int _x, int _y, int _width, int _height ) {
		super.layout( _x, _y, _width, _height );
		
		// The base layout runs even for a zero size, but a zero size skips tile and paint sizing.
		if( _width == 0 || _height == 0 ) {
			return;
		}
		
		MetricBase item = registry.resolveDefinition( id );
		// A panel-backed metric gets the whole button area and returns early, because its panel
		// draws itself and the text paints are not used.
		if( item != null && item.getLayer() != null ) {
			item.getLayer().layout( _x, _y, _width, _height );
			return;
		}
		
		if( valueTile != null ) {
			valueTile.layout( _x, _y, _width, _height );
		}
		blackTile.layout( _x, _y, _width, _height );
		
		// The title size stays fixed, while the value sizes follow the height: at height 100 they
		// are 54, 47, 39, 31, 23 and 17 before scaleText.
		titlePaint.setTextSize( (float) ActionDispatcher.density * 10F );
		largePaint.setTextSize( ActionDispatcher.scaleText( ( 0.54F ) * ( float) _height ) );
		mediumPaint.setTextSize( ActionDispatcher.scaleText( ( 0.47F ) * ( float) _height ) );
		smallPaint.setTextSize( ActionDispatcher.scaleText( ( 0.39F ) * ( float) _height ) );
		tinyPaint.setTextSize( ActionDispatcher.scaleText( ( 0.31F ) * ( float) _height ) );
		microPaint.setTextSize( ActionDispatcher.scaleText( ( 0.23F ) * ( float) _height ) );
		nanoPaint.setTextSize( ActionDispatcher.scaleText( ( 0.17F ) * ( float) _height ) );
	}
	
	/**
	 *  User touches info button
	 */
	@Override
	public boolean onTouchDown( int _touchX, int _touchY ) {
		// In offline mode touches are not consumed and no press state is recorded.
		if( AppConfig.offlineMode ) {
			return false;
		}
		
		if( !contains( _touchX, _touchY ) ) {
			return false;
		}
		
		// pressed is set before delegating, so onDraw also marks a panel tile as pressed.
		pressed = true;
		
		downX = _touchX;
		downY = _touchY;
		
		MetricBase item = registry.resolveDefinition( id );
		
		if( item != null && item.getLayer() != null ) {
			item.getLayer().onTouchDown( _touchX, _touchY );
			
			Date t = new Date();
			// Both branches stamp downTime because onTouchUp measures the press duration from it.
			downTime = t.getTime();
			
			return true;
		}
		
		Date t = new Date();
		downTime = t.getTime();
		
		return true;
	}
	
	@Override
	public boolean onKeyDown( int _keyCode, boolean _long ) {
		MetricBase info = registry.resolveDefinition( id );
		if( info != null && info.getLayer() != null ) {
			return info.getLayer().onKeyDown( _keyCode, _long );
		}
		return false;
	}
	
	@Override
	public boolean onKeyPress( char _keyChar, int _keyCode, boolean _long ) {
		MetricBase info = registry.resolveDefinition( id );
		if( info != null && info.getLayer() != null ) {
			return info.getLayer().onKeyPress( _keyChar, _keyCode, _long );
		}
		return false;
	}


	@Override
	public boolean onTouchUp( int _touchX, int _touchY ) {
		if( AppConfig.offlineMode ) {
			return false;
		}
		
		// The release time is read first so that the lookup below does not add to the measured
		// duration.
		long tim = new Date().getTime();
		
		MetricBase item = registry.resolveDefinition( id );
		
		// info is null both when the metric is missing and when it has no panel.
		BasePanel info = item != null ? item.getLayer() : null;
		
		// The press state ends on any release, inside or outside the button.
		if( pressed ) {
			pressed = false;
		}
		
		if( contains( _touchX, _touchY ) ) {

			long duration = tim - downTime;
			
			// A long press lasts more than 1.5 s and less than 15 s. A panel tile also requires
			// the finger to have moved under 10 dp on each axis, so a drag on a map panel is not
			// treated as a long press; a plain tile ignores movement. For example, a press held
			// 2000 ms on a plain tile opens the editor.
			if( duration > 1500L && duration < 15000 && ( info == null || Math.abs( downX - _touchX ) < ActionDispatcher.dp( 10 ) && Math.abs( downY - _touchY ) < ActionDispatcher.dp( 10 ) ) ) {
				// Long press, handle it
				notifyListener();
			} else if( info != null ) {
				// Shorter or moving presses on a panel tile go to the panel as a normal tap.
				item.getLayer().onTouchUp( _touchX, _touchY );
			} else {
				// Show hint
				SessionController sessionController = SessionController.getInstance();
				
				UserProfile settings = sessionController.getRecorder();
				
				// On a plain tile, a short tap shows the hint once per profile. The flag is stored
				// as the string "true" and read back as a boolean. The hint is skipped when
				// retryCount is 4.
				if( AppConfig.retryCount != 4 && ! settings.getBoolean( "infoButtonHint", false ) ) {
					ActionDispatcher.getInstance().show( new MenuScreen( 1, "", Translations.getLine( 465 ), Translations.getLine( 464 ) ), true );
					settings.setParameter( "infoButtonHint", "true" );
				}
			}
			
			// The state is reset so the next release cannot reuse this press's position or time.
			downX = Integer.MIN_VALUE;
			downY = Integer.MIN_VALUE;
			downTime = 0;
			
			return true;
		}
		
		// A release outside the button is not consumed, but it still clears the pending press.
		downX = Integer.MIN_VALUE;
		downY = Integer.MIN_VALUE;
		
		downTime = 0;
		
		return false;
	}
	
	@Override
	public boolean onTouchMove( int _touchX, int _touchY ) {
		// Moves matter only to panels; a plain tile uses just the touch-down position.
		MetricBase item = registry.resolveDefinition( id );
		if( item != null && item.getLayer() != null ) {
			return item.getLayer().onTouchMove( _touchX, _touchY );
		}
		
		return false;
	}

	/**
	 *  Process a pinch in info button
	 */
	@Override
	public boolean onScale( float _deltaY ) {
		MetricBase item = registry.resolveDefinition( id );
		if( item != null && item.getLayer() != null ) {
			return item.getLayer().onScale( _deltaY );
		}
		
		return false;
	}
	
	/*
	 * Draw button bitmap
	 */
	@Override
	public void onDraw( Canvas _canvas ) {
		
		// The flag is read once so the whole frame is drawn with one press state.
		boolean localPressed = pressed;

		// Not visible
		if( width == 0 || height == 0 ) {
			return;
		}
		
		MetricBase item = registry.resolveDefinition( id );
		if( item != null ) {
			if( item.getLayer() != null ) {
				item.getLayer().onDraw( _canvas );
				
				if( localPressed ) {
					int length = ActionDispatcher.dp( 10 );
					
					markerPaint.setColor( markerColor );
					
					// Top left
					_canvas.drawLine( x + 1, y + 1, x + length, y + 1, markerPaint );
					_canvas.drawLine( x + 1, y + 1, x + 1, y + length, markerPaint );

					// Top right
					_canvas.drawLine( x + width - 2, y + 1, x + width - length - 1, y + 1, markerPaint );
					_canvas.drawLine( x + width - 2, y + 1, x + width - 2, y + length, markerPaint );

					// Bottom left
					_canvas.drawLine( x + 1, y + height - 2, x + 1, y + height - length - 1, markerPaint );
					_canvas.drawLine( x + 1, y + height - 2, x + length, y + height - 2, markerPaint );
					
					// Bottom right
					_canvas.drawLine( x + width - 2, y + height - 2, x + width - length - 1, y + height - 2, markerPaint );
					_canvas.drawLine( x + width - 2, y + height - 2, x + width - 2, y + height - length - 1, markerPaint );
				}
				return;
			} else if( item.getWidth() == 9 ) {
				if( width == 0 || height == 0 ) {
					return;
				}
				
				if( localPressed ) {
					// A pressed map tile is drawn only as a black rectangle, with no map.
					Paint paint = new Paint();
					paint.setColor( Color.BLACK );
					paint.setStyle( Paint.Style.FILL );
					_canvas.drawRect( new Rect( x, y, x + width - 1, y + height - 1 ), paint );
					return;
				}
				
				// Tile type 9 draws a map. Its zoom level comes from the metric's extra value; 15
				// applies only if the second lookup yields null.
				int showOnTracks = 15;
				
				MetricBase tracksItem = registry.resolveDefinition( id );
				if( tracksItem != null ) {
					showOnTracks = tracksItem.getHeight();
				}
				
				SessionController sessionController = SessionController.getInstance();
				
				// Init map renderer
				mapRenderer.setLeft( x );
				mapRenderer.setTop( y );
				mapRenderer.setWidth( width );
				mapRenderer.setHeight( height );
				
				// A level of 0 fits the whole track (mode 1). Any other level follows the position
				// at that zoom (mode 4).
				if( showOnTracks == 0 ) {
					mapRenderer.centerOnPosition = true;
					mapRenderer.setMode( 1 );
				} else {
					mapRenderer.centerOnPosition = true;
					mapRenderer.setMode( 4 );
					mapRenderer.setZoom( showOnTracks );
				}
				
				// The current training and route are loaded before drawing so the track is up to
				// date.
				mapRenderer.loadProfile( sessionController.getSink(), sessionController.getCache().getRoute() );
			    
				// The clip keeps map drawing inside the button; restore undoes it for the next
				// tile.
				_canvas.save();
				_canvas.clipRect( x , y, x + width, y + height );
				mapRenderer.draw( sessionController.getSink(), sessionController.getStore(), sessionController.getCache(), sessionController.getScheduler(), _canvas );
			    _canvas.restore();
			    return;
			} else if( item.getWidth() == 10 ) {
				if( width == 0 || height == 0 ) {
					return;
				}
				
				if( localPressed ) {
					_canvas.drawRect( Bounds.of( x, y, width, height ), backgroundPaint );
					return;
				}
				
				TrainingProfile sink = SessionController.getInstance().getSink();
				
				SeriesPointBuilder builder = new SeriesPointBuilder( sink );
				
				item = registry.resolveDefinition( id );
				
				if( item == null ) {
					return;
				}
			
				String unit = null;
				int maxHRM = 0;
				int renderMode = 1;
				String formatItem = "0";
				int step = 1;
				
				// The view mode picks the series. Ordinals outside 0 to 6 keep the defaults: no
				// unit, render mode 1, format "0", step 1 and cap 0.
				int viewMode = item.getSpan();
				
				switch( ActivityTypes.ordinal( viewMode ) ) {
				case 0:
					unit = UnitFormat.speedUnitLabel();
					renderMode = 2;
					maxHRM = 300;
					formatItem = "0.0";
					step = 10;
					break;
					
				case 1:
					unit = UnitFormat.elevationUnitLabel();
					// Render mode 1 measures the x axis by distance (see maxTime below), and the
					// other modes use time.
					renderMode = 1;
					maxHRM = 1000;
					break;
					
				case 2:
					unit = "bpm";
					renderMode = 2;
					maxHRM = 300;
					break;
					
				case 3:
					unit = Translations.getLine( 386 );
					renderMode = 2;
					maxHRM = 300;
					formatItem = "0.0";
					step = 10;
					break;
					
				case 4:
					unit = Translations.getLine( 652 );
					renderMode = 2;
					maxHRM = 300;
					formatItem = "0.0";
					step = 10;
					break;
					
				case 5:
					unit = "°C";
					renderMode = 2;
					maxHRM = 300;
					formatItem = "0.0";
					step = 10;
					break;
					
				case 6:
					unit = UnitFormat.paceUnitLabel();
					renderMode = 2;
					formatItem = "0:00";
					maxHRM = 300;
					step = 100;
					break;
				}

				// With hasDiagram the points are limited to -1 up to the mode's cap (such as 300);
				// otherwise the range is 0 to Integer.MAX_VALUE.
				boolean canUseFullScale = item.hasDiagram();
				
				Vector points = builder.buildPoints( renderMode, viewMode, canUseFullScale ? -1 : 0, canUseFullScale ? maxHRM : Integer.MAX_VALUE, false );

				int maxValue = builder.getMaxValue();
				int minValue = builder.getMinValue();
				int startTime = builder.getStartTime();
				int endTime = builder.getEndTime();
				
				Vector additional = new Vector();
				
				// View mode 2 adds a second series sampled from the route alongside the training.
				if( viewMode == 2 ) {
					Route track = SessionController.getInstance().getCache().getRoute();
					// Add lines to chart based on HRM
					TrainingProfile training = SessionController.getInstance().getSink();
					
					SeriesPointBuilder sampler = new SeriesPointBuilder( track, training );
					additional = sampler.buildPoints( renderMode, viewMode, canUseFullScale ? -1 : 0, canUseFullScale ? maxHRM : Integer.MAX_VALUE, false );
					
					if( additional != null && additional.size() > 0 ) {
						// When the training gave no time range, the route sampler's range is used.
						if( startTime == 0 && endTime == 0 ) {
							startTime = sampler.getStartTime();
							endTime = sampler.getEndTime();
						}

						// With no training points, max and min start at -100 and 8000 so the
						// sampler's values replace them. For example, a sampler range of 60 to 180
						// yields min 60 and max 180.
						if( points == null || points.size() == 0 ) {
							maxValue = -100;
							minValue = 8000;
						}
						
						maxValue = maxValue < sampler.getMaxValue() ? sampler.getMaxValue() : maxValue;
						minValue = minValue > sampler.getMinValue() ? sampler.getMinValue() : minValue;
					}
				}

				TrainingProfile training = SessionController.getInstance().getSink();
				
				// The x-axis extent is the distance in render mode 1 and elapsed seconds
				// otherwise; for example, 90000 ms elapsed gives 90.
				int maxTime = renderMode == 1 ? (int)training.distance : (int)(training.getTimer().getElapsedMillis() / 1000L);
				
				// The chart background is filled first because the renderer draws over it.
				_canvas.drawRect( Bounds.of( x, y, width, height ), fillPaint );
				
				chartRenderer.setOrigin( x, y );
				chartRenderer.setSeries( viewMode );
				chartRenderer.setAxis( builder.getFirstRaw(), builder.getSecondRaw(), builder.getInterval() );
				chartRenderer.draw( _canvas, startTime, endTime, minValue, maxValue, maxTime, points, additional, unit, width, height, iconSize, renderMode, formatItem, step );
				return;
			}
		}
		
		// A missing metric shows placeholder texts, and the "empty" definition provides the value
		// colour used below.
		if( item == null ) {
			valueText = "cannot load";
			unitText = "-";
			labelText = "";
			
			item = MetricRegistry.getInstance().findDefinition( "empty" );
		} else {
			// Check of it is required to load tile
			if( lastType != item.getWidth() ) {
				valueTile = new IconWidget( "grb3_" + ChartStyles.colorNames[ item.getWidth() ], true );
				valueTile.layout( x, y, width, height );
				lastType = item.getWidth();
			}
	
			// Update texts
			valueText = item.getLabel();
			// unitText holds the value and is drawn large. labelText holds the unit and is drawn
			// small on the right.
			unitText = item.getValue();
			labelText = item.getUnitText();
		}
		
		_canvas.save();
		_canvas.clipRect( x , y, x + width, y + height );
		
		drawBackground( _canvas );
		
		if( localPressed ) {
			// While pressed, the black tile replaces the colour tile.
			blackTile.onDraw( _canvas );
		} else {
			if( valueTile != null ) {
				valueTile.onDraw( _canvas );
			}
		}
		
		if( largePaint != null ) {
			int color = item.getValueColor();
		
			// Measure title height
			Rect textBounds = new Rect();
			
			// The title height is measured so the value can be placed below the title.
			titlePaint.getTextBounds( valueText, 0, valueText.length(), textBounds );
			int titleHeight = textBounds.height();
			
			titlePaint.setColor( Color.GRAY );
			_canvas.drawText( valueText, x + ActionDispatcher.dp( 8 ), y + titleHeight, titlePaint );
		
			// Without a unit, 3 dp is reserved at the right edge.
			int labelSize = ActionDispatcher.dp( 3 );
			if( labelText.length() > 0 ) {
				titlePaint.getTextBounds( labelText, 0, labelText.length(), textBounds );
				labelSize = textBounds.width();
			}
			
			// The unit is right-aligned 2 dp from the edge, at half height.
			int labelPosition = x + width - labelSize - ActionDispatcher.dp( 2 );
			
			_canvas.drawText( labelText, labelPosition, y + height / 2, titlePaint );
			
			// Draw unit
			int largestWidth = width - ActionDispatcher.dp( 3 ) - labelSize;
			
			int largestHeight = height - titleHeight;
			
			// Commas become dots so decimal commas display as points.
			unitText = unitText.replace( ',', '.' );
			
			int unitWidth;
			int unitHeight;
			
			// Sizes are tried from large to nano, and the first one that fits both width and
			// height is used; nano is used even when it overflows. For example, with an 80 px
			// budget, a large width of 95 and a medium width of 80 both fail, so small is tried
			// next.
			Paint paint = largePaint;
			
			// Calculate size needed
			paint.getTextBounds( unitText, 0, unitText.length(), textBounds );
			unitWidth = textBounds.width();
			unitHeight = textBounds.height();
			
			if( unitWidth >= largestWidth || unitHeight > height ) {
				paint = mediumPaint;
				
				paint.getTextBounds( unitText, 0, unitText.length(), textBounds );
				unitWidth = textBounds.width();
				unitHeight = textBounds.height();
				
				if( unitWidth >= largestWidth || unitHeight > height ) {
					paint = smallPaint;
				
					paint.getTextBounds( unitText, 0, unitText.length(), textBounds );
					unitWidth = textBounds.width();
					unitHeight = textBounds.height();
					
					if( unitWidth >= largestWidth || unitHeight > height ) {
						paint = tinyPaint;
						
						paint.getTextBounds( unitText, 0, unitText.length(), textBounds );
						unitWidth = textBounds.width();
						unitHeight = textBounds.height();
						
						if( unitWidth >= largestWidth || unitHeight > height ) {
							paint = microPaint;
							
							paint.getTextBounds( unitText, 0, unitText.length(), textBounds );
							unitWidth = textBounds.width();
							unitHeight = textBounds.height();
							
							if( unitWidth >= largestWidth || unitHeight > height ) {
								paint = nanoPaint;
								
								paint.getTextBounds( unitText, 0, unitText.length(), textBounds );
								unitWidth = textBounds.width();
								unitHeight = textBounds.height();
							}
						}
					}
				}
			}

			paint.setColor( color );
			// The value ends 2 dp left of the unit, is centred in the space below the title, and
			// is raised by 1 dp.
			_canvas.drawText( unitText, labelPosition - unitWidth - ActionDispatcher.dp( 2 ), y + titleHeight + unitHeight + ( largestHeight - unitHeight ) / 2 - ActionDispatcher.dp( 1 ), paint );
		}
		
		_canvas.restore();
	}

	@Override
	public void onTextScale( int value ) {
		// After the base scaling, the new text scale is passed on to a panel-backed metric.
		super.onTextScale( value );
		
		MetricBase layer = registry.resolveDefinition( id );
		if( layer != null ) {
			Component panel = layer.getLayer();
			if( panel != null ) {
				panel.onTextScale( value );
			}
		}
	}
	
	@Override
	public void notifyListener() {
		// A pending upgrade dialog takes priority over any editor.
		if( UpgradeDialog.showUpgradeDialog() ) {
			return;
		}
		
		// Nothing opens when retryCount is 4. Ids starting with "infoButtonUsc" open the
		// ScreenEditor, and all other ids open metric selection without a parent.
		if( AppConfig.retryCount != 4 ) {
			if( id.startsWith( "infoButtonUsc" ) ) {
				ActionDispatcher.getInstance().show( new ScreenEditor( id, false, false ), true );
			} else {
				Widget action = new MetricSelectScreen( id, false );
				action.setParent( null );
				ActionDispatcher.getInstance().show( action, true );
			}
		}
	}
	
}
