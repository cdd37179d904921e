/*
 * Lets the user mix a color with red, green and blue sliders and shows it in a preview view, while
 * implementing the SanitaryView contract for getting and setting values and for change
 * notification. Each slider's progress listener rebuilds the shared color field from its own new
 * progress plus the other two sliders' progress, then repaints the preview. A change reaches the
 * registered handler only when a touch drag ends. setValue unpacks an int into the three sliders,
 * and getValue packs the current color back through BleHelper.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import valrodex.ble.BleHelper;
import valrodex.ui.generic.R;

public class ColorPickerView extends LinearLayout implements SanitaryView {

	private SeekBar mBlueSlider;
	private SeekBar mGreenSlider;
	private SeekBar mRedSlider;
	private View mColoredRectangle;
	/**
	 * Last composed color; every slider listener and setValue write it, and getValue reads it, so
	 * getValue reports whatever was computed last.
	 */
	private int color;
	private SanitaryView.ChangedHandler changedHandler;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_color_picker, this, true);


		mColoredRectangle = v.findViewById(R.id.color);
		mRedSlider = (SeekBar) v.findViewById(R.id.red);
		mGreenSlider = (SeekBar) v.findViewById(R.id.green);
		mBlueSlider = (SeekBar) v.findViewById(R.id.blue);
		
		// The label text comes from the custom Options styleable, and the TypedArray is recycled
		// only after the label has been set from it.
		TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0);


        // Get a reference to the textbox object
		TextView label = (TextView) v.findViewById(R.id.label);

		// Get the label from the attributes
		String usageText = a.getString(R.styleable.Options_labelText);
		label.setText(usageText);

		a.recycle();


		mRedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the end of a drag notifies the handler, so intermediate colors during a
				// drag are not reported, and programmatic setProgress calls never reach this
				// method.
				handleChanged(ColorPickerView.this);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Combines the new red progress with the other sliders' current progress; for
				// example, red 200 with green 10 and blue 0 gives Color.rgb(200, 10, 0).
				color = Color.rgb(progress, mGreenSlider.getProgress(),
						mBlueSlider.getProgress());
				
				updateBackgroundColor(color);
				
			}
		});
		
		mGreenSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleChanged(ColorPickerView.this);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				color = Color.rgb(mRedSlider.getProgress(),
						progress,
						mBlueSlider.getProgress());
				
				updateBackgroundColor(color);
				
			}
		});
		
		mBlueSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleChanged(ColorPickerView.this);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				color = Color.rgb(mRedSlider.getProgress(),
						mGreenSlider.getProgress(), 
						progress);
				
				updateBackgroundColor(color);
				
			}
		});

		// Tints each slider's thumb and track with the brand color; SRC_ATOP keeps each drawable's
		// alpha shape and replaces its color.
		int myColor = getResources().getColor(R.color.brand_color);
		mRedSlider.getThumb().setColorFilter(myColor, android.graphics.PorterDuff.Mode.SRC_ATOP );
		mRedSlider.getProgressDrawable().setColorFilter(myColor, android.graphics.PorterDuff.Mode.SRC_ATOP );

		mGreenSlider.getThumb().setColorFilter(myColor, android.graphics.PorterDuff.Mode.SRC_ATOP );
		mGreenSlider.getProgressDrawable().setColorFilter(myColor, android.graphics.PorterDuff.Mode.SRC_ATOP );

		mBlueSlider.getThumb().setColorFilter(myColor, android.graphics.PorterDuff.Mode.SRC_ATOP );
		mBlueSlider.getProgressDrawable().setColorFilter(myColor, android.graphics.PorterDuff.Mode.SRC_ATOP );
	}

	private void updateBackgroundColor(int newColor) {
		mColoredRectangle.setBackgroundColor(newColor);
	}

	@Override
	public void setValue(int value) {
		// Reads byte index 3 as red, 2 as green and 1 as blue from the BleHelper byte array; index
		// 0 is not used.
		byte[] args = BleHelper.intToBytes(value);
		int red = BleHelper.toInt(args[3]);
		int green = BleHelper.toInt(args[2]);
		int blue = BleHelper.toInt(args[1]);
		
		this.color = Color.rgb(red, green, blue);
		// setProgress fires the matching onProgressChanged listener when the value differs, and
		// that listener recomputes color from the sliders one at a time; after the third call the
		// sliders and color agree again, and no change handler runs because no touch ended.
		this.mRedSlider.setProgress(red);
		this.mGreenSlider.setProgress(green);
		this.mBlueSlider.setProgress(blue);

		updateBackgroundColor(color);
	}

	@Override
	public void setString(String value) {
		// This view supports only integer values; text values throw.
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void setChangedHandler(ChangedHandler handler) {
		this.changedHandler = handler;
	}
	
	@Override
	public void handleChanged(SanitaryView child) {
		// With no handler registered, changes are dropped.
		if (this.changedHandler != null) {
			this.changedHandler.onChanged(child);
		}
	}

	@Override
	public int getValue() {
		// Passes the current color's red, green and blue components to BleHelper as bytes, in that
		// order.
		return BleHelper.toIntReverse((byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color));
	}

	@Override
	public ViewGroup getChildContainer() {
		// This view has no nested child container, which matches hasChildren returning false.
		return null;
	}

	@Override
	public boolean isWritable() {
		return true;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
}
