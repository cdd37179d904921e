/*
 * Sets up app-wide state when the process starts. It creates the sensor registry, lets the
 * subclass register sensor types and add dummy devices, then sets Calligraphy's default font from
 * a string resource. Subclasses supply identity, build details, the main activity class and the
 * sensor setup.
 */
package valrodex.ui.generic;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;

import valrodex.ble.DeviceManager;
import valrodex.ble.SensorRegistry;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public abstract class BaseApplication extends Application
{
	private final String TAG = getClass().getSimpleName();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// The registry must exist before instance() is called on the next line, and types are
		// registered before dummy devices are added.
		SensorRegistry.create(this);
		registerSensorTypes(SensorRegistry.instance());
		addDummyDevices(DeviceManager.getInstance(this));
		
		CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder();
		builder.setFontAttrId(R.attr.fontPath);

		String fontPath = getDefaultFontPath();
		// An empty or missing resource value leaves Calligraphy on the system font.
		if (fontPath != null && !fontPath.isEmpty())
		{
			builder.setDefaultFontPath(fontPath);
			Log.d(TAG, "Using font as default: "+fontPath);
		}
		else
		{
			Log.d(TAG, "No default font specified. Using system default.");
		}
		
		CalligraphyConfig.initDefault(builder.build());
	}
	
	private String getDefaultFontPath()
	{
		return getResources().getString(R.string.default_font_path);
	}
	
	public abstract String getApplicationId();
	
	public abstract String getVersionName();
	
	public abstract String getBuildType();
	
	protected abstract void registerSensorTypes(SensorRegistry registry);
	
	protected abstract void addDummyDevices(DeviceManager instance);
	
	public abstract Class getMainActivityClass();
	
	/**
	 * Returns a new empty list unless a subclass overrides it.
	 */
	public ArrayList<MassActionConfig> getMassActionConfig()
	{
		return new ArrayList<MassActionConfig>();
	}

}
