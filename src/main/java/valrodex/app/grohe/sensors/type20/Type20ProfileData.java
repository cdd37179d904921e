/*
 * Profile data for type 20 sensors; each constructor calls the base first and then sets the type,
 * so even a copied profile ends up marked as type 20.
 */
package valrodex.app.grohe.sensors.type20;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseProfileData;
import valrodex.ble.ProfileData;

public class Type20ProfileData extends MonteverdiBaseProfileData
{
    public Type20ProfileData()
    {
        super();
        setType(GroheSensorTypes.MONTEVERDI_TYPE_20.getType());
    }

    public Type20ProfileData(ProfileData src)
    {
        super(src);
        setType(GroheSensorTypes.MONTEVERDI_TYPE_20.getType());
    }
}
