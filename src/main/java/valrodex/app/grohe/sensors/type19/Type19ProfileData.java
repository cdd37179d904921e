package valrodex.app.grohe.sensors.type19;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

/**
 * Profile data for type 19; the type is set after the super call so it overrides whatever the base
 * or the source profile set.
 */
public class Type19ProfileData extends MonteverdiBaseProfileData
{
    public Type19ProfileData()
    {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_19.getType());
    }

    public Type19ProfileData(ProfileData src)
    {
        super(src);
        // Copied profiles are always retagged as type 19, whatever type the source had.
        setType(GroheSensorTypes.MONTEVERDI_TYPE_19.getType());
    }
}
