/*
 * Asks the user for a new profile name in a single-line text field and hands it to
 * DeviceDetailsActivity.createNewProfile. The OK button, the Enter key and the keyboard's done
 * action all lead to the same executePositiveAction; the cancel button only closes the dialog.
 */
package valrodex.ui.generic.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import valrodex.ui.generic.R;
import valrodex.ui.generic.activities.DeviceDetailsActivity;

public class CreateProfileDialogFragment extends DialogFragment
		implements DialogInterface.OnClickListener {

	private EditText m_input;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		m_input = new EditText(getActivity());
		m_input.setHint(R.string.basis_hint_profilbezeichnung);
		m_input.setSingleLine();
		// Enter key or IME "done" confirms the profile name
		m_input.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter arrives with an event, while the IME done action may come with
				// a null event, hence the null check before reading the key code.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					executePositiveAction();
					// Unlike a button click, an editor action does not close the dialog by itself,
					// so it is dismissed here; returning true consumes the key.
					dismiss();
					return true;
				}
				return false;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage("").setView(m_input)
				.setPositiveButton(R.string.basis_dialog_ok, this)
				.setNegativeButton(R.string.basis_dialog_abbrechen, this);

		final Dialog dialog = builder.create();

		m_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Asks for the soft keyboard as soon as the field gains focus.
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
			}

		});

		return dialog;
	}

	private void executePositiveAction() {
		DeviceDetailsActivity ddActivity = (DeviceDetailsActivity) getActivity();
		// The text is passed on unchecked, so an empty field reaches createNewProfile as an empty
		// string.
		String profilename = m_input.getText().toString();
		ddActivity.createNewProfile(profilename);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (which == DialogInterface.BUTTON_POSITIVE) {
			executePositiveAction();
		}
	}
}
