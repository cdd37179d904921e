/*
 * Details screen for the MONTEVERDI_TYPE_19 sensor; it supplies only the sensor type and layout
 * resource and leaves the rest of the work to the base activity.
 */
package valrodex.app.grohe.sensors.type19;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceDetailsActivity;
import valrodex.ble.DeviceUiData;
import valrodex.ble.SensorType;

@SuppressWarnings("WeakerAccess, unused")
public class Type19DeviceDetailsActivity extends MonteverdiBaseDeviceDetailsActivity
{
    public Type19DeviceDetailsActivity()
    {
    }

    @Override
    public SensorType getSensorType()
    {
        return GroheSensorTypes.MONTEVERDI_TYPE_19;
    }

    /**
     * Delegates unchanged to the base class, so this screen uses whatever ui data object the base
     * provides.
     */
    @Override
    protected DeviceUiData getUiData()
    {
        return super.getUiData();
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_type19_device_details;
    }
}
