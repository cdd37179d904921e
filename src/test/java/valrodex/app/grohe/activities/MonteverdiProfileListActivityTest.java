/*
 * Exercises the profile list screen in four ways. It saves a details screen's settings into a
 * named slot. It loads them back into that screen through the activity-result path and writes them
 * to the fitting. It keeps slots apart per sensor type, with a default name for an emptied one. It
 * shows or hides the soft keyboard as name sections are tapped. The list is started either from
 * the intent the details screen asked to start for a result, so it carries that screen's extras,
 * or from a type and freshly created profile data serialised to JSON.
 */
package valrodex.app.grohe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.type10.Type10DeviceDetailsActivity;
import valrodex.ble.DeviceManager;
import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ble.SensorRegistry;
import valrodex.ble.StandInFitting;
import valrodex.ui.generic.views.SliderView;

@RunWith(RobolectricTestRunner.class)
public class MonteverdiProfileListActivityTest {

    @Before
    public void setUp() {
        // Both managers outlive a test: each test gets new ones, with its application
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        ReflectionHelpers.setStaticField(ProfileManager.class, "m_instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    // The fitting answers on the main thread, step by step
    private static void idle() {
        // Fifty passes of 200 ms move the main looper's clock 10 seconds in total, so delayed
        // steps of the exchange with the fitting run one after another as their time comes.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Builds the details screen with setup, which takes it to the resumed state, and then waits
     * the 10 seconds of idle so the fitting's readings are on screen before the caller checks
     * them.
     */
    private static Activity openDetails(Intent intent) {
        Activity details = Robolectric.buildActivity(Type10DeviceDetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    private static int maximallaufzeit(Activity details) {
        return ((SliderView) details.findViewById(R.id.maximallaufzeit)).getValue();
    }

    /** The details screen's profile button, and the list it opens for a result. */
    private static Activity openProfiles(Activity details) {
        ((Type10DeviceDetailsActivity) details).openProfilesActivity(null);
        // The intent is taken from the details screen's recorded startActivityForResult call
        // rather than built here, so the list gets exactly the extras that screen sends.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MonteverdiProfileListActivity.class, intent).setup().get();
    }

    /**
     * A slot's name field is the label view inside that slot's section, looked up by the slot id.
     */
    private static EditText name(Activity profiles, int slotId) {
        return profiles.findViewById(slotId).findViewById(R.id.label);
    }

    @Test
    public void settingsSavedInSlot2UnderANewNameAreLoadedBackAndReachTheFitting() {
        String mac = "00:11:22:33:44:70";
        StandInFitting.advertise(mac, 10, "Urinal 1", "1234");
        DeviceManager deviceManager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        deviceManager.enableBleScan();
        ShadowLooper.idleMainLooper();
        // One looper pass with the scan on is enough for the advertised fitting to be found; the
        // scan is then switched off again.
        deviceManager.disableBleScan();
        // The PIN is stored ahead, so the final save goes through without a PIN dialog, which is
        // what the null check on the latest dialog confirms.
        deviceManager.setPassword(mac.hashCode(), "1234");
        Intent intent = new Intent().putExtra("id", (long) mac.hashCode()).putExtra("type", 10);

        Activity details = openDetails(intent);
        SliderView slider = details.findViewById(R.id.maximallaufzeit);
        slider.setValue(45);
        // handleChanged follows setValue, as a drag would, so the value 45 counts as a change on
        // the details screen.
        slider.handleChanged(slider);
        Activity profiles = openProfiles(details);
        name(profiles, R.id.profil_2_name).setText("Night");
        // Slot 2 now holds the details screen's current values, with 45 for the maximum running
        // time, under the name "Night".
        profiles.findViewById(R.id.profil_2_save_button).performClick();

        // The reopened screen still reads 60, showing that saving to a slot wrote nothing to the
        // fitting.
        details = openDetails(intent);
        assertEquals(60, maximallaufzeit(details));
        profiles = openProfiles(details);
        assertEquals("Night", name(profiles, R.id.profil_2_name).getText().toString());
        profiles.findViewById(R.id.profil_2_load_button).performClick();
        // The list's result code and intent are handed to the details screen by hand, as the
        // framework would on return; only after this does the slider show 45.
        shadowOf(details).receiveResult(profiles.getIntent(), shadowOf(profiles).getResultCode(),
                shadowOf(profiles).getResultIntent());
        assertEquals(45, maximallaufzeit(details));

        // This save, followed by the idle, is what reaches the fitting: the screen opened
        // afterwards reads 45 back from it.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(45, maximallaufzeit(openDetails(intent)));
    }

    /**
     * Builds the list with no details screen behind it: the extras hold the type and default
     * profile data for that type as JSON.
     */
    private static Activity profilesOf(int type) {
        Intent intent = new Intent().putExtra("type", type)
                .putExtra("profileData", SensorRegistry.instance().createProfileData(type).toJson());
        return Robolectric.buildActivity(MonteverdiProfileListActivity.class, intent).setup().get();
    }

    @Test
    public void eachSensorTypeHasItsOwnSlotsAndAnEmptyNameShowsTheDefault() {
        // Type 10's slot 1 is filled first, so the later load from type 11's slot 1 would pick up
        // type 10 data if the slots were shared; the check on the loaded JSON's type expects 11.
        profilesOf(10).findViewById(R.id.profil_1_save_button).performClick();
        Activity profiles = profilesOf(11);
        profiles.findViewById(R.id.profil_1_save_button).performClick();

        profiles.findViewById(R.id.profil_1_load_button).performClick();
        String loaded = shadowOf(profiles).getResultIntent().getStringExtra("profileData");
        assertEquals(11, ProfileData.fromJson(loaded).getType());

        name(profiles, R.id.profil_1_name).setText("Morning");
        // The name is set and then cleared; a new type 11 list opened afterwards shows "Profile 1"
        // for slot 1.
        name(profiles, R.id.profil_1_name).setText("");
        assertEquals("Profile 1", name(profilesOf(11), R.id.profil_1_name).getText().toString());
    }

    @Test
    public void theKeyboardStaysOpenWhileANameIsEditedAndClosesWithItsSection() {
        Activity profiles = profilesOf(10);
        InputMethodManager imm = (InputMethodManager) profiles.getSystemService(Context.INPUT_METHOD_SERVICE);
        View header1 = profiles.findViewById(R.id.profil_1_name).findViewById(R.id.section_header);

        // expands, makes the name editable, and a third tap changes nothing
        header1.performClick();
        header1.performClick();
        header1.performClick();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Tapping another slot's header closes slot 1's section, and the keyboard is expected to
        // go with it.
        profiles.findViewById(R.id.profil_2_name).findViewById(R.id.section_header).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
