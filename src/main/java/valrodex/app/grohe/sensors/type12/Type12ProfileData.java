/*
 * Profile data for type 12: each constructor initialises the base, then sets the
 * MONTEVERDI_TYPE_12 type value.
 */
package valrodex.app.grohe.sensors.type12;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

/**
 * Profile data for type 12.
 */
public class Type12ProfileData extends MonteverdiBaseProfileData {

    public Type12ProfileData() {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_12.getType());
    }

    public Type12ProfileData(ProfileData profileData) {
        // setType runs after the super call, so this type wins over any type set during base
        // construction.
        super(profileData);
        setType(GroheSensorTypes.MONTEVERDI_TYPE_12.getType());
    }

}
