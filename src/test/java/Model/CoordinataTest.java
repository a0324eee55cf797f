package Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinataTest {

    @Test
    public void calcdistanzaGivesMetresOnTheAppSphereAndZeroForTheSamePoint() {
        Coordinata c = new Coordinata(41.9, 12.48);
        // One degree of latitude on the sphere of radius 6360000 m.
        assertEquals(6360000 * Math.PI / 180, c.calcdistanza(42.9, 12.48), 1e-6);
        // One degree of longitude shrinks with the cosine of the latitude.
        assertEquals(6360000 * Math.PI / 180 * Math.cos(Math.toRadians(41.9)), c.calcdistanza(41.9, 13.48), 2);
        assertEquals(0.0, c.calcdistanza(41.9, 12.48), 0);
    }
}
