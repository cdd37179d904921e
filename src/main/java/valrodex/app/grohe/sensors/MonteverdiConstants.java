/*
 * Holds a flat set of public string constants, split into groups that cover basic device
 * information, user-interface settings, counters, automatic and thermal flushing, and time-window
 * locking. The class has no methods and no state. Only the string values matter when other code
 * compares keys, and the constant names do not always match them. Because these are compile-time
 * constants, classes that use them hold their own copy of each value, so changing a value means
 * rebuilding those classes. All values are lowercase words joined by underscores, and none repeats
 * another; keep both rules when adding a key.
 */
package valrodex.app.grohe.sensors;

/**
 * static final constants as they are generally used
 */
public class MonteverdiConstants {

    // ble base characteristics
    public static final String SOFTWARE_VERSION = "software_versionr";

    // user interface characteristics
    public static final String SPUELMENGE = "spuelmenge";
    /**
     * The value "kurzzeitaus" does not repeat the constant's name, so a search for the name's
     * wording will not find this key's value.
     */
    public static final String REINIGUNGSMODUS = "kurzzeitaus";

    /**
     * Built as the key from the line above plus "_laufzeit", the same pattern used for the thermal
     * disinfection pair below.
     */
    public static final String REINIGUNGSMODUS_LAUFZEIT = "kurzzeitaus_laufzeit";

    /**
     * The two reset keys share the "action_" prefix, which sets them apart from the setting and
     * counter keys.
     */
    public static final String ACTION_USER_RESET = "action_user_reset";
    public static final String ACTION_FACTORY_RESET = "action_factory_reset";
    
    public static final String THERMISCHE_DESINFEKTION = "thermische_desinfektion";
    public static final String SOFORTSPUELUNG = "sofortspuelung";
    public static final String THERMISCHE_DESINFEKTION_LAUFZEIT = "thermische_desinfektion_laufzeit";
    public static final String VORSPUELUNG = "vorspuelung";
    public static final String ZWISCHENSPUELUNG = "zwischenspuelung";

    public static final String WASSERVERBRAUCH_MENGE = "wasserverbrauch_menge";
    public static final String WASSERVERBRAUCH_DAUER = "wasserverbrauch_dauer";

    public static final String BETAETIGUNGEN_TOTAL = "betaetigungen_total";
    public static final String BETAETIGUNGEN_LETZTE_DATUM = "betaetigungen_letzte_datum";
    public static final String BETAETIGUNGEN_SEIT_RESET = "betaetigungen_seit_reset";

    public static final String STATUS_VENTIL = "status_ventil";
    public static final String STATUS_FUEHLER = "status_fuehler";

    public static final String ERFASSUNGSBEREICH = "erfassungsbereich";
    public static final String DETEKTIONSMODUS = "detektionsmodus";

    public static final String AUTO_SPUELUNG_NUTZUNGSABHAENGIG = "auto_spuelung_nutzungsabhaenig";
    public static final String AUTO_SPUELUNG_NUTZUNGSUNABHAENGIG = "auto_spuelung_nutzungsunabhaenig";
    public static final String AUTO_SPUELUNG_LETZTE_DATUM = "auto_spuelung_letzte_datum";
    public static final String AUTO_SPUELUNG_LETZTE_DAUER = "auto_spuelung_letzte_dauer";
    /**
     * Unlike their neighbours, these two values are English ("sanitary_flush_…") and do not start
     * with the "auto_spuelung" prefix, so matching on that prefix misses them.
     */
    public static final String AUTO_SPUELUNG_INTERVALL = "sanitary_flush_interval";
    public static final String AUTO_SPUELUNG_LAUFZEIT = "sanitary_flush_duration";
    public static final String AUTO_SPUELUNG_TOTAL = "auto_spuelung_total";
    public static final String AUTO_SPUELUNG_NAECHSTE = "auto_spuelung_naechste_spuelung";
    public static final String AUTO_SPUELUNG_INITIAL = "auto_spuelung_initial";

    public static final String DESINFEKT_TOTAL = "desinfekt_total";
    public static final String DESINFEKT_LETZTE_DATUM = "desinfekt_letzte_datum";
    public static final String DESINFEKT_LETZTE_DAUER = "desinfekt_letzte_dauer";
    public static final String DESINFEKT_SEIT_RESET = "desinfekt_seit_reset";

    public static final String WASSERVERBRAUCH_STRAHLREGLER = "wasserverbrauch_strahlregler";
    public static final String SPANNUNGSUNTERBRECHUNGEN = "spannungsunterbrechungen";
    public static final String LETZER_USER_RESET = "letzer_user_reset";
    public static final String MINDESTVERWEILZEIT = "mindestverweilzeit";
    public static final String MAXIMALLAUFZEIT = "maximallaufzeit";
    public static final String VERZOEGERUNGSZEIT = "verzoegerungszeit";

    public static final String MITTELWERT_TOTAL = "mittelwert_total";
    public static final String MITTELWERT_30_TAGE = "mittelwert_30_tage";
    public static final String BETRIEBSSTUNDEN_TOTAL = "betriebsstunden_total";
    public static final String SPUELUNG_BEI_DAUERDETEKTION = "spuelung_bei_dauerdetektion";
    public static final String NACHLAUFZEIT = "nachlaufzeit";

    public static final String ERFASSUNGSZEIT_ABHAENGIGE_SPUELMENGE = "erfassungszeit_abhaengige_spuelmenge";

    public static final String TESTMODUS = "testmodus";

    /**
     * The name suggests switching the product off, but the value is "sperrung_armatur", the base
     * that the four time-window keys below extend.
     */
    public static final String PRODUKT_ABSCHALTEN = "sperrung_armatur";
    public static final String SPERRUNG_ZEITGESTEUERT = "sperrung_zeitgesteuert";
    /**
     * Each of the two windows has a "_von" and a "_bis" key, and here the "_bis" key comes before
     * its "_von" partner.
     */
    public static final String ZEITFENSTER_1_BIS = "sperrung_armatur_fenster1_bis";
    public static final String ZEITFENSTER_1_VON = "sperrung_armatur_fenster1_von";
    public static final String ZEITFENSTER_2_BIS = "sperrung_armatur_fenster2_bis";
    public static final String ZEITFENSTER_2_VON = "sperrung_armatur_fenster2_von";
    public static final String SPERRUNG_PROGRAMMWAHLMODUS = "sperrung_programmwahlmodus";
}
