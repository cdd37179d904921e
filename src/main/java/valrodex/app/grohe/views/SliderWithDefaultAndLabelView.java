package valrodex.app.grohe.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import valrodex.ui.generic.R;
import valrodex.ui.generic.views.SliderView;

public class SliderWithDefaultAndLabelView extends SliderView {
    public SliderWithDefaultAndLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
            // The default is a step index; -1 means no marker.
            int defaultValue = typedArray.getInt(R.styleable.Options_defaultValue, -1);
            typedArray.recycle();

            if(defaultValue != -1) {
                SliderWithDefault sliderWithDefault = (SliderWithDefault)getSlider();
                // Integer division happens first. Example: max 100 and 4 values (last index 3) give a
                // step of 33, so step index 2 maps to 66.
                int defaultRealValue = defaultValue * (sliderWithDefault.getMax() / getLastIndex());
                sliderWithDefault.setDefaultValue(defaultRealValue);
            }
        }
    }
}
