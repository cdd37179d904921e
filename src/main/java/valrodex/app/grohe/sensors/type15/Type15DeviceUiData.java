package valrodex.app.grohe.sensors.type15;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

/**
 * UI data for type 15 devices, listing which ids are read on connect and which settings go into
 * the raw data export.
 */
public class Type15DeviceUiData extends MonteverdiBaseDeviceUiData
{
    public Type15DeviceUiData()
    {
        super();
    }

    @Override
    public byte[] getInitialIdsToRead()
    {
        // Ids are read in this array order; keep it as is unless the device side accepts another
        // order.
        return new byte[]{
                (byte)0x2f, (byte)0x2d, (byte)0x22, (byte)0x13, (byte)0x15, (byte)0x26, (byte)0x27, (byte)0x34,
                (byte)0x32, (byte)0xc6, (byte)0xc7, (byte)0xc8, (byte)0xc9, (byte)0xca, (byte)0xcb, (byte)0x11,
                (byte)0xc0, (byte)0xc1, (byte)0xc2, (byte)0xc3, (byte)0xc4, (byte)0xfd, (byte)0xef, (byte)0xe2,
                (byte)0xe7, (byte)0xe6, (byte)0xdf, (byte)0xdc, (byte)0xdd, (byte)0xda, (byte)0xdb, (byte)0x6b,
                (byte)0x6c, (byte)0xf9, (byte)0xd9, (byte)0xde, (byte)0xe3, (byte)0xe4, (byte)0xee, (byte)0xe8,
                (byte)0xe9, (byte)0xea, (byte)0xeb, (byte)0xec, (byte)0xed, (byte)0xd4,
            };
    }

    /**
     * Only the keys listed here are passed to getRawData, in this order, so a setting left out of
     * the list is not exported.
     */
    @Override
    public byte[] getRawData()
    {
        // Genutzte System IDs (gefiltert)
        ArrayList<String> system_ids = new ArrayList<>();

        system_ids.add("erfassungsbereich");
        system_ids.add("nachlaufzeit");
        system_ids.add("maximallaufzeit");
        system_ids.add("auto_spuelung_nutzungsabhaenig");
        system_ids.add("auto_spuelung_nutzungsunabhaenig");
        system_ids.add("sanitary_flush_duration");
        system_ids.add("sanitary_flush_interval");
        system_ids.add("kurzzeitaus");
        system_ids.add("kurzzeitaus_laufzeit");
        system_ids.add("sperrung_programmwahlmodus");
        system_ids.add("thermische_desinfektion_laufzeit");
        system_ids.add("wasserverbrauch_strahlregler");
        system_ids.add("auto_spuelung_initial");
        system_ids.add("sperrung_armatur_fenster1_von");
        system_ids.add("sperrung_armatur_fenster1_bis");
        system_ids.add("sperrung_armatur_fenster2_von");
        system_ids.add("sperrung_armatur_fenster2_bis");

        return getRawData(system_ids);
    }

    @Override
    protected int calculateWaterConsumptionFallback()
    {
        // A missing key counts as 0, so either value missing yields a consumption of 0 rather than
        // an error.
        int spuelrate_ml_10s = (containsKey("wasserverbrauch_strahlregler")) ? get("wasserverbrauch_strahlregler").intValue() : 0;
        int flow_time_s = (containsKey("wasserverbrauch_dauer")) ? get("wasserverbrauch_dauer").intValue() : 0;
        // The rate is stored per 10 seconds; for example 600 per 10 s is 60 per second, and with
        // 30 s of flow that gives 1800.
        float spuelrate_ml_s = spuelrate_ml_10s / 10.0f;
        return Math.round(spuelrate_ml_s * flow_time_s);
    }
}
