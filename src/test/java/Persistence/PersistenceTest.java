/*
 * Checks that each persistence reader, fed one or more semicolon-separated lines through a
 * StringReader, puts every field of a line into the getter that matches its position. Gates,
 * calendar days, time bands, cities, car parks, lodgings, restaurants and sights are covered, and
 * so are the keyed lookups of gates and car parks.
 */
package Persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Model.Calendario;
import Model.Citta;
import Model.Dormire;
import Model.Parcheggio;
import Model.Ristoranti;
import Model.Varco;
import Model.Vedere;

import org.junit.Test;

import java.io.StringReader;
import java.util.List;

public class PersistenceTest {

    @Test
    public void readersTakeEachFieldOfALineInTheFileOrder() {
        // Only one gate comes back and gate 9 is not found, so the line that begins with an empty
        // field ends the reading before gate 9.
        ReadVarchi readVarchi = new ReadVarchi(new StringReader(
                "3;Roma;Varco corsia preferenziale Bus;12.49350;41.90080;12.49350;41.89980;Via Nazionale;3;3;3;3;3|4;6;2;si;media;attivo;12.49350;41.90047;180;link\n"
                + ";fine\n9;Roma;Varco ZTL;1;1;1;1;dopo la fine;1;1;1;1;1;1;1;no;a;a;1;1;0;x\n"));
        List<Varco> varchi = readVarchi.readvarchi();
        assertEquals(1, varchi.size());
        Varco v = varchi.get(0);
        // Coordinates are stored longitude first: the pair 12.49350;41.90080 gives latitude
        // 41.90080 and longitude 12.49350.
        assertEquals(41.90080, v.getCoordinata().getLatitudine(), 0);
        assertEquals(12.49350, v.getCoordinata().getLongitudine(), 0);
        assertEquals(41.89980, v.getDirezione().getLatitudine(), 0);
        assertEquals("Via Nazionale", v.getVia());
        // In the day fields 3;3;3;3;3|4;6;2, list index 4 is Friday, holding "3|4" as two bands
        // split on '|', and index 5 holds the single band 6.
        assertEquals("Venerdi", v.getSettimana().getGiornoSettimana().get(4).getGiorno());
        assertEquals(2, v.getSettimana().getGiornoSettimana().get(4).getFasce().size());
        assertEquals(6.0, v.getSettimana().getGiornoSettimana().get(5).getFasce().get(0), 0);
        assertEquals("si", v.getPrefestivi());
        assertEquals(41.90047, v.getFreccia().getLatitudine(), 0);
        // The field right after the arrow's coordinates, 180, is read as the symbol.
        assertEquals(180, v.getSimbolo());
        assertEquals(v, readVarchi.getVarco(3));
        assertNull(readVarchi.getVarco(9));

        // Builds 75 rule flags in which only the 75th is 1, so the first and last flags can both
        // be checked.
        StringBuilder regole = new StringBuilder();
        for (int i = 1; i <= 75; i++) {
            regole.append(';').append(i == 75 ? 1 : 0);
        }
        Calendario cal = new ReadCalendario(new StringReader("24;12;2026;Giovedi;solare;Giovedi;Prefestivo" + regole)).readcalendario().get(0);
        assertEquals(24, cal.getGiorno());
        assertEquals(12, cal.getMese());
        assertEquals(2026, cal.getAnno());
        assertEquals("Giovedi", cal.getFestivo());
        assertEquals("Prefestivo", cal.getFestivoPrefestivo());
        // Rule numbers start at 1: number 75 reads the last flag and number 1 reads the first.
        assertEquals(1, cal.getFunzioneAnno(75).getFunAnno());
        assertEquals(0, cal.getFunzioneAnno(1).getFunAnno());

        // Fields are band number, start and end in minutes, two hour values (7.5 and 18.5 are 450
        // and 1110 divided by 60, and are not checked) and the yearly rule.
        ReadFasceAccessi fasce = new ReadFasceAccessi(new StringReader("3;450;1110;7.5;18.5;1\n"));
        fasce.readAccessi();
        assertEquals(450, fasce.getFascia(3).getInizio());
        assertEquals(1110, fasce.getFascia(3).getFine());
        assertEquals(1, fasce.getFascia(3).getFunzAnno());

        // After the name, centre and zoom come longitude bounds and then latitude bounds, so 12.6
        // is the longitude maximum and 41.83 the latitude minimum.
        Citta citta = new ReadCitta().readCittà(new StringReader("Roma;12.4964;41.9028;7;12.4;12.6;41.83;41.97\n")).get(0);
        assertEquals(12.4964, citta.getLongitudine(), 0);
        assertEquals(41.9028, citta.getLatitudine(), 0);
        assertEquals(7, citta.getCodZoom());
        assertEquals(12.6, citta.getLongitudineMax(), 0);
        assertEquals(41.83, citta.getLatitudineMin(), 0);

        // The car park is keyed by its first field, the code RM1.
        ReadParcheggi readParcheggi = new ReadParcheggi(new StringReader("RM1;Villa Borghese;12.485;41.912;Roma;Sotterraneo\n"));
        Parcheggio p = readParcheggi.readParcheggi().get(0);
        assertEquals(41.912, p.getLatitudine(), 0);
        assertEquals("Roma", p.getCitta());
        assertEquals(p, readParcheggi.getParcheggio("RM1"));

        // Lodging fields are city, order, type, longitude, latitude, and a last field read as the
        // link.
        Dormire d = new ReadDormire(new StringReader("Roma;2;Albergo;12.483;41.902;Albergo del Corso\n")).readDormire().get(0);
        assertEquals(2, d.getOrdine());
        assertEquals(41.902, d.getLatitudine(), 0);
        assertEquals("Albergo del Corso", d.getLink());

        Ristoranti r = new ReadRistoranti(new StringReader("Roma;1;Trattoria;12.478;41.901;Da Mario;Cucina romana\n")).readRistoranti().get(0);
        assertEquals(1, r.getOrdine());
        assertEquals(12.478, r.getLongitudine(), 0);
        assertEquals("Da Mario", r.getNome());

        // A sight line starts with its symbol number and then the city, unlike the lodging and
        // restaurant lines, which start with the city.
        Vedere vedere = new ReadVedere(new StringReader("2;Roma;12.4769;41.8986;Chiesa;Pantheon\n")).readVedere().get(0);
        assertEquals(2, vedere.getSimbolo());
        assertEquals(41.8986, vedere.getLatitudine(), 0);
        assertEquals("Pantheon", vedere.getDescrizione());
    }
}
