package Controller;

import static org.junit.Assert.assertEquals;

import Model.Varco;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        throw new AssertionError(numero);
    }

    @Test
    public void accensioneFollowsBandEdgesDayTypeAndTheDaysRule() {
        // Gate 3 on a Monday: band 3 runs from minute 450 to 1110, both included.
        Varco nazionale = varco(3);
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
        assertEquals("Spento", controller.accensione(14, 12, 2026, 1300, trastevere));
        assertEquals("Acceso", controller.accensione(14, 7, 2026, 1300, trastevere));
        assertEquals("Acceso", controller.accensione(15, 7, 2026, 120, trastevere));
    }
}
