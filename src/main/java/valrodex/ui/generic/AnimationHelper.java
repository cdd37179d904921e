/*
 * Animates a view's height open or shut by setting its layout height on every frame and requesting
 * a new layout, while fading its alpha alongside. A zero duration sets the speed to one
 * density-independent pixel per millisecond of height.
 */
package valrodex.ui.generic;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Helper class for animating {@link View}s.
 */
public class AnimationHelper
{
	/**
	 * Expands the {@link View} with the given duration.
	 * @param v
	 * @param duration
	 */
	public static void expand(final View v, int duration) 
	{
	    // The measured height becomes the end height of the expansion.
	    v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    final int targetHeight = v.getMeasuredHeight();
	
	    // Height is set to zero before the view is shown, so it does not appear at full size for a
	    // frame.
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) 
	        {
	            // On the last frame the height reverts to WRAP_CONTENT so the view can follow its
	            // content afterwards; before that it grows linearly, e.g. 0.5 of 300 px is 150 px.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(targetHeight * interpolatedTime);
	            v.requestLayout();
	        }
	
	        @Override
	        public boolean willChangeBounds() 
	        {
	            return true;
	        }
	    };
	
	    // Expansion speed of 1dp/ms
	    if (duration == 0)
	    	a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    else
	    	a.setDuration(duration);
	    // With duration 0, a 300 px target on a density 2.0 screen gives an animation of 150 ms.
	    v.startAnimation(a);

        // ease in.
        v.animate().alpha(1.0f).setDuration((long) (duration * 1.5));
	}
	
	/**
	 * Collapses the {@link View} with the given duration.
	 * @param v
	 * @param duration
	 */
	public static void collapse(final View v, int duration) 
	{
	    // Starts from the current measured height, so the view must already have been measured.
	    final int initialHeight = v.getMeasuredHeight();
		
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) 
	        {
	            // On the last frame the view is hidden with GONE instead of being set to height 0;
	            // e.g. at 0.25 of an initial 200 px, the height is 150 px.
	            if(interpolatedTime == 1)
	                v.setVisibility(View.GONE);
	            else
	            {
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }
	
	        @Override
	        public boolean willChangeBounds() 
	        {
	            return true;
	        }
	    };
	
	    // Collapse speed of 1dp/ms
	    if (duration == 0)
	    	a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    else
	    	a.setDuration(duration);
	    v.startAnimation(a);

	    // fade out
        v.animate().alpha(0.0f).setDuration((long) (duration * 1.5));
	}
	
}
