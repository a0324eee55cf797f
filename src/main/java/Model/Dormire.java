/*
 * Immutable lodging entry: city, order number, type, coordinates and link, all fixed at
 * construction.
 */
package Model;

public class Dormire {
	private String citta, tipo;
	private String link;
	private int ordine;
	private double longitudine, latitudine;
	
	/**
	 * Longitude comes before latitude, and the link is the last argument.
	 */
	public Dormire (String citta, int ordine, String tipo, double longitudine, double latitudine, String link)
	{
		this.citta = citta;
		this.ordine = ordine;
		this.tipo = tipo;
		this.longitudine = longitudine;
		this.latitudine = latitudine;
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public String getCitta() {
		return citta;
	}

	public int getOrdine() {
		return ordine;
	}

	public String getTipo() {
		return tipo;
	}

	public double getLongitudine() {
		return longitudine;
	}

	public double getLatitudine() {
		return latitudine;
	}
	

	
}
