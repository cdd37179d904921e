/*
 * Describes what the app reads from and sends to a type 15 device. It lists the ids fetched on the
 * first read and the named settings packed into raw data. It also computes a water-use figure from
 * the stored jet regulator rate and flow duration.
 */
package valrodex.app.grohe.sensors.type15;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type15DeviceUiData extends MonteverdiBaseDeviceUiData
{
    public Type15DeviceUiData()
    {
        super();
    }

    /**
     * Builds a new array on each call. The ids appear in the listed order, and the numbered keys
     * (MODELLBEZEICHNUNG1 to 6, SERIENNUMMER1 to 5 and the 1/2 pairs) sit next to each other.
     */
    @Override
    public byte[] getInitialIdsToRead()
    {
        return new byte[]{
                KEY_ERFASSUNGSBEREICH, KEY_NACHLAUFZEIT, KEY_MAXIMALLAUFZEIT, KEY_SCHALTER_LESEN,
                KEY_SCHALTER_SCHREIBEN, KEY_AUTO_SPUELUNG_LAUFZEIT, KEY_AUTO_SPUELUNG_INTERVALL,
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
                KEY_DESINFEKT_LETZTE_DATUM1, KEY_DESINFEKT_LETZTE_DATUM2, KEY_DIAGRAMM_WERTE,
            };
    }

    /**
     * Hands the base getRawData only the settings named in this list, so stored values not named
     * here are left out of the result. To include another setting, add its name here.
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

    /**
     * Treats the stored jet regulator value as a rate per 10 seconds, divides it by 10 to get a
     * rate per second, and multiplies by the flow duration. A missing key counts as 0, so the
     * result is 0 if either value is absent. For example, 65 and 123 give 6.5 * 123 = 799.5, which
     * Math.round turns into 800.
     */
    @Override
    protected int calculateWaterConsumptionFallback()
    {
        int spuelrate_ml_10s = (containsKey("wasserverbrauch_strahlregler")) ? get("wasserverbrauch_strahlregler").intValue() : 0;
        int flow_time_s = (containsKey("wasserverbrauch_dauer")) ? get("wasserverbrauch_dauer").intValue() : 0;
        float spuelrate_ml_s = spuelrate_ml_10s / 10.0f;
        return Math.round(spuelrate_ml_s * flow_time_s);
    }
}
