/*
 * Profile data for type 10: each constructor initialises the base, then sets the
 * MONTEVERDI_TYPE_10 type value.
 */
package valrodex.app.grohe.sensors.type10;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

/**
 * Profile data for type 10.
 */
public class Type10ProfileData extends MonteverdiBaseProfileData {

    public Type10ProfileData() {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_10.getType());
    }

    public Type10ProfileData(ProfileData profileData) {
        // setType runs after the super call, so this type wins over any type set during base
        // construction.
        super(profileData);
        setType(GroheSensorTypes.MONTEVERDI_TYPE_10.getType());
    }

}
