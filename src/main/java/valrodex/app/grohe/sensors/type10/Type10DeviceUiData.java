package valrodex.app.grohe.sensors.type10;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type10DeviceUiData extends MonteverdiBaseDeviceUiData {

    @Override
    public byte[] getInitialIdsToRead() {
        // These IDs are read when the device is first read. The order and set differ per type, so
        // copying another type's list will not give the same readings.
        return new byte[]{ 0x2F, 0x2D, 0x22, 0x13, 0x26, 0x27, 0x34, 0x32,
                (byte) 0xC6, (byte) 0xC7, (byte) 0xC8, (byte) 0xC9, (byte) 0xCA, (byte) 0xCB,
                (byte) 0x11, (byte) 0xC0, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3, (byte) 0xC4,
                (byte) 0xFD,
                (byte) 0xEF, (byte) 0xE2, (byte) 0xE7,
                (byte) 0xE6, (byte) 0xDF, (byte) 0xDC, (byte) 0xDD, (byte) 0xDA,
                (byte) 0xDB, (byte) 0x6B, (byte) 0x6C,
                (byte) 0xF9, (byte) 0xD9, (byte) 0xDE, (byte) 0xE3, (byte) 0xE4,
                (byte) 0xEE, (byte) 0xE8, (byte) 0xE9, (byte) 0xEA, (byte) 0xEB,
                (byte) 0xEC, (byte) 0xED, (byte) 0xD4 };
    }

    @Override
    public byte[] getRawData() {

        // These names are passed to the base getRawData(List) in this order. A name that is
        // missing here is left out of the raw data.
        final String[] IDS = new String[]{
                "erfassungsbereich",
                "nachlaufzeit",
                "maximallaufzeit",
                "auto_spuelung_nutzungsabhaenig",
                "auto_spuelung_nutzungsunabhaenig",
                "sanitary_flush_duration",
                "sanitary_flush_interval",
                "kurzzeitaus",
                "kurzzeitaus_laufzeit",
                "sperrung_programmwahlmodus",
                "thermische_desinfektion_laufzeit",
                "wasserverbrauch_strahlregler",
                "auto_spuelung_initial",
                "sperrung_armatur_fenster1_von",
                "sperrung_armatur_fenster1_bis",
                "sperrung_armatur_fenster2_von",
                "sperrung_armatur_fenster2_bis"
        };

        ArrayList<String> ids = new ArrayList<>();
        for (String id : IDS) {
            ids.add(id);
        }

        return getRawData(ids);
    }

    /**
     * Estimates the water consumption from the aerator value and the
     * consumption duration.
     */
    @Override
    protected int calculateWaterConsumptionFallback() {
        // water consumption is wasserverbrauch_strahlregler / 10 * wasserverbrauch_dauer

        int strahlregler = 0;
        // If the key is missing, the value stays 0, so the result is 0 and nothing fails.
        if (containsKey("wasserverbrauch_strahlregler")) {
            strahlregler = get("wasserverbrauch_strahlregler").intValue();
        }

        int consumption_duration = 0;
        if (containsKey("wasserverbrauch_dauer")) {
            consumption_duration = get("wasserverbrauch_dauer").intValue();
        }

        // The stored value is tenths. Dividing by 10.0f, not 10, keeps the fraction. For example,
        // 65 / 10 gives 6 with integer division, but 6.5 here.
        float seconds = strahlregler / 10.0f;

        // Rounded to the nearest whole number. For example, 65 and 30 give 6.5 × 30 = 195.
        return Math.round(seconds * consumption_duration);
    }
}
