/*
 * A labelled row of equal-width color buttons: one per preset declared in XML, plus one last
 * button for a custom color. Tapping a preset makes it the selection and notifies the handler when
 * the color differs. Tapping the custom button opens a color wheel dialog; OK stores the chosen
 * color in shared preferences and repaints that button's indicator. getValue and setValue exchange
 * the selection as a packed integer through BleHelper, with each channel capped at 254. setValue
 * selects every button whose capped color matches. If none matches, the color is moved onto the
 * custom button.
 */
package valrodex.ui.generic.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import valrodex.ble.BleHelper;
import valrodex.ui.generic.R;

/**
 * Row of buttons with color mapping that are used as radio buttons.
 * You can define your elements via the preset attributes in XML.
 */

public class ColorButtonRow extends LinearLayout implements SanitaryView
{
	/**
	 * The custom color survives restarts under this key in the default shared preferences.
	 */
	private final String PREF_COLOR_PICKER_CUSTOM_COLOR = "pref_color_picker_custom_color";
	private final PorterDuff.Mode mColorMode = PorterDuff.Mode.SRC_ATOP;
	/**
	 * The preset buttons come first, in XML order, followed by the custom button.
	 */
	private ArrayList<Button> mButtons = new ArrayList<>();
	private SharedPreferences mPrefs;
	private SanitaryView.ChangedHandler mHandler;
	/**
	 * mSelectedColor is the value getValue reports. mCustomColor is what the custom button
	 * currently shows.
	 */
	private int mCustomColor, mSelectedColor;

	public ColorButtonRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_color_button_row, this, true);

		final LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);

		TextView labelView = (TextView) view.findViewById(R.id.label);


		// Get values of attributes defined in XML
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
		labelView.setText(a.getString(R.styleable.Options_labelText));
		CharSequence[] presetLabels = a.getTextArray(R.styleable.Options_presetLabels);
		int[] presetDisplayColors = stringArrayToColorArray(a.getTextArray(R.styleable.Options_presetDisplayColors));
		int[] presetSensorColors = stringArrayToColorArray(a.getTextArray(R.styleable.Options_presetSensorColors));
		String customColorLabel = a.getString(R.styleable.Options_customColorLabel);
		int[] customDisplayColors = stringArrayToColorArray(a.getTextArray(R.styleable.Options_customDisplayColors));
		int[] customSensorColors = stringArrayToColorArray(a.getTextArray(R.styleable.Options_customSensorColors));
		a.recycle();


		// Prepare custom color and shared preferences
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Before any custom color has been saved, the brand color is used.
		mCustomColor = mPrefs.getInt(PREF_COLOR_PICKER_CUSTOM_COLOR, getResources().getColor(R.color.brand_color));


		// Create buttons from preset colors
		for (int i = 0; i < presetLabels.length; ++i)
		{
			// The loop is driven by the label count, so the display-color array needs at least as
			// many entries as there are labels.
			createAndAddColorButton(context, presetLabels[i], presetDisplayColors[i], buttonContainer);
		}

		// Create button for custom color.
		Button customColorButton = createAndAddColorButton(context, customColorLabel, mCustomColor, buttonContainer);
		// This tag is how setColorOfCustomColorButton finds the custom button among mButtons.
		customColorButton.setTag(R.id.custom, true);
		// This replaces the shared listener. As a result, tapping the custom button alone does not
		// change mSelectedColor; only the dialog's outcome does.
		customColorButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setSelectedButton(v);
				selectCustomColorWithColorWheel();
			}
		});

	}

	private void setSelectedButton(View v)
	{
		for(Button b : mButtons)
		{
			b.setSelected(false);
		}

		v.setSelected(true);
	}

	private int[] stringArrayToColorArray(CharSequence[] displayColors)
	{
		int[] colorValues = new int[displayColors.length];
		// Color.parseColor throws IllegalArgumentException on strings it cannot parse, which fails
		// construction.
		for (int i = 0; i < displayColors.length; i++) colorValues[i] = Color.parseColor(displayColors[i].toString());
		return colorValues;
	}

	private Button createAndAddColorButton(Context context, CharSequence label, int color, LinearLayout buttonContainer)
	{
		// set styling
		Button button = new Button(context);
		button.setBackgroundResource(R.drawable.color_button);
		button.setText(label);
		button.setOnClickListener(mOnClickListener);
		button.setTag(R.id.color, color);
		// A width of 0 with weight 1 gives every button an equal share of the row.
		LayoutParams buttonLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.weight = 1;
		button.setLayoutParams(buttonLayoutParams);
		button.setPadding(0, dpToPx(5), 0, dpToPx(10));
		buttonLayoutParams.leftMargin = dpToPx(2);
		buttonLayoutParams.rightMargin = dpToPx(2);

		// Preview color in color below the text
		Drawable indicator = context.getResources().getDrawable(R.drawable.color_button_indicator);
		// The small indicator under the label is tinted with the button's own color.
		indicator.setColorFilter(color, mColorMode);
		button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicator);

		mButtons.add(button);
		buttonContainer.addView(button);

		return button;
	}

	private int dpToPx(int dp)
	{
		// The result is rounded to the nearest pixel. For example, at density 2.0, 5 dp becomes 10
		// px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}

	private OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int oldSelectedColor = mSelectedColor;

			setSelectedButton(v);
			// The color stored as a tag at creation is the value this tap selects.
			mSelectedColor = (int) v.getTag(R.id.color);

			// Tapping the already-selected color again gives no callback.
			if (oldSelectedColor != mSelectedColor)
			{
				handleChanged(ColorButtonRow.this);
			}
		}
	};


	// Show color wheel to select custom color and store the result in shared preferences
	private void selectCustomColorWithColorWheel()
	{
		// Dialog
		final ColorWheelView ccPicker = new ColorWheelView(getContext());
		ccPicker.setSelectedColor(mCustomColor);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo));
		AlertDialog dialog = builder.setView(ccPicker)
				.setPositiveButton(R.string.basis_dialog_ok, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialogInterface, int i)
					{
						int color = ccPicker.getSelectedColor();
						mCustomColor = color;
						// OK makes the picked color both the custom color and the selection, and
						// saves it for later sessions.
						mSelectedColor = color;
						mPrefs.edit().putInt(PREF_COLOR_PICKER_CUSTOM_COLOR, color).apply();
						setColorOfCustomColorButton(color);
						handleChanged(ColorButtonRow.this);
					}
				})
				.setNegativeButton(R.string.basis_dialog_abbrechen, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						// Cancel still sets the selection to the stored custom color and notifies
						// the handler.
						mSelectedColor = mCustomColor;
						handleChanged(ColorButtonRow.this);
					}})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					// Back or a tap outside the dialog counts as Cancel
					@Override public void onCancel(DialogInterface dialog)
					{
						mSelectedColor = mCustomColor;
						handleChanged(ColorButtonRow.this);
					}})
				.create();

		dialog.show();
	}


	@Override
	public void setValue(int value)
	{
		// Bytes 3, 2 and 1 of BleHelper.intToBytes are taken as red, green and blue. Each is
		// capped at 254, matching the cap in getValue and selectButtonWithColor, so a value read
		// back compares equal.
		byte[] rgb = BleHelper.intToBytes(value);

		int red = Math.min(BleHelper.toInt(rgb[3]), 254);
		int green = Math.min(BleHelper.toInt(rgb[2]), 254);
		int blue = Math.min(BleHelper.toInt(rgb[1]), 254);

		mSelectedColor = Color.rgb(red, green, blue);

		// Select corresponding button
		if (!selectButtonWithColor(mSelectedColor))
		{
			setColorOfCustomColorButton(mSelectedColor);
			selectButtonWithColor(mSelectedColor);
		}
	}

	/**
	 * Compares against mSelectedColor, not the parameter; callers pass the same value. Button
	 * colors are capped at 254 as mSelectedColor is. Earlier selections are cleared, and all
	 * matching buttons get selected.
	 */
	private boolean selectButtonWithColor(int color)
	{
		boolean found = false;

		for(Button b : mButtons)
		{
			// Button colors are capped the same way before comparing. A preset of pure white, for
			// example, matches a value whose channels are all 254.
			int buttonColor = (Integer) b.getTag(R.id.color);
			boolean matches = mSelectedColor == Color.rgb(Math.min(Color.red(buttonColor), 254),
					Math.min(Color.green(buttonColor), 254), Math.min(Color.blue(buttonColor), 254));
			found |= matches;
			b.setSelected(matches);
		}

		return found;
	}

	private void setColorOfCustomColorButton(int color)
	{
		mCustomColor = color;

		for(Button b : mButtons)
		{
			Object value = b.getTag(R.id.custom);
			// Only the button tagged as custom is changed. Both its color tag and its indicator
			// tint are updated.
			if(value != null && (Boolean) value)
			{
				b.setTag(R.id.color, color);

				// Index 3 is the bottom compound drawable, where the indicator was placed.
				Drawable indicator = b.getCompoundDrawables()[3];
				indicator.setColorFilter(color, mColorMode);
			}
		}
	}

	@Override
	public void setString(String string) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public int getValue()
	{
		// The capped channels are packed back into an integer by BleHelper, the counterpart of the
		// unpacking in setValue.
		return BleHelper.toIntReverse(
				(byte) Math.min(Color.red(mSelectedColor), 254),
				(byte) Math.min(Color.green(mSelectedColor), 254),
				(byte) Math.min(Color.blue(mSelectedColor), 254));
	}

	@Override public void setChangedHandler(ChangedHandler changedHandler) {
		mHandler = changedHandler;
	}

	@Override public ViewGroup getChildContainer() { return null; }

	@Override public boolean hasChildren()
	{
		return false;
	}

	@Override public boolean isWritable()
	{
		return true;
	}

	@Override
	public void handleChanged(SanitaryView view)
	{
		// With no handler registered, changes are silently dropped.
		if(mHandler != null)
		{
			Log.i("XXX", "Selected color is: " + mSelectedColor);
			mHandler.onChanged(view);
		}
	}
}
