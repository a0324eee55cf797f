package Controller;

import static org.junit.Assert.assertEquals;

import Model.Auto;
import Model.Codice;
import Model.Coordinata;
import Model.Varco;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Controller2Test {
    private Controller_2 controller;

    @Before
    public void leggiFile() {
        controller = new Controller_2();
        controller.readFile(RuntimeEnvironment.getApplication());
        controller.setListaVarchi();
    }

    private Varco varco(int numero) {
        for (Varco v : controller.getListaVarchi()) {
            if (v.getProgVarchi() == numero) {
                return v;
            }
        }
        // Fails the test with the missing gate number when the file has no such gate.
        throw new AssertionError(numero);
    }

    @Test
    public void accensioneFollowsBandEdgesDayTypeAndTheDaysRule() {
        // Gate 3 on a Monday: band 3 runs from minute 450 to 1110, both included.
        Varco nazionale = varco(3);
        // Bands are in minutes of the day: 450 = 7*60+30 (7:30) and 1110 = 18:30. 449 and 1111 are
        // one minute outside each edge.
        assertEquals("Spento", controller.accensione(14, 12, 2026, 449, nazionale));
        assertEquals("Acceso", controller.accensione(14, 12, 2026, 450, nazionale));
        assertEquals("Acceso", controller.accensione(14, 12, 2026, 1110, nazionale));
        assertEquals("Spento", controller.accensione(14, 12, 2026, 1111, nazionale));
        // Thursday 24 December comes before a holiday: a gate with prefestivi "si" takes the
        // Prefestivo bands (band 6, from minute 840), one with "no" the Thursday's.
        assertEquals("Spento", controller.accensione(24, 12, 2026, 600, nazionale));
        assertEquals("Acceso", controller.accensione(24, 12, 2026, 900, nazionale));
        // Gate 4's night bands carry rule 3, which the calendar turns on only in summer.
        Varco trastevere = varco(4);
        // 1300 is 21:40. The same minute in December and July isolates the summer-only rule.
        assertEquals("Spento", controller.accensione(14, 12, 2026, 1300, trastevere));
        assertEquals("Acceso", controller.accensione(14, 7, 2026, 1300, trastevere));
        // Minute 120 (2:00) on the next day: the night band still holds after midnight.
        assertEquals("Acceso", controller.accensione(15, 7, 2026, 120, trastevere));
    }

    /**
     * The points are, in order, the current fix, the intermediate one and the direction one.
     */
    private static Auto auto(double[][] punti) {
        Auto auto = new Auto();
        auto.setCoordinata(new Coordinata(punti[0][0], punti[0][1]));
        auto.setIntermedio(new Coordinata(punti[1][0], punti[1][1]));
        auto.setDirezione(new Coordinata(punti[2][0], punti[2][1]));
        return auto;
    }

    @Test
    public void posizioneRispettoVarcoTellsTheFinedWayTheContraryWayAndMovingAway() {
        // Gate 1 fines the traffic heading north-north-west, towards its direction point.
        Varco corso = varco(1);
        // Fixes south of gate 1 moving north towards it.
        assertEquals(Codice.DR, controller.posizioneRispettoVarco(
                auto(new double[][] {{41.89727, 12.48203}, {41.89827, 12.48164}, {41.89927, 12.48125}}), corso));
        // Fixes north of the gate moving south towards it.
        assertEquals(Codice.C, controller.posizioneRispettoVarco(
                auto(new double[][] {{41.90327, 12.47969}, {41.90227, 12.48008}, {41.90127, 12.48047}}), corso));
        // The same points as the previous case in reverse order, moving north away from the gate.
        assertEquals(Codice.A, controller.posizioneRispettoVarco(
                auto(new double[][] {{41.90127, 12.48047}, {41.90227, 12.48008}, {41.90327, 12.47969}}), corso));
    }

    @Test
    public void gateListsKeepTheCitiesAskedFor() {
        // A route point on gate 1, with gate 2 next in the file and out of range: the pick in
        // range is widened to all of Rome's gates.
        controller.setRange(100);
        List<Varco> percorso = controller.getListaVarchiPercorso(new LatLng(41.90027, 12.48086));
        // Four is every Rome gate in the file.
        assertEquals(4, percorso.size());
        for (Varco v : percorso) {
            assertEquals("Roma", v.getCitta());
        }
        // All but Rome and Florence leaves Milan's two gates, once each.
        List<Varco> milano = Arrays.asList(varco(7), varco(8));
        assertEquals(milano, controller.listaUtente(Arrays.asList("Roma", "Firenze"), "Tutti tranne"));
    }
}
