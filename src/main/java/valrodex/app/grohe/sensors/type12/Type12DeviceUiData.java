package valrodex.app.grohe.sensors.type12;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type12DeviceUiData extends MonteverdiBaseDeviceUiData {

    @Override
    public byte[] getInitialIdsToRead() {
        // This list is the same as type 11's, but it is kept separate so either type can change on
        // its own.
        return new byte[]{ 0x2F, 0x33, 0x23, 0x13, 0x27, 0x34,
                (byte) 0xC6, (byte) 0xC7, (byte) 0xC8, (byte) 0xC9, (byte) 0xCA, (byte) 0xCB,
                (byte) 0x11, (byte) 0xC0, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3, (byte) 0xC4,
                (byte) 0xFD,
                (byte) 0xEF, (byte) 0xE2, (byte) 0xE7,
                (byte) 0xE6, (byte) 0xDF, (byte) 0xDC, (byte) 0xDD, (byte) 0xDA,
                (byte) 0xDB, (byte) 0x6B, (byte) 0x6C,
                (byte) 0xD9, (byte) 0xDE, (byte) 0xE8, (byte) 0xE9, (byte) 0xEA,
                (byte) 0xEB, (byte) 0xD4 };
    }

    @Override
    public byte[] getRawData() {

        // These are passed in this order to the base getRawData(List). The list matches type 11's.
        final String[] IDS = new String[]{
                "erfassungsbereich",
                "mindestverweilzeit",
                "spuelmenge",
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
     * Returns the number of liters which would be used over a multiple
     * number of standard flushes.
     */
    @Override
    protected int calculateWaterConsumptionFallback() {
        // (spuelmenge + 2) * Anzahl Spuelungen

        int spuelmenge = 0;
        if (containsKey("spuelmenge")) {
            // The 2 is added only when the key exists. If spuelmenge is missing, the factor stays
            // 0 and is not 2.
            spuelmenge = get("spuelmenge").intValue() + 2;
        }

        int anzahl_spuelungen = 0;
        if (containsKey("betaetigungen_total")) {
            anzahl_spuelungen = get("betaetigungen_total").intValue();
        }

        // For example, a spuelmenge of 6 becomes 8, and with 10 actuations the result is 80. Type
        // 11 would give 60.
        return spuelmenge * anzahl_spuelungen;
    }

}
