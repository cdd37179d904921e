/*
 * Profile data for type 13: each constructor initialises the base, then sets the
 * MONTEVERDI_TYPE_13 type value.
 */
package valrodex.app.grohe.sensors.type13;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

/**
 * Profile data for type 13.
 */
public class Type13ProfileData extends MonteverdiBaseProfileData {

    public Type13ProfileData() {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_13.getType());
    }

    public Type13ProfileData(ProfileData profileData) {
        // setType runs after the super call, so this type wins over any type set during base
        // construction.
        super(profileData);
        setType(GroheSensorTypes.MONTEVERDI_TYPE_13.getType());
    }

}
