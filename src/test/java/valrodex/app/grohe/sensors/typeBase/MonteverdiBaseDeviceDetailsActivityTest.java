/*
 * Drives the per-type details screens against fittings advertised on Robolectric's Bluetooth
 * shadows. Each test lets the app's scan find a fitting and opens its screen with the extras the
 * device list uses. It waits out ten seconds of main-looper time while the readings arrive, then
 * checks values. The cases cover saving with a stored PIN and after PIN prompts, renaming, a timed
 * lock window, an immediate flush, a user reset, the prompt on back with unsaved changes, and
 * seven screen classes opening with their fittings. Tests share only the DeviceManager singleton,
 * cleared before each, and use distinct MAC addresses.
 */
package valrodex.app.grohe.sensors.typeBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.type10.Type10DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type11.Type11DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type12.Type12DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type13.Type13DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type15.Type15DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type19.Type19DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type20.Type20DeviceDetailsActivity;
import valrodex.app.grohe.views.DoubleExpandableTimePicker;
import valrodex.ble.DeviceManager;
import valrodex.ble.StandInFitting;
import valrodex.ui.generic.views.SanitaryView;
import valrodex.ui.generic.views.SliderView;

@RunWith(RobolectricTestRunner.class)
public class MonteverdiBaseDeviceDetailsActivityTest {

    /**
     * DeviceManager is a process-wide singleton, while every test gets a new application and new
     * Bluetooth shadows: the app would look for this test's fitting with an earlier test's scanner.
     */
    @Before
    public void startWithoutTheDeviceManagerOfEarlierTests() throws Exception {
        Field instance = DeviceManager.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // The first argument is null because the field is static; the following getInstance call
        // in findFitting then starts from a cleared field.
        instance.set(null, null);
    }

    /**
     * Switches on a fitting in range and lets the app's scan find it, as the device list does
     * while it is shown; returns its id.
     */
    private static long findFitting(String mac, int type, String pin) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInFitting.advertise(mac, type, "Fitting " + type, pin);
        DeviceManager deviceManager = DeviceManager.getInstance(application);
        deviceManager.enableBleScan();
        // One main-looper pass with the scan on is enough for the advertised fitting to be
        // reported; the scan is switched off before the screen is opened.
        ShadowLooper.idleMainLooper();
        deviceManager.disableBleScan();
        // The id is the MAC string's hashCode widened to long; every test passes this value as the
        // "id" extra.
        return mac.hashCode();
    }

    /** Opens the details screen as the device list does and waits until the fitting is read. */
    private static <T extends Activity> T open(Class<T> screen, long id, int type) {
        Intent intent = new Intent()
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("deviceName", "Fitting " + type);
        // setup takes the screen through create, start and resume before the idle that waits for
        // the fitting's answers.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    // The fitting answers on the main thread, step by step
    private static void idle() {
        // Fifty passes of 200 ms come to 10 seconds of looper time, letting delayed steps run in
        // order.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    private static int value(Activity activity, int viewId) {
        return ((SanitaryView) activity.findViewById(viewId)).getValue();
    }

    /** The menu as the action bar builds it after invalidateOptionsMenu */
    private static boolean saveEnabled(Activity activity) {
        // A new menu is built on every call, so the result reflects the screen's state at that
        // moment rather than an earlier menu.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_save).isEnabled();
    }

    /** The user drags a slider to the value and saves. */
    private static void changeAndSave(Activity activity, int sliderId, int newValue) {
        SliderView slider = (SliderView) activity.findViewById(sliderId);
        slider.setValue(newValue);
        slider.handleChanged(slider);
        // Fails here, before saving, if the slider change did not register as an unsaved change.
        assertTrue(saveEnabled(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    private static Dialog enterPin(String pin) {
        // Takes the most recently shown dialog, which must be the PIN prompt already open on
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.txt_dia)).setText(pin);
        dialog.findViewById(R.id.btn_yes).performClick();
        // Lets the PIN go to the fitting and its answer be handled, so a wrong PIN has had time to
        // bring up a new prompt before the caller looks.
        idle();
        return dialog;
    }

    @Test
    public void openingAFittingShowsItsSettingsCountersAndChart() {
        long id = findFitting("00:11:22:33:44:01", 10, "1234");

        Activity activity = open(Type10DeviceDetailsActivity.class, id, 10);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_content).getVisibility());
        assertEquals("Fitting 10", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
        // 60, 50 and 1250 are the readings the advertised type 10 fitting gives when first opened;
        // later tests change the first and last of these and expect 45 and 1251.
        assertEquals(60, value(activity, R.id.maximallaufzeit));
        assertEquals(50, value(activity, R.id.wasserverbrauch_strahlregler));
        assertEquals(1250, value(activity, R.id.betaetigungen_total));
        assertEquals("Stand-in type 10", ((TextView) activity.findViewById(R.id.modellbezeichnung)
                .findViewById(R.id.value)).getText().toString());
        String serial = ((TextView) activity.findViewById(R.id.seriennummer).findViewById(R.id.value)).getText().toString();
        // The serial must be "SN" followed by exactly seven digits; the actual text is the failure
        // message.
        assertTrue(serial, serial.matches("SN\\d{7}"));
        // Exactly one chart view is expected inside the container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.chart_container)).getChildCount());
    }

    @Test
    public void aSavedSettingIsReadBackFromTheFitting() {
        long id = findFitting("00:11:22:33:44:02", 10, "1234");
        // With the PIN stored, the save below goes through without a prompt.
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).setPassword(id, "1234");
        Activity activity = open(Type10DeviceDetailsActivity.class, id, 10);

        changeAndSave(activity, R.id.maximallaufzeit, 45);

        // Once the save has finished the screen has no pending change, so save is disabled again.
        assertFalse(saveEnabled(activity));
        assertEquals(45, value(open(Type10DeviceDetailsActivity.class, id, 10), R.id.maximallaufzeit));
    }

    @Test
    public void aWrongPinIsAskedAgainAndTheRightOneLetsTheSaveThrough() {
        // No PIN is stored in this test, so saving has to ask for one; this fitting's PIN is 4711.
        long id = findFitting("00:11:22:33:44:03", 11, "4711");
        Activity activity = open(Type11DeviceDetailsActivity.class, id, 11);

        changeAndSave(activity, R.id.spuelmenge, 6);
        Dialog wrong = enterPin("0000");
        // A wrong PIN is answered with a new dialog, not by leaving the first one as the latest.
        assertNotSame(wrong, ShadowDialog.getLatestDialog());
        enterPin("4711");

        assertFalse(saveEnabled(activity));
        // The new flush amount of 6 is read back from the fitting on a freshly opened screen.
        assertEquals(6, value(open(Type11DeviceDetailsActivity.class, id, 11), R.id.spuelmenge));
    }

    @Test
    public void theNameFieldRenamesTheFitting() {
        long id = findFitting("00:11:22:33:44:04", 10, "1234");
        DeviceManager deviceManager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        deviceManager.setPassword(id, "1234");
        Activity activity = open(Type10DeviceDetailsActivity.class, id, 10);

        ((EditText) activity.findViewById(R.id.device_name)).setText("Urinal 2");
        assertTrue(saveEnabled(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();

        // The device list sees the fitting under its new name
        deviceManager.enableBleScan();
        ShadowLooper.idleMainLooper();
        deviceManager.disableBleScan();
        // The name comes from the DeviceManager after a new scan, not from the screen.
        assertEquals("Urinal 2", deviceManager.getDeviceName(id));
    }

    @Test
    public void aLockWindowGoesToTheFittingsTimeBlockAndIsReadBack() {
        long id = findFitting("00:11:22:33:44:05", 13, "5678");
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).setPassword(id, "5678");
        Activity activity = open(Type13DeviceDetailsActivity.class, id, 13);

        ((Switch) activity.findViewById(R.id.sperrung_zeitgesteuert)).setChecked(true);
        DoubleExpandableTimePicker window = activity.findViewById(R.id.zeitfenster_2);
        // The values are 22 << 8 = 5632 and 6 << 8 = 1536; the test only checks that the same
        // numbers come back after reopening.
        window.setFrom(22 << 8);
        window.setTo(6 << 8);
        // Saved directly from the menu item; unlike changeAndSave, this path does not first check
        // that save is enabled.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();

        Activity reopened = open(Type13DeviceDetailsActivity.class, id, 13);
        assertTrue(((Switch) reopened.findViewById(R.id.sperrung_zeitgesteuert)).isChecked());
        window = reopened.findViewById(R.id.zeitfenster_2);
        assertEquals(22 << 8, window.getFrom());
        assertEquals(6 << 8, window.getTo());
    }

    @Test
    public void anImmediateFlushIsCountedAndRefreshShowsIt() {
        long id = findFitting("00:11:22:33:44:06", 10, "1234");
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).setPassword(id, "1234");
        Activity activity = open(Type10DeviceDetailsActivity.class, id, 10);

        // The flush runs without a save; its toast text is checked once the exchange has been
        // idled through.
        activity.findViewById(R.id.sofortspuelung).performClick();
        idle();
        assertEquals("The flush was started.", ShadowToast.getTextOfLatestToast());
        // Refresh rereads the same screen instead of reopening it, and the total goes from 1250 to
        // 1251.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        idle();

        assertEquals(1251, value(activity, R.id.betaetigungen_total));
    }

    @Test
    public void aUserResetAsksFirstAndShowsTheClearedCounters() {
        long id = findFitting("00:11:22:33:44:07", 10, "1234");
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).setPassword(id, "1234");
        MonteverdiBaseDeviceDetailsActivity activity = open(Type10DeviceDetailsActivity.class, id, 10);

        // Called with a null view; the looper pass shows the confirmation dialog, and clicking its
        // first item confirms the reset.
        activity.onUserResetClicked(null);
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        // The counter since reset is cleared to 0 while the total stays at 1250.
        assertEquals(0, value(activity, R.id.betaetigungen_seit_reset));
        assertEquals(1250, value(activity, R.id.betaetigungen_total));
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() {
        long id = findFitting("00:11:22:33:44:08", 10, "1234");
        Activity activity = open(Type10DeviceDetailsActivity.class, id, 10);
        SliderView slider = (SliderView) activity.findViewById(R.id.maximallaufzeit);
        slider.setValue(45);
        slider.handleChanged(slider);

        // Back with the slider change still unsaved must bring up the discard prompt rather than
        // close the screen.
        activity.onBackPressed();

        assertEquals("Discard the unsaved changes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void everyTypesScreenOpensWithItsFitting() {
        // screens and types are parallel arrays: index i pairs a screen class with the type its
        // fitting advertises.
        Class<?>[] screens = {Type10DeviceDetailsActivity.class, Type11DeviceDetailsActivity.class,
                Type12DeviceDetailsActivity.class, Type13DeviceDetailsActivity.class,
                Type15DeviceDetailsActivity.class, Type19DeviceDetailsActivity.class,
                Type20DeviceDetailsActivity.class};
        int[] types = {10, 11, 12, 13, 15, 19, 20};

        for (int i = 0; i < types.length; i++) {
            // The last MAC byte is the type as two decimal digits, so type 10 gives
            // "00:11:22:33:45:10". All seven fittings in this test are found by the same manager,
            // because the reset runs once per test.
            long id = findFitting(String.format("00:11:22:33:45:%02d", types[i]), types[i], "1234");
            // asSubclass turns the array's Class<?> into a Class of Activity so that open can be
            // called.
            Activity activity = open(screens[i].asSubclass(Activity.class), id, types[i]);

            assertEquals(View.VISIBLE, activity.findViewById(R.id.details_content).getVisibility());
            // Every type's screen is expected to show 24 for the automatic flush interval and 1250
            // for total actuations.
            assertEquals(24, value(activity, R.id.auto_spuelung_intervall));
            assertEquals(1250, value(activity, R.id.betaetigungen_total));
        }
    }
}
