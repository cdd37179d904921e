/*
 * Ties the shared Monteverdi details screen to type 13 by returning the MONTEVERDI_TYPE_13 sensor
 * type and the type 13 layout resource.
 */
package valrodex.app.grohe.sensors.type13;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceDetailsActivity;
import valrodex.ble.DeviceUiData;
import valrodex.ble.SensorType;

/**
 * Device details activity for type 13
 */
public class Type13DeviceDetailsActivity extends MonteverdiBaseDeviceDetailsActivity {

    @Override
    public SensorType getSensorType() {
        return GroheSensorTypes.MONTEVERDI_TYPE_13;
    }

    /**
     * Adds nothing: the data object is whatever the base activity returns.
     */
    @Override
    protected DeviceUiData getUiData() {
        return super.getUiData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_type13_device_details;
    }

}
