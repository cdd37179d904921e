/*
 * Profile data for type 11: each constructor initialises the base, then sets the
 * MONTEVERDI_TYPE_11 type value.
 */
package valrodex.app.grohe.sensors.type11;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

/**
 * Profile data for type 11.
 */
public class Type11ProfileData extends MonteverdiBaseProfileData {

    public Type11ProfileData() {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_11.getType());
    }

    public Type11ProfileData(ProfileData profileData) {
        // setType runs after the super call, so this type wins over any type set during base
        // construction.
        super(profileData);
        setType(GroheSensorTypes.MONTEVERDI_TYPE_11.getType());
    }

}
