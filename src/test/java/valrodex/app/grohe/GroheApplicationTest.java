package valrodex.app.grohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import valrodex.ble.SensorRegistry;
import valrodex.ui.generic.activities.PermissionActivity;
import valrodex.ui.generic.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class GroheApplicationTest {

    @Test
    public void startRegistersTheSevenTypesAndMovesFromSplashToThePermissionScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GroheApplication);
        assertEquals(7, SensorRegistry.instance().getSupportedSensors().size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(android.R.id.content).isShown());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
