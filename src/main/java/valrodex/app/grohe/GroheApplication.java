/*
 * Application subclass that keeps the app's language apart from the device's. The chosen code is
 * stored in the default shared preferences and applied to the base context's resources at startup
 * and on each change. It is applied again after system configuration changes. It also supplies the
 * base class with the main activity, the sensor types to register and the build details.
 */
package valrodex.app.grohe;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

import valrodex.app.grohe.activities.DeviceListActivity;
import valrodex.ble.DeviceManager;
import valrodex.ble.SensorRegistry;
import valrodex.ui.generic.BaseApplication;

public class GroheApplication extends BaseApplication {

    private Locale m_locale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // m_locale is set only once changeLanguage has actually switched language; while it is
        // null the system configuration is left as it is.
        if(m_locale != null) {
            Locale.setDefault(m_locale);
            // The incoming configuration carries the system locale, so a copy with the chosen
            // locale replaces it; e.g. with "de" chosen on an English device, a rotation still
            // leaves German resources.
            Configuration config = new Configuration(newConfig);
            config.locale = m_locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // load preference language
        changeLanguage(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_locale), "en"));
    }

    /**
     * Nothing happens for an empty code or one equal to the current resources' language, so
     * m_locale stays null when the stored language already matches. Otherwise the code is saved
     * first, then set as the JVM default and the resources locale, so the setting survives a
     * restart.
     */
    public void changeLanguage(String language) {

        Configuration conf = getBaseContext().getResources().getConfiguration();
        if (!language.isEmpty() && !conf.locale.getLanguage().equals(language)) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(getString(R.string.pref_locale), language);
            editor.apply();

            m_locale = new Locale(language);
            Locale.setDefault(m_locale);

            Configuration config = new Configuration(conf);
            config.locale = m_locale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Reads the stored preference, not the live configuration, and answers "en" when none has been
     * stored.
     */
    public String getCurrentLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_locale), "en");
    }

    @Override
    public Class getMainActivityClass() {
        return DeviceListActivity.class;
    }

    @Override
    protected void registerSensorTypes(SensorRegistry registry) {
        // Adds all seven descriptors declared in GroheSensorTypes, with type 19 placed between 12
        // and 13.
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_10);
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_11);
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_12);
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_19);
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_13);
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_15);
        registry.add(GroheSensorTypes.MONTEVERDI_TYPE_20);
    }

    @Override
    protected void addDummyDevices(DeviceManager deviceManager) {

    }

    @Override
    public String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getBuildType() {
        return BuildConfig.BUILD_TYPE;
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
