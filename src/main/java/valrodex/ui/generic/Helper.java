/*
 * Holds small static UI utilities: tinting drawables with a colour resource, loading asset fonts
 * through a per-path cache, and turning a duration in milliseconds into short display text.
 */
package valrodex.ui.generic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.HashMap;

public class Helper
{
	private static String TAG = "Helper";
	
	private static HashMap<String, Typeface> m_typefaceCache = new HashMap<String, Typeface>();
	
	public static void colorize(Resources resources, Drawable dr)
	{
		// SRC_ATOP keeps the drawable's alpha and replaces its colour with the brand colour.
		dr.setColorFilter(resources.getColor(R.color.brand_color), PorterDuff.Mode.SRC_ATOP);
	}

	public static void colorize(Resources resources, Drawable dr, int color_id)
	{
		dr.setColorFilter(resources.getColor(color_id), PorterDuff.Mode.SRC_ATOP);
	}
	
	public static Typeface getTypefaceFromAssets(String fontPath, Context context )
	{
		if (fontPath == null || fontPath.isEmpty())
		{
			Log.w(TAG, "getTypefaceFromAssets needs a valid fontPath.");
			return null;
		}
		
		// Each font path is loaded once and then served from the static cache for the life of the
		// process.
		Typeface tf = m_typefaceCache.get(fontPath);
	    if(tf == null) 
	    {
	        tf = Typeface.createFromAsset(context.getAssets(), fontPath);
	        m_typefaceCache.put(fontPath, tf);
	    }
	    return tf;
	}

    /**
     * For example, 5,400,000 ms yields "1h, 30 min", 30,000 ms yields "< 1 min", and three days
     * yields the plural day suffix.
     */
    public static String parseTime(long milliseconds) 
    {
		// Exactly one day is not greater than DAY_IN_MILLIS, so it falls through to the hours
		// branch and gives "24h, 0 min".
		if (milliseconds > DateUtils.DAY_IN_MILLIS)
		{
			int days = (int) (milliseconds / DateUtils.DAY_IN_MILLIS);
			return days + (days > 1 ? " Tagen" : " Tag");
		}
		else if (milliseconds < DateUtils.MINUTE_IN_MILLIS)
			return "< 1 min";
		else if (milliseconds < DateUtils.HOUR_IN_MILLIS)
			return (int) (milliseconds / DateUtils.MINUTE_IN_MILLIS) + " min";
		else
			return (int) (milliseconds / DateUtils.HOUR_IN_MILLIS) + "h, "
					+ (int) ((milliseconds % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS) + " min";
	}
    
}
