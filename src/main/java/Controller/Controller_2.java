/*
 * Loads gate, calendar, access-band, parking, lodging, restaurant and sightseeing lists from
 * Android asset text files, then answers queries about them for a moving car. readFile must run
 * first: it fills the full gate list, the calendar and the access-band table that listaUtente,
 * impostazioni, getListaVarchiPercorso and accensione read. impostazioni then picks the active
 * gate list and sets the range, update interval, camera filter and minute tolerance that the range
 * queries, setCodiceInformazioni and accensione use. accensione decides from a date, a minute of
 * day and a gate's weekly bands whether that gate is on. posizioneRispettoVarco classifies the
 * car's track against a gate into a Codice through a long chain of coordinate tests. Several
 * methods leave their last result in fields such as distanza and codice, so calls on one instance
 * are not independent.
 */
package Controller;

import Model.Auto;
import Model.Calendario;
import Model.Codice;
import Model.Coordinata;
import Model.Dormire;
import Model.FasciaAccesso;
import Model.FunzioneAnno;
import Model.GiornoSettimana;
import Model.Parcheggio;
import Model.Ristoranti;
import Model.Varco;
import Model.Vedere;

import Persistence.ReadCalendario;
import Persistence.ReadDormire;
import Persistence.ReadFasceAccessi;
import Persistence.ReadParcheggi;
import Persistence.ReadRistoranti;
import Persistence.ReadVarchi;
import Persistence.ReadVedere;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance carries all loaded data and the user's settings. The Persistence readers are kept
 * as fields, so a lookup such as getParcheggio can run after loading without reopening the asset.
 */
public class Controller_2 implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Holds the list most recently returned by getAllVarchi; readFile stores the same list in
     * listaVarchiCompleta.
     */
    private List<Varco> varco;
    /**
     * Last distance computed by varchiRange, varchiRangeVerificaPercorso or verifica. Each loop
     * overwrites it, so after a call it holds the distance to the last gate examined, not to the
     * nearest one.
     */
    private double distanza;
    /**
     * Search radius compared with Coordinata.calcdistanza results, in whatever unit that method
     * returns. It is 2000 until setRange or impostazioni replaces it. The gate and parking range
     * queries all share this one value.
     */
    private int range = 2000;
    /**
     * Built by readFile. accensione turns each band number of a gate's weekday into a
     * FasciaAccesso through it.
     */
    private ReadFasceAccessi readFasceAccessi;
    /**
     * Calendar rows loaded by readFile, which accensione searches for the requested date.
     * calendar() also keeps the same list in calendario.
     */
    private List<Calendario> calen;
    private List<Calendario> calendario;
    /**
     * Band bounds after widening by tolleranza and clamping to 0..1440. accensione writes them for
     * each band it checks, so afterwards they hold the values of the last band examined.
     */
    private int fasciaFineUtente;
    private int fasciaInizioUtente;
    /**
     * Active gate list read by varchiRange, varchiRangeVerificaPercorso and
     * setListaVarchiComuneInCuiTiTrovi. It is null until listaUtente, impostazioni or
     * setListaVarchi assigns it. With "Tutti" it is the very list held in listaVarchiCompleta, not
     * a copy, so a change to one shows in the other.
     */
    private List<Varco> listaVarchi;
    /**
     * Result of the last setCodiceInformazioni call; null when the camera filter rejected the
     * computed code.
     */
    private Codice codice;
    /**
     * Update interval set by impostazioni; getAggiornamentiInMills multiplies it by 1000.
     */
    private int aggiornamenti;
    private List<String> informazioni;
    /**
     * Camera filter option from impostazioni. setCodiceInformazioni compares it, ignoring case,
     * with "Tutte", "Tuttequelleaccese" and one longer option. Any other value makes every
     * filtered code null.
     */
    private String qualiTelecamere;
    private String telecamereRange;
    /**
     * Every parking entry from parcheggi.txt once getParcheggi has run. It starts as an empty
     * list, so queries made before loading return empty results rather than failing.
     */
    private List<Parcheggio> listaParcheggi = new ArrayList<Parcheggio>();
    /**
     * Reader for parcheggi.txt, kept after getParcheggi so that getParcheggio can look entries up
     * by name. It is null until then.
     */
    private ReadParcheggi p = null;
    /**
     * Gates found within 40 distance units by varchiRangeVerificaPercorso. This class only appends
     * to it.
     */
    private List<Varco> listaVarchiVerificaPercorso = new ArrayList<Varco>();
    /**
     * Mirror of the last listaParcheggiCitta(String) result, cleared and refilled on each call.
     */
    private List<Parcheggio> listaParcheggiCitta = new ArrayList<Parcheggio>();
    private List<Dormire> listaDormire = new ArrayList<Dormire>();
    /**
     * The per-city lists in this group are replaced by a new list on each getLista...Citta call. A
     * list returned earlier therefore keeps its contents.
     */
    private List<Dormire> listaDormireCitta = new ArrayList<Dormire>();
    private List<Ristoranti> listaRistoranti = new ArrayList<Ristoranti>();
    private List<Ristoranti> listaRistorantiCitta = new ArrayList<Ristoranti>();
    private List<Vedere> listaVedere = new ArrayList<Vedere>();
    private List<Vedere> listaVedereCitta = new ArrayList<Vedere>();
    /**
     * Readers kept from setListDormire, setListRistorante and setListVedere. Each stays null until
     * its loader runs.
     */
    private ReadDormire d = null;
    private ReadRistoranti r = null;
    private ReadVedere v = null;
    /**
     * Gates of the city found by getListaVarchiPercorso plus its paired neighbour town.
     * setListaVarchiComuneInCuiTiTrovi rebuilds it, and it is null before the first such call.
     */
    private List<Varco> listaVarchiComuniInCuiSei;
    /**
     * Every gate read from varchi.txt by readFile. listaUtente filters it into the active list,
     * and getListaVarchiPercorso searches it in full.
     */
    private List<Varco> listaVarchiCompleta;
    /**
     * Minutes that accensione subtracts from the start and adds to the end of each access band
     * before testing the hour.
     */
    private int tolleranza;
    private ReadCalendario readcalendario;
    private ReadVarchi readvarchi;

    /**
     * Returns every gate of the active list whose distance from the given point is at most range,
     * in list order; a gate exactly at range is included. listaVarchi must already be set. As it
     * goes, the method writes each distance into the shared distanza field.
     */
    public List<Varco> varchiRange(Coordinata auto) {
        List<Varco> varchi = new ArrayList<Varco>();
        double latitudine;
        double longitudine;
        for (int i = 0; i < listaVarchi.size(); i++) {
            latitudine = listaVarchi.get(i).getCoordinata().getLatitudine();
            longitudine = listaVarchi.get(i).getCoordinata().getLongitudine();
            distanza = auto.calcdistanza(latitudine, longitudine);
            if (distanza <= range) {
                varchi.add(listaVarchi.get(i));
            }
        }
        return varchi;
    }

    /**
     * Runs the same range filter as varchiRange, plus a fixed threshold of 40: a gate that close
     * is appended to listaVarchiVerificaPercorso. Both tests run on every gate. With range 2000, a
     * gate at distance 30 is returned and also recorded. With a range below 40, a gate can be
     * recorded without being returned.
     */
    public List<Varco> varchiRangeVerificaPercorso(Coordinata auto) {
        List<Varco> varchi = new ArrayList<Varco>();
        double latitudine;
        double longitudine;
        for (int i = 0; i < listaVarchi.size(); i++) {
            latitudine = listaVarchi.get(i).getCoordinata().getLatitudine();
            longitudine = listaVarchi.get(i).getCoordinata().getLongitudine();
            distanza = auto.calcdistanza(latitudine, longitudine);
            if (distanza <= range)
                varchi.add(listaVarchi.get(i));
            // The list is never cleared here, so a gate that stays within 40 over several calls is
            // appended once per call.
            if (distanza <= 40){
                setListaVarcoVerificaPercorso(listaVarchi.get(i));
            }
        }
        return varchi;
    }

    /**
     * Appends rather than replaces, despite the set prefix; this is the only way entries reach the
     * list.
     */
    public void setListaVarcoVerificaPercorso(Varco varco) {
        listaVarchiVerificaPercorso.add(varco);
    }
    /**
     * Returns the live list, so callers see the additions made by later calls.
     */
    public List<Varco> getListaVarcoVerificaPercorso() {
        return listaVarchiVerificaPercorso;
    }

    /**
     * Finds one anchor gate near the point. If that gate is in range, the answer widens to all
     * active gates of its town. The scan keeps the last in-range gate of the full list in list
     * order. Only if none is in range does it keep the nearest gate outside the range. With an
     * in-range anchor it returns the town list; otherwise a one-element list; with an empty full
     * list, an empty list.
     */
    public List<Varco> getListaVarchiPercorso(LatLng punto){
        List<Varco> varchi = new ArrayList<Varco>();
        Varco v;
        double dist, distPrec = 0;
        // controllo records what varchi holds: 0 for nothing yet, 1 for an in-range gate, 2 for
        // the nearest out-of-range gate seen so far.
        int controllo = 0;
        // varchi is never null here, so the left operand is false and the loop runs once for each
        // gate of listaVarchiCompleta.
        for (int i = 0; varchi == null && varchi.isEmpty() || i<listaVarchiCompleta.size(); i++){
            v = listaVarchiCompleta.get(i);
            dist = v.getCoordinata().calcdistanza(punto.latitude, punto.longitude);
            // Each later in-range gate replaces the earlier pick, including a tracked out-of-range
            // one, so varchi never holds more than one gate during the scan.
            if (dist <= range){
                if (controllo == 0){
                    varchi.add(v);
                    controllo = 1;
                }
                else {
                    varchi.remove(0);
                    varchi.add(v);
                    controllo = 1;
                }
            }
            else if (controllo != 1) {
                // The nearest out-of-range gate is only tracked while no gate in range has been
                // picked; an in-range pick is never replaced by an out-of-range gate.
                if (distPrec == 0){
                    // First out-of-range gate seen: its distance, which exceeds range, becomes the
                    // value that later gates must beat.
                    distPrec = dist;
                    varchi.add(v);
                    controllo = 2;
                }
                else {
                    // A later gate replaces the pick only when strictly closer, so among equal
                    // distances the first one is kept. Example with range 2000: distances 2500,
                    // 2300 and 2300 leave the second gate.
                    if (distPrec > dist){
                        varchi.remove(0);
                        varchi.add(v);
                        distPrec = dist;
                        controllo = 2;
                    }
                }
            }
        }

        // Only an in-range anchor leads to the town lookup. A nearest out-of-range gate is
        // returned alone.
        if (controllo ==1){
            // The town of the single gate left in varchi decides which active gates are returned.
            String citta = varchi.get(0).getCitta();
            String comuneVicino = "";

            // Three pairs of neighbouring towns are searched together. Whichever member of a pair
            // the anchor lies in, the first name goes in as the town and the second as the
            // neighbour. Example: an anchor in "Lecco" gives citta "Malgrate" and comuneVicino
            // "Lecco", so gates of both towns are returned.
            if (citta.equalsIgnoreCase("Milano marittima") || citta.equalsIgnoreCase("Cervia") || citta.equalsIgnoreCase("vizzolo predabissi") || citta.equalsIgnoreCase("melegnano") || citta.equalsIgnoreCase("Malgrate") || citta.equalsIgnoreCase("Lecco")) {
                if (citta.equalsIgnoreCase("Milano marittima") || citta.equalsIgnoreCase("Cervia")) {
                    citta = "Milano marittima";
                    comuneVicino = "Cervia";
                    setListaVarchiComuneInCuiTiTrovi(citta, comuneVicino);
                }
                // After a reassignment above, citta holds the first name of its own pair, which
                // matches no test of another pair, so at most one of these branches runs.
                if (citta.equalsIgnoreCase("vizzolo predabissi") || citta.equalsIgnoreCase("melegnano")) {
                    citta = "vizzolo predabissi";
                    comuneVicino = "melegnano";
                    setListaVarchiComuneInCuiTiTrovi(citta, comuneVicino);
                }
                if (citta.equalsIgnoreCase("Malgrate") || citta.equalsIgnoreCase("Lecco")) {
                    citta = "Malgrate";
                    comuneVicino = "Lecco";
                    setListaVarchiComuneInCuiTiTrovi(citta, comuneVicino);
                }
            }
            else {
                // Any other town is passed with a one-space string as the neighbour name instead
                // of a second town.
                setListaVarchiComuneInCuiTiTrovi(citta, " ");
            }
            // The town list is built from the active list, not the full one. If listaUtente
            // excluded the anchor's town, the result can be empty even though a gate was in range.
            varchi = getListaVarchiComuneInCuiTiTrovi();
        }
        return varchi;
    }

    /**
     * Narrows the gates chosen by the last setListaVarchiComuneInCuiTiTrovi call to those within
     * range of c, calling calcdistanza on each gate's coordinate. That list must have been built
     * first, since the field is null before then.
     */
    public List<Varco> listaVarchiComuneInCuiTiTroviInRange (Coordinata c){
        List<Varco> varchi = new ArrayList<Varco>();
        for (Varco x: listaVarchiComuniInCuiSei){
            if (x.getCoordinata().calcdistanza(c.getLatitudine(), c.getLongitudine()) <= range)
                varchi.add(x);
        }
        return varchi;
    }

    /**
     * Rebuilds the town list as a fresh ArrayList from the active list, keeping gates whose town
     * equals either name, ignoring case. A list returned earlier by the getter keeps its old
     * contents because it is a different object.
     */
    public void setListaVarchiComuneInCuiTiTrovi(String citta, String comuneVicinoAlComuneInCuiSei){
        listaVarchiComuniInCuiSei = new ArrayList<Varco>();
        for (Varco x: listaVarchi){
            if (x.getCitta().equalsIgnoreCase(citta) || x.getCitta().equalsIgnoreCase(comuneVicinoAlComuneInCuiSei)) {
                listaVarchiComuniInCuiSei.add(x);
            }
        }
    }

    /**
     * Returns the field itself; it is null until setListaVarchiComuneInCuiTiTrovi has run once.
     */
    public List<Varco> getListaVarchiComuneInCuiTiTrovi(){
        return listaVarchiComuniInCuiSei;
    }

    /**
     * Returns the active list, which may be the same object as listaVarchiCompleta.
     */
    public List<Varco> getListaVarchi (){
        return listaVarchi;
    }

    /**
     * Converts the stored interval by multiplying it by 1000; for example, 5 gives 5000.
     */
    public int getAggiornamentiInMills(){
        return aggiornamenti*1000;
    }

    /**
     * Must run before listaUtente, impostazioni, setListaVarchi, getListaVarchiPercorso and
     * accensione, all of which read what it loads. The three loads are independent of each other,
     * so their order inside does not matter.
     */
    public void readFile(Context context) {
        try {
            readFasceAccessi = new ReadFasceAccessi (new InputStreamReader(context.getAssets().open("fasce_accessi.txt")));
        } catch (Exception e) {
            System.out.println("file accessi non trovato");
            e.printStackTrace();
        }
        // readAccessi fills the reader's own band table. accensione later queries that table by
        // band number through getFascia.
        readFasceAccessi.readAccessi();

        // calendar() keeps the same list in calendario as well.
        calen = calendar(context);

        // getAllVarchi also stores this list in the varco field.
        listaVarchiCompleta = getAllVarchi(context);
    }

    /**
     * Linear scan for the entry closest to c. A later entry replaces the pick only when strictly
     * closer, so ties keep the first; an empty list gives null. The parameter hides the field of
     * the same name, and the local p hides the parking reader field.
     */
    public Parcheggio getParcheggioPiùVicino(List<Parcheggio> listaParcheggiCitta, Coordinata c){
        Parcheggio p = null;

        for (Parcheggio x: listaParcheggiCitta){
            if (p == null){
                c.calcdistanza(x.getLatitudine(), x.getLongitudine());
                p=x;
            }
            else {
                // The pick's distance is recomputed on every comparison rather than stored, so
                // each iteration after the first calls calcdistanza twice.
                if (c.calcdistanza(x.getLatitudine(), x.getLongitudine())< c.calcdistanza(p.getLatitudine(), p.getLongitudine())){
                    p = x;
                }
            }
        }
        return p;
    }

    /**
     * Filters the list loaded by getParcheggi by the shared range. Before any load, the initial
     * empty list gives an empty result.
     */
    public List<Parcheggio> getListaParcheggiNelRange(Coordinata c){
        List<Parcheggio> listaParcheggiNelRange = new ArrayList<Parcheggio>();
        for (Parcheggio x: listaParcheggi){
            if (c.calcdistanza(x.getLatitudine(), x.getLongitudine()) <= range)
                listaParcheggiNelRange.add(x);
        }
        return listaParcheggiNelRange;
    }

    /**
     * Returns a new list of the parking entries in the named town, ignoring case, and refills the
     * field of the same name with the same entries. The two are separate lists, so clearing the
     * field on the next call leaves this result untouched.
     */
    public List<Parcheggio> listaParcheggiCitta(String citta) {
        List<Parcheggio> listaParcheggiCitta = new ArrayList<Parcheggio>();
        this.listaParcheggiCitta.clear();
        for (Parcheggio x: listaParcheggi){
            if (x.getCitta().equalsIgnoreCase(citta)) {
                listaParcheggiCitta.add(x);
                this.listaParcheggiCitta.add(x);
            }
        }
        return listaParcheggiCitta;
    }

    /**
     * Loads parcheggi.txt, replacing listaParcheggi and keeping the reader in p for name lookups.
     * The returned list is the field itself, not a copy.
     */
    public List<Parcheggio> getParcheggi(Context context){
        try {
            p = new ReadParcheggi(new InputStreamReader(context.getAssets().open("parcheggi.txt")));
        } catch (Exception e) {
            System.out.println("file parcheggi non trovato");
            e.printStackTrace();
        }
        listaParcheggi = p.readParcheggi();
        return listaParcheggi;
    }

    /**
     * Delegates to the reader from the last getParcheggi call, so getParcheggi must have run
     * first.
     */
    public Parcheggio getParcheggio(String nome) {
        return p.getParcheggio(nome);
    }


    /**
     * Loads dormire.txt into listaDormire, the list that getListaDormireCitta filters. Before this
     * runs, the initial empty list makes that filter return an empty list.
     */
    public void setListDormire(Context context){
        try {
            d = new ReadDormire(new InputStreamReader(context.getAssets().open("dormire.txt")));
        } catch (Exception e) {
            System.out.println("file dormire non trovato");
            e.printStackTrace();
        }
        listaDormire = d.readDormire();
    }
    /**
     * Builds a fresh list of entries whose town equals the argument, ignoring case, and stores it
     * in listaDormireCitta. The loop variable d hides the reader field.
     */
    public List<Dormire> getListaDormireCitta (String citta){
        listaDormireCitta = new ArrayList<Dormire>();
        for (Dormire d : listaDormire){
            if (d.getCitta().equalsIgnoreCase(citta))
                listaDormireCitta.add(d);
        }
        return listaDormireCitta;
    }
    /**
     * Loads ristoranti.txt into listaRistoranti, the list that getListaRistorantiCitta filters.
     */
    public void setListRistorante(Context context) {

        try {
            r = new ReadRistoranti(new InputStreamReader(context.getAssets().open("ristoranti.txt")));
        } catch (Exception e) {
            System.out.println("file dormire non trovato");
            e.printStackTrace();
        }
        listaRistoranti = r.readRistoranti();
    }
    /**
     * Same town filter as getListaDormireCitta, over restaurants; the loop variable r hides the
     * reader field.
     */
    public List<Ristoranti> getListaRistorantiCitta (String citta){
        listaRistorantiCitta = new ArrayList<Ristoranti>();
        for (Ristoranti r : listaRistoranti){
            if (r.getCitta().equalsIgnoreCase(citta))
                listaRistorantiCitta.add(r);
        }
        return listaRistorantiCitta;
    }
    /**
     * Loads vedere.txt into listaVedere for getListaVedereCitta.
     */
    public void setListVedere(Context context){
        try {
            v = new ReadVedere(new InputStreamReader(context.getAssets().open("vedere.txt")));
        } catch (Exception e) {
            System.out.println("file dormire non trovato");
            e.printStackTrace();
        }
        listaVedere = v.readVedere();
    }

    /**
     * Same town filter over the sights list; the loop variable v hides the reader field.
     */
    public List<Vedere> getListaVedereCitta (String citta){
        listaVedereCitta = new ArrayList<Vedere>();
        for (Vedere v : listaVedere){
            if (v.getCitta().equalsIgnoreCase(citta))
                listaVedereCitta.add(v);
        }
        return listaVedereCitta;
    }

    /**
     * Applies the user's settings in one call. s and tutti choose the active gates through
     * listaUtente. r becomes range, t the interval that getAggiornamentiInMills scales, quali the
     * camera filter, informazioni the information choices, and tol the minute tolerance used by
     * accensione. readFile must already have run, because listaUtente reads listaVarchiCompleta.
     */
    public void impostazioni(List<String> s, String tutti, String quali, int r, int t, List<String> informazioni, int tol) {
        List<Varco> listaFinale = listaUtente(s, tutti);
        // Here r is the int parameter, which hides the restaurant reader field of the same name.
        setRange(r);
        qualiTelecamere = quali;
        aggiornamenti = t;
        this.informazioni = informazioni;
        // listaUtente has already stored this same list in listaVarchi, so this assignment repeats
        // it.
        listaVarchi = listaFinale;
        tolleranza = tol;

    }

    /**
     * Makes every gate active by sharing the full list without copying it; readFile must have run
     * first.
     */
    public void setListaVarchi(){
        listaVarchi = listaVarchiCompleta;
    }

    public String getQualiTelecamere (){
        return qualiTelecamere;
    }

    public List<String> getQualiInformazioni(){
        return informazioni;
    }

    public String getTelecamereRange (){
        return telecamereRange;
    }

    /**
     * Builds the active gate list. With no names, or with "Tutti", it returns the full list itself
     * rather than a copy. "Solo" keeps the gates whose city matches any name. "Tutti tranne" keeps,
     * once each, the gates whose city matches none of the names. Any other word returns an empty
     * list.
     */
    public List<Varco> listaUtente(List<String> s, String tutti) {
        int i, j;
        List<Varco> listaFinale = null;

        // When s is null or empty, tutti is never read, because || stops at the first true
        // operand. Only in that case may tutti be null.
        if (s == null || s.size() == 0 || tutti.equalsIgnoreCase("Tutti")) {
            listaFinale = listaVarchiCompleta;
            listaVarchi = listaFinale;
        }
        else {
            // Both filters below append to this fresh list and keep it in listaVarchi; listaFinale
            // is just another name for the same list. The two tests are exclusive, since one
            // string cannot equal both words ignoring case.
            listaVarchi = new ArrayList<Varco>();
            if (tutti.equalsIgnoreCase("Solo")) {
                // Names form the outer loop, so gates come out grouped by name in the order of s,
                // and a gate is added once for each name it matches. Example: s holding "Lecco"
                // and "LECCO" adds every Lecco gate twice.
                for (i = 0; i < s.size(); i++) {
                    for (j = 0; j < listaVarchiCompleta.size(); j++) {
                        if (((listaVarchiCompleta.get(j).getCitta().equalsIgnoreCase(s.get(i))))) {
                            listaFinale = listaVarchi;
                            listaFinale.add(listaVarchiCompleta.get(j));
                            listaVarchi = listaFinale;
                        }
                    }
                }
            }
            if (tutti.equalsIgnoreCase("Tutti tranne")) {
                for (j = 0; j < listaVarchiCompleta.size(); j++) {
                    // escluso ORs together the matches against every name. A gate is therefore
                    // tested against all names before it is kept or dropped, and it is kept at
                    // most once.
                    boolean escluso = false;
                    for (i = 0; i < s.size(); i++) {
                        escluso |= listaVarchiCompleta.get(j).getCitta().equalsIgnoreCase(s.get(i));
                    }
                    if (!escluso) {
                        listaFinale = listaVarchi;
                        listaFinale.add(listaVarchiCompleta.get(j));
                        listaVarchi = listaFinale;
                    }
                }
            }
        }
        // The field itself is returned, so the caller and listaVarchi share one list.
        return listaVarchi;
    }

    /**
     * Stores and echoes the new radius without bounds checks; every later range query uses it,
     * including the parking ones.
     */
    public int setRange(int r) {
        range = r;
        return range;
    }

    /**
     * Asks LocationManager for the provider that best fits fine accuracy, high power use and no
     * monetary cost. The false argument lets disabled providers be considered too, so the returned
     * name may belong to a provider that is switched off.
     */
    public String getBestProvider(LocationManager manager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setCostAllowed(false);

        String bestProvider = manager.getBestProvider(criteria, false);
        return bestProvider;
    }

    /**
     * Computes the gate code for the car and keeps it in codice only if the camera filter allows
     * it. "Tutte" keeps any code whatever the on/off state. The other two options first require
     * accesa to equal "acceso". qualiTelecamere must have been set by impostazioni before this
     * runs.
     */
    public void setCodiceInformazioni(Varco varco, Auto auto, String accesa) {
        Codice codice = posizioneRispettoVarco(auto, varco);
        // Reset first, so a rejected code leaves null rather than the result of an earlier call.
        this.codice = null;
        if (qualiTelecamere.equalsIgnoreCase("Tutte")) {
            this.codice = codice;
        } else {
            // accensione returns "Acceso" or "Spento"; the case-insensitive test lets "Acceso"
            // through here.
            if (accesa.equalsIgnoreCase("acceso")) {
                if (qualiTelecamere.equalsIgnoreCase("Tuttequelleaccese")) {
                    this.codice = codice;
                }
                if (qualiTelecamere.equalsIgnoreCase("Tutte quelle accese che sono nella mia direzione di marcia")) {
                    // Under the direction option only these five codes survive. Any other code,
                    // including N and A, leaves codice null.
                    if (codice == Codice.DR || codice == Codice.S || codice == Codice.D || codice == Codice.DP || codice == Codice.SP) {
                        this.codice = codice;
                    }
                }
            }
        }
    }

    /**
     * Returns null whenever the filter rejects the code, so callers must handle null even though
     * posizioneRispettoVarco itself always returns a value.
     */
    public Codice getCodice(Varco varco, Auto auto, String accesa) {
        setCodiceInformazioni(varco, auto, accesa);
        return codice;
    }

    /**
     * Opens varchi.txt from the assets, reads every gate, keeps the list in varco and returns it.
     */
    public List<Varco> getAllVarchi(Context context) {
        try {
           readvarchi = new ReadVarchi(new InputStreamReader(context.getAssets().open("varchi.txt")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        varco = readvarchi.readvarchi();
        return varco;
    }

    /**
     * Reads calendario.txt into calendario and returns it. readFile stores the result in calen,
     * which accensione searches.
     */
    public List<Calendario> calendar(Context context) {
        try {
            readcalendario = new ReadCalendario(new InputStreamReader(context.getAssets().open("calendario.txt")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendario = readcalendario.readcalendario();
        return calendario;
    }

    /**
     * Decides whether a gate is on at a given date and minute of day. Three lookups run in order:
     * the calendar row for the date, the gate's weekday entry named by that row's day type, and
     * each access band of that entry widened by tolleranza. The first band that contains ora and
     * whose year rule on that row equals 1 gives "Acceso"; anything else gives "Spento".
     */
    public String accensione(int giorno, int mese, int anno, int ora, Varco varco) {
        String stato;
        int verifica = 0;
        int i = -1;
        // The date must exist in calen. The search stops only on a match, so a missing date runs
        // the index past the end and List.get throws IndexOutOfBoundsException. With duplicate
        // dates, the first row wins.
        while (verifica == 0) {
            i++;
            if (calen.get(i).getAnno() == anno && calen.get(i).getMese() == mese && calen.get(i).getGiorno() == giorno) {
                verifica = 1;
            }
        }
        Calendario cal = calen.get(i);

        verifica = 0;
        i = 0;
        // Gates marked "no" for prefestivi find their weekday entry by the row's getFestivo value,
        // all others by getFestivoPrefestivo. Either search likewise needs a matching entry in
        // order to stop.
        if (varco.getPrefestivi().equalsIgnoreCase("no")) {
            while (verifica == 0) {
                if (varco.getSettimana().getGiornoSettimana().get(i).getGiorno().equalsIgnoreCase(cal.getFestivo()))
                    verifica = 1;
                else
                    i++;
            }
        } else {
            while (verifica == 0) {
                if (varco.getSettimana().getGiornoSettimana().get(i).getGiorno().equalsIgnoreCase(cal.getFestivoPrefestivo())) {
                    verifica = 1;
                } else
                    i++;
            }
        }

        // After the search loops, i still indexes the matching weekday entry.
        GiornoSettimana giornosettimana = varco.getSettimana().getGiornoSettimana().get(i);
        for (i = 0; i < giornosettimana.getFasce().size(); i++) {

            // Band numbers are stored as double and truncated to int for the lookup.
            double numFascia = giornosettimana.getFasce().get(i);
            FasciaAccesso fascia = readFasceAccessi.getFascia((int) numFascia);
            // Widens the band by tolleranza minutes on each side and clamps it to 0..1440. Example
            // with tolleranza 10: band 450 to 1170 gives 440 to 1180; band 5 to 60 gives 0 to 70;
            // band 1400 to 1440 gives 1390 to 1440.
            if (fascia.getInizio() - tolleranza >= 0) {
                fasciaInizioUtente = fascia.getInizio() - tolleranza;
            } else {
                fasciaInizioUtente = 0;
            }
            if (fascia.getFine() + tolleranza <= 1440) {
                fasciaFineUtente = fascia.getFine() + tolleranza;
            } else {
                fasciaFineUtente = 1440;
            }
            // Both bounds are inclusive, so with the first example ora 440 and ora 1180 both count
            // as inside. A match whose year rule is not 1 does not end the search; later bands of
            // the same day are still tried.
            if ((ora >= fasciaInizioUtente) && (ora <= fasciaFineUtente)) {
                // The band names a year-rule number, which is resolved against the calendar row of
                // this date. The same band can therefore be on for some dates and off for others.
                int numRegola = fascia.getFunzAnno();
                FunzioneAnno funzioneAnno = cal.getFunzioneAnno(numRegola);
                if (funzioneAnno.getFunAnno() == 1) {
                    stato = "Acceso";
                    return stato;
                }
            }
        }
        // Reached when no band contains ora with an active rule, including a weekday entry that
        // has no bands at all.
        stato = "Spento";
        return stato;
    }

    /**
     * Diagnostic pass that prints, for every active gate in range of the car's getDirezione point,
     * its progressive number, town, street, on/off state, position code and distance. It takes the
     * same date and minute arguments as accensione. The local list hides the field listaVarchi,
     * and each iteration overwrites the distanza field.
     */
    public void verifica(Auto auto, int giorno, int mese, int anno, int ora) {
        List<Varco> listaVarchi = varchiRange(auto.getDirezione());

        for (int i = 0; i < listaVarchi.size(); i++) {
            String acceso = accensione(giorno, mese, anno, ora, listaVarchi.get(i));
            Codice c = posizioneRispettoVarco(auto, listaVarchi.get(i));
            // The printed distance is measured from the car's getDirezione point, the same point
            // the range filter used.
            distanza = auto.getDirezione().calcdistanza(listaVarchi.get(i).getCoordinata().getLatitudine(), listaVarchi.get(i).getCoordinata().getLongitudine());
            if (c != null) {
                System.out.println(listaVarchi.get(i).getProgVarchi() + " " + listaVarchi.get(i).getCitta() + " " + listaVarchi.get(i).getVia() + " " + acceso + " " + c + " " + distanza);
            } else {
                System.out.println(listaVarchi.get(i).getProgVarchi() + " " + listaVarchi.get(i).getCitta() + " " + listaVarchi.get(i).getVia() + " " + acceso + " " + distanza);
            }
        }
    }

    /**
     * Classifies the car's track against a gate as a Codice. Positions are first shifted so the
     * gate sits at the origin, with X from longitude and Y from latitude differences. Three car
     * points take part: a from getCoordinata, b from getDirezione and 0 from getIntermedio; d is
     * the gate's own direction point. The tests check whether the line from a to b passes through
     * the gate, runs beside it, or moves away, and return the first code that matches.
     */
    public Codice posizioneRispettoVarco(Auto auto, Varco varco) {
        // Starts at N, so a path that assigns no other code still returns a value; the method
        // never returns null.
        Codice codice = Codice.N;
        double R;
        double Rauto;
        double Q;
        double Qx;
        double Rx1;
        double Ry1;
        double Rap1;
        double Rx2;
        double Ry2;
        double Rap2;
        double Rx3;
        double Ry3;
        double Rap3;
        double Rx4;
        double Ry4;
        double Rap4;
        double Rx5;
        double Ry5;
        double Rap5;
        double Rx6;
        double Ry6;
        double Rap6;
        double Rap;
        double Xm;
        double Ym;
        // Yt and Xt are the gate's own position in the shifted frame and stay 0 throughout, so a
        // test such as Xt - Xd below measures Xd itself.
        double Yt = 0;
        double Xt = 0;

        // coordinate relative alla posizione del varco
        double Yd = varco.getDirezione().getLatitudine() - varco.getCoordinata().getLatitudine();
        double Xd = varco.getDirezione().getLongitudine() - varco.getCoordinata().getLongitudine();
        // In the names that follow, the letter gives the point: a for getCoordinata, b for
        // getDirezione, 0 for getIntermedio, d for the gate direction. Each X is a longitude and
        // each Y a latitude, minus the gate's own.
        double Ya = auto.getCoordinata().getLatitudine() - varco.getCoordinata().getLatitudine();
        double Yb = auto.getDirezione().getLatitudine() - varco.getCoordinata().getLatitudine();
        double Xa = auto.getCoordinata().getLongitudine() - varco.getCoordinata().getLongitudine();
        double Xb = auto.getDirezione().getLongitudine() - varco.getCoordinata().getLongitudine();
        double Y0 = auto.getIntermedio().getLatitudine() - varco.getCoordinata().getLatitudine();
        double X0 = auto.getIntermedio().getLongitudine() - varco.getCoordinata().getLongitudine();

        // Each Rx/Ry pair forms the same ratio of point differences along X and along Y. For three
        // points on one straight line the two agree, so each Rap is 1. Example: a = (1, 2), 0 =
        // (2, 4), b = (3, 6) give Rx1 = (1-2)/(3-2) = -1 and Ry1 = (2-4)/(6-4) = -1, so Rap1 = 1.
        Rx1 = (Xa - X0) / (Xb - X0);
        Ry1 = (Ya - Y0) / (Yb - Y0);
        Rap1 = Rx1 / Ry1;

        Rx2 = (Xb - X0) / (Xa - X0);
        Ry2 = (Yb - Y0) / (Ya - Y0);
        Rap2 = Rx2 / Ry2;

        Rx3 = (Xa - Xb) / (X0 - Xb);
        Ry3 = (Ya - Yb) / (Y0 - Yb);
        Rap3 = Rx3 / Ry3;

        Rx4 = (X0 - Xb) / (Xa - Xb);
        Ry4 = (Y0 - Yb) / (Ya - Yb);
        Rap4 = Rx4 / Ry4;

        Rx5 = (Xb - Xa) / (X0 - Xa);
        Ry5 = (Yb - Ya) / (Y0 - Ya);
        Rap5 = Rx5 / Ry5;

        Rx6 = (X0 - Xa) / (Xb - Xa);
        Ry6 = (Y0 - Ya) / (Yb - Ya);
        Rap6 = Rx6 / Ry6;

        // The mean of the six ratios acts as a straightness measure: a value near 1 marks nearly
        // collinear car points, and the perspective group below accepts 0.6 to 1.4. A zero
        // difference makes a ratio infinite or NaN under double arithmetic. A NaN mean fails every
        // comparison, which leaves that group to its centroid clauses.
        Rap = (Rap1 + Rap2 + Rap3 + Rap4 + Rap5 + Rap6) / 6;

        // Centroid of the three car points, compared later with each point to detect a track that
        // barely moves along one axis.
        Xm = (Xa + Xb + X0) / 3;
        Ym = (Ya + Yb + Y0) / 3;

        // Snaps near-zero values with a tolerance of 0.00012 coordinate units. A gate direction
        // this close to the Y axis gets Xd exactly 0, which the Xd == 0 branches below depend on.
        if (Xt - Xd < 0.00012 && Xt - Xd > -0.00012) {
            Xd = Xt;
        }
        // When a and b differ in X by less than 0.00012, both take their mean, which makes the
        // track exactly vertical so the Xa == Xb tests apply; the centroid X follows. Example: Xa
        // 0.0001 and Xb 0.00015 both become 0.000125.
        if (Xa - Xb < 0.00012 && Xa - Xb > -0.00012) {
            Xa = (Xb + Xa) / 2;
            Xb = Xa;
            Xm = Xa;
        }
        // A vertical track already within 0.00012 of the gate, combined with a snapped vertical
        // gate direction, is moved onto the axis itself.
        if (Xt - Xa < 0.00012 && Xt - Xa > -0.00012) {
            if (Xt == Xd) {
                if (Xa == Xb) {
                    Xa = 0;
                    Xb = 0;
                    Xm = 0;
                }
            }
        }
        // The same three snaps for Y, turning near-horizontal directions and tracks into exact
        // ones. The snapping comes after Rap is computed, so Rap still reflects the unsnapped
        // points.
        if (Yt - Yd < 0.00012 && Yt - Yd > -0.00012) {
            Yd = Yt;
        }
        if (Ya - Yb < 0.00012 && Ya - Yb > -0.00012) {
            Ya = (Yb + Ya) / 2;
            Yb = Ya;
            Ym = Ya;
        }
        if (Yt - Ya < 0.00012 && Yt - Ya > -0.00012) {
            if (Yt == Yd) {
                if (Ya == Yb) {
                    Ya = 0;
                    Yb = 0;
                    Ym = 0;
                }
            }
        }

        // Distances from a and from b to the gate. Comparing them below tells whether b is farther
        // from the gate than a.
        double Dat = auto.getCoordinata().calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine());
        double Dbt = auto.getDirezione().calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine());


        // After snapping, a and b can coincide. That case is coded F before any slope is formed,
        // since the slope divisions below need a and b apart.
        if (Xa == Xb && Ya == Yb) {
            codice = Codice.F;
        } else {
            // First of four blocks for a track crossing the Y axis, here from negative to positive
            // X, with the gate direction at positive X and non-negative Y. R is the slope of the
            // gate direction, Rauto the slope of the track, Q the track's Y value at X = 0, and Qx
            // its X value at Y = 0.
            if ((Xd > 0 && Yd >= 0 && Xa < 0 && Xb > 0) && (Xa != Xb)) {
                R = Yd / Xd;
                Rauto = ((Ya - Yb) / (Xa - Xb));
                // Q solves the line through a and b at X = 0. Example: a = (-0.001, -0.001) and b
                // = (0.001, 0.001) give Q = -0.001 - (0.002 × -0.001) / 0.002 = 0, so the track
                // passes through the gate, and Rauto = 1.
                Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));

                // An intercept within 0.0005 of the gate on either axis counts as passing through
                // it, so Q is zeroed in both cases.
                if (0.0005 > Qx && -0.0005 < Qx) {
                    Q = 0;
                }
                if (0.0005 > Q && -0.0005 < Q) {
                    Q = 0;
                }
                // Slopes whose ratio lies strictly between 0.5 and 2 count as equal in this block;
                // the other three blocks use 0.3 to 2.5. In the example above, with a gate
                // direction of (0.001, 0.001), R = 1 and the ratio of 1 makes R equal Rauto.
                if (0.5 < R / Rauto && R / Rauto < 2.0) {
                    R = Rauto;
                }
                // Handles near-flat slopes: a flat gate direction matches a track slope within 0.3
                // of zero, and the reverse.
                if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                    R = Rauto;
                }
                if (Rauto == 0 && R < 0.3 && R > -0.3) {
                    R = Rauto;
                }
                // Y must change sign from a to b, so a track wholly on one side of the gate's X
                // axis never returns here. The example meets all four tests and returns M. A
                // non-zero Q picks SPD or SPS by its sign.
                if (Ya < 0 && Yb > 0 && Q == 0 && R == Rauto) {
                    return codice = Codice.M;
                }
                if (Ya < 0 && Yb > 0 && Q > 0) {
                    return codice = Codice.SPD;
                }
                if (Ya < 0 && Yb > 0 && Q < 0) {
                    return codice = Codice.SPS;
                }
            }
            // Mirror block: the track crosses from positive to negative X and the gate direction
            // has negative X and non-negative Y. The Q-sign mapping to SPS and SPD is swapped, and
            // the tolerance for Q is tighter at 0.0003.
            if ((Xd < 0 && Yd >= 0 && Xa > 0 && Xb < 0) && (Xa != Xb)) {
                R = Yd / Xd;
                Rauto = ((Ya - Yb) / (Xa - Xb));
                Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));

                if (0.0005 > Qx && -0.0005 < Qx) {
                    Q = 0;
                }
                if (0.0003 > Q && -0.0003 < Q) {
                    Q = 0;
                }
                if (0.3 < R / Rauto && R / Rauto < 2.5) {
                    R = Rauto;
                }
                if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                    R = Rauto;
                }
                if (Rauto == 0 && R < 0.3 && R > -0.3) {
                    R = Rauto;
                }
                if (Ya < 0 && Yb > 0 && Q == 0 && R == Rauto) {
                    return codice = Codice.M;
                }
                if (Ya < 0 && Yb > 0 && Q > 0) {
                    return codice = Codice.SPS;
                }
                if (Ya < 0 && Yb > 0 && Q < 0) {
                    return codice = Codice.SPD;
                }
            }
            // The track crosses toward negative X with the gate direction at negative X and
            // non-positive Y. Here Y must fall from positive to negative.
            if ((Xd < 0 && Yd <= 0 && Xa > 0 && Xb < 0) && (Xa != Xb)) {
                R = Yd / Xd;
                Rauto = ((Ya - Yb) / (Xa - Xb));
                Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));

                if (0.0005 > Qx && -0.0005 < Qx) {
                    Q = 0;
                }
                if (0.0005 > Q && -0.0005 < Q) {
                    Q = 0;
                }
                if (0.3 < R / Rauto && R / Rauto < 2.5) {
                    R = Rauto;
                }
                if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                    R = Rauto;
                }
                if (Rauto == 0 && R < 0.3 && R > -0.3) {
                    R = Rauto;
                }
                if (Ya > 0 && Yb < 0 && Q == 0 && R == Rauto) {
                    return codice = Codice.M;
                }
                if (Ya > 0 && Yb < 0 && Q > 0) {
                    return codice = Codice.SPS;
                }
                if (Ya > 0 && Yb < 0 && Q < 0) {
                    return codice = Codice.SPD;
                }
            }

            // Last crossing block: toward positive X, with the gate direction at positive X and
            // non-positive Y, and Y again falling through zero.
            if ((Xd > 0 && Yd <= 0 && Xa < 0 && Xb > 0) && (Xa != Xb)) {
                R = Yd / Xd;
                Rauto = ((Ya - Yb) / (Xa - Xb));
                Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));

                if (0.0005 > Qx && -0.0005 < Qx) {
                    Q = 0;
                }
                if (0.0005 > Q && -0.0005 < Q) {
                    Q = 0;
                }
                if (0.3 < R / Rauto && R / Rauto < 2.5) {
                    R = Rauto;
                }
                if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                    R = Rauto;
                }
                if (Rauto == 0 && R < 0.3 && R > -0.3) {
                    R = Rauto;
                }
                if (Ya > 0 && Yb < 0 && Q == 0 && R == Rauto) {
                    return codice = Codice.M;
                }
                if (Ya > 0 && Yb < 0 && Q > 0) {
                    return codice = Codice.SPD;
                }
                if (Ya > 0 && Yb < 0 && Q < 0) {
                    return codice = Codice.SPS;
                }
            }
            // Exactly axis-aligned tracks that cross the gate within 0.0005, with the gate
            // direction on the same axis and pointing the way the track moves. These set M and,
            // unlike the blocks above, fall through to the final return.
            if (Xa == Xb && Xb < 0.0005 && Xb > -0.0005 && Xd == 0 && Ya > Yb && Ya > 0 && Yb < 0 && Yd < 0) {
                codice = Codice.M;
            } else if (Xa == Xb && Xb < 0.0005 && Xb > -0.0005 && Xd == 0 && Yb > Ya && Ya > 0 && Yb < 0 && Yd > 0) {
                codice = Codice.M;
            } else if (Ya == Yb && Yb < 0.0005 && Yb > -0.0005 && Yd == 0 && Xb > Xa && Xa < 0 && Xb > 0 && Xd > 0) {
                codice = Codice.M;
            } else if (Ya == Yb && Yb < 0.0005 && Yb > -0.0005 && Yd == 0 && Xb < Xa && Xa > 0 && Xb < 0 && Xd < 0) {
                codice = Codice.M;
            } else if (Dbt > Dat) {
                codice = Codice.A;
            } else {
                // The track moves toward smaller X from a at non-negative X, and the gate
                // direction is in the first quadrant. The eight blocks from here return only C or
                // DR, and only for a track through the gate (Q == 0) whose slope matches the
                // gate's.
                if (Xa >= 0 && Xb < Xa && Xd >= 0 && Yd >= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd > 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    // With Xd == 0 the gate has no finite slope, so R is set to one million. Its
                    // sign varies by block, so that the steep-slope rule below can match it.
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }

                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    // Any track steeper than 4 in either sign matches a steep positive gate slope.
                    // Example: Xd == 0 gives R = 1000000, and a track with Rauto = -6 then counts
                    // as equal.
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }

                    // Q == 0 together with matched slopes means the track runs along the gate
                    // line; the Y order of a and b then decides whether this block claims it.
                    if (0 <= Yb && Yb < Ya && R == Rauto && Q == 0) {
                        return codice = Codice.C;
                    }
                }
                // Same track direction, gate direction with non-positive Y; here the steep rule
                // needs R below -4. Yd == 0 satisfies this block and the previous one alike, and
                // the earlier block runs first.
                if (Xa >= 0 && Xb < Xa && Xd >= 0 && Yd <= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd > 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = -1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R < -4) {
                        R = Rauto;
                    }

                    if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                        return codice = Codice.C;
                    }
                }
                // The gate direction points toward negative X. Xd == 0 is accepted here as well,
                // so a vertical gate direction can reach this block after the previous ones fail.
                if (Xa >= 0 && Xb < Xa && Xd <= 0 && Yd >= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd < 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }

                    if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                        // This block returns DR rather than C for a matched track.
                        return codice = Codice.DR;
                    }
                }

                if (Xa >= 0 && Xb < Xa && Xd <= 0 && Yd <= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd < 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }
                    if (Ya >= Yb && Yb >= 0 && R == Rauto && Q == 0) {
                        return codice = Codice.DR;
                    }
                }

                // Blocks for a track moving toward larger X from a at non-positive X, with the
                // gate direction in each quadrant in turn.
                if (Xa <= 0 && Xb > Xa && Xd >= 0 && Yd >= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd > 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (Qx < 0.0005 && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }
                    if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                        return codice = Codice.DR;
                    }
                }


                // Gate direction at non-positive X and non-negative Y; a vertical gate direction
                // takes R = -1000000 here, so the steep rule needs R below -4.
                if (Xa <= 0 && Xb > Xa && Xd <= 0 && Yd >= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd < 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = -1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R < -4) {
                        R = Rauto;
                    }
                    if (Ya > Yb && Yb >= 0 && R == Rauto && Q == 0) {
                        return codice = Codice.C;
                    }
                }

                // Third-quadrant gate direction; a matched track returns C when a and b lie at or
                // below the gate's Y.
                if (Xa <= 0 && Xb > Xa && Xd <= 0 && Yd <= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd < 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));

                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }
                    if (Ya <= Yb && Yb <= 0 && R == Rauto && Q == 0) {
                        return codice = Codice.C;
                    }
                }
                // Last of the eight: gate direction at non-negative X and non-positive Y,
                // returning DR for a matched track above the gate.
                if (Xa <= 0 && Xb > Xa && Xd >= 0 && Yd <= 0 && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    Qx = 0;
                    if (Xd > 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = -1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                        Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Qx && -0.0005 < Qx) {
                        Q = 0;
                    }
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        R = Rauto;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R < -4) {
                        R = Rauto;
                    }
                    if (Ya > Yb && Yb >= 0 && R == Rauto && Q == 0) {
                        return codice = Codice.DR;
                    }
                }

                // Vertical track on the gate's axis within 0.0005. A gate direction steeper than
                // 10 in either sign, or exactly vertical, pointing the way the track moves gives
                // C; one steeper than 3 pointing against it gives DR. Example: a at Y 0.002, b at
                // Y 0.001, gate direction (0.0001, 0.002): slope 20 > 10 gives C.
                if ((Xa == Xb) && (Xb < 0.0005) && (Xb > -0.0005)) { //verticale su asse
                    if (Ya > Yb && Yb > 0 && Yd > 0 && Xd == 0
                            || Ya > Yb && Yb > 0 && Yd > 0 && Yd / Xd > 10
                            || Ya > Yb && Yb > 0 && Yd > 0 && Yd / Xd < -10) {
                        return codice = Codice.C;
                    }
                    if (Ya > Yb && Yb > 0 && Yd < 0 && Xd == 0
                            || Ya > Yb && Yb > 0 && Yd < 0 && Yd / Xd > 3
                            || Ya > Yb && Yb > 0 && Yd < 0 && Yd / Xd < -3) {
                        return codice = Codice.DR;
                    }
                    if (Ya < Yb && Yb < 0 && Yd > 0 && Xd == 0
                            || Ya < Yb && Yb < 0 && Yd > 0 && Yd / Xd > 3
                            || Ya < Yb && Yb < 0 && Yd > 0 && Yd / Xd < -3) {
                        return codice = Codice.DR;
                    }
                    if (Ya < Yb && Yb < 0 && Yd < 0 && Xd == 0
                            || Ya < Yb && Yb < 0 && Yd < 0 && Yd / Xd > 10
                            || Ya < Yb && Yb < 0 && Yd < 0 && Yd / Xd < -10) {
                        return codice = Codice.C;
                    }
                }
                // Horizontal counterpart with X and Y swapped, comparing Xd / Yd against the same
                // thresholds.
                if ((Ya == Yb) && (Yb < 0.0005) && (Yb > -0.0005)) { //orizzontale su asse
                    if (Xa > Xb && Xb > 0 && Xd > 0 && Yd == 0
                            || Xa > Xb && Xb > 0 && Xd > 0 && Xd / Yd > 10
                            || Xa > Xb && Xb > 0 && Xd > 0 && Xd / Yd < -10) {
                        return codice = Codice.C;
                    }
                    if (Xa > Xb && Xb > 0 && Xd < 0 && Yd == 0
                            || Xa > Xb && Xb > 0 && Xd < 0 && Xd / Yd > 3
                            || Xa > Xb && Xb > 0 && Xd < 0 && Xd / Yd < -3) {
                        return codice = Codice.DR;
                    }
                    if (Xa < Xb && Xb < 0 && Xd > 0 && Yd == 0
                            || Xa < Xb && Xb < 0 && Xd > 0 && Xd / Yd > 3
                            || Xa < Xb && Xb < 0 && Xd > 0 && Xd / Yd < -3) {
                        return codice = Codice.DR;
                    }
                    if (Xa < Xb && Xb < 0 && Xd < 0 && Yd == 0
                            || Xa < Xb && Xb < 0 && Xd < 0 && Xd / Yd > 10
                            || Xa < Xb && Xb < 0 && Xd < 0 && Xd / Yd < -10) {
                        return codice = Codice.C;
                    }
                }
                // Track moving toward larger X, with no quadrant limit on the gate direction. It
                // returns only when both slopes end up 0 and the track passes through the gate;
                // the sign of Xd then chooses DR or C.
                if (Xa <= 0 && Xb > Xa && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    if (Xd != 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        // This assignment goes the other way from the other blocks; either way the
                        // two slopes end up equal.
                        Rauto = R;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }
                    if (R == 0 && R == Rauto && Q == 0 && Xd > 0) {
                        return codice = Codice.DR;
                    }
                    if (R == 0 && R == Rauto && Q == 0 && Xd < 0) {
                        return codice = Codice.C;
                    }
                }
                // Track moving toward smaller X and ending at non-negative X. The sign of Xd maps
                // to C and DR the reverse way from the previous block.
                if (Xb >= 0 && Xa > Xb && (Xa != Xb)) {
                    R = 0;
                    Rauto = 0;
                    Q = 0;
                    if (Xd != 0) {
                        R = Yd / Xd;
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                    }
                    if (Xd == 0) {
                        Rauto = ((Ya - Yb) / (Xa - Xb));
                        R = 1000000;
                        Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                    }
                    //Verifica accuratezza dei calcoli
                    if (0.0005 > Q && -0.0005 < Q) {
                        Q = 0;
                    }
                    if (0.3 < R / Rauto && R / Rauto < 2.5) {
                        R = Rauto;
                    }
                    if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                        Rauto = R;
                    }
                    if (Rauto == 0 && R < 0.3 && R > -0.3) {
                        R = Rauto;
                    }
                    if ((Rauto < -4 || Rauto > 4) && R > 4) {
                        R = Rauto;
                    }
                    if (R == 0 && R == Rauto && Q == 0 && Xd > 0) {
                        return codice = Codice.C;
                    }
                    if (R == 0 && R == Rauto && Q == 0 && Xd < 0) {
                        return codice = Codice.DR;
                    }
                }

                // Perspective group. It is entered when the car points are nearly collinear, with
                // Rap strictly between 0.6 and 1.4, or when all three lie within 0.00009 of their
                // centroid in X, or in Y. Example: X values 0.00100, 0.00101 and 0.00102 have
                // centroid 0.00101, so the X clause lets them in.
                if (Rap > 0.6 && Rap < 1.4
                        || (Xm - X0 > -0.00009 && Xm - X0 < 0.00009) && (Xm - Xa > -0.00009 && Xm - Xa < 0.00009) && (Xm - Xb > -0.00009 && Xm - Xb < 0.00009)
                        || (Ym - Y0 > -0.00009 && Ym - Y0 < 0.00009) && (Ym - Ya > -0.00009 && Ym - Ya < 0.00009) && (Ym - Yb > -0.00009 && Ym - Yb < 0.00009)) { //prospettiva
                    // Sign-based cases come first. With a at positive X and b farther out in X,
                    // the side of a in Y, the Y motion and the sign of Yd choose among PD, DP, PS
                    // and SP.
                    if (Xa > 0) {
                        if (Xb > Xa) {
                            if ((Ya > 0) && (Ya > Yb) && (Yd >= 0)) {
                                return codice = Codice.PD;
                            } else {
                                if ((Ya > 0) && (Ya > Yb) && (Yd < 0)) {
                                    return codice = Codice.DP;
                                } else {
                                    if ((Ya < 0) && (Ya < Yb) && (Yd <= 0)) {
                                        return codice = Codice.PS;
                                    } else {
                                        if ((Ya < 0) && (Ya < Yb) && (Yd > 0)) {
                                            return codice = Codice.SP;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Mirror case for a at negative X moving farther negative; the same Y tests
                    // give the mirrored codes.
                    if (Xa < 0) {
                        if (Xb < Xa) {
                            if ((Ya > 0) && (Ya > Yb) && (Yd >= 0)) {
                                return codice = Codice.PS;
                            } else {
                                if ((Ya > 0) && (Ya > Yb) && (Yd < 0)) {
                                    return codice = Codice.SP;
                                } else {
                                    if ((Ya < 0) && (Ya < Yb) && (Yd < 0)) {
                                        return codice = Codice.PD;
                                    } else {
                                        if ((Ya < 0) && (Ya < Yb) && (Yd > 0)) {
                                            return codice = Codice.DP;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The same pattern with the axes swapped: a at positive Y moving farther out.
                    if (Ya > 0) {
                        if (Yb > Ya) {
                            if ((Xa > 0) && (Xa > Xb) && (Xd >= 0)) {
                                return codice = Codice.PS;
                            } else {
                                if ((Xa > 0) && (Xa > Xb) && (Xd < 0)) {
                                    return codice = Codice.SP;
                                } else {
                                    if ((Xa < 0) && (Xa < Xb) && (Xd <= 0)) {
                                        return codice = Codice.PD;
                                    } else {
                                        if ((Xa < 0) && (Xa < Xb) && (Xd > 0)) {
                                            return codice = Codice.DP;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // And a at negative Y moving farther negative.
                    if (Ya < 0) {
                        if (Yb < Ya) {
                            if ((Xa > 0) && (Xa > Xb) && (Xd >= 0)) {
                                return codice = Codice.PD;
                            } else {
                                if ((Xa > 0) && (Xa > Xb) && (Xd < 0)) {
                                    return codice = Codice.DP;
                                } else {
                                    if ((Xa < 0) && (Xa < Xb) && (Xd <= 0)) {
                                        return codice = Codice.PS;
                                    } else {
                                        if ((Xa < 0) && (Xa < Xb) && (Xd > 0)) {
                                            return codice = Codice.SP;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Full quadrant blocks with more outcomes than before. Matched slopes through
                    // the gate give C. Positive intercepts on both axes with slopes of opposite
                    // sign, one steeper than 1 and the other within 0.5 of zero, also give C.
                    // Matched slopes off the gate give PS or PD by the sign of Q. The lateral
                    // tests that follow return S, D, PS or PD. Unlike the eight earlier blocks,
                    // these have no steep-slope rule.
                    if ((Xa >= 0) && (Xb < Xa) && (Xd >= 0) && (Yd >= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd > 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = 1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (0 <= Yb && Yb < Ya && R == Rauto && Q == 0) {
                            return codice = Codice.C;
                        }
                        if (Qx > 0 && Q > 0 && R > 1 && Rauto < 0 && Rauto > -0.5) {
                            return codice = Codice.C;
                        }
                        if (Qx > 0 && Q > 0 && R > -0.5 && R < 0 && Rauto > 1) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (0 <= Ya && Yb < Ya && R == Rauto && Q > 0) {
                            return codice = Codice.PS;
                        }
                        if (0 <= Ya && Yb < Ya && R == Rauto && Q < 0) {
                            return codice = Codice.PD;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && 0 <= Yb && Yb < Ya && Q == 0) {
                            // With Q == 0 but unmatched slopes, the sign of Rauto - R picks D or
                            // S. Equal slopes under these same Y conditions would already have
                            // returned C above.
                            if (Rauto < R) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto > R) {
                                    return codice = Codice.S;
                                }
                            }
                        }
                        if (Dbt < Dat && 0 <= Yb && Yb < Ya && Q > 0) {
                            // The ratio of car slope to gate slope separates the cases. Example:
                            // Rauto = 5 and R = 1 gives 5 > 4, so S. Rauto = 2 gives PS. When R is
                            // 0 the ratio is infinite.
                            if (Rauto / R > 4) {
                                return codice = Codice.S;
                            } else {
                                if (Rauto / R <= 4) {
                                    return codice = Codice.PS;
                                }
                            }
                        }
                        if (Dbt < Dat && 0 <= Yb && Yb < Ya && Q < 0) {
                            // Same ratio test with a threshold of 0.1 for a negative intercept.
                            // Example: Rauto = 0.05 with R = 1 gives 0.05 < 0.1, so D; Rauto = 0.5
                            // gives PD.
                            if (Rauto / R < 0.1) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto / R >= 0.1) {
                                    return codice = Codice.PD;
                                }
                            }
                        }

                        // The remaining tests in this block return S or D from the Y positions of
                        // a and b and, in the last two, the sign of Q.
                        if (Dbt < Dat && 0 <= Ya && Ya < Yb) {
                            return codice = Codice.S;
                        }

                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            if (Rauto / R < 0.1) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto / R >= 0.1) {
                                    return codice = Codice.PD;
                                }
                            }
                        }
                        if (Dbt < Dat && Q > 0 && Yb <= 0 && Ya < Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q <= 0) {
                            return codice = Codice.D;
                        }
                    }
                    // Same structure for a gate direction with non-positive Y. The threshold roles
                    // swap: a positive intercept uses 0.1 and a negative one uses 4.
                    if ((Xa >= 0) && (Xb < Xa) && (Xd >= 0) && (Yd <= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd > 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = -1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.C;
                        }
                        if (Qx > 0 && Q < 0 && R < -1 && Rauto > 0 && Rauto < 0.5) {
                            return codice = Codice.C;
                        }
                        if (Qx > 0 && Q < 0 && R < 0 && R > -0.5 && Rauto > 1) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q > 0) {
                            return codice = Codice.PS;
                        }
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.PD;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q == 0) {
                            if (Rauto < R) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto > R) {
                                    return codice = Codice.S;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q > 0) {
                            if (Rauto / R < 0.1) {
                                return codice = Codice.S;
                            } else {
                                if (Rauto / R >= 0.1) {
                                    return codice = Codice.PS;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q < 0) {
                            if (Rauto / R > 4) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto / R <= 4) {
                                    return codice = Codice.PD;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya >= 0 && Yb > Ya) {
                            return codice = Codice.S;
                        }

                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya > Yb && Q >= 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q < 0) {
                            return codice = Codice.D;
                        }
                    }
                    // Gate direction toward negative X with non-negative Y. Here matched slopes
                    // through the gate give DR, and matched slopes off the gate give SP or DP.
                    if ((Xa >= 0) && (Xb < Xa) && (Xd <= 0) && (Yd >= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd < 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = 1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.DR;
                        }
                        if (Qx < 0 && Q > 0 && R < 0 && R > -0.5 && Rauto > 1) {
                            return codice = Codice.C;
                        }
                        if (Qx < 0 && Q > 0 && R < -1 && Rauto > 0 && Rauto < 0.5) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q > 0) {
                            return codice = Codice.SP;
                        }
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.DP;
                        }

                        //fasc lat pos
                        if (Yb <= 0 && Yb > Ya && Q == 0 && Rauto > R) {
                            return codice = Codice.D;
                        }
                        if (Yb <= 0 && Yb > Ya && Q == 0 && Rauto < R) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q > 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q < 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya > Yb && Q > 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q <= 0) {
                            return codice = Codice.D;
                        }
                    }
                    // Third-quadrant gate direction: DR for matched slopes through the gate, SP or
                    // DP for matched slopes off it, then S or D without ratio tests.
                    if ((Xa >= 0) && (Xb < Xa) && (Xd <= 0) && (Yd <= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd < 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = 1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya >= Yb && Yb >= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.DR;
                        }
                        if (Qx < 0 && Q < 0 && R > 0 && R < 0.5 && Rauto < -1) {
                            return codice = Codice.C;
                        }
                        if (Qx < 0 && Q < 0 && R > 1 && Rauto < 0 && Rauto > -0.5) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya > Yb && Ya >= 0 && R == Rauto && Q > 0) {
                            return codice = Codice.SP;
                        }
                        if (Ya > Yb && Ya >= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.DP;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q == 0 && Rauto > R) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q == 0 && Rauto < R) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q > 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q < 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya < Yb && Q >= 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q < 0) {
                            return codice = Codice.D;
                        }
                    }
                    // Track moving toward larger X with a first-quadrant gate direction: DR first,
                    // then C for crossing slopes, then DP or SP by the sign of Q.
                    if ((Xa <= 0) && (Xb > Xa) && (Xd >= 0) && (Yd >= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd > 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = 1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (Qx < 0.0005 && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.DR;
                        }
                        if (Qx > 0 && Q > 0 && R > 1 && Rauto < 0 && Rauto > -0.5) {
                            return codice = Codice.C;
                        }
                        if (Qx > 0 && Q > 0 && R > -0.5 && R < 0 && Rauto > 1) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q > 0) {
                            return codice = Codice.DP;
                        }
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.SP;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q == 0) {
                            if (R > Rauto) {
                                return codice = Codice.S;
                            } else {
                                if (R < Rauto) {
                                    return codice = Codice.D;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q > 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q < 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb > Ya && Ya >= 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya > Yb && Q > 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q < 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q == 0) {
                            return codice = Codice.S;
                        }
                    }


                    // Gate direction toward negative X with non-negative Y: C through the gate, PD
                    // or PS off it, then ratio tests using 4 for a positive Q and 0.1 for a
                    // negative one.
                    if ((Xa <= 0) && (Xb > Xa) && (Xd <= 0) && (Yd >= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd < 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = -1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya > Yb && Yb >= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.C;
                        }
                        if (Qx < 0 && Q > 0 && R < 0 && R > -0.5 && Rauto > 1) {
                            return codice = Codice.C;
                        }
                        if (Qx < 0 && Q > 0 && R < -1 && Rauto > 0 && Rauto < 0.5) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya > Yb && Ya >= 0 && R == Rauto && Q > 0) {
                            return codice = Codice.PD;
                        }
                        if (Ya > Yb && Ya >= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.PS;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q == 0) {
                            if (Rauto > R) {
                                return codice = Codice.S;
                            } else {
                                if (Rauto < R) {
                                    return codice = Codice.D;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q > 0) {
                            if (Rauto / R > 4) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto / R <= 4) {
                                    return codice = Codice.PD;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q < 0) {
                            if (Rauto / R < 0.1) {
                                return codice = Codice.S;
                            } else {
                                if (Rauto / R >= 0.1) {
                                    return codice = Codice.PS;
                                }
                            }
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb > Ya && Ya >= 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya < Yb && Q > 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q <= 0) {
                            return codice = Codice.S;
                        }
                    }

                    // Third-quadrant gate direction: C, PD or PS, then ratio tests using 0.1 for a
                    // positive Q and 4 for a negative one.
                    if ((Xa <= 0) && (Xb > Xa) && (Xd <= 0) && (Yd <= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd < 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = 1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya < Yb && Yb <= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.C;
                        }
                        if (Qx < 0 && Q < 0 && R > 0 && R < 0.5 && Rauto < -1) {
                            return codice = Codice.C;
                        }
                        if (Qx < 0 && Q < 0 && R > 1 && Rauto < 0 && Rauto > -0.5) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya < Yb && Ya < 0 && R == Rauto && Q > 0) {
                            return codice = Codice.PD;
                        }
                        if (Ya < Yb && Ya <= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.PS;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q == 0) {
                            if (Rauto < R) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto > R) {
                                    return codice = Codice.S;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q > 0) {
                            if (Rauto / R < 0.1) {
                                return codice = Codice.D;
                            } else {
                                if (Rauto / R >= 0.1) {
                                    return codice = Codice.PD;
                                }
                            }
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q < 0) {
                            if (Rauto / R > 4) {
                                return codice = Codice.S;
                            } else {
                                if (Rauto / R <= 4) {
                                    return codice = Codice.PS;
                                }
                            }
                        }

                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb < Ya && Ya <= 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya > Yb && Q >= 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q < 0) {
                            return codice = Codice.S;
                        }
                    }

                    // Gate direction toward positive X with non-positive Y: DR through the gate,
                    // DP or SP off it, then S or D without ratio tests.
                    if ((Xa <= 0) && (Xb > Xa) && (Xd >= 0) && (Yd <= 0) && (Xa != Xb)) {
                        R = 0;
                        Rauto = 0;
                        Q = 0;
                        Qx = 0;
                        if (Xd > 0) {
                            R = Yd / Xd;
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        if (Xd == 0) {
                            Rauto = ((Ya - Yb) / (Xa - Xb));
                            R = -1000000;
                            Q = Ya - (((Yb - Ya) * Xa) / (Xb - Xa));
                            Qx = Xa - (((Xb - Xa) * Ya) / (Yb - Ya));
                        }
                        //Verifica accuratezza dei calcoli
                        if (0.0005 > Qx && -0.0005 < Qx) {
                            Q = 0;
                        }
                        if (0.0005 > Q && -0.0005 < Q) {
                            Q = 0;
                        }
                        if (0.3 < R / Rauto && R / Rauto < 2.5) {
                            R = Rauto;
                        }
                        if (R == 0 && Rauto < 0.3 && Rauto > -0.3) {
                            R = Rauto;
                        }
                        if (Rauto == 0 && R < 0.3 && R > -0.3) {
                            R = Rauto;
                        }

                        //C
                        if (Ya > Yb && Yb >= 0 && R == Rauto && Q == 0) {
                            return codice = Codice.DR;
                        }
                        if (Qx > 0 && Q < 0 && R < -1 && Rauto > 0 && Rauto < 0.5) {
                            return codice = Codice.C;
                        }
                        if (Qx > 0 && Q < 0 && R < 0 && R > -0.5 && Rauto > 1) {
                            return codice = Codice.C;
                        }

                        //fasc rett pos
                        if (Ya > Yb && Ya >= 0 && R == Rauto && Q > 0) {
                            return codice = Codice.DP;
                        }
                        if (Ya > Yb && Ya >= 0 && R == Rauto && Q < 0) {
                            return codice = Codice.SP;
                        }

                        //fasc lat pos
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q == 0 && R > Rauto) {
                            return codice = Codice.S;
                        } else {
                            if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q == 0 && R < Rauto) {
                                return codice = Codice.D;
                            }
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q > 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya > Yb && Yb >= 0 && Q < 0) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb >= 0 && Ya <= 0 && Ya != Yb) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb > Ya && Ya >= 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya >= 0 && Ya != Yb) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Yb <= 0 && Ya < Yb && Q >= 0) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya < Yb && Yb <= 0 && Q < 0) {
                            return codice = Codice.S;
                        }
                    }

                    // Exactly vertical track to the right of the gate by more than 0.0005. The Y
                    // motion and the quadrant of the gate direction choose among PD, DP, PS and
                    // SP. Order matters where tests overlap: with Ya > Yb and Xd = Yd = 0, the
                    // first test already returns PD.
                    if ((Xa == Xb) && (Xb > 0.0005)) { //verticale
                        if (Dbt < Dat && (Ya > Yb) && (Xd >= 0) && (Yd >= 0)) {
                            return codice = Codice.PD;
                        }
                        if (Dbt < Dat && (Ya > Yb) && (Xd <= 0)) {
                            return codice = Codice.DP;
                        }
                        if (Dbt < Dat && (Ya > Yb) && (Xd > 0) && (Yd < 0)) {
                            return codice = Codice.DP;
                        }
                        if (Dbt < Dat && (Ya < Yb) && (Xd >= 0) && (Yd < 0)) {
                            return codice = Codice.PS;
                        }
                        if (Dbt < Dat && (Ya < Yb) && (Xd <= 0)) {
                            return codice = Codice.SP;
                        }
                        if (Dbt < Dat && (Ya < Yb) && (Xd > 0) && (Yd >= 0)) {
                            return codice = Codice.SP;
                        }
                    }
                    // Vertical track on the gate's axis: the sign of Xd with the Y motion gives S
                    // or D. Xd exactly 0 matches none of these four tests.
                    if ((Xa == Xb) && (Xb < 0.0005) && (Xb > -0.0005)) { //verticale su asse
                        if (Dbt < Dat && Ya > Yb && (Xd > 0)) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Ya > Yb && (Xd < 0)) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya < Yb && (Xd > 0)) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Ya < Yb && (Xd < 0)) {
                            return codice = Codice.S;
                        }
                    }
                    // Vertical track to the left of the gate: the mirrored set of PS, SP, PD and
                    // DP.
                    if ((Xa == Xb) && (Xb < -0.0005)) { //verticale negativa
                        if (Dbt < Dat && Ya > Yb && (Xd <= 0) && (Yd >= 0)) {
                            return codice = Codice.PS;
                        }
                        if (Dbt < Dat && Ya > Yb && (Xd >= 0)) {
                            return codice = Codice.SP;
                        }
                        if (Dbt < Dat && Ya > Yb && (Xd < 0) && (Yd < 0)) {
                            return codice = Codice.SP;
                        }
                        if (Dbt < Dat && Ya < Yb && (Xd <= 0) && (Yd <= 0)) {
                            return codice = Codice.PD;
                        }
                        if (Dbt < Dat && Ya < Yb && (Yd >= 0)) {
                            return codice = Codice.DP;
                        }
                        if (Dbt < Dat && Ya < Yb && (Yd < 0) && (Xd > 0)) {
                            return codice = Codice.DP;
                        }
                    }
                    // Horizontal track above the gate by more than 0.0005; the X motion and the
                    // gate quadrant select the code.
                    if ((Ya == Yb) && (Yb > 0.0005)) { //orizzontale
                        if (Dbt < Dat && Xa > Xb && (Xd >= 0) && (Yd >= 0)) {
                            return codice = Codice.PS;
                        }
                        if (Dbt < Dat && Xa > Xb && (Xd <= 0)) {
                            return codice = Codice.SP;
                        }
                        if (Dbt < Dat && Xa > Xb && (Xd > 0) && (Yd < 0)) {
                            return codice = Codice.SP;
                        }
                        if (Dbt < Dat && Xa < Xb && (Xd <= 0) && (Yd >= 0)) {
                            return codice = Codice.PD;
                        }
                        if (Dbt < Dat && Xa < Xb && (Xd >= 0)) {
                            return codice = Codice.DP;
                        }
                        if (Dbt < Dat && Xa < Xb && (Xd < 0) && (Yd < 0)) {
                            return codice = Codice.DP;
                        }
                    }
                    // Horizontal track on the gate's axis: the sign of Yd with the X motion gives
                    // D or S.
                    if ((Ya == Yb) && (Yb < 0.0005) && (Yb > -0.0005)) { //orizzontale su asse
                        if (Dbt < Dat && Xa > Xb && (Yd > 0)) {
                            return codice = Codice.D;
                        }
                        if (Dbt < Dat && Xa > Xb && (Yd < 0)) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Xa < Xb && (Yd > 0)) {
                            return codice = Codice.S;
                        }
                        if (Dbt < Dat && Xa < Xb && (Yd < 0)) {
                            return codice = Codice.D;
                        }
                    }
                    // Horizontal track below the gate by more than 0.0005, with the mirrored
                    // codes.
                    if ((Ya == Yb) && (Yb < -0.0005)) { //orizzontale negativa
                        if (Dbt < Dat && Xa > Xb && (Xd >= 0) && (Yd <= 0)) {
                            return codice = Codice.PD;
                        }
                        if (Dbt < Dat && Xa > Xb && (Xd <= 0)) {
                            return codice = Codice.DP;
                        }
                        if (Dbt < Dat && Xa > Xb && (Xd > 0) && (Yd > 0)) {
                            return codice = Codice.DP;
                        }
                        if (Dbt < Dat && Xa < Xb && (Xd <= 0) && (Yd <= 0)) {
                            return codice = Codice.PS;
                        }
                        if (Dbt < Dat && Xa < Xb && (Xd >= 0)) {
                            return codice = Codice.SP;
                        }
                        if (Dbt < Dat && Xa < Xb && (Xd < 0) && (Yd > 0)) {
                            return codice = Codice.SP;
                        }
                    }
                    // Unlike the axis-aligned groups just above, these tests do not compare Dbt
                    // with Dat; they check exact zero components of the gate direction or of the
                    // track.
                    if ((Xa == Xb) && (Xb < 0.0005) && (Xb > -0.0005) && (Xd == 0)) { //verticale su asse coincide
                        if ((Ya > Yb) && (Yb > 0) && (Yd > 0)) {
                            return codice = Codice.C;
                        }
                        if ((Ya > Yb) && (Yb > 0) && (Yd < 0)) {
                            return codice = Codice.DR;
                        }
                        if ((Ya < Yb) && (Yb < 0) && (Yd > 0)) {
                            return codice = Codice.DR;
                        }
                        if ((Ya < Yb) && (Yb < 0) && (Yd < 0)) {
                            return codice = Codice.C;
                        }
                    }
                    // Xt is 0 throughout, so this tests for a track lying exactly on the Y axis,
                    // which the earlier snapping produces for near-axis vertical tracks.
                    if ((Xa == 0) && (Xb == 0) && (Xt == 0)) { //verticale su asse
                        if ((Ya > Yb) && (Yb > 0) && (Xd > 0)) {
                            return codice = Codice.S;
                        }
                        if ((Ya > Yb) && (Yb > 0) && (Xd < 0)) {
                            return codice = Codice.D;
                        }
                        if ((Ya < Yb) && (Yb < 0) && (Xd > 0)) {
                            return codice = Codice.D;
                        }
                        if ((Ya < Yb) && (Yb < 0) && (Xd < 0)) {
                            return codice = Codice.S;
                        }
                    }
                    // Horizontal track along the gate's axis with a horizontal gate direction: C
                    // when both point the same way, DR when opposite.
                    if ((Ya == Yb) && (Yb < 0.0005) && (Yb > -0.0005) && (Yd == 0)) { // orizontale su asse coincide
                        if ((Xa > Xb) && (Xb > 0) && (Xd > 0)) {
                            return codice = Codice.C;
                        }
                        if ((Xa > Xb) && (Xb > 0) && (Xd < 0)) {
                            return codice = Codice.DR;
                        }
                        if ((Xa < Xb) && (Xb < 0) && (Xd > 0)) {
                            return codice = Codice.DR;
                        }
                        if ((Xa < Xb) && (Xb < 0) && (Xd < 0)) {
                            return codice = Codice.C;
                        }
                    }
                    // Yt is 0 throughout, so this tests for a track lying exactly on the X axis.
                    if ((Ya == 0) && (Yb == 0) && (Yt == 0)) { //orizzontale su asse
                        if ((Xa > Xb) && (Xb > 0) && (Yd > 0)) {
                            return codice = Codice.D;
                        }
                        if ((Xa > Xb) && (Xb > 0) && (Yd < 0)) {
                            return codice = Codice.S;
                        }
                        if ((Xa < Xb) && (Xb < 0) && (Yd > 0)) {
                            return codice = Codice.S;
                        }
                        if ((Xa < Xb) && (Xb < 0) && (Yd < 0)) {
                            return codice = Codice.D;
                        }
                    }
                    // Vertical track at negative X with an exactly vertical gate direction; the Y
                    // motion and the sign of Yd choose the code.
                    if ((Xa == Xb) && (Xb < 0) && (Xd == 0)) { //verticale negativa su asse
                        if ((Ya < Yb) && Yd > 0) {
                            return codice = Codice.DP;
                        }
                        if ((Ya > Yb) && Yd > 0) {
                            return codice = Codice.PS;
                        }
                        if ((Ya < Yb) && Yd < 0) {
                            return codice = Codice.PD;
                        }
                        if ((Ya > Yb) && Yd < 0) {
                            return codice = Codice.SP;
                        }
                    }
                    // Same for a vertical track at positive X, with the codes mirrored.
                    if ((Xa == Xb) && (Xb > 0) && (Xd == 0)) { //verticale positiva su asse
                        if ((Ya < Yb) && (Yd > 0)) {
                            return codice = Codice.SP;
                        }
                        if ((Ya > Yb) && (Yd > 0)) {
                            return codice = Codice.PD;
                        }
                        if ((Ya < Yb) && (Yd < 0)) {
                            return codice = Codice.PS;
                        }
                        if ((Ya > Yb) && (Yd < 0)) {
                            return codice = Codice.DP;
                        }
                    }
                    // Horizontal track below the gate with a horizontal gate direction.
                    if ((Ya == Yb) && (Yb < 0) && (Yd == 0)) { //orizzontale negativa su asse
                        if ((Xa < Xb) && (Xd > 0)) {
                            return codice = Codice.SP;
                        }
                        if ((Xa > Xb) && (Xd > 0)) {
                            return codice = Codice.PD;
                        }
                        if ((Xa < Xb) && (Xd < 0)) {
                            return codice = Codice.PS;
                        }
                        if ((Xa > Xb) && (Xd < 0)) {
                            return codice = Codice.DP;
                        }
                    }
                    // Horizontal track above the gate with a horizontal gate direction.
                    if ((Ya == Yb) && (Yb > 0) && (Yd == 0)) { //orizzontale positiva su asse
                        if ((Xa < Xb) && (Xd > 0)) {
                            return codice = Codice.DP;
                        }
                        if ((Xa > Xb) && (Xd > 0)) {
                            return codice = Codice.PS;
                        }
                        if ((Xa < Xb) && (Xd < 0)) {
                            return codice = Codice.PD;
                        }
                        if ((Xa > Xb) && (Xd < 0)) {
                            return codice = Codice.SP;
                        }
                    }
                }
                // No test matched inside the final branch.
                codice = Codice.N;
            }
        }
        // Reached for F, M, A and N; every other code returns directly from its own test.
        return codice;
    }
}
