/*
 * Checks that a settings line, read field by field after a leading "d", fills each setting in
 * order and gives back the same text from toString, trailing semicolon included. A line with too
 * few fields throws, and the distance text turns into metres.
 */
package Persistence;

import static org.junit.Assert.assertEquals;

import Model.Impostazioni;

import org.junit.Test;

import java.util.NoSuchElementException;

public class ReadImpostazioniTest {

    @Test
    public void theLineIsReadInItsOrderAndWrittenBackTheSame() {
        // Sixteen fields follow the leading "d", and the line ends with ';', which toString must
        // reproduce.
        String riga = "d;no;ibrida;si;1 km;orrizontale;verticale;bassa;si;no;si;no;no;si;no;si;";
        Impostazioni imp = new ReadImpostazioni().readImpostazioni(riga);
        assertEquals("no", imp.getCondizioni());
        assertEquals("ibrida", imp.getTipoMappa());
        assertEquals("si", imp.getTraffico());
        assertEquals("1 km", imp.getDistanza());
        assertEquals("orrizontale", imp.getOrientazioneOnline());
        assertEquals("verticale", imp.getOrientazioneZTL());
        assertEquals("bassa", imp.getFrequenza());
        assertEquals("si", imp.getWarningZTLOnlineDormire());
        assertEquals("si", imp.getWarningZTLOnlineParcheggio());
        assertEquals("si", imp.getZTLMangiare());
        assertEquals("si", imp.getZTLvedere());
        assertEquals("no", imp.getZTLParcheggio());
        assertEquals(riga, imp.toString());
    }

    @Test(expected = NoSuchElementException.class)
    public void aShortLineThrows() {
        // Only eight settings follow the "d", so reading the next field past the end throws
        // NoSuchElementException.
        new ReadImpostazioni().readImpostazioni("d;si;normale;no;2km;verticale;verticale;15;0");
    }

    @Test
    public void getDistanzaIntKnowsTwoAndOneKmAndElseGives500() {
        // "2 km" gives 2000 and "1 KM" gives 1000, so case does not matter, but "2km" with no
        // space is not recognised and falls back to 500.
        assertEquals(2000, new ReadImpostazioni().readImpostazioni("d;si;normale;no;2 km;v;v;normale;no;no;no;no;no;no;no;no").getDistanzaInt());
        assertEquals(1000, new ReadImpostazioni().readImpostazioni("d;si;normale;no;1 KM;v;v;normale;no;no;no;no;no;no;no;no").getDistanzaInt());
        assertEquals(500, new ReadImpostazioni().readImpostazioni("d;si;normale;no;2km;v;v;normale;no;no;no;no;no;no;no;no").getDistanzaInt());
    }
}
