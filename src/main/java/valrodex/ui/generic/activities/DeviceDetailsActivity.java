/*
 * Loads, shows, edits and writes back the settings of one connected sensor, found by the id, name
 * and type extras of the intent that started the activity. Each device operation is packed into a
 * DeviceUiData tagged with an Operation (Read, Reload, Write, Reset, Action or ChangePassword) and
 * passed to DeviceManager together with m_readDataCallback, which switches on that tag to update
 * views, show toasts or dialogs and clear the busy state. After each successful read or write, the
 * values shown on screen become the baseline m_orgDeviceData, and the save icon is enabled only
 * while getUiData differs from that baseline. Subclasses supply the views, the mapping between
 * views and DeviceUiData, and the action buttons. A password dialog opens when a local broadcast
 * arrives while the activity is resumed.
 */
package valrodex.ui.generic.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valrodex.ble.DeviceManager;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;
import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ble.SensorRegistry;
import valrodex.ble.protocols.BaseProtocol;
import valrodex.ble.protocols.ReadProtocol;
import valrodex.ble.protocols.WriteProtocol;
import valrodex.ui.generic.AdapterConstants;
import valrodex.ui.generic.AfterTextChangedWatcher;
import valrodex.ui.generic.Helper;
import valrodex.ui.generic.R;
import valrodex.ui.generic.fragments.ActionsDialogFragment;
import valrodex.ui.generic.fragments.AreYouSureDialogFragment;
import valrodex.ui.generic.fragments.CreateProfileDialogFragment;
import valrodex.ui.generic.fragments.EnterPasswordDialogFragment;
import valrodex.ui.generic.fragments.ErrorDialogFragment;
import valrodex.ui.generic.fragments.ProfilePickerDialogFragment;
import valrodex.ui.generic.views.Diagram;
import valrodex.ui.generic.views.SanitaryView;
import valrodex.ui.generic.views.ToggleActionButton;

/**
 * Base activity for showing and editing the settings of a single sensor device.
 * Subclasses implement the sensor specific parts like e.g. #fillInProfileData
 */
public abstract class DeviceDetailsActivity extends BaseSanitaryBusyActivity {

    /**
     * Taken from the runtime class, so log lines from a subclass carry the subclass name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Read from the intent, with 0 when the extra is missing. Every DeviceManager call uses it as
     * the device key, and getId returns it.
     */
    private long m_deviceId;
    /**
     * Starts as the name passed in the intent and is replaced by the name in the baseline after
     * each successful Write.
     */
    private String m_orgDeviceName;
    /**
     * Holds -1 when the type extra is absent. Only getTypeFromScanning reads it; the rest of the
     * class uses getSensorType instead.
     */
    private int m_type;
    /**
     * Mirrors the enabled state of the save menu item. Only setSaveIconState changes it, and both
     * onCreateOptionsMenu and goBackOrShowWarning read it.
     */
    private boolean m_saveIconEnabled = false;
    /**
     * Makes sure setChangedHandlers runs once, whichever comes first: the first successful read or
     * a state restore.
     */
    private boolean m_changedHandlerSet = false;
    /**
     * Not taken from the intent here, so it stays false until the first device callback asks
     * DeviceManager. Title updates and SensorInfoActivity both use it.
     */
    private boolean m_IsBonded = false;

    protected DeviceManager m_deviceManager;
    protected SensorRegistry m_sensorRegistry = SensorRegistry.instance();
    /**
     * Baseline of the last successfully read or written values. It is null until then, and while
     * it is null the save icon stays disabled.
     */
    private DeviceUiData m_orgDeviceData;

    public static final String INTENT_EXTRA_ID = "id";
    public static final String INTENT_EXTRA_NAME = "deviceName";
    public static final String INTENT_EXTRA_TYPE = "type";

    /**
     * Written only when SensorInfoActivity is launched, carrying the bond state known at that
     * moment.
     */
    public static final String INTENT_EXTRA_BONDED = "bonded";

    /**
     * Bundle key for the baseline, so unsaved-change detection survives recreation of the
     * activity.
     */
    private static final String STATE_ORIG_DEVICE_UI_DATA="state_orig_device_ui_data";
    private static final String STATE_ORIG_DEVICE_UI_DATA_CLASS="state_orig_device_ui_data_class";

    /**
     * Registered only between onResume and onPause, so a password request from a protocol opens
     * the dialog only while this activity is in the foreground.
     */
    private BroadcastReceiver m_openPasswordDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, "Received broadcast intent. Now opening password dialog");
            openPasswordDialog();

        }
    };

    /**
     * The four view getters may return null, and every caller here checks for null and skips its
     * work, so a subclass can omit any of these views.
     */
    abstract protected TextView getDeviceNameTextView();
    abstract protected TextView getMoreInfoTextView();
    abstract protected ViewGroup getGraphContainerViewGroup();
    abstract protected SanitaryView getBatteryStatusView();
    /**
     * Copies the current settings into an empty ProfileData; createNewProfile depends on it to
     * fill a profile before saving.
     */
    abstract protected void fillInProfileData(ProfileData data);

    /** Returns the device data for the currently displayed values in the UI */
    abstract protected DeviceUiData getUiData();
    abstract public void onActionClicked(int action, ToggleActionButton.State state, ToggleActionButton.Messages messages);
    /**
     * Writes every value in the data to the views. It is used for read results and, through
     * applyProfile, for ProfileData, which must therefore be a DeviceUiData.
     */
    abstract protected void setAllUiValues(DeviceUiData data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing id extra gives device id 0, and that id is then used for all protocol and
        // disconnect calls.
        m_deviceId = intent.getLongExtra(INTENT_EXTRA_ID, 0);
        m_orgDeviceName = intent.getStringExtra(INTENT_EXTRA_NAME);
        m_type = intent.getIntExtra(INTENT_EXTRA_TYPE, -1);

        m_deviceManager = DeviceManager.getInstance(this);

        // The watcher is attached before setText, so the initial name already sets the window
        // title.
        final TextView tv = getDeviceNameTextView();
        if (tv != null) {
            tv.addTextChangedListener(new AfterTextChangedWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                    String deviceName = s.toString();
                    // The symbol prefix depends on m_IsBonded at the moment the text changes. The
                    // title set from onCreate therefore never has it, because the bond state is
                    // only fetched in the callback.
                    if (m_IsBonded) {
                        deviceName = "\uD83D\uDD12 " + deviceName;
                    }
                    setTitle(deviceName);
                }
            });
            tv.setText(m_orgDeviceName);
        }

        TextView moreInfoTextView = getMoreInfoTextView();
        if (moreInfoTextView != null) {
            moreInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The info screen gets the name currently typed, not the saved one, and the
                    // type from getSensorType rather than the scanned m_type.
                    Intent intent = new Intent(DeviceDetailsActivity.this, SensorInfoActivity.class);
                    intent.putExtra(INTENT_EXTRA_ID, m_deviceId);
                    intent.putExtra(INTENT_EXTRA_NAME, tv.getText().toString());
                    intent.putExtra(INTENT_EXTRA_TYPE, getSensorType().getType());
                    intent.putExtra(INTENT_EXTRA_BONDED, m_IsBonded);
                    startActivity(intent);
                }
            });
        }

        // A recreated activity starts with the busy indicator cleared; the baseline is restored
        // separately in onRestoreInstanceState.
        if(savedInstanceState!=null){
            setUiBusy(false);
        }
    }

    @Override
    protected void onDestroy() {

        /* Disconnect only when the activity really goes away, not when it
         * just goes into the background.
         */
        if (isFinishing()) {

            // The running protocol is aborted before the link is closed, so the protocol is
            // stopped before the disconnect.
            m_deviceManager.abortCurrentProtocol();
            m_deviceManager.disconnect(m_deviceId);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Always register the broadcast receiver
        LocalBroadcastManager.getInstance(DeviceDetailsActivity.this).registerReceiver(
                m_openPasswordDialogReceiver, new IntentFilter(BaseProtocol.INTENT_OPEN_PASSWORD_DIALOG));

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Unregistering here pairs with the registration in onResume, so the receiver is never
        // left registered for a paused activity.
        LocalBroadcastManager.getInstance(DeviceDetailsActivity.this).unregisterReceiver(
                m_openPasswordDialogReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before the first successful read or write, because there is no baseline
        // yet.
        if(m_orgDeviceData != null){
            outState.putBundle(STATE_ORIG_DEVICE_UI_DATA, m_orgDeviceData.toBundle());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // After the baseline is restored, the save button is recomputed against the view values
        // that the framework has just restored. The changed handlers are attached here too,
        // because the read callback that normally attaches them may not run again.
        m_orgDeviceData = DeviceUiData.fromBundle(savedInstanceState.getBundle(STATE_ORIG_DEVICE_UI_DATA));
        updateSaveButtonState();

        if (!m_changedHandlerSet) {
            setChangedHandlers(findViewById(R.id.details_content));
            m_changedHandlerSet = true;
        }

    }

    /**
     * Reads all device data again after it has been reset.
     *
     * @param data the data of the reset operation
     */
    protected void reloadDataAfterReset(DeviceUiData data) {

        // A fresh Reload request carries the reset's success message. The Reset branch of the
        // callback returns before toasting, so the message is shown only once the reload succeeds.
        DeviceUiData uiData = m_sensorRegistry.createDeviceUiData(getSensorType());
        uiData.setOperation(DeviceUiData.Operation.Reload);
        uiData.setSuccessMessage(data.getSuccessMessage());
        m_deviceManager.executeProtocol(getId(), createReadProtocol(uiData));
    }

    /** The protocol that reads the device; subclasses whose devices read another way replace it */
    protected BaseProtocol createReadProtocol(DeviceUiData deviceUiData) {
        // The read starts with the ids that the data object itself reports as initial and reports
        // through the shared callback.
        return new ReadProtocol(this, deviceUiData.getInitialIdsToRead(), getCallback(), deviceUiData);
    }

    /**
     * Creates a new bar chart view for the measurement data.
     *
     * @param data the read data
     * @param activity
     * @return the chart view
     */
    protected View createBarChart(DeviceUiData data, Activity activity) {

        return Diagram.createBarChart(data.getStats(), activity);
    }

    protected void setSaveIconState(boolean enabled) {

        // Returning early avoids rebuilding the menu when nothing changed. invalidateOptionsMenu
        // makes onCreateOptionsMenu run again, and that method reads the new flag.
        if (m_saveIconEnabled == enabled) {
            return;
        }

        m_saveIconEnabled = enabled;
        invalidateOptionsMenu();
    }

    @Override
    protected void onSanitaryViewChanged(SanitaryView view) {

        Log.d(TAG, "Change in: " + view.getClass().getSimpleName());
        // Any edit in a watched view recomputes the save state by comparing getUiData with the
        // baseline.
        updateSaveButtonState();
    }

    protected void setBatteryStatus(DeviceUiData deviceData) {

        // At least one of the two battery keys must be present, otherwise the view is left
        // untouched.
        if (!(deviceData.containsKey(AdapterConstants.BATTERY_STATUS) ||
                        deviceData.containsKey(AdapterConstants.BATTERY_WARNING))) {

            Log.w(TAG, "No battery data found");
            return;
        }

        SanitaryView batteryStatusView = getBatteryStatusView();
        if (batteryStatusView == null) {

            Log.w(TAG, "No battery status view found");
            return;
        }

        // The view value is 2 when both status and warning are non-zero, 1 when only the status is
        // non-zero, and 0 when the status is 0, whatever the warning. For example, status 3 with
        // warning 0 gives 1.
        int batteryStatus = deviceData.get(AdapterConstants.BATTERY_STATUS);
        boolean isOn = false;
        if (batteryStatus != 0) {
            isOn = true;
        }
        int batteryWarning = deviceData.get(AdapterConstants.BATTERY_WARNING);
        boolean isWarning = false;
        if (batteryWarning != 0) {
            isWarning = true;
        }
        if (isOn && isWarning) {

            batteryStatusView.setValue(2);
        } else if (isOn && !isWarning) {

            batteryStatusView.setValue(1);
        } else {

            batteryStatusView.setValue(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true without inflating shows an empty menu while isMenuEnabled is false.
        if (!isMenuEnabled()) {

            return true;
        }

        final Resources res = getResources();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.device_details, menu);

        // Colorize icons
        MenuItem menuItem = menu.findItem(R.id.action_refresh);
        Drawable drawable = menuItem.getIcon();
        Helper.colorize(res, drawable, R.color.actionbar_icons);

        menuItem = menu.findItem(R.id.action_actions);
        drawable = menuItem.getIcon();
        Helper.colorize(res, drawable, R.color.actionbar_icons);

        menuItem = menu.findItem(R.id.action_save);
        // The save item stays visible but is disabled and drawn gray until the settings differ
        // from the baseline.
        menuItem.setEnabled(m_saveIconEnabled);
        if (m_saveIconEnabled) {
            Helper.colorize(getResources(), menuItem.getIcon(), R.color.actionbar_icons);
        } else {
            Helper.colorize(getResources(), menuItem.getIcon(), R.color.dark_gray);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The keyboard is hidden before any item is handled, so the save, refresh and dialog items
        // all act with the keyboard closed.
        hideKeyboard();

        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            // Navigating up behaves like the back button
            goBackOrShowWarning();
            return true;
        } else if (itemId == R.id.action_refresh) {

            // Refresh is sent as Reload, not Read. On failure the callback then only shows an
            // error, instead of leaving the screen.
            setUiBusy(true);

            DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());
            data.setOperation(DeviceUiData.Operation.Reload);
            m_deviceManager.executeProtocol(m_deviceId, createReadProtocol(data));

            return true;
        } else if (itemId == R.id.action_save) {

            sendData();
            return true;
        } else if (itemId == R.id.action_actions) {

            ActionsDialogFragment fragment = ActionsDialogFragment.fromSensorType(getSensorType());
            fragment.show(getFragmentManager(), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends new data to device.
     *
     * Can be overridden by subclasses to execute a different write protocol.
     */
    protected void sendData() {

        setUiBusy(true);

        // The diff is computed against the baseline from the last read or write, so that baseline
        // must already be set when saving.
        DeviceUiData data = getUiData();
        data.setOperation(DeviceUiData.Operation.Write);

        data.updateDiff(getOriginalDeviceData());

        WriteProtocol writeProtocol = new WriteProtocol(this, getCallback(), data);
        m_deviceManager.executeProtocol(getId(), writeProtocol);
    }

    @Override
    public void onBackPressed() {

        goBackOrShowWarning();
    }

    private void goBackOrShowWarning() {

        // The activity navigates up at once when it is neither busy nor holding unsaved changes,
        // or when the show_warning_on_back resource is false. For example, busy with the flag true
        // shows the dialog, while busy with the flag false leaves without asking.
        if (!isUiBusy() && !m_saveIconEnabled || !getResources().getBoolean(R.bool.show_warning_on_back)) {

            NavUtils.navigateUpFromSameTask(DeviceDetailsActivity.this);
        } else {

            String msg;
            // Being busy takes precedence over unsaved changes when the dialog text is chosen.
            if (isUiBusy()) {

                msg = getString(R.string.basis_dialog_kommunikation_abbrechen);
            } else {

                msg = getString(R.string.basis_dialog_daten_verwerfen);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.basis_dialog_ja),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            NavUtils.navigateUpFromSameTask(DeviceDetailsActivity.this);
                        }
                    });

            // A null listener on "no" only closes the dialog, so the user stays on the screen.
            alertDialogBuilder.setNegativeButton(getString(R.string.basis_dialog_nein), null);
            alertDialogBuilder.create().show();
        }
    }

    protected void hideKeyboard() {

        // Hide keyboard if shown
        View view = getDeviceNameTextView();
        if (view != null) {

            // The window token of the name field is used, so this only works when the subclass
            // provides that view.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void sendActionCommand(byte[] command, String successMsg, String failMsg) {

        setUiBusy(true);

        DeviceManager deviceManager = DeviceManager.getInstance(this);

        // The request's outcome is handled in the callback's Action branch: a failure toasts
        // failMsg, and a success clears busy and toasts successMsg.
        DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());
        data.setOperation(DeviceUiData.Operation.Action);
        data.updateDiff(null);
        data.setSuccessMessage(successMsg);
        data.setFailMessage(failMsg);

        deviceManager.sendActionCommand(m_deviceId, m_readDataCallback, command, data);
    }

    /**
     * Instead of messages, the runnables run in the callback's Action branches: failRunnable on
     * error in place of the error toast, and successRunnable after busy is cleared.
     */
    protected void sendActionCommand(byte[] command, Runnable successRunnable, Runnable failRunnable) {

        setUiBusy(true);

        DeviceManager deviceManager = DeviceManager.getInstance(this);

        DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());
        data.setOperation(DeviceUiData.Operation.Action);
        data.updateDiff(null);
        data.setSuccessRunnable(successRunnable);
        data.setFailRunnable(failRunnable);

        deviceManager.sendActionCommand(m_deviceId, m_readDataCallback, command, data);
    }

    protected void changePassword() {

        EnterPasswordDialogFragment fragment = new EnterPasswordDialogFragment();
        fragment.setMessage(getString(R.string.basis_passwort_eingeben_neu));
        fragment.setPasswordHandler(new EnterPasswordDialogFragment.PasswordHandler() {

            @Override
            public void onOk(String password) {

                // Busy is set only after the user confirms; cancelling the dialog changes nothing.
                setUiBusy(true);

                DeviceManager deviceManager = DeviceManager.getInstance(DeviceDetailsActivity.this);

                DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());
                data.setOperation(DeviceUiData.Operation.ChangePassword);
                String successMsg = getString(R.string.basis_aktion_passwort_aendern_erfolg);
                String failMsg = getString(R.string.basis_aktion_passwort_aendern_fehler);
                data.setSuccessMessage(successMsg);
                data.setFailMessage(failMsg);

                // The result arrives in the ChangePassword branches: an error toast on failure,
                // and clearing busy plus the success toast on success.
                deviceManager.changePassword(m_deviceId, m_readDataCallback, password, data);
            }

            @Override
            public void onCancel() {

            }
        });
        fragment.show(getFragmentManager(), null);
    }

    protected void openProfilePicker() {

        ProfilePickerDialogFragment fragment = new ProfilePickerDialogFragment();
        fragment.setSensorType(getSensorType());
        fragment.show(getFragmentManager(), null);
    }

    protected void createProfile() {

        Log.i(TAG, "Trying to create new profile");
        CreateProfileDialogFragment fragment = new CreateProfileDialogFragment();
        fragment.show(getFragmentManager(), null);
    }

    public void applyProfile(final ProfileData data) {

        applyProfile(data, true);
    }

    public void applyProfile(final ProfileData data, boolean enableToast) {

        // A profile changes only the views. Nothing is sent to the device until the user saves,
        // and the save icon lights up if the values now differ from the baseline.
        setAllUiValues(data);

        updateSaveButtonState();

        if (enableToast) {
            Toast.makeText(this, getString(R.string.basis_aktion_profil_anwenden_erfolg), Toast.LENGTH_SHORT).show();
        }
    }

    protected void updateSaveButtonState() {

        boolean settingsChanged = settingsHaveChanged();
        setSaveIconState(settingsChanged);
    }

    protected boolean settingsHaveChanged() {

        // Returns false while there is no baseline or no UI data, so saving is impossible before
        // the first read completes.
        DeviceUiData currentData = getUiData();

        if (m_orgDeviceData != null && currentData != null) {
            return !m_orgDeviceData.equals(currentData);
        }

        return false;
    }

    public void createNewProfile(String profileName) {

        // The profile captures the values currently on screen, including edits that have not been
        // saved.
        ProfileData profileData = m_sensorRegistry.createProfileData(getSensorType());
        profileData.setProfileName(profileName);
        fillInProfileData(profileData);

        ProfileManager profileManager = ProfileManager.getInstance(this);
        profileManager.save(profileData);

        Toast.makeText(this, getString(R.string.basis_aktion_profil_erstellen_erfolg), Toast.LENGTH_SHORT).show();
    }

    private void setPassword(String password) {
        Log.i(TAG, "Received new password");
        // The password is stored in DeviceManager before the broadcast, so whatever listens for
        // "passwordEntered" can already find it.
        DeviceManager.getInstance(this).setPassword(m_deviceId, password);

        Log.i(TAG, "Sending intent to inform state machine about new password");
        LocalBroadcastManager.getInstance(DeviceDetailsActivity.this).sendBroadcast(
                new Intent("passwordEntered"));
    }

    public void openPasswordDialog() {
        // A new dialog is created on each request, so two requests in a row show two dialogs.
        CustomDialogClass cdd = new CustomDialogClass(DeviceDetailsActivity.this);
        cdd.show();
    }

    @Override
    public long getId() {
        return m_deviceId;
    }

    /**
     * PIN dialog opened by the password broadcast. "Yes" hands the entered text to setPassword;
     * "no" aborts the current protocol and clears the busy state.
     */
    public class CustomDialogClass extends Dialog implements
            android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        public Button yes, no;
        EditText pinEditText;

        public CustomDialogClass(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must be called before setContentView, or the framework throws.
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
            int id = v.getId();
            if (id == R.id.btn_yes) {
                setPassword(pinEditText.getText().toString());
            } else if (id == R.id.btn_no) {
                m_deviceManager.abortCurrentProtocol();
                setUiBusy(false);
                dismiss();
            }
            dismiss();
        }
    }

    /** Performs a factory reset after asking the user for confirmation */
    public void factoryReset(String action) {

        factoryReset(action, true);
    }

    public void factoryReset(final String action, boolean showDialog) {

        // With showDialog false the reset is sent immediately, with no confirmation.
        if (showDialog) {

            AreYouSureDialogFragment.AreYouSureHandler handler = new AreYouSureDialogFragment.AreYouSureHandler() {

                @Override
                public void onOk() {

                    doFactoryReset(action);
                }

                @Override
                public void onCancel() {

                }
            };

            AreYouSureDialogFragment fragment = new AreYouSureDialogFragment();
            fragment.setMessage(getString(R.string.basis_dialog_werkseinstellungen_msg));
            fragment.setOkLabel(getString(R.string.basis_dialog_werkseinstellungen_ja));
            fragment.setCancelLabel(getString(R.string.basis_dialog_werkseinstellungen_nein));
            fragment.setHandler(handler);
            fragment.show(getFragmentManager(), null);
        } else {
            doFactoryReset(action);
        }
    }

    private void doFactoryReset(String action) {

        setUiBusy(true);

        DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());

        // The action key is set to 1 and sent as Reset. On success the callback reloads all data,
        // and the success toast appears after that reload.
        data.put(action, 1);
        data.setOperation(DeviceUiData.Operation.Reset);
        data.updateDiff(null);
        String successMsg = getString(R.string.basis_aktion_werkseinstellungen_erfolg);
        String failMsg = getString(R.string.basis_aktion_werkseinstellungen_fehler);
        data.setSuccessMessage(successMsg);
        data.setFailMessage(failMsg);

        DeviceManager deviceManager = DeviceManager.getInstance(this);
        deviceManager.writeData(data, m_deviceId, m_readDataCallback);
    }

    protected void writeToggleAction(String action, ToggleActionButton.State newState, ToggleActionButton.Messages messages) {
        // OFF maps to status 1 and anything else to 0, and status 1 selects the "on" messages. For
        // example, newState OFF writes 1 and later shows getMsgOnSuccess or getMsgOnError.
        int status = 0;
        if (newState == ToggleActionButton.State.OFF) {
            status = 1;
        }
        String successMsg = (status == 0 ? messages.getMsgOffSuccess() : messages.getMsgOnSuccess());
        String failMsg = (status == 0 ? messages.getMsgOffError() : messages.getMsgOnError());

        Log.i(TAG, "Write toggle action with: " + action + " " + status);
        setUiBusy(true);

        DeviceManager deviceManager = DeviceManager.getInstance(this);

        DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());
        data.put(action, status);
        data.setOperation(DeviceUiData.Operation.Action);
        data.updateDiff(null);
        data.setSuccessMessage(successMsg);
        data.setFailMessage(failMsg);

        deviceManager.writeData(data, m_deviceId, m_readDataCallback);
    }

    protected void writeToggleActionBasedOnCurrentSwitchState(String action, ToggleActionButton.State newState,
                                                              ToggleActionButton.Messages messages) {

        int status = 0;
        if (newState == ToggleActionButton.State.OFF) {
            status = 1;
        }
        String successMsg = (status == 0 ? messages.getMsgOffSuccess() : messages.getMsgOnSuccess());
        String failMsg = (status == 0 ? messages.getMsgOffError() : messages.getMsgOnError());

        Log.i(TAG, "Write toggle action with: " + action + " " + status);
        setUiBusy(true);

        DeviceManager deviceManager = DeviceManager.getInstance(this);

        // The toggle value is sent together with a copy of the original settings
        DeviceUiData data = (DeviceUiData)this.getOriginalDeviceData().clone();
        data.put(action, status);
        data.setOperation(DeviceUiData.Operation.Action);
        data.updateDiff(this.getOriginalDeviceData());
        data.setSuccessMessage(successMsg);
        data.setFailMessage(failMsg);

        deviceManager.writeData(data, m_deviceId, m_readDataCallback);
    }

    protected DeviceManagerCallback getCallback() {

        // All requests built here report to the same callback, so subclasses that build their own
        // protocols reach the shared result handling through this method.
        return m_readDataCallback;
    }

    protected DeviceUiData getOriginalDeviceData() {

        return m_orgDeviceData;
    }

    protected int getTypeFromScanning() {
        // Holds the intent's type extra, or -1 if it was absent.
        return m_type;
    }

    /** Hook for subclasses to update the data before it is processed */
    protected void beforeProcessingData(long deviceId, DeviceUiData data) { }

    /**
     * The single result handler for all operations. It checks for a destroyed activity and null
     * data, then takes the error branch for the operation, or the success branch followed by the
     * success toast.
     */
    private final DeviceManagerCallback m_readDataCallback = new DeviceManagerCallback() {

        @Override
        public void onDeviceDataRead(long deviceId, DeviceUiData deviceData) {

            // Results can arrive after the activity is destroyed; updating views or showing
            // dialogs then is skipped.
            if (isDestroyed()) {

                Log.w(TAG, "Activity already destroyed, not updating UI or showing dialogs");
                return;
            }

            if (deviceData == null) {

                Log.e(TAG, "deviceData is null. This should not happen.");
                showErrorDialog(getString(R.string.basis_nachricht_nicht_lesen));
                return;
            }

            // The bond state is refreshed on every result, and the title prefix in the name
            // watcher and the info screen extra both use it.
            m_IsBonded = m_deviceManager.getDeviceIsBonded(m_deviceId);
            // Callback method useful to do updates to the data
            // before processed
            beforeProcessingData(deviceId, deviceData);

            if (deviceData.hasError()) {

                // Each error case returns, so neither the success branch nor the success toast
                // runs after a failure.
                switch (deviceData.getOperation()) {
                    case Reset:
                    case Action:
                    case ChangePassword: {

                        // Action handler dialogs handled here for all sensors
                        setUiBusy(false);

                        // Run the alternative fail function if given, else show error toast
                        Runnable failRunnable = deviceData.getFailRunnable();
                        if (failRunnable != null) {
                            failRunnable.run();
                        } else {
                            showErrorToast(deviceData.getFailMessage());
                        }
                        return;
                    }
                    case Read: {

                        // The same handler is passed twice, so each event the error dialog reports
                        // leaves the screen, because the first read gave nothing to show.
                        ErrorDialogFragment.EventHandler handler = new ErrorDialogFragment.EventHandler() {

                            @Override
                            public void onEvent() {

                                NavUtils.navigateUpFromSameTask(DeviceDetailsActivity.this);
                            }
                        };
                        showErrorDialog(getString(R.string.basis_nachricht_nicht_lesen), handler, handler);
                        return;
                    }
                    case Reload: {

                        setUiBusy(false);
                        showErrorDialog(getString(R.string.basis_nachricht_nicht_lesen));
                        return;
                    }
                    case Write: {

                        // Activate save button again and show error dialog
                        setUiBusy(false);
                        // The save icon is re-enabled and the edits stay in the views, so the user
                        // can retry the write.
                        setSaveIconState(true);
                        showErrorDialog(getString(R.string.basis_nachricht_schreiben_fehler));

                        return;
                    }
                }
            }

            // Show successful operation feedback to the user for all sensor types
            switch (deviceData.getOperation()) {
                case Write: {

                    Log.i(TAG, "Successfully finished write operation");

                    setUiBusy(false);

                    // The new baseline is taken from the views, not from the returned data, so the
                    // next comparison starts from what the user just saved.
                    m_orgDeviceData = getUiData();
                    m_orgDeviceName = m_orgDeviceData.getDeviceName();
                    setSaveIconState(false);
                    break;
                }
                case Reset: {

                    Log.i(TAG, "Successfully finished reset operation. Reloading data.");

                    // Returning here skips the success toast below; the message is carried by the
                    // reload request instead.
                    reloadDataAfterReset(deviceData);
                    return;
                }
                case Reload:
                case Read: {

                    setAllUiValues(deviceData);

                    // Attached only after the first values are set, so filling the views from the
                    // read does not itself count as a user change.
                    if (!m_changedHandlerSet) {

                        setChangedHandlers(findViewById(R.id.details_content));
                        m_changedHandlerSet = true;
                    }

                    // Reset state of the save button (both initial read and reads
                    // caused by the reload action should run this)
                    m_orgDeviceData = getUiData();
                    setSaveIconState(false);

                    // Delete existing chart view and add new one (if it exists)
                    ViewGroup chartContainer = getGraphContainerViewGroup();
                    // Any previous chart is removed first, so repeated reloads never stack charts.
                    if (chartContainer != null && chartContainer.getChildCount() > 0) {
                        chartContainer.removeAllViews();
                    }

                    if (chartContainer != null) {

                        View chartView = createBarChart(deviceData, DeviceDetailsActivity.this);
                        // The tag makes the chart view findable by its tag.
                        chartView.setTag("chart_view");
                        chartContainer.addView(chartView);
                    }

                    setUiBusy(false);
                    break;
                }
                case ChangePassword: {

                    Log.i(TAG, "Successfully changed password");
                    setUiBusy(false);
                    break;
                }
                case Action: {

                    Log.i(TAG, "Successfully finished action");
                    setUiBusy(false);
                    Runnable successRunnable = deviceData.getSuccessRunnable();
                    if (successRunnable != null) {
                        successRunnable.run();
                    }

                    break;
                }
            }

            // Show success message for all sensor types
            String successMsg = deviceData.getSuccessMessage();
            // Every operation that reaches this point shows its success message, unless the
            // message is null or empty.
            if (successMsg != null && !successMsg.isEmpty()) {

                showSuccessToast(successMsg);
            }
        }


    };

    @Override
    protected abstract int getLayoutResource();
}
