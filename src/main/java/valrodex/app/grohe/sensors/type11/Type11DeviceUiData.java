package valrodex.app.grohe.sensors.type11;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type11DeviceUiData extends MonteverdiBaseDeviceUiData {

    @Override
    public byte[] getInitialIdsToRead() {
        // This list is the same as type 12's but differs from types 10 and 13. Edit it only for
        // this type.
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

        // These are sent to the base getRawData(List) in this order. Unlike types 10 and 13, this
        // list includes "spuelmenge", which the fallback below also uses.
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
        // spuelmenge * Anzahl Spuelungen

        int spuelmenge = 0;
        // If either key is missing, its factor stays 0, so the product is 0.
        if (containsKey("spuelmenge")) {
            spuelmenge = get("spuelmenge").intValue();
        }

        int anzahl_spuelungen = 0;
        if (containsKey("betaetigungen_total")) {
            anzahl_spuelungen = get("betaetigungen_total").intValue();
        }

        // This is a plain product with no offset. For example, a spuelmenge of 6 and 10 actuations
        // give 60. Type 12 adds 2 per flush instead.
        return spuelmenge * anzahl_spuelungen;
    }

}
