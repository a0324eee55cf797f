/*
 * Immutable city record: name, map centre, zoom code, and a bounding box given as minimum and
 * maximum longitude and latitude.
 */
package Model;

public class Citta {
	
	private String comune;
	private double longitudine, latitudine;
	private int codZoom;
	private double longitudineMin;
	private double longitudineMax;
	private double latitudineMin;
	private double latitudineMax;
	
	
	/**
	 * Argument order is longitude before latitude and min before max; nothing checks that each min
	 * lies below its max.
	 */
	public Citta (String comune, double longitudine, double latitudine, int codZoom, double longitudineMin, double longitudineMax, double latitudineMin, double latitudineMax)
	{
		this.comune = comune;
		this.longitudine = longitudine;
		this.latitudine = latitudine;
		this.codZoom = codZoom;
		this.longitudineMin=longitudineMin;
		this.longitudineMax=longitudineMax;
		this.latitudineMin=latitudineMin;
		this.latitudineMax=latitudineMax;
	}


	public double getLongitudineMin() {
		return longitudineMin;
	}


	public double getLongitudineMax() {
		return longitudineMax;
	}


	public double getLatitudineMin() {
		return latitudineMin;
	}


	public double getLatitudineMax() {
		return latitudineMax;
	}


	public String getComune() {
		return comune;
	}


	public double getLongitudine() {
		return longitudine;
	}


	public double getLatitudine() {
		return latitudine;
	}


	public int getCodZoom() {
		return codZoom;
	}

}
