package valrodex.ui.generic.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

/**
 * The are you sure dialog asks the user if the requested action is properly executed. 
 * Additionally it provides two callback methods to properly handle the case
 * where the user choses to follow the action or decides to cancel it.
 * A basic implementation of this dialog should be similar to this:
 * <pre>
 * public void doAccelerometerReset() {
 *
 * 	 AreYouSureDialogFragment are_you_sure = new AreYouSureDialogFragment();
 *	 are_you_sure.setMessage(getString(R.string.sure_accecerometer_reset));
 *	 are_you_sure.setOkLabel(getString(R.string.yes));
 *	 are_you_sure.setCancelLabel(getString(R.string.no));
 *	 are_you_sure.setHandler(new AreYouSureDialogFragment.AreYouSureHandler() {
 *		public void onOk() {
 *	 		abortNotificationProtocol();
 *			calibrateAccelerometer(onAccelerometerWritten);
 *		}
 *	
 *		public void onCancel() {
 *			// ignore
 *		}
 *	});
 *  are_you_sure.show(getFragmentManager(), "accelerometer calibration");
 *}
 *</pre>
 */
public class AreYouSureDialogFragment	extends DialogFragment	implements DialogInterface.OnClickListener {

	/**
	 * Confirmation dialog; item 0 is OK and item 1 is Cancel, in the order the labels are given.
	 */
	private final String TAG = getClass().getSimpleName();
	private String m_okLabel;
	private String m_cancelLabel;
	private String m_message;
	private AreYouSureHandler m_handler;

	public interface AreYouSureHandler {
		public void onOk();

		public void onCancel();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The labels and message must be set before show(), since they are read only here. A null
		// handler makes both choices do nothing but log.
		builder.setTitle(m_message)
				.setItems(new CharSequence[] { m_okLabel, m_cancelLabel }, this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// The index follows the item array order above: 0 is OK and 1 is Cancel.
		case 0:
			// OK
			Log.i(TAG, "Sure!");
			if (m_handler != null) {
				m_handler.onOk();
			}
			break;
		case 1:
			// Cancel
			Log.i(TAG, "Notsure!");
			if (m_handler != null) {
				m_handler.onCancel();
			}
			break;
		default:
			Log.w(TAG, "Unknown button");
			break;
		}
	}

	public void setHandler(AreYouSureHandler	handler) {
		m_handler = handler;
	}
	
	public void setMessage(String	mess) {
		m_message = mess;
	}
	
	public void setOkLabel(String	mess) {
		m_okLabel = mess;
	}
	
	public void setCancelLabel(String	mess) {
		m_cancelLabel = mess;
	}
}
