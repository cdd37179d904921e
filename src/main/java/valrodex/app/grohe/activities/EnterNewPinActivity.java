/*
 * Lets the user choose a new four-character PIN for one device and writes it to the device.
 * Keystrokes go into a hidden field whose watcher masks the four visible boxes. At four characters
 * the watcher either stores the first entry or checks the second entry against it. A match runs
 * changePassword, which shows a spinner and hands the PIN to DeviceManager. m_dmCallback later
 * hides the spinner, then either stores the PIN and returns to settings or shows an error toast.
 */
package valrodex.app.grohe.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valrodex.app.grohe.ActivityHelper;
import valrodex.app.grohe.R;
import valrodex.ble.DeviceManager;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ble.protocols.BaseProtocol;
import valrodex.ui.generic.AfterTextChangedWatcher;
import valrodex.ui.generic.activities.PermissionActivity;
import valrodex.ui.generic.fragments.EnterPasswordDialogFragment;

public class EnterNewPinActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();

    private long m_deviceId;
    private SensorType m_sensorType;

    /**
     * Holds the first of the two entries. Null means the next four characters are the first try,
     * and non-null means they are the confirmation.
     */
    private String m_pinFirstTry;
    /**
     * Invisible field that holds the real input; the four digit boxes only show an X for each
     * typed character.
     */
    private EditText m_hiddenPinField;

    private boolean m_uiBusy;
    private View m_progressSpinner;
    private View m_contentView;
    private int m_animationDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_new_pin);
        ActivityHelper.registerForRecreationOnLanguageChange(this);

        final SensorRegistry sensorRegistry = SensorRegistry.instance();
        // Both values fall back to 0 when the "id" or "type" extra is missing. The type is
        // resolved through the sensor registry so changePassword can create matching DeviceUiData.
        m_deviceId = this.getIntent().getLongExtra("id", 0);
        m_sensorType = sensorRegistry.findById(this.getIntent().getIntExtra("type", 0));

        m_progressSpinner = findViewById(R.id.progress_spinner);
        m_contentView = findViewById(R.id.details_content);
        m_animationDuration = getResources().getInteger(R.integer.animation_duration);

        m_hiddenPinField = findViewById(R.id.hidden_pin_field);

        final EditText edit1 = findViewById(R.id.pin_digit_1);
        final EditText edit2 = findViewById(R.id.pin_digit_2);
        final EditText edit3 = findViewById(R.id.pin_digit_3);
        final EditText edit4 = findViewById(R.id.pin_digit_4);

        final TextView enterPinLabel = findViewById(R.id.enter_pin_text);

        // Keeps the soft keyboard visible whenever the hidden field has focus, since that field is
        // the only place the PIN is typed.
        m_hiddenPinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        m_hiddenPinField.requestFocus();

        m_hiddenPinField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable input) {
                String pin = input.toString();
                // Each box shows X once the input is longer than that box's index. With "12",
                // boxes 1 and 2 show X and boxes 3 and 4 are cleared.
                if (pin.length() > 0) {
                    edit1.setText("X");
                } else {
                    edit1.setText("");
                }
                if (pin.length() > 1) {
                    edit2.setText("X");
                } else {
                    edit2.setText("");
                }
                if (pin.length() > 2) {
                    edit3.setText("X");
                } else {
                    edit3.setText("");
                }
                if (pin.length() > 3) {
                    edit4.setText("X");

                    // First entry is stored and has to be confirmed by a second entry.
                    if(m_pinFirstTry == null){
                        m_pinFirstTry = pin;
                        enterPinLabel.setText(getResources().getString(R.string.basis_pin_eingeben_erneut));
                        // Clearing the field runs this watcher again with empty text, which blanks
                        // all four boxes for the confirmation entry.
                        m_hiddenPinField.setText("");
                    }else{
                        // A mismatch, such as 1234 then 1243, discards the first try and restarts
                        // from the first entry with the original label.
                        if(!m_pinFirstTry.equals(pin)){
                            enterPinLabel.setText(getResources().getString(R.string.basis_pin_eingeben));
                            m_pinFirstTry = null;
                            m_hiddenPinField.setText("");
                        }else{
                            // Both entries match, for example 1234 twice, so m_pinFirstTry now
                            // equals the PIN being written.
                            changePassword(pin);
                        }
                    }
                } else {
                    edit4.setText("");
                }
            }
        });

        // Tapping the content area or any digit box toggles the keyboard, so it can be brought
        // back after being dismissed.
        m_contentView.setOnClickListener(reOpenKeyboardOnClick);
        edit1.setOnClickListener(reOpenKeyboardOnClick);
        edit2.setOnClickListener(reOpenKeyboardOnClick);
        edit3.setOnClickListener(reOpenKeyboardOnClick);
        edit4.setOnClickListener(reOpenKeyboardOnClick);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.unregisterForRecreationOnLanguageChange(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Show the password dialog when requested via broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                EnterPasswordDialogFragment.getReceiver(this, m_deviceId),
                new IntentFilter(BaseProtocol.INTENT_OPEN_PASSWORD_DIALOG));

        // The receiver is registered before super.onResume and removed after super.onPause, so it
        // listens only while this screen is in the foreground. It is built for m_deviceId.
        super.onResume();
        PermissionActivity.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                EnterPasswordDialogFragment.getReceiver(this, m_deviceId));
    }

    private final View.OnClickListener reOpenKeyboardOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    };

    /**
     * Ignores calls that repeat the current state, so each fade runs once per change. True shows
     * the spinner and false shows the content.
     */
    protected void setUiBusy(boolean uiBusy) {
        if (m_uiBusy != uiBusy) {
            m_uiBusy = uiBusy;
            if (uiBusy) {
                showProgressSpinner();
            } else {
                hideProgressSpinner();
            }
        }
    }

    /**
     * Fades the content out and the spinner in over m_animationDuration milliseconds. The spinner
     * starts at zero alpha so it fades in rather than appearing at once.
     */
    private void showProgressSpinner() {
        m_progressSpinner.setAlpha(0.0f);
        m_progressSpinner.setVisibility(View.VISIBLE);
        m_contentView.animate().alpha(0.0f).setDuration(m_animationDuration).setListener(null);
        m_progressSpinner.animate().alpha(1.0f).setDuration(m_animationDuration).setListener(null);
    }

    /**
     * Mirrors showProgressSpinner: the content restarts from zero alpha and fades in while the
     * spinner fades out.
     */
    private void hideProgressSpinner() {
        m_contentView.setAlpha(0.0f);
        m_contentView.setVisibility(View.VISIBLE);
        m_contentView.animate().alpha(1.0f).setDuration(m_animationDuration).setListener(null);
        m_progressSpinner.animate().alpha(0.0f).setDuration(m_animationDuration).setListener(null);
    }

    /**
     * Shows the spinner and hides the keyboard, then hands the PIN to DeviceManager with
     * DeviceUiData tagged ChangePassword. The outcome arrives later in m_dmCallback.
     */
    private void changePassword(String password) {
        setUiBusy(true);
        hideKeyboard();

        SensorRegistry sensorRegistry = SensorRegistry.instance();
        DeviceManager manager = DeviceManager.getInstance(this);
        DeviceUiData uidata = sensorRegistry.createDeviceUiData(m_sensorType);
        uidata.setOperation(DeviceUiData.Operation.ChangePassword);
        manager.changePassword(m_deviceId, m_dmCallback, password, uidata);
    }

    private void hideKeyboard() {
        if (m_hiddenPinField != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(m_hiddenPinField.getWindowToken(), 0);
        }
    }

    /**
     * Clears the busy state before any check, so the spinner goes away even when the operation is
     * not the expected one.
     */
    private final DeviceManagerCallback m_dmCallback = new DeviceManagerCallback() {
        @Override
        public void onDeviceDataRead(long handle, DeviceUiData uiData) {
            setUiBusy(false);
            if (uiData.getOperation() != DeviceUiData.Operation.ChangePassword) {
                Log.e(TAG, "Unknown action. That should not happen.");
                return;
            }
            // On success, the confirmed PIN still held in m_pinFirstTry is stored for the device.
            // Settings is then reopened with CLEAR_TOP and SINGLE_TOP.
            if (uiData.hasError()) {
                // Password change was not successful.
                Log.e(TAG, "Change password failed: " + uiData.errorMessage());
                // On failure the user stays on this screen and sees a short toast; the detailed
                // message goes only to the log.
                Toast.makeText(EnterNewPinActivity.this, R.string.basis_nachricht_schreiben_fehler, Toast.LENGTH_SHORT).show();
            } else {
                // Password change was successful.
                DeviceManager.getInstance(EnterNewPinActivity.this).setPassword(m_deviceId, m_pinFirstTry);
                Intent intent = new Intent(EnterNewPinActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    };

    public void openProfilesActivity(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MonteverdiProfileListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
