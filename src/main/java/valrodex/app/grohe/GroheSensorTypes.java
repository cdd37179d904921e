/*
 * Declares the seven sensor types the app knows, numbered 10, 11, 12, 13, 15, 19 and 20, which
 * GroheApplication.registerSensorTypes adds to the sensor registry. Each descriptor pairs a type
 * number with that type's UI-data class, profile-data class, details activity class and a string
 * resource for its name. A new type needs those classes, a constant here and a matching
 * registry.add call there.
 */
package valrodex.app.grohe;

import valrodex.app.grohe.sensors.type10.Type10DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type10.Type10DeviceUiData;
import valrodex.app.grohe.sensors.type10.Type10ProfileData;
import valrodex.app.grohe.sensors.type11.Type11DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type11.Type11DeviceUiData;
import valrodex.app.grohe.sensors.type11.Type11ProfileData;
import valrodex.app.grohe.sensors.type12.Type12DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type12.Type12DeviceUiData;
import valrodex.app.grohe.sensors.type12.Type12ProfileData;
import valrodex.app.grohe.sensors.type13.Type13DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type13.Type13DeviceUiData;
import valrodex.app.grohe.sensors.type13.Type13ProfileData;
import valrodex.app.grohe.sensors.type15.Type15DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type15.Type15DeviceUiData;
import valrodex.app.grohe.sensors.type15.Type15ProfileData;
import valrodex.app.grohe.sensors.type19.Type19DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type19.Type19DeviceUiData;
import valrodex.app.grohe.sensors.type19.Type19ProfileData;
import valrodex.app.grohe.sensors.type20.Type20DeviceDetailsActivity;
import valrodex.app.grohe.sensors.type20.Type20DeviceUiData;
import valrodex.app.grohe.sensors.type20.Type20ProfileData;
import valrodex.ble.SensorType;

/**
 * The constants are static fields built once when the class loads. All seven use one argument
 * order and pass null for the fifth and sixth arguments and 0 for the last.
 */
public class GroheSensorTypes {
    /**
     * The leading number matches the constant's suffix and the package its classes come from, e.g.
     * 10 with the sensors.type10 classes.
     */
    public static SensorType MONTEVERDI_TYPE_10 = new SensorType(10, Type10DeviceUiData.class, Type10ProfileData.class, Type10DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_10, 0);
    public static SensorType MONTEVERDI_TYPE_11 = new SensorType(11, Type11DeviceUiData.class, Type11ProfileData.class, Type11DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_11, 0);
    public static SensorType MONTEVERDI_TYPE_12 = new SensorType(12, Type12DeviceUiData.class, Type12ProfileData.class, Type12DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_12, 0);
    public static SensorType MONTEVERDI_TYPE_13 = new SensorType(13, Type13DeviceUiData.class, Type13ProfileData.class, Type13DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_13, 0);
    public static SensorType MONTEVERDI_TYPE_15 = new SensorType(15, Type15DeviceUiData.class, Type15ProfileData.class, Type15DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_15, 0);
    public static SensorType MONTEVERDI_TYPE_19 = new SensorType(19, Type19DeviceUiData.class, Type19ProfileData.class, Type19DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_10, 0);
    public static SensorType MONTEVERDI_TYPE_20 = new SensorType(20, Type20DeviceUiData.class, Type20ProfileData.class, Type20DeviceDetailsActivity.class, null, null, R.string.basis_sensor_name_type_20, 0);
}
