/*
 * Common base for the type profile data classes; its empty initDefaults means this level sets no
 * default values.
 */
package valrodex.app.grohe.sensors.typeBase;

import valrodex.ble.ProfileData;

abstract public class MonteverdiBaseProfileData extends ProfileData
{
    public MonteverdiBaseProfileData()
    {
        super();
    }

    public MonteverdiBaseProfileData(ProfileData src)
    {
        super(src);
    }

    @Override
    protected void initDefaults()
    {
    }
}
