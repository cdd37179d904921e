/*
 * Type 12 device data, with the same initial read list and raw data ids as type 11. Only the
 * consumption fallback differs: it adds 2 to spuelmenge before multiplying by betaetigungen_total.
 * The lookup helpers and KEY_ constants are inherited from MonteverdiBaseDeviceUiData.
 */
package valrodex.app.grohe.sensors.type12;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type12DeviceUiData extends MonteverdiBaseDeviceUiData {

    /**
     * Returns a fresh array on each call. It matches type 11's list entry for entry, so a change
     * meant for both types must be made in both files.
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

        // The 16 ids packed into type 12 raw data; spuelmenge is among them and feeds the fallback
        // below.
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

        // The list keeps array order when it is passed to the inherited getRawData overload.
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
        // The 2 is added only when spuelmenge is present. A missing key leaves 0, so the product
        // is 0 rather than 2 times the count.
        if (containsKey("spuelmenge")) {
            spuelmenge = get("spuelmenge").intValue() + 2;
        }

        int anzahl_spuelungen = 0;
        if (containsKey("betaetigungen_total")) {
            anzahl_spuelungen = get("betaetigungen_total").intValue();
        }

        // Example: a spuelmenge of 6 becomes 8, and with a betaetigungen_total of 100 the result
        // is 800, where type 11 would give 600.
        return spuelmenge * anzahl_spuelungen;
    }

}
