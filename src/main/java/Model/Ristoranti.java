/*
 * Immutable restaurant entry: city, order number, type, coordinates, name and description.
 */
package Model;

public class Ristoranti {
	
	private String citta, tipo;
	private int ordine;
	private double longitudine, latitudine;
	private String nome, descrizione;
	
	/**
	 * The leading arguments follow Dormire's order (city, order, type, longitude, latitude); name
	 * and description come after them where Dormire has a link.
	 */
	public Ristoranti (String citta, int ordine, String tipo, double longitudine, double latitudine, String nome, String descrizione)
	{
		this.citta = citta;
		this.ordine = ordine;
		this.tipo = tipo;
		this.longitudine = longitudine;
		this.latitudine = latitudine;
		this.nome = nome;
		this.descrizione = descrizione;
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

	public String getNome() {
		return nome;
	}

	public String getDescrizione() {
		return descrizione;
	}
	
}
