/*
 * Asks the user for a sensor password in two separate ways. As a DialogFragment, it shows an
 * AlertDialog with one text field and reports to the PasswordHandler set beforehand: OK, Done or
 * Enter give onOk with the typed text, and the cancel button or a cancel by back gives onCancel,
 * each after hiding the keyboard. The static part serves a broadcast flow instead: getReceiver
 * hands out a cached BroadcastReceiver that, on any received intent, opens CustomPasswordClass
 * over the given activity. That dialog either stores the entered password for the device in
 * DeviceManager and broadcasts passwordEntered locally, or aborts the current protocol.
 */
package valrodex.ui.generic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valrodex.ble.DeviceManager;
import valrodex.ui.generic.R;

/**
 * Fragment that displays a dialog to let the user enter a password for the sensor.
 *
 */
public class EnterPasswordDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Log tag shared by the fragment and by its static receiver and dialog code.
     */
    private final static String TAG = "EnterPasswordDialogFr";

    /**
     * Result callback of the fragment dialog only: onOk gets the field text, which is empty when
     * nothing was typed, and onCancel reports the cancel button or a cancel by back.
     */
    public interface PasswordHandler {
        void onOk(String password);
        void onCancel();
    }

    /**
     * Set through setPasswordHandler; a fragment that the system recreated has none, and then
     * confirming or cancelling only closes the dialog.
     */
    private PasswordHandler m_passwordHandler;
    /**
     * Prompt above the field; if it is null or empty when the dialog is created, it is replaced by
     * the default prompt resource, and that replacement stays in the field.
     */
    private String  m_message;
    /**
     * Created anew in each onCreateDialog; hideKeyboard checks it for null because it is unset
     * before the first dialog is built.
     */
    private EditText m_input;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (m_message == null || m_message.isEmpty() ) {
            m_message = getString(R.string.basis_passwort_eingeben);
        }

        m_input = new EditText(getActivity());
        // The pin_as_password resource picks a number keyboard over a text one; both variants turn
        // suggestions off.
        if (getResources().getBoolean(R.bool.pin_as_password)) {
            m_input.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
        }else{
            m_input.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
        }
        m_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on a hardware keyboard or the Done action counts as OK. The positive
                // action runs and dismiss closes the dialog, which is not a cancel, so onCancel is
                // not triggered. Returning false for other actions leaves them to the default
                // handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    executePositiveAction();
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Both buttons route through this fragment's onClick, and AlertDialog closes itself after
        // either one.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(m_message)
                .setView(m_input)
                .setPositiveButton(R.string.basis_dialog_ok, this)
                .setNegativeButton(R.string.basis_dialog_abbrechen, this);
        final Dialog dialog = builder.create();

        // When the field gains focus, the dialog window is told to keep the soft keyboard shown,
        // so it appears with the dialog.
        m_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        return dialog;
    }

    /**
     * Hides the keyboard before handing over the text; without a handler the text is dropped and
     * only the dialog closes.
     */
    private void executePositiveAction() {
        hideKeyboard();

        String uncleanedPassword = m_input.length() > 0 ? m_input.getText().toString() : "";
        if (m_passwordHandler != null) {
            m_passwordHandler.onOk(uncleanedPassword);
        }
    }

    /**
     * Shared by the cancel button and by cancelling with back; the keyboard is hidden first, and
     * without a handler nothing else happens.
     */
    private void executeNegativeAction() {
        hideKeyboard();
        if (m_passwordHandler != null) {
            m_passwordHandler.onCancel();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only the two buttons are handled; any other id is ignored.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            executePositiveAction();
            return;
        } if (id == DialogInterface.BUTTON_NEGATIVE){
            executeNegativeAction();
            return;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, for example by back, is reported to the handler before the superclass handles
        // it.
        executeNegativeAction();
        super.onCancel(dialog);
    }

    /**
     * Takes effect only when called before the dialog is created, because onCreateDialog reads the
     * message once.
     */
    public void setMessage( String message ) {
        m_message = message;
    }

    public void setPasswordHandler(PasswordHandler handler ) {
        this.m_passwordHandler = handler;
    }

    private void hideKeyboard() {
        if (m_input != null) {
            // Needs the fragment to be attached, since getActivity supplies the input method
            // service that hides the keyboard for the field's window.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_input.getWindowToken(), 0);
        }
    }

        // we need to create a static receiver as soon as we receive a passkey request for a sensor
    // so that we can then, at a later point, open a password dialog
    private static BroadcastReceiver m_receiver;
    /**
     * Parent and device that the cached receiver was made for; getReceiver compares them to decide
     * whether to reuse it.
     */
    private static Activity m_receiverParent;
    private static long m_receiverDeviceId;


    /**
     * The same parent activity and device id get the same receiver, so that it can be
     * unregistered; another parent or device gets a new one, which opens the dialog there.
     */
    public static BroadcastReceiver getReceiver(final Activity parent, final long deviceId) {


        // if there is no static receiver for this parent and device yet, create one. Else use the
        // already existing one.
        if (m_receiver == null || m_receiverParent != parent || m_receiverDeviceId != deviceId) {
            // A mismatch replaces the cached receiver, so the earlier instance is no longer
            // returned, and a caller who registered it must keep that earlier reference to
            // unregister it.
            m_receiverParent = parent;
            m_receiverDeviceId = deviceId;
            m_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) // receiver method for passkeyrequest
                {
                    Log.i(TAG, "Received broadcast intent. Now opening password dialog");
                    // Each received intent opens a new dialog; the intent's contents are not read.
                    createAndOpenPasswordDialog(parent, deviceId); // Password entering dialog
                }
            };
        }


        return m_receiver;
    }


    /**
     * Builds and shows a new CustomPasswordClass over parent for deviceId.
     */
    public static void createAndOpenPasswordDialog(Activity parent, long deviceId ) {
        new CustomPasswordClass(parent, deviceId).show();
    }

    /**
     * Plain dialog with a custom layout, used by the broadcast path; it knows the device id and
     * writes its result to DeviceManager rather than to a PasswordHandler.
     */
    public static class CustomPasswordClass extends Dialog implements
            android.view.View.OnClickListener {

        Activity activity;

        public Dialog d;

        public Button yes, no;

        EditText pinEditText;

        long deviceId;


        public CustomPasswordClass(Activity a, long deviceId) {
            super(a);
            this.activity = a;
            this.deviceId = deviceId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            pinEditText = (EditText) findViewById(R.id.txt_dia);
            yes = (Button) findViewById(R.id.btn_yes);

            no = (Button) findViewById(R.id.btn_no);

            yes.setOnClickListener(this);

            no.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // Yes stores the typed text, even when it is empty, as the device password; No aborts
            // the running protocol in DeviceManager. The dialog closes in both cases.
            int id = v.getId();
            if (id == R.id.btn_yes) {
                // Set PIN
                setPassword(pinEditText.getText().toString(), deviceId,activity);
            } else if (id == R.id.btn_no) {
                DeviceManager.getInstance(activity).abortCurrentProtocol();
                dismiss();
            }
            dismiss();
        }
    }

    /**
     * Stores the password first and only then sends the local passwordEntered broadcast, so the
     * change is already in DeviceManager when the broadcast goes out.
     */
    private static void setPassword(String userInput, long deviceId, Activity activity) {
        // set password to the current device
        Log.i(TAG,"Received new password");
        DeviceManager.getInstance(activity).setPassword(deviceId, userInput);
        // inform the state machine
        Log.i(TAG,"Sending intent to inform state machine about new password");
        Intent intent = new Intent("passwordEntered");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Committing while allowing state loss lets the dialog be shown even after the activity
        // has saved its state, at the cost that it may not be restored later.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
