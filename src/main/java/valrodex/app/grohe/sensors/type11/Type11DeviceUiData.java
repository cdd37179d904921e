/*
 * Type 11 device data: the keys to fetch first, the string ids that form the raw data, and a
 * fallback consumption figure computed as spuelmenge times betaetigungen_total. The lookup helpers
 * and KEY_ constants are inherited from MonteverdiBaseDeviceUiData.
 */
package valrodex.app.grohe.sensors.type11;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type11DeviceUiData extends MonteverdiBaseDeviceUiData {

    /**
     * Returns a fresh array on each call. Unlike type 10, it asks for KEY_MINDESTVERWEILZEIT and
     * KEY_SPUELMENGE and has no KEY_DESINFEKT_ or KEY_WASSERVERBRAUCH_STRAHLREGLER entries.
     */
    @Override
    public byte[] getInitialIdsToRead() {
        return new byte[]{ KEY_ERFASSUNGSBEREICH, KEY_MINDESTVERWEILZEIT, KEY_SPUELMENGE,
                KEY_SCHALTER_LESEN, KEY_AUTO_SPUELUNG_INTERVALL, KEY_REINIGUNGSMODUS_LAUFZEIT,
                KEY_KUNDEN_MODELLBEZEICHNUNG1, KEY_KUNDEN_MODELLBEZEICHNUNG2,
                KEY_KUNDEN_MODELLBEZEICHNUNG3, KEY_KUNDEN_MODELLBEZEICHNUNG4,
                KEY_KUNDEN_MODELLBEZEICHNUNG5, KEY_KUNDEN_MODELLBEZEICHNUNG6, KEY_SOFTWARE_VERSION,
                KEY_KUNDEN_SERIENNUMMER1, KEY_KUNDEN_SERIENNUMMER2, KEY_KUNDEN_SERIENNUMMER3,
                KEY_KUNDEN_SERIENNUMMER4, KEY_KUNDEN_SERIENNUMMER5, KEY_PRODUKTIONS_DATUM,
                KEY_SPANNUNGSUNTERBRECHUNGEN, KEY_AUTO_SPUELUNG_TOTAL, KEY_AUTO_SPUELUNG_NAECHSTE,
                KEY_AUTO_SPUELUNG_LETZTE_DAUER, KEY_BETRIEBSSTUNDEN_TOTAL, KEY_BETAETIGUNGEN_TOTAL1,
                KEY_BETAETIGUNGEN_TOTAL2, KEY_BETAETIGUNGEN_USER_RESET1,
                KEY_BETAETIGUNGEN_USER_RESET2, KEY_LETZER_USER_RESET1, KEY_LETZER_USER_RESET2,
                KEY_WASSERVERBRAUCH_DAUER, KEY_WASSERVERBRAUCH_MENGE,
                KEY_BETAETIGUNGEN_LETZTE_DATUM1, KEY_BETAETIGUNGEN_LETZTE_DATUM2,
                KEY_AUTO_SPUELUNG_LETZTE_DATUM1, KEY_AUTO_SPUELUNG_LETZTE_DATUM2, KEY_DIAGRAMM_WERTE };
    }

    @Override
    public byte[] getRawData() {

        // The 16 ids packed into type 11 raw data, including spuelmenge, which the fallback below
        // also reads.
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

        // Array order is kept in the list handed to the inherited getRawData overload.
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
        // A missing key leaves its factor at 0, which makes the whole product 0.
        if (containsKey("spuelmenge")) {
            spuelmenge = get("spuelmenge").intValue();
        }

        int anzahl_spuelungen = 0;
        if (containsKey("betaetigungen_total")) {
            anzahl_spuelungen = get("betaetigungen_total").intValue();
        }

        // Plain int product: a spuelmenge of 6 with a betaetigungen_total of 100 gives 600.
        return spuelmenge * anzahl_spuelungen;
    }

}
