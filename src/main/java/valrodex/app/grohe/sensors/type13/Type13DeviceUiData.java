package valrodex.app.grohe.sensors.type13;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type13DeviceUiData extends MonteverdiBaseDeviceUiData {

    @Override
    public byte[] getInitialIdsToRead() {
        // This list starts differently from type 10's, with 0x2F and 0x2D left out, but the rest
        // matches. Keep the two lists apart when editing.
        return new byte[]{ 0x22, 0x13, 0x26, 0x27, 0x34, 0x32,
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

        // Unlike type 10, this list has no detection-range or follow-on-time entries. It does
        // include "spuelung_bei_dauerdetektion" and "vorspuelung".
        final String[] IDS = new String[]{
                "maximallaufzeit",
                "auto_spuelung_nutzungsabhaenig",
                "auto_spuelung_nutzungsunabhaenig",
                "sanitary_flush_interval",
                "kurzzeitaus",
                "kurzzeitaus_laufzeit",
                "spuelung_bei_dauerdetektion",
                "vorspuelung",
                "sperrung_programmwahlmodus",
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
        // If either key is missing, its factor stays 0, so the fallback returns 0.
        if (containsKey("wasserverbrauch_strahlregler")) {
            strahlregler = get("wasserverbrauch_strahlregler").intValue();
        }

        int consumption_duration = 0;
        if (containsKey("wasserverbrauch_dauer")) {
            consumption_duration = get("wasserverbrauch_dauer").intValue();
        }

        // The value is stored in tenths. The float division keeps the fraction, so 65 gives 6.5.
        float seconds = strahlregler / 10.0f;

        // Rounded to the nearest whole number. For example, 65 and 30 give 195.
        return Math.round(seconds * consumption_duration);
    }

}
