/*
 * Profile data for type 15 sensors; each constructor calls the base first and then sets the type,
 * so even a copied profile ends up marked as type 15.
 */
package valrodex.app.grohe.sensors.type15;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

public class Type15ProfileData extends MonteverdiBaseProfileData
{
    public Type15ProfileData()
    {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_15.getType());
    }

    public Type15ProfileData(ProfileData src)
    {
        super(src);
        setType(GroheSensorTypes.MONTEVERDI_TYPE_15.getType());
    }
}
