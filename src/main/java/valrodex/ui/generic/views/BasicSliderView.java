/*
 * A labelled slider that steps through a list of (value, label) pairs. The slider position is an
 * index into that list: the value text tracks every move, and registered handlers are notified
 * only when a touch ends. getValue and setValue translate between that index and the pair's
 * integer value. Instance state saves that integer and restores it by searching the list. Because
 * of this, the entries must be added before restore runs, or the lookup finds nothing.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import valrodex.ui.generic.R;

/**
 * View for Slider
 * ## Supports Properties ##
 * labelText  // Text that is displayed as label for the option
 */

public class BasicSliderView extends LinearLayout implements SanitaryView {
	private final String TAG = this.getClass().getSimpleName();
	private static final String STATE_SUPER = "state_super", STATE_INT = "state_int";

	private SeekBar m_slider;
	private TextView m_valueTextView;
	private TextView m_labelTextView;
	/**
	 * Each entry's list index equals the slider progress that selects it. Entries are appended and
	 * never removed.
	 */
	private ArrayList<Pair<Integer, String>> m_values = new ArrayList<>();
	/**
	 * Every registered handler is kept and called in registration order.
	 */
	private ArrayList<ChangedHandler> m_changedHandler;

	// Constructor
	public BasicSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Get values of attributes defined in XML
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
		String labelString = a.getString(R.styleable.Options_labelText);
		boolean customUi = a.getBoolean(R.styleable.Options_customUi, false);
		a.recycle();

		m_changedHandler = new ArrayList<>();

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_slider, this, true);

		// Setup label
		m_labelTextView = (TextView) findViewById(R.id.label);
		m_labelTextView.setText(labelString);
		m_valueTextView = (TextView) findViewById(R.id.value);

		// Prepare slider
		m_slider = (SeekBar) findViewById(R.id.seekBar);
		// A max of 0 leaves only position 0 until the first add raises it.
		m_slider.setMax(0);
		m_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// This runs for both user drags and programmatic setProgress, so the value label
			// always matches the current entry.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Dynamically update label when slider is being changed
				m_valueTextView.setText(m_values.get(progress).second);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			// Handlers fire only on touch release. Changes made through setValue or restore do not
			// notify them.
			@Override public void onStopTrackingTouch(SeekBar seekBar)
			{
				handleChanged(BasicSliderView.this);
			}
		});

		// Unless the XML opts into a custom look, the thumb and track are tinted with the brand
		// color.
		if(!customUi) {	// Brand color
			int brandColor = getResources().getColor(R.color.brand_color);
			m_slider.getThumb().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
			m_slider.getProgressDrawable().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

	public void add(int value, String label)
	{
		m_values.add(new Pair(value, label));
		// The max is the last valid index. For example, three entries give a max of 2, so
		// positions 0, 1 and 2 each map to one entry.
		m_slider.setMax(m_values.size() - 1);
	}

	public void add(List<Pair<Integer, String>> labelValueMapping)
	{
		m_values.addAll(labelValueMapping);
		m_slider.setMax(m_values.size() - 1);
	}

	public void setValue(int value)
	{
		// This is a linear search, and the first pair with a matching value wins. If nothing
		// matches, the slider stays where it was.
		for(int i = 0; i < m_values.size(); i++)
		{
			if(m_values.get(i).first == value)
			{
				m_slider.setProgress(i);
				return;
			}
		}

		Log.w(TAG, "setValue() Could not find index for value " + value);
	}

	@Override public void setString(String str) {
		throw new RuntimeException("Not Implemented");
	}
	@Override public ViewGroup getChildContainer() {
		return null;
	}
	@Override public boolean hasChildren()
	{
		return false;
	}

	// --- Value handling --- //
	@Override public boolean isWritable()
	{
		return true;
	}
	@Override public int getValue()
	{
		int index = m_slider.getProgress();

		// This guards an out-of-range position. For example, with no entries the progress is 0 and
		// the size is 0, so -1 is returned.
		if(index >= m_values.size())
		{
			Log.w(TAG, "Slider value does not exist for index: " + index);
			return -1;
		}
		else
		{
			return m_values.get(index).first;
		}
	}

	@Override public void setChangedHandler(ChangedHandler changedHandler) {
		// Handlers accumulate rather than replace each other. Adding the same one twice makes it
		// run twice.
		m_changedHandler.add(changedHandler);
	}

	@Override public void handleChanged(SanitaryView view)
	{
		if(m_changedHandler != null) {
			for (int i = 0; i < m_changedHandler.size(); i++) m_changedHandler.get(i).onChanged(view);
		}
	}

	// --- State handling --- //
	@Override
	protected Parcelable onSaveInstanceState() {
		//begin boilerplate code that allows parent classes to save state
		Parcelable superState = super.onSaveInstanceState();
		// The bundle carries the parent's state under one key and the selected integer value under
		// another.
		Bundle ss = new Bundle();
		ss.putParcelable(STATE_SUPER, superState);
		//end

		ss.putInt(STATE_INT, getValue());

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
		// The value is restored by lookup in m_values, which has to be filled already.
		setValue(ss.getInt(STATE_INT));

		Parcelable superState = ss.getParcelable(STATE_SUPER);
		super.onRestoreInstanceState(superState);
		//end
	}
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Only this view's own state is saved, so the inner SeekBar does not store its position
		// separately. Restoring is driven solely by the bundle above.
		super.dispatchFreezeSelfOnly(container);
	}
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}
}
