package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valrodex.ui.generic.R;

/**
 * Row of buttons that are used as radio buttons.
 * You can define your elements via the 'values' attribute in XML.
 */


public class ButtonRowView extends LinearLayout implements SanitaryView {
	/**
	 * Values are 1-based: 0 means nothing selected, 1 is the first button. With invert the order
	 * is mirrored.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private static final String STATE_SUPER = "state_super", STATE_OUR = "state_our", STATE_CHILDREN = "state_children";

	private TextView m_labelTextView;
	private SegmentedGroup m_segmentedGroup;
	private List<String> m_values;
	private ChangedHandler m_changedHandler;
	private int m_parentWidth;
	private int m_lastIndex;
	private boolean m_invert;

	// Constructor
	public ButtonRowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Get values of attributes defined in XML
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
		String labelString = a.getString(R.styleable.Options_labelText);
		int valueResource = a.getResourceId(R.styleable.Options_values, 0);
		m_invert = a.getBoolean(R.styleable.Options_invert, false);
		a.recycle();

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_button_row, this, true);

		// Setup label
		m_labelTextView = (TextView) findViewById(R.id.label);
		m_labelTextView.setText(labelString);

		// In the layout editor the resource is skipped, so the row shows no buttons there.
		if(valueResource != 0 && !isInEditMode()) m_values = Arrays.asList(getResources().getStringArray(valueResource));
		else
		{
			m_values = new ArrayList<>();
			Log.w(TAG, "ButtonRow is missing the 'values' attribute in XML definition.");
		}
		// Holds the last index, not the count: 3 entries give 2.
		m_lastIndex = m_values.size() - 1;

		m_segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
		m_segmentedGroup.setTintColor(getResources().getColor(R.color.brand_color));
		int index = 0;
		for (String value : m_values)
		{
			final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_button_row_item, null);
			radioButton.setText(value);
			// The tag is the 0-based index that setValue looks up with findViewWithTag.
			radioButton.setTag(index);

			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the button being checked reports, so one user selection gives one callback.
					if(isChecked && m_changedHandler != null) m_changedHandler.onChanged(ButtonRowView.this);
				}
			});
			// Zero width with weight 1 gives every segment an equal share of the row.
			m_segmentedGroup.addView(radioButton, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));

			index++;
		}
		m_segmentedGroup.updateBackground(); // Refresh segment backgrounds after adding the buttons
	}

	@Override public void setValue(int val) {
		// With 3 entries (last index 2), val 1 becomes 3 and val 3 becomes 1; val 0 stays 0 and
		// clears the row.
		if(m_invert && val != 0) val = m_lastIndex - val + 2;
		if(val == 0)
		{
			int childCount = m_segmentedGroup.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				View childAt = m_segmentedGroup.getChildAt(i);
				if (childAt instanceof RadioButton) ((RadioButton) childAt).setChecked(false);
			}
		}
		else
		{
			// Tags are 0-based while val is 1-based.
			RadioButton radioButton = (RadioButton) m_segmentedGroup.findViewWithTag(val - 1);

			if (radioButton != null) radioButton.setChecked(true);
			else Log.w(TAG, "No element found for index: " + val);
		}
	}

	@Override
	public void setString(String string) {
		throw new RuntimeException("Not implemented");
	}

	@Override public int getValue()
	{
		// When nothing is checked this stays -1, and 0 is returned for "nothing selected".
		int checkedIndex = -1;
		int childCount = m_segmentedGroup.getChildCount();
		for(int i = 0; i < childCount; i++)
		{
			View view = m_segmentedGroup.getChildAt(i);
			// Every child is assumed to be a RadioButton; any other child throws here.
			if (((RadioButton) view).isChecked())
			{
				checkedIndex = i;
				break;
			}
		}

		if(checkedIndex == -1) return 0;
		if(m_invert) checkedIndex = m_lastIndex - checkedIndex;

		// Returned values start at 1
		return checkedIndex + 1;
	}

	@Override public boolean hasChildren()
	{
		return false;
	}
	@Override public boolean isWritable()
	{
		return true;
	}

	@Override public void setChangedHandler(ChangedHandler changedHandler) {
		m_changedHandler = changedHandler;
	}
	@Override public ViewGroup getChildContainer() { return null; }
	@Override public void handleChanged(SanitaryView view)
	{
		if(m_changedHandler != null) m_changedHandler.onChanged(view);
	}

	// --- State handling --- //
	@Override
	protected Parcelable onSaveInstanceState() {
		//begin boilerplate code that allows parent classes to save state
		Parcelable superState = super.onSaveInstanceState();
		Bundle ss = new Bundle();
		ss.putParcelable(STATE_SUPER, superState);
		//end

		ss.putInt(STATE_OUR, getValue());

		return ss;
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		//begin boilerplate code so parent classes can restore state
		if(!(state instanceof Bundle)) {
			super.onRestoreInstanceState(state);
			return;
		}

		Bundle ss = (Bundle)state;
		// Restored before the super state, through the same 1-based and inverted mapping getValue
		// used when saving.
		setValue(ss.getInt(STATE_OUR));

		Parcelable superState = ss.getParcelable(STATE_SUPER);
		super.onRestoreInstanceState(superState);
		//end
	}
}
