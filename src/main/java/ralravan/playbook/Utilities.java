/*
 * Static helpers shared across the app: numeric command codes for `Message.what`, and display
 * metrics turned into density factors and screen scale units. `GetScale` divides the screen, taken
 * in its landscape orientation and less a status bar whose height is chosen by density, into a 160
 * by 90 grid. `GetFieldSize` multiplies that scale to get the field's pixel size.
 */
package ralravan.playbook;

import android.app.Activity;
import android.util.DisplayMetrics;

import ralravan.playbook.data.Point;

public final class Utilities {
	
	
	/**
	 * The codes are distinct values from 1 to 12, and handlers match them against `Message.what`.
	 */
	public final static int cmd_IMPORT = 11;	
	public final static int cmd_LOADPLAYS_OFFENSE = 1;
	public final static int cmd_LOADPLAYS_DEFENSE = 2;
	public final static int cmd_LOADSIMULATION = 3;	
	public final static int cmd_LOADPLAY_FORMATION = 4;	
	public final static int cmd_REFRESH = 5;	
	public final static int cmd_LOADFORMATIONS_OFFENSE = 6;
	public final static int cmd_LOADFORMATIONS_DEFENSE = 7;	
	public final static int cmd_LOADSIM_SETTINGS = 8;	
	public final static int cmd_SELECT_PLAYSFORMATIONS = 9;
	public final static int cmd_SELECT_OFFENSEDEFENSE = 10;	
	public final static int cmd_UPGRADE = 12;	
	
	public static final int IMAGE_SIZE = 25;
	
	/**
	 * Pixel heights that `GetScale` subtracts per density bucket. Any density outside these three
	 * uses the medium value.
	 */
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	
	public static final Version version = Version.FREE;

	
	public static enum Version {

		FREE, PRO
		
	}

	public static float GetDPI( Activity act )
	{
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics( dm );
		
		// Returns the logical density factor, not the dpi bucket.
		return dm.density;
	}
	
	/**
	 * High density gives 1.25, low 0.75 and extra-high 2.0. Medium and every other density leave
	 * the factor at 1.
	 */
	public static float GetScaler( Activity act )
	{				
		
		float factor = 1;		

		DisplayMetrics dm = new DisplayMetrics();

		act.getWindowManager().getDefaultDisplay().getMetrics( dm );

		switch( dm.densityDpi )
		{
			case DisplayMetrics.DENSITY_HIGH:
			{
				factor = 1.25f * factor;
				break;
			}

			case DisplayMetrics.DENSITY_MEDIUM:
			{
				break;
			}

			case DisplayMetrics.DENSITY_LOW:
			{
				factor = 0.75f * factor;
				break;
			}
			
            case DisplayMetrics.DENSITY_XHIGH:
            {
                    factor = 2.0f * factor;
                    break;
            }
		}
		
		return factor;


	}
	
	public final static Point GetFieldSize( Activity act )
	{
		Point p = GetScale( act );
		
		int height = (int)(150.0f * p.y);
		// The field spans 160 by 150 scale units, so a scale of (5, 4) gives 800 by 600 pixels.
		int width = (int)(160.0f * p.x);		
		
		return new Point( width, height );
	
	}
	
	public final static Point GetScale( Activity act )
	{
		Point retVal = new Point( 0, 0 );
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics( dm );

		int statusBarHeight = 0;
		switch( dm.densityDpi )
		{
			case DisplayMetrics.DENSITY_HIGH:
			{
				statusBarHeight = Utilities.HIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			}

			case DisplayMetrics.DENSITY_MEDIUM:
			{
				statusBarHeight = Utilities.MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			}

			case DisplayMetrics.DENSITY_LOW:
			{
				statusBarHeight = Utilities.LOW_DPI_STATUS_BAR_HEIGHT;
				break;
			}
			default:
			{
				statusBarHeight = Utilities.MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			}
		}
	
		// In landscape mode
		if( dm.widthPixels > dm.heightPixels )
		{
			// Integer division truncates. For example, an 800 by 480 high-density screen gives x =
			// 800/160 = 5 and y = (480 - 38)/90 = 4.
			retVal.x = dm.widthPixels / 160;
			retVal.y = ( dm.heightPixels - statusBarHeight) / 90;
		}
		else	// Portrait Mode
		{
			// In portrait the sides swap: the height over 160 gives x, and the width minus the
			// status bar over 90 gives y, as the screen will show them in landscape.
			retVal.x = dm.heightPixels / 160;
			retVal.y = ( dm.widthPixels - statusBarHeight ) / 90;
		}
		
		return (retVal);
	}
	
	
}
