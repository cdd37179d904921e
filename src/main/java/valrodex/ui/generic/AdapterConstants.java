/*
 * Holds shared string keys, each spelled as the lower-case form of its constant name. They are
 * grouped into battery and power, adapter, one thermal refresh preference, and sensor entries, so
 * code that stores or looks up these values uses one spelling.
 */
package valrodex.ui.generic;

public class AdapterConstants
{
	public static final String BATTERY_WARNING = "battery_warning";
	public static final String BATTERY_STATUS = "battery_status";
	public static final String POWER_VOLTAGE = "power_voltage";
	
	public static final String ADAPTER_STATUS = "adapter_status";
	public static final String ADAPTER_CONNECTION = "adapter_connection";
	public static final String ADAPTER_TYPE = "adapter_type";
	public static final String ADAPTER_SERIAL = "adapter_serial";
	public static final String ADAPTER_SW_VERSION = "adapter_sw_version";
	public static final String ADAPTER_HW_VERSION = "adapter_hw_version";
	
	/**
	 * This is the only key in the class named as a preference.
	 */
	public static final String PREF_THERMAL_LAST_REFRESH = "pref_thermal_last_refresh";

	public static final String SENSOR_SW_VERSION = "sensor_sw_version";
	public static final String SENSOR_HW_VERSION = "sensor_hw_version";
	public static final String SENSOR_TYPE = "sensor_type";
	public static final String SENSOR_SERIAL = "sensor_serial";
	public static final String SENSOR_PRODUCTION_DATE = "sensor_production_date";

}
