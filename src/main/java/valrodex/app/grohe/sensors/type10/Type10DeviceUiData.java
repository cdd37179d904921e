/*
 * Type 10 device data: the device keys to fetch first, the string ids whose values form the raw
 * data, and a fallback that estimates water consumption from wasserverbrauch_strahlregler and
 * wasserverbrauch_dauer. The KEY_ constants and the containsKey, get and getRawData(List) helpers
 * come from MonteverdiBaseDeviceUiData, so this class supplies only type-specific lists and
 * arithmetic.
 */
package valrodex.app.grohe.sensors.type10;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type10DeviceUiData extends MonteverdiBaseDeviceUiData {

    /**
     * Builds a new array on every call, so a caller that changes it cannot alter what later calls
     * return; the order is that of the literal.
     */
    @Override
    public byte[] getInitialIdsToRead() {
        return new byte[]{ KEY_ERFASSUNGSBEREICH, KEY_NACHLAUFZEIT, KEY_MAXIMALLAUFZEIT,
                KEY_SCHALTER_LESEN, KEY_AUTO_SPUELUNG_LAUFZEIT, KEY_AUTO_SPUELUNG_INTERVALL,
                KEY_REINIGUNGSMODUS_LAUFZEIT, KEY_DESINFEKT_LAUFZEIT, KEY_KUNDEN_MODELLBEZEICHNUNG1,
                KEY_KUNDEN_MODELLBEZEICHNUNG2, KEY_KUNDEN_MODELLBEZEICHNUNG3,
                KEY_KUNDEN_MODELLBEZEICHNUNG4, KEY_KUNDEN_MODELLBEZEICHNUNG5,
                KEY_KUNDEN_MODELLBEZEICHNUNG6, KEY_SOFTWARE_VERSION, KEY_KUNDEN_SERIENNUMMER1,
                KEY_KUNDEN_SERIENNUMMER2, KEY_KUNDEN_SERIENNUMMER3, KEY_KUNDEN_SERIENNUMMER4,
                KEY_KUNDEN_SERIENNUMMER5, KEY_PRODUKTIONS_DATUM, KEY_SPANNUNGSUNTERBRECHUNGEN,
                KEY_AUTO_SPUELUNG_TOTAL, KEY_AUTO_SPUELUNG_NAECHSTE, KEY_AUTO_SPUELUNG_LETZTE_DAUER,
                KEY_BETRIEBSSTUNDEN_TOTAL, KEY_BETAETIGUNGEN_TOTAL1, KEY_BETAETIGUNGEN_TOTAL2,
                KEY_BETAETIGUNGEN_USER_RESET1, KEY_BETAETIGUNGEN_USER_RESET2,
                KEY_LETZER_USER_RESET1, KEY_LETZER_USER_RESET2, KEY_WASSERVERBRAUCH_STRAHLREGLER,
                KEY_WASSERVERBRAUCH_DAUER, KEY_WASSERVERBRAUCH_MENGE, KEY_DESINFEKT_TOTAL,
                KEY_DESINFEKT_USER_RESET, KEY_DESINFEKT_LETZTE_DAUER,
                KEY_BETAETIGUNGEN_LETZTE_DATUM1, KEY_BETAETIGUNGEN_LETZTE_DATUM2,
                KEY_AUTO_SPUELUNG_LETZTE_DATUM1, KEY_AUTO_SPUELUNG_LETZTE_DATUM2,
                KEY_DESINFEKT_LETZTE_DATUM1, KEY_DESINFEKT_LETZTE_DATUM2, KEY_DIAGRAMM_WERTE };
    }

    @Override
    public byte[] getRawData() {

        // The 17 ids whose values make up type 10 raw data; this list is separate from the initial
        // read list, which uses KEY_ byte constants instead of these names.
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

        // Copied into an ArrayList in array order because the inherited getRawData overload takes
        // a list.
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
        // A missing key leaves the factor at 0, so the estimate becomes 0 rather than failing.
        if (containsKey("wasserverbrauch_strahlregler")) {
            strahlregler = get("wasserverbrauch_strahlregler").intValue();
        }

        int consumption_duration = 0;
        if (containsKey("wasserverbrauch_dauer")) {
            consumption_duration = get("wasserverbrauch_dauer").intValue();
        }

        // Dividing by 10.0f keeps the fraction: a strahlregler of 55 gives 5.5, where integer
        // division would give 5.
        float flowPerSecond = strahlregler / 10.0f;

        // Math.round on a float returns an int and rounds halves up: 5.5 times a
        // wasserverbrauch_dauer of 3 is 16.5, returned as 17.
        return Math.round(flowPerSecond * consumption_duration);
    }
}
