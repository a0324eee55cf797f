/*
 * Sight entry with a symbol number, city, coordinates, type and description. Unlike Dormire,
 * Ristoranti and Parcheggio, every field here has a setter, so entries can be changed after
 * construction.
 */
package Model;

public class Vedere {
	
	private int simbolo;
	private String citta;
	private double longitudine, latitudine;
	private String tipo;
	private String descrizione;
	
	/**
	 * The symbol comes first, then city, longitude, latitude, type and description; nothing is
	 * validated.
	 */
	public Vedere (int simbolo, String citta, double longitudine, double latitudine, String tipo, String descrizione)
	{
		this.simbolo =simbolo;
		this.citta = citta;
		this.longitudine = longitudine;
		this.latitudine = latitudine;
		this.tipo = tipo;
		this.descrizione = descrizione;
	}



	public void setSimbolo(int simbolo) {
		this.simbolo = simbolo;
	}



	public void setCitta(String citta) {
		this.citta = citta;
	}



	public void setLongitudine(double longitudine) {
		this.longitudine = longitudine;
	}



	public void setLatitudine(double latitudine) {
		this.latitudine = latitudine;
	}



	public void setTipo(String tipo) {
		this.tipo = tipo;
	}



	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}



	public int getSimbolo() {
		return simbolo;
	}



	public String getCitta() {
		return citta;
	}



	public double getLongitudine() {
		return longitudine;
	}



	public double getLatitudine() {
		return latitudine;
	}



	public String getTipo() {
		return tipo;
	}



	public String getDescrizione() {
		return descrizione;
	}
	
}
