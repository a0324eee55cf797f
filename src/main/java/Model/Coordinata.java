package Model;

import java.io.Serializable;

/**
 * A point given as latitude and longitude in degrees.
 */
public class Coordinata implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitudine;
	private double longitudine;

	public Coordinata(double latitudine, double longitudine) {
		this.latitudine = latitudine;
		this.longitudine = longitudine;
	}

	public double getLatitudine() {
		return latitudine;
	}

	public double getLongitudine() {
		return longitudine;
	}

	/**
	 * Distance in metres to the given point, on the sphere of radius 6360000 m used by the rest of
	 * the app. The haversine is clamped, so the same point gives 0 and never NaN.
	 */
	public double calcdistanza(double latitudine, double longitudine) {
		double lat1 = Math.toRadians(this.latitudine);
		double lat2 = Math.toRadians(latitudine);
		double seno = Math.sin((lat2 - lat1) / 2);
		// The longitude difference is taken in degrees, then turned into radians and halved, the
		// same as the latitude term.
		double senoLong = Math.sin(Math.toRadians(longitudine - this.longitudine) / 2);
		double h = seno * seno + Math.cos(lat1) * Math.cos(lat2) * senoLong * senoLong;
		// Rounding can push h just above 1 for nearly opposite points, and asin would then give
		// NaN. The clamp prevents this. The same point gives h = 0 and so 0 m.
		return 2 * 6360000 * Math.asin(Math.sqrt(Math.min(1, h)));
	}
}
