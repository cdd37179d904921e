/*
 * Draws a fixed palette of colored arc segments around a center point and lets the user pick one
 * by touch; a knob image rotates toward the chosen segment and is tinted with its color. Each draw
 * recomputes the wheel geometry from the view size, paints the segments, and rebuilds the
 * positions map, which links a marker point on each segment's inner edge to that segment's color.
 * Touch handling picks the marker nearest the finger. setSelectedColor defers its rotation through
 * colorToUpdate until draw has filled positions. The selected color is kept across instance-state
 * save and restore, but the child images' own state is not.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import valrodex.ui.generic.R;

/**
 * A custom component used to select a color from a range of available ones.
 */
public class ColorWheelView extends RelativeLayout 
{
	/**
	 * Default geometry for a view whose smaller side is 700 px;
	 * calculateSizesBasedOnAvailableSpace scales the radii and the knob size from these values.
	 */
	private final float DEFAULT_BOX_WIDTH_DEG = 12;
	private final float DEFAULT_BOX_SPACING_DEG = 3;
	private final float DEFAULT_OUTER_RADIUS = 310;
	private final float DEFAULT_INNER_RADIUS = 240;
	private final int DEFAULT_SELECTOR_SIZE = 450;
	
    private final String	STATE_SUPER				= "state_super";
    private final String	STATE_SELECTED_COLOR	= "state_selected_color";
	
	private float			boxWidthDeg		= DEFAULT_BOX_WIDTH_DEG;
	private float			boxSpaceDeg		= DEFAULT_BOX_SPACING_DEG;
	private float			mOuterRadius	= DEFAULT_OUTER_RADIUS;
	private float			mInnerRadius	= DEFAULT_INNER_RADIUS;
	
	private int				mSelectorSize	= DEFAULT_SELECTOR_SIZE;	// size (in px) of outer wheel image

	// Colors of the bars, in the order they are drawn (clockwise)
	private int[]			colors			= { 0xFF5739F1, 0xFF3973F1, 0xFF399FF1, 0xFF39CFF1, 0xFFAF39F1, 0xFFDC39F1, 0xFFF139C6, 0xFFD40092, 0xFFECECEC, 
											    0xFF55F139, 0xFFA0F139, 0xFFE1F139, 0xFFF1E039, 0xFFF1A839, 0xFFF16939, 0xFFF15639, 0xFFF13F39 };

	/**
	 * Maps each segment's marker point to its color; the map is emptied and refilled on every draw
	 * and read by touch handling and checkForColorUpdate.
	 */
	private HashMap<Point, Integer> positions = new HashMap<Point, Integer>();

	private View			rootView;
	private RotateAnimation	mAnimation;
	private ImageView		mKnobImage;
	private ImageView		mInnerImage;
	
	/**
	 * Knob angle after the last rotation, in degrees clockwise from 12 o'clock (0 to 360), used as
	 * the start of the next animation.
	 */
	private float			oldDeg;
	private float 			centerX;
	private float 			centerY;

	private int				mSelectedColor;
	
	/**
	 * Move events since the last snap; more than 6 means the touch is treated as a drag.
	 */
	private int moveCount;
	/**
	 * Color still waiting for its knob rotation, kept until its segment is found in positions; 0
	 * means nothing is pending, so requesting 0 changes the selected color without rotating the
	 * knob.
	 */
	private int colorToUpdate;
	
	public ColorWheelView(Context context) 
	{
		this(context, null);
	}
	
	public ColorWheelView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView 	 = inflater.inflate(R.layout.view_color_wheel, this, true);
		mKnobImage	 = (ImageView) rootView.findViewById(R.id.outer);
		mInnerImage  = (ImageView) rootView.findViewById(R.id.inner);
		
		// Index colors.length/2 is the ninth of the 17 entries, the middle segment, and serves as
		// both the initial knob tint and the initial selected color.
		mKnobImage.getDrawable().setColorFilter(new PorterDuffColorFilter(colors[colors.length/2], PorterDuff.Mode.MULTIPLY));
		
		if (mSelectedColor == 0)
		{
			mSelectedColor = colors[colors.length/2];
		}
		
		// A ViewGroup skips its own drawing by default; clearing this flag lets draw run so it can
		// paint the segments.
		setWillNotDraw(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Linear search for the marker closest to the touch; on a tie the later one in map order
		// wins, because only strictly greater distances are skipped.
		float minVal = Float.MAX_VALUE;
		Point closest = null;
		for (Point p : positions.keySet())
		{
			float d = p.distance(event.getX(), event.getY());
			if (d > minVal) continue;
			minVal = d;
			closest = p;
		}
		mSelectedColor = positions.get(closest);
		mKnobImage.getDrawable().setColorFilter(new PorterDuffColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY));
		
		// A tap, or the release after a drag, snaps the knob to the chosen marker with a 500 ms
		// animation; during a drag, after the first 6 moves the knob follows the finger itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN || (event.getAction() == MotionEvent.ACTION_UP && moveCount > 6))
		{
			rotate(closest.getX(), closest.getY(), true);
			moveCount = 0;
		} 
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (++moveCount > 6)
			{
				rotate(event.getX(), event.getY(), true);
			}
		}
		return true;
	}
	
	private void rotate(float x, float y, boolean shouldAnimate) 
	{
	  // Compute knob rotation angle
      float dx = x - centerX;
      // Angle between straight down and the vector from the center to (x, y), from 0 to 180; the
      // next line turns it into a clockwise angle from the top, so a point right of center gives
      // 90, below gives 180, left gives 270 and above gives 0.
      float angle = (float) Math.toDegrees(Math.acos((y - centerY) / Math.sqrt(Math.pow(dx, 2) + Math.pow(y - centerY, 2))));
      float newDeg = dx < 0 ? angle + 180 : (angle - 180) * -1;
      // If the angle difference is > 180 we have overstepped the top
      if (oldDeg > 270 && newDeg < 90)
      {
    	  // Crossing the top shifts one end by 360 so the animation takes the short way; for
    	  // example, going from 350 to 10 it runs from 350 to 370 instead of sweeping back through
    	  // 180.
    	  mAnimation = new RotateAnimation(oldDeg, newDeg + 360, mSelectorSize / 2, mSelectorSize / 2);
      }
      else if (oldDeg < 90 && newDeg > 270)
      {
    	  mAnimation = new RotateAnimation(oldDeg + 360, newDeg, mSelectorSize / 2, mSelectorSize / 2);
      }
      else
      {
          // The pivot is half the knob size, the center of the knob image in its own pixels.
          mAnimation = new RotateAnimation(oldDeg, newDeg, mSelectorSize / 2, mSelectorSize / 2);
      }
      
      mAnimation.setDuration(shouldAnimate ? 500 : 0);
      // Fill-after keeps the knob at its end angle, otherwise it would jump back when the
      // animation ends; a zero duration applies the angle at once.
      mAnimation.setFillAfter(true);
      mKnobImage.startAnimation(mAnimation);
      
      oldDeg = newDeg;
	}
	
	private boolean calculateSizesBasedOnAvailableSpace()
	{
		int width  = getWidth();
		int height = getHeight();
		
		// Still not fully initialized
		if (width == 0 || height == 0)
		{
			// Before layout the size is 0, so the old geometry is kept.
			return false;
		}
		
		centerX = width  / 2;
		centerY = height / 2;
		
		// Scales the defaults against a 700 px smaller side; for example, a 1050 by 1400 view
		// gives scale 1.5, outer radius 465, inner radius 360 and knob size 675 px.
		float scale = Math.min(width, height) / 700f;
		
		float orad = scale * DEFAULT_OUTER_RADIUS;
		float irad = scale * DEFAULT_INNER_RADIUS;
		float size = scale * DEFAULT_SELECTOR_SIZE;
		
		float roundedSize = Math.round(size);
		
		// Nothing changed
		if (orad == mOuterRadius && irad == mInnerRadius && roundedSize == mSelectorSize)
		{
			// Returning false here keeps draw from resizing the images and requesting layout on
			// every frame.
			return false;
		}
		
		mOuterRadius = orad;
		mInnerRadius = irad;
		mSelectorSize = Math.round(size);
		
		return true;
	}
	
	private void setSizeOfBitmaps()
	{
		Log.i("XXX", "Scale image to " + mSelectorSize + " px");
		// The knob and inner images share the same square size.
		mKnobImage.getLayoutParams().width  = mSelectorSize;
		mKnobImage.getLayoutParams().height = mSelectorSize;
		mInnerImage.getLayoutParams().width = mSelectorSize;
		mInnerImage.getLayoutParams().height= mSelectorSize;
		mKnobImage.requestLayout();
		mInnerImage.requestLayout();
	}
	
	@Override
	public void draw(Canvas canvas) 
	{
		// The segments are painted after the children, so they lie over the knob images wherever
		// they overlap.
		super.draw(canvas);
		
		if (calculateSizesBasedOnAvailableSpace())
		{
			Log.i("XXX", "Scale Knob ImageViews");
			setSizeOfBitmaps();
		}
		
		// The rect used to paint bars
		RectF outerRect = new RectF();
		outerRect.set(centerX - mOuterRadius, centerY - mOuterRadius, centerX + mOuterRadius, centerY + mOuterRadius);
		
		// The rect representing the inner circle of the color wheel
		RectF innerRect = new RectF();
		innerRect.set(centerX - mInnerRadius, centerY - mInnerRadius, centerX + mInnerRadius, centerY + mInnerRadius);

		// Markers are rebuilt from scratch so they follow the current center and radii.
		positions.clear();
		
		// Used to draw equal size range
		float offset = 270 - (colors.length * (boxWidthDeg + boxSpaceDeg)- boxSpaceDeg) / 2;	
		
		// Draw the ranges
		Path path;
		Paint barFillPaint;
		for (int color : colors)
		{     
			// Arc angles use canvas degrees, clockwise from 3 o'clock, with 270 at the top; 17
			// segments of 12 degrees with 3-degree gaps span 252 degrees, so offset starts at 144
			// and the run is centered on the top. Each segment is the outer arc, then the inner
			// arc traced backwards, then a closing line.
			path = new Path();
			path.arcTo(outerRect, offset, boxWidthDeg, false);
			path.arcTo(innerRect, offset + boxWidthDeg, -boxWidthDeg, false);
			path.close();
			
			// Paint bar body
	        barFillPaint = new Paint();
	        barFillPaint.setColor(color);
	        barFillPaint.setStyle(Paint.Style.FILL);
	        barFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        canvas.drawPath(path, barFillPaint);
	        
	        // The marker sits at the segment's middle angle on the inner radius; the first one is
	        // at 150 degrees.
	        positions.put(new Point(offset + (boxWidthDeg / 2), mInnerRadius, centerX, centerY), color);
	        
	        offset += boxWidthDeg + boxSpaceDeg;
		}
		
		// Runs after positions has been filled, so a color requested before the first draw or
		// during a restore can now be matched.
		checkForColorUpdate();
	}
	
	private void checkForColorUpdate()
	{
		if (colorToUpdate == 0 || positions.isEmpty())
		{
			return;
		}
		
		for (Map.Entry<Point, Integer> pair : positions.entrySet()) 
		{
			// A color missing from the palette leaves colorToUpdate set, so the search repeats on
			// every draw.
			if (pair.getValue() != colorToUpdate)
			{
				continue;
			}
			
			// Jumps the knob without animation, then clears the pending color so later draws do
			// not rotate it again.
			rotate(pair.getKey().getX(), pair.getKey().getY(), false);
			mKnobImage.getDrawable().setColorFilter(new PorterDuffColorFilter(colorToUpdate, PorterDuff.Mode.MULTIPLY));
			colorToUpdate = 0;
			break;
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() 
	{
		Parcelable superState = super.onSaveInstanceState();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(STATE_SUPER, superState);
		bundle.putInt(STATE_SELECTED_COLOR, getSelectedColor());
		
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) 
	{
		if (state instanceof Bundle) 
		{
            Bundle bundle = (Bundle) state;
            // Goes through setSelectedColor so the knob rotates on the next draw, once positions
            // exist.
            setSelectedColor(bundle.getInt(STATE_SELECTED_COLOR));
            state = bundle.getParcelable(STATE_SUPER);
        }
		
		super.onRestoreInstanceState(state);
	}
	
    @Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) 
    {
    	// Stores only this view's own state, including the selected color from
    	// onSaveInstanceState, and not the state of the child images.
    	super.dispatchFreezeSelfOnly(container);
    }
    
    @Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) 
    {
    	super.dispatchThawSelfOnly(container);
    }
	
	/**
	 * Get the selected color from wheel
	 * @return The color - represented as an integer.
	 */
	public int getSelectedColor() 
	{
		return mSelectedColor;
	}
	
	/**
	 * Update the selected color by rotating the wheel. The color has to exist in the range of colors.
	 */
	public void setSelectedColor(int pColor) 
	{
		mSelectedColor = pColor;
		colorToUpdate = pColor;
		checkForColorUpdate();
	}
	
	/**
	 * A class representing position on the wheel with the selectable range.
	 */
	private class Point
	{
		private float x;
		private float y;
		
		/**
		 * @param degrees Degrees from bar
		 */
		Point(float degrees, float radius, float centerX, float centerY)
		{
			// Converts the canvas angle to screen coordinates; because y grows downward,
			// subtracting sin(360 - degrees) equals adding sin(degrees), so 150 degrees gives x =
			// centerX - 0.866 r and y = centerY + 0.5 r.
			float dy = (float) (radius * Math.sin(Math.toRadians(360 - degrees)));
			x = (float) (radius * Math.cos(Math.toRadians(360 - degrees)));
			y = centerY - dy;
			x = centerX + x;
		}
		
		/**
		 * @param pX Point to calculate the distance between current position
		 * @return Distance between points
		 */
		float distance(float pX, float pY)
		{
			return (float) Math.sqrt(Math.pow(Math.abs(x - pX), 2) 
					+ Math.pow(Math.abs(y - pY), 2));
		}
		
		float getX()
		{
			return x;
		}
		
		float getY()
		{
			return y;
		}
	}
}
