/*
 * Base for a sensor-specific dialog that lists action buttons. fromSensorType picks the subclass
 * for a sensor type through SensorRegistry, creates it by reflection and stores the type.
 * onCreateDialog then builds a vertical layout and lets the subclass fill it through
 * createButtons, addButton and addToggleButton. A button click aborts the device's running
 * protocol and forwards the button index, plus the state and messages for toggle buttons, to
 * DeviceDetailsActivity, then dismisses the dialog. Cancel and the negative button also abort the
 * running protocol.
 */
package valrodex.ui.generic.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.util.ArrayList;

import valrodex.ble.DeviceManager;
import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ui.generic.R;
import valrodex.ui.generic.activities.DeviceDetailsActivity;
import valrodex.ui.generic.views.ToggleActionButton;

public abstract class ActionsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, OnClickListener{
	
	private static final String TAG = "ActionsDialogFragment";

	/**
	 * Holds every added button in insertion order; each button's tag is its index here, which
	 * onClick uses to find it again.
	 */
	private ArrayList<View> m_buttons = new ArrayList<View>();

	private LinearLayout m_dialogContent;

	private SensorType m_sensorType;

	protected DeviceDetailsActivity getParentActivity() {
		return (DeviceDetailsActivity) getActivity();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		DeviceDetailsActivity ddActivity = (DeviceDetailsActivity) getActivity();

		// The layout must exist before createButtons runs, since the add methods put their buttons
		// into it.
		m_dialogContent = new LinearLayout(ddActivity);
		m_dialogContent.setOrientation(LinearLayout.VERTICAL);
		
		createButtons();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setNegativeButton(getString(R.string.basis_dialog_abbrechen), this).setView(m_dialogContent);

		return builder.create();
	}

	/**
	 * Add all the action buttons
	 * 
	 * Call either of the {@link #addButton(String, boolean)} methods to create buttons and add them to the dialog.
	 */
	protected abstract void createButtons();

	protected View getButton(int index) {
		return m_buttons.get(index);
	}

	protected void addButton(int textResId, boolean clickable) {
		addButton(getString(textResId), clickable);
	}

	protected void addButton(String text, boolean clickable) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button butt = (Button) inflater.inflate(R.layout.view_action_button, null);
		butt.setText(text);
		// Tagging with the current size gives indexes 0, 1, 2 in add order, so the first button
		// added reports index 0 to onActionClicked.
		butt.setTag(m_buttons.size());
		// A button added with clickable set to false is shown but disabled, so it never reaches
		// onClick.
		butt.setEnabled(clickable);
		butt.setOnClickListener(this);
		m_dialogContent.addView(butt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		m_buttons.add(butt);
	}
	
	protected void addToggleButton(int offText, int onText, int msgOnSuccess, int msgOnError, int msgOffSuccess, int msgOffError) {
		addToggleButton(getString(offText), getString(onText), getString(msgOnSuccess), getString(msgOnError), getString(msgOffSuccess), getString(msgOffError));
	}
	
	protected void addToggleButton(String offText, String onText, String msgOnSuccess, String msgOnError, String msgOffSuccess, String msgOffError) {
		ToggleActionButton butt = new ToggleActionButton(getActivity());
		butt.setTexts(offText, onText, msgOnSuccess, msgOnError, msgOffSuccess, msgOffError);
		butt.setTag(m_buttons.size());
		butt.setOnClickListener(this);
		m_dialogContent.addView(butt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		m_buttons.add(butt);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any choice among the dialog's own buttons stops the running protocol first; only the
		// negative button is expected here.
		abortProtocol();
		switch(which) {
		case DialogInterface.BUTTON_NEGATIVE:
			// CANCEL
			break;
		default:
			Log.w(TAG, "Unkonwn button with index: " + which);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		abortProtocol();
		// The tag is the index set in addButton or addToggleButton, so it can be cast back and
		// used to look the button up.
		int id = (Integer) v.getTag();
		DeviceDetailsActivity ddActivity = (DeviceDetailsActivity) getActivity();
		// State and messages stay null for plain buttons, so onActionClicked receives nulls for
		// them.
		ToggleActionButton.State state = null;
		ToggleActionButton.Messages messages = null;
		View button = getButton(id);
		if(button instanceof ToggleActionButton) {
			ToggleActionButton buttonToggle = (ToggleActionButton) button;
			state = buttonToggle.getState();
			messages = buttonToggle.getMessages();
		}
		ddActivity.onActionClicked(id, state, messages);
		dismiss();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		abortProtocol();
		super.onCancel(dialog);
	}
	
	private void abortProtocol() {
		Log.i(TAG, "Dialog about to be closed. Cancel all running operations.");
		DeviceManager dmanager = DeviceManager.getInstance(getActivity());
		dmanager.abortCurrentProtocol();
	}
	
	/**
	 * Returns true as soon as one stored profile has this dialog's sensor type, and false for an
	 * empty list; it needs m_sensorType, which only fromSensorType sets.
	 */
	protected boolean profilesAvailable() {
		ProfileManager pmanager = ProfileManager.getInstance(getParentActivity());
		boolean alltypes_available = false;
		ArrayList<ProfileData> profiles = pmanager.getAllAsCopy();
		for (ProfileData profile : profiles) {
			if (profile.getType() == m_sensorType.getType()) {
				alltypes_available = true;
				break;
			}
		}
		
		return alltypes_available;
	}
	
	private void setSensorType(SensorType type) {
		m_sensorType = type;
	}
	
	public static ActionsDialogFragment fromSensorType(SensorType stype) {
		ActionsDialogFragment ret = null;
		try {
			Class<? extends ActionsDialogFragment> sensorFragment = SensorRegistry.instance().getActionDialogFragmentClass(stype);
			// newInstance needs a public no-argument constructor in the subclass; any exception is
			// logged and null is returned, so callers must check for null.
			ret = sensorFragment.newInstance();
			ret.setSensorType(stype);
			
		} catch (Exception e) {
			Log.e(TAG, "Could not create action dialog. Error: " + e.toString());
		}
		
		return ret;
	}
}
