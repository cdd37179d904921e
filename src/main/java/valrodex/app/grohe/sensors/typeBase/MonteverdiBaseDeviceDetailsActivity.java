/*
 * Builds the details screen shared by the Monteverdi types on top of GenericDeviceDetailsActivity.
 * Four pairs of parallel arrays tie data keys to view ids. getUiData lays the current view state
 * over the last read data. setAllUiValues fills the views from read data or from a profile, and
 * only a MonteverdiBaseDeviceUiData updates m_readData and the read-only counters, dates and
 * identity labels. sendData marks the UI data as a write, diffs it against the original device
 * data and runs a MonteverdiWriteProtocol; the settings and profile screens get the current
 * settings as JSON, and a profile returned with RESULT_OK goes to applyProfile.
 */
package valrodex.app.grohe.sensors.typeBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import valrodex.app.grohe.ActivityHelper;
import valrodex.app.grohe.R;
import valrodex.app.grohe.activities.MonteverdiProfileListActivity;
import valrodex.app.grohe.activities.SettingsActivity;
import valrodex.app.grohe.protocols.MonteReadProtocol;
import valrodex.app.grohe.protocols.MonteverdiWriteProtocol;
import valrodex.app.grohe.sensors.MonteverdiConstants;
import valrodex.app.grohe.sensors.MonteverdiDiagram;
import valrodex.app.grohe.views.DoubleExpandableTimePicker;
import valrodex.app.grohe.views.OnOffButton;
import valrodex.ble.DeviceUiData;
import valrodex.ble.ProfileData;
import valrodex.ble.protocols.BaseProtocol;
import valrodex.ui.generic.activities.GenericDeviceDetailsActivity;
import valrodex.ui.generic.views.SanitaryView;
import valrodex.ui.generic.views.StatisticsLabelView;
import valrodex.ui.generic.views.ToggleActionButton;

/**
 * Details screen of the Monteverdi types: reads the fitting with MonteReadProtocol, shows its
 * settings, counters, status and chart, and saves the changed settings with
 * MonteverdiWriteProtocol. Each type's layout holds the views of the settings its type reads or
 * writes; a view the layout does not hold is skipped.
 */
public abstract class MonteverdiBaseDeviceDetailsActivity extends GenericDeviceDetailsActivity {

    /**
     * Request code that onActivityResult checks to tell the returning profile list from other
     * results.
     */
    private static final int REQUEST_PROFILE = 1;
    /**
     * Extra key for the settings sent as JSON to the opened screens, and for the profile read back
     * from the profile list's result.
     */
    private static final String INTENT_EXTRA_PROFILE_DATA = "profileData";

    // Settings shown by a SanitaryView, as data id and view id at the same index
    private static final String[] VALUE_KEYS = {
            MonteverdiConstants.ERFASSUNGSBEREICH,
            MonteverdiConstants.DETEKTIONSMODUS,
            MonteverdiConstants.NACHLAUFZEIT,
            MonteverdiConstants.MAXIMALLAUFZEIT,
            MonteverdiConstants.MINDESTVERWEILZEIT,
            MonteverdiConstants.VERZOEGERUNGSZEIT,
            MonteverdiConstants.SPUELMENGE,
            MonteverdiConstants.WASSERVERBRAUCH_STRAHLREGLER,
            MonteverdiConstants.AUTO_SPUELUNG_INTERVALL,
            MonteverdiConstants.AUTO_SPUELUNG_LAUFZEIT,
            MonteverdiConstants.AUTO_SPUELUNG_INITIAL,
            MonteverdiConstants.REINIGUNGSMODUS_LAUFZEIT,
            MonteverdiConstants.THERMISCHE_DESINFEKTION_LAUFZEIT
    };
    /**
     * Must match VALUE_KEYS in length and order: the loops run over this array's length and read
     * VALUE_KEYS at the same index, so a shorter key array throws ArrayIndexOutOfBoundsException
     * and a shifted entry maps a view to the wrong setting.
     */
    private static final int[] VALUE_VIEWS = {
            R.id.erfassungsbereich,
            R.id.detektionsmodus,
            R.id.nachlaufzeit,
            R.id.maximallaufzeit,
            R.id.mindestverweilzeit,
            R.id.verzoegerungszeit,
            R.id.spuelmenge,
            R.id.wasserverbrauch_strahlregler,
            R.id.auto_spuelung_intervall,
            R.id.auto_spuelung_laufzeit,
            R.id.auto_spuelung_initial,
            R.id.reinigungsmodus_laufzeit,
            R.id.thermische_desinfektion_laufzeit
    };

    // Settings shown by a Switch (1 is on)
    private static final String[] SWITCH_KEYS = {
            MonteverdiConstants.AUTO_SPUELUNG_NUTZUNGSABHAENGIG,
            MonteverdiConstants.AUTO_SPUELUNG_NUTZUNGSUNABHAENGIG,
            MonteverdiConstants.VORSPUELUNG,
            MonteverdiConstants.SPUELUNG_BEI_DAUERDETEKTION,
            MonteverdiConstants.REINIGUNGSMODUS,
            MonteverdiConstants.SPERRUNG_PROGRAMMWAHLMODUS,
            MonteverdiConstants.SPERRUNG_ZEITGESTEUERT
    };
    /**
     * Paired by index with SWITCH_KEYS in the same way; getUiData writes each switch the layout
     * holds back as 1 or 0.
     */
    private static final int[] SWITCH_VIEWS = {
            R.id.auto_spuelung_nutzungsabhaengig,
            R.id.auto_spuelung_nutzungsunabhaengig,
            R.id.vorspuelung,
            R.id.spuelung_bei_dauerdetektion,
            R.id.reinigungsmodus,
            R.id.sperrung_programmwahlmodus,
            R.id.sperrung_zeitgesteuert
    };

    // Counters and status the screen only shows
    private static final String[] DISPLAY_KEYS = {
            MonteverdiConstants.THERMISCHE_DESINFEKTION,
            MonteverdiConstants.STATUS_VENTIL,
            MonteverdiConstants.STATUS_FUEHLER,
            MonteverdiConstants.BETAETIGUNGEN_TOTAL,
            MonteverdiConstants.BETAETIGUNGEN_SEIT_RESET,
            MonteverdiConstants.MITTELWERT_TOTAL,
            MonteverdiConstants.MITTELWERT_30_TAGE,
            MonteverdiConstants.BETRIEBSSTUNDEN_TOTAL,
            MonteverdiConstants.WASSERVERBRAUCH_DAUER,
            MonteverdiConstants.WASSERVERBRAUCH_MENGE,
            MonteverdiConstants.AUTO_SPUELUNG_TOTAL,
            MonteverdiConstants.AUTO_SPUELUNG_NAECHSTE,
            MonteverdiConstants.AUTO_SPUELUNG_LETZTE_DAUER,
            MonteverdiConstants.DESINFEKT_TOTAL,
            MonteverdiConstants.DESINFEKT_SEIT_RESET,
            MonteverdiConstants.DESINFEKT_LETZTE_DAUER,
            MonteverdiConstants.SPANNUNGSUNTERBRECHUNGEN,
            MonteverdiConstants.SOFTWARE_VERSION
    };
    /**
     * Paired by index with DISPLAY_KEYS; these views are only filled from a read result and never
     * read back, so their values reach a write only through the read data that getUiData copies
     * in.
     */
    private static final int[] DISPLAY_VIEWS = {
            R.id.thermische_desinfektion,
            R.id.status_ventil,
            R.id.status_fuehler,
            R.id.betaetigungen_total,
            R.id.betaetigungen_seit_reset,
            R.id.mittelwert_total,
            R.id.mittelwert_30_tage,
            R.id.betriebsstunden_total,
            R.id.wasserverbrauch_dauer,
            R.id.wasserverbrauch_menge,
            R.id.auto_spuelung_total,
            R.id.auto_spuelung_naechste,
            R.id.auto_spuelung_letzte_dauer,
            R.id.desinfekt_total,
            R.id.desinfekt_seit_reset,
            R.id.desinfekt_letzte_dauer,
            R.id.spannungsunterbrechungen,
            R.id.software_version
    };

    // Dates (seconds since 1970) the screen only shows
    private static final String[] DATE_KEYS = {
            MonteverdiConstants.BETAETIGUNGEN_LETZTE_DATUM,
            MonteverdiConstants.AUTO_SPUELUNG_LETZTE_DATUM,
            MonteverdiConstants.DESINFEKT_LETZTE_DATUM,
            MonteverdiConstants.LETZER_USER_RESET
    };
    /**
     * Paired by index with DATE_KEYS; setAllUiValues formats each stored seconds count as a short
     * date and time.
     */
    private static final int[] DATE_VIEWS = {
            R.id.betaetigungen_letzte_datum,
            R.id.auto_spuelung_letzte_datum,
            R.id.desinfekt_letzte_datum,
            R.id.letzer_user_reset
    };

    /** The data of the last read; values without a view are saved back as the fitting sent them */
    private DeviceUiData m_readData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Switches are no SanitaryViews, so they report their changes here
        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSaveButtonState();
            }
        };
        // One listener serves every switch; findViewById returns null for a switch this type's
        // layout lacks, so that id is skipped.
        for (int viewId : SWITCH_VIEWS) {
            Switch view = (Switch) findViewById(viewId);
            if (view != null) {
                view.setOnCheckedChangeListener(switchListener);
            }
        }
        // onDestroy removes this registration again before the parent tears the activity down.
        ActivityHelper.registerForRecreationOnLanguageChange(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.unregisterForRecreationOnLanguageChange(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The strahlregler picker keeps no value when the screen is recreated (e.g. in another
        // language): it shows the value read last again, so that a save does not write 0
        if (findViewById(R.id.wasserverbrauch_strahlregler) != null) {
            // Only the picker is reset from getOriginalDeviceData; the other views keep what
            // super.onRestoreInstanceState restored, and updateSaveButtonState then checks the
            // button against the restored value.
            setUiFromData(getOriginalDeviceData(), R.id.wasserverbrauch_strahlregler,
                    MonteverdiConstants.WASSERVERBRAUCH_STRAHLREGLER);
            updateSaveButtonState();
        }
    }

    @Override
    protected BaseProtocol createReadProtocol(DeviceUiData deviceUiData) {
        // Reads use the same callback from getCallback that sendData hands to the write protocol.
        return new MonteReadProtocol(this, getCallback(), deviceUiData);
    }

    @Override
    protected void sendData() {
        // The screen is set busy first; the data is then built from the views and the write runs
        // under this screen's id.
        setUiBusy(true);

        // getUiData builds its object through m_sensorRegistry for this sensor type, and the cast
        // relies on that object being a MonteverdiBaseDeviceUiData.
        MonteverdiBaseDeviceUiData data = (MonteverdiBaseDeviceUiData) getUiData();
        data.setOperation(DeviceUiData.Operation.Write);
        // The diff is taken against getOriginalDeviceData before the write protocol is built from
        // this object.
        data.updateDiff(getOriginalDeviceData());

        MonteverdiWriteProtocol writeProtocol = new MonteverdiWriteProtocol(this, getCallback(), data);
        // getId() is the same id this screen passes to the settings and profile screens.
        m_deviceManager.executeProtocol(getId(), writeProtocol);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // These types have no actions dialog: their actions are buttons on the screen
        MenuItem actionsItem = menu.findItem(R.id.action_actions);
        // findItem gives null when the menu has no such item, and the hide is then skipped;
        // returning true keeps the menu shown.
        if (actionsItem != null) {
            actionsItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected View createBarChart(DeviceUiData data, Activity activity) {
        // The chart gets the screen's ScrollView and the zoom icon together with the stats of the
        // data passed in.
        return MonteverdiDiagram.createBarChart(data.getStats(), activity,
                (ScrollView) findViewById(R.id.scrollView), getResources().getDrawable(R.drawable.ic_diagram_zoom));
    }

    @Override
    protected TextView getDeviceNameTextView() {
        // getUiData reads the device name back from this view, so every layout must hold
        // R.id.device_name.
        return (TextView) findViewById(R.id.device_name);
    }

    /** These types have no extra info screen */
    @Override
    protected TextView getMoreInfoTextView() {
        return null;
    }

    @Override
    protected ViewGroup getGraphContainerViewGroup() {
        return (ViewGroup) findViewById(R.id.chart_container);
    }

    /** These types report no battery */
    @Override
    protected SanitaryView getBatteryStatusView() {
        return null;
    }

    @Override
    protected void fillInProfileData(ProfileData data) {
        DeviceUiData uiData = getUiData();
        // Only the settings present in the UI data are copied, so a setting this type's layout and
        // read data both lack stays out of the profile.
        for (String key : VALUE_KEYS) {
            if (uiData.containsKey(key)) {
                data.put(key, uiData.get(key));
            }
        }
        for (String key : SWITCH_KEYS) {
            if (uiData.containsKey(key)) {
                data.put(key, uiData.get(key));
            }
        }
        // The time window values go in without a containsKey check, since getUiData always puts
        // all four from the two pickers.
        data.put(MonteverdiConstants.ZEITFENSTER_1_VON, uiData.get(MonteverdiConstants.ZEITFENSTER_1_VON));
        data.put(MonteverdiConstants.ZEITFENSTER_1_BIS, uiData.get(MonteverdiConstants.ZEITFENSTER_1_BIS));
        data.put(MonteverdiConstants.ZEITFENSTER_2_VON, uiData.get(MonteverdiConstants.ZEITFENSTER_2_VON));
        data.put(MonteverdiConstants.ZEITFENSTER_2_BIS, uiData.get(MonteverdiConstants.ZEITFENSTER_2_BIS));
    }

    @Override
    protected DeviceUiData getUiData() {
        // The registry builds the data object for this screen's sensor type, and everything below
        // goes into it.
        DeviceUiData data = m_sensorRegistry.createDeviceUiData(getSensorType());

        // After a restart of the activity the last read survives only as the original data
        DeviceUiData readData = (m_readData != null) ? m_readData : getOriginalDeviceData();
        // The read data goes in first so that the view values put below replace it key by key.
        if (readData != null) {
            data.putAll(readData);
        }
        // Taken from the name view, so an edit there becomes part of the data to write.
        data.setDeviceName(getDeviceNameTextView().getText().toString());

        for (int i = 0; i < VALUE_VIEWS.length; i++) {
            // setDataFromUi runs only for views the layout holds, so a setting this type lacks
            // keeps its read value.
            if (findViewById(VALUE_VIEWS[i]) != null) {
                setDataFromUi(data, VALUE_KEYS[i], VALUE_VIEWS[i]);
            }
        }
        for (int i = 0; i < SWITCH_VIEWS.length; i++) {
            Switch view = (Switch) findViewById(SWITCH_VIEWS[i]);
            if (view != null) {
                // A checked switch stores 1 and an unchecked one 0, replacing whatever the read
                // gave for that key.
                data.put(SWITCH_KEYS[i], view.isChecked() ? 1 : 0);
            }
        }

        // Both pickers are used without a null check, so every layout of these types must hold
        // zeitfenster_1 and zeitfenster_2.
        DoubleExpandableTimePicker window1 = (DoubleExpandableTimePicker) findViewById(R.id.zeitfenster_1);
        data.put(MonteverdiConstants.ZEITFENSTER_1_VON, window1.getFrom());
        data.put(MonteverdiConstants.ZEITFENSTER_1_BIS, window1.getTo());
        DoubleExpandableTimePicker window2 = (DoubleExpandableTimePicker) findViewById(R.id.zeitfenster_2);
        data.put(MonteverdiConstants.ZEITFENSTER_2_VON, window2.getFrom());
        data.put(MonteverdiConstants.ZEITFENSTER_2_BIS, window2.getTo());

        return data;
    }

    /** Shows a fitting's read data or an applied profile, which holds only settings */
    @Override
    protected void setAllUiValues(DeviceUiData data) {
        // The settings views are filled for either kind of input; setUiFromData takes the view id
        // before the key, while setDataFromUi in getUiData takes the key first.
        for (int i = 0; i < VALUE_VIEWS.length; i++) {
            if (findViewById(VALUE_VIEWS[i]) != null) {
                setUiFromData(data, VALUE_VIEWS[i], VALUE_KEYS[i]);
            }
        }
        for (int i = 0; i < SWITCH_VIEWS.length; i++) {
            if (findViewById(SWITCH_VIEWS[i]) != null) {
                setSwitchUiFromData(data, SWITCH_VIEWS[i], SWITCH_KEYS[i]);
            }
        }
        // setTimeWindowFromData changes a picker only when both of its bounds are in the data, so
        // data without time windows keeps the shown ones.
        setTimeWindowFromData(data, R.id.zeitfenster_1,
                MonteverdiConstants.ZEITFENSTER_1_VON, MonteverdiConstants.ZEITFENSTER_1_BIS);
        setTimeWindowFromData(data, R.id.zeitfenster_2,
                MonteverdiConstants.ZEITFENSTER_2_VON, MonteverdiConstants.ZEITFENSTER_2_BIS);

        // Data that is not a MonteverdiBaseDeviceUiData stops here and leaves m_readData and the
        // read-only views as they were.
        if (!(data instanceof MonteverdiBaseDeviceUiData)) {
            return;
        }

        // Becomes the base that getUiData lays the views over, so later saves and profiles start
        // from this read.
        m_readData = data;

        for (int i = 0; i < DISPLAY_VIEWS.length; i++) {
            if (findViewById(DISPLAY_VIEWS[i]) != null) {
                setUiFromData(data, DISPLAY_VIEWS[i], DISPLAY_KEYS[i]);
            }
        }
        for (int i = 0; i < DATE_VIEWS.length; i++) {
            StatisticsLabelView view = (StatisticsLabelView) findViewById(DATE_VIEWS[i]);
            // A missing key gives null, and that date view keeps its text.
            Integer seconds = data.get(DATE_KEYS[i]);
            if (view != null && seconds != null) {
                // The mask reads the 32 bits as unsigned: an Integer of -2147483648 becomes
                // 2147483648 seconds instead of a date before 1970, and times 1000 gives the
                // milliseconds Date takes.
                view.setValueText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        .format(new Date((seconds & 0xFFFFFFFFL) * 1000L)));
            }
        }

        // The three identity labels are used without null checks, so every layout that reaches
        // this point must hold them.
        MonteverdiBaseDeviceUiData deviceData = (MonteverdiBaseDeviceUiData) data;
        ((StatisticsLabelView) findViewById(R.id.modellbezeichnung)).setValueText(deviceData.getKundenModellBezeichnung());
        ((StatisticsLabelView) findViewById(R.id.seriennummer)).setValueText(deviceData.getKundenSeriennummer());
        ((StatisticsLabelView) findViewById(R.id.produktionsdatum)).setValueText(deviceData.getProduktionsDatum());
    }

    private void setTimeWindowFromData(DeviceUiData data, int viewId, String fromId, String toId) {
        // With only one bound present the picker is left as it is, and the picker is looked up
        // only when both are there.
        if (data.containsKey(fromId) && data.containsKey(toId)) {
            DoubleExpandableTimePicker view = (DoubleExpandableTimePicker) findViewById(viewId);
            view.setFrom(data.get(fromId));
            view.setTo(data.get(toId));
        }
    }

    /** No actions dialog exists for these types */
    @Override
    public void onActionClicked(int action, ToggleActionButton.State state, ToggleActionButton.Messages messages) {
    }

    /**
     * Takes the clicked view, which must be an OnOffButton for the cast to succeed.
     */
    public void onSofortspuelungClicked(View view) {
        writeOnOffAction((OnOffButton) view, MonteverdiConstants.SOFORTSPUELUNG,
                R.string.basis_details_sofortspuelung_start_erfolg, R.string.basis_details_sofortspuelung_start_fehler,
                R.string.basis_details_sofortspuelung_stopp_erfolg, R.string.basis_details_sofortspuelung_stopp_fehler);
    }

    /**
     * Same steps as onSofortspuelungClicked, with the THERMISCHE_DESINFEKTION action and its own
     * four messages.
     */
    public void onThermischeDesinfektionClicked(View view) {
        writeOnOffAction((OnOffButton) view, MonteverdiConstants.THERMISCHE_DESINFEKTION,
                R.string.basis_details_desinfektion_start_erfolg, R.string.basis_details_desinfektion_start_fehler,
                R.string.basis_details_desinfektion_stopp_erfolg, R.string.basis_details_desinfektion_stopp_fehler);
    }

    private void writeOnOffAction(OnOffButton button, String action,
                                  int msgOnSuccess, int msgOnError, int msgOffSuccess, int msgOffError) {
        // This ToggleActionButton is never added to the screen; it only carries the message texts,
        // with the first two left null.
        ToggleActionButton toggle = new ToggleActionButton(this);
        toggle.setTexts(null, null, getString(msgOnSuccess), getString(msgOnError),
                getString(msgOffSuccess), getString(msgOffError));

        // writeToggleAction takes the state before the click: OFF starts the action, ON stops it
        ToggleActionButton.State state = (button.getValue() == 1) ? ToggleActionButton.State.ON : ToggleActionButton.State.OFF;
        writeToggleAction(action, state, toggle.getMessages());
        // The button flips once writeToggleAction returns: 1 - value turns 1 into 0 and 0 into 1.
        button.setValue(1 - button.getValue());
    }

    public void onUserResetClicked(View view) {
        // Both resets go through factoryReset and differ only in the action constant.
        factoryReset(MonteverdiConstants.ACTION_USER_RESET);
    }

    public void onFactoryResetClicked(View view) {
        factoryReset(MonteverdiConstants.ACTION_FACTORY_RESET);
    }

    public void openSettingsActivity(View view) {
        // Gets the same extras as the profile list, but no result is awaited.
        startActivity(createIntentWithDeviceExtras(SettingsActivity.class));
    }

    public void openProfilesActivity(View view) {
        // Started for a result so that onActivityResult can apply the profile chosen there.
        startActivityForResult(createIntentWithDeviceExtras(MonteverdiProfileListActivity.class), REQUEST_PROFILE);
    }

    /** The settings, PIN and profile screens read the fitting's id and type and its current settings */
    private Intent createIntentWithDeviceExtras(Class<? extends Activity> activityClass) {
        // fillInProfileData reads through getUiData, so edits not yet saved on this screen are
        // passed on too.
        ProfileData profileData = m_sensorRegistry.createProfileData(getSensorType());
        fillInProfileData(profileData);

        Intent intent = new Intent(this, activityClass);
        intent.putExtra(INTENT_EXTRA_ID, getId());
        intent.putExtra(INTENT_EXTRA_TYPE, getSensorType().getType());
        intent.putExtra(INTENT_EXTRA_PROFILE_DATA, profileData.toJson());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_PROFILE with RESULT_OK is handled, so a cancelled profile list leaves the
        // screen unchanged; the JSON comes back under the key it was sent with.
        if (requestCode == REQUEST_PROFILE && resultCode == RESULT_OK) {
            applyProfile(ProfileData.fromJson(data.getStringExtra(INTENT_EXTRA_PROFILE_DATA)));
        }
    }
}
