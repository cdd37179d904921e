package valrodex.app.grohe.sensors.type20;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

/**
 * UI data for type 20 devices, whose settings differ from types 15 and 19 and use a flush amount
 * instead of run times.
 */
public class Type20DeviceUiData extends MonteverdiBaseDeviceUiData
{
    public Type20DeviceUiData()
    {
        super();
    }

    @Override
    public byte[] getInitialIdsToRead()
    {
        // Ids are read in this array order; keep it as is unless the device side accepts another
        // order.
        return new byte[]{
                (byte)0x23, (byte)0x24, (byte)0x13, (byte)0x27, (byte)0x34, (byte)0xc6, (byte)0xc7, (byte)0xc8,
                (byte)0xc9, (byte)0xca, (byte)0xcb, (byte)0x11, (byte)0xc0, (byte)0xc1, (byte)0xc2, (byte)0xc3,
                (byte)0xc4, (byte)0xfd, (byte)0xef, (byte)0x14, (byte)0xe2, (byte)0xe7, (byte)0xe6, (byte)0xdf,
                (byte)0xdc, (byte)0xdd, (byte)0xda, (byte)0xdb, (byte)0x6b, (byte)0x6c, (byte)0xde, (byte)0xe8,
                (byte)0xe9, (byte)0xea, (byte)0xeb, (byte)0xd4,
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
        system_ids.add("mindestverweilzeit");
        system_ids.add("spuelmenge");
        system_ids.add("auto_spuelung_nutzungsabhaenig");
        system_ids.add("auto_spuelung_nutzungsunabhaenig");
        system_ids.add("sanitary_flush_interval");
        system_ids.add("kurzzeitaus");
        system_ids.add("kurzzeitaus_laufzeit");
        system_ids.add("spuelung_bei_dauerdetektion");
        system_ids.add("vorspuelung");
        system_ids.add("sperrung_programmwahlmodus");
        system_ids.add("auto_spuelung_initial");
        system_ids.add("sperrung_armatur_fenster1_von");
        system_ids.add("sperrung_armatur_fenster1_bis");
        system_ids.add("sperrung_armatur_fenster2_von");
        system_ids.add("sperrung_armatur_fenster2_bis");

        return getRawData(system_ids);
    }

    /**
     * If either key is missing the result is 0; for example a spuelmenge of 6000 with 25
     * betaetigungen_total gives 150000, and int multiplication can overflow for large counts.
     */
    @Override
    protected int calculateWaterConsumptionFallback()
    {
        // Brutto-Wasserverbrauch: Spuelmenge mal Anzahl Betaetigungen
        return (containsKey("spuelmenge")) ? get("spuelmenge").intValue() * (containsKey("betaetigungen_total") ? get("betaetigungen_total").intValue() : 0) : 0;
    }
}
