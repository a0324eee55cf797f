/*
 * Immutable parking entry with a string id, name, coordinates, city and description.
 */
package Model;

public class Parcheggio {
	
	private String id, nome ,citta, descrizione;
	private double longitudine, latitudine;
	
	/**
	 * Argument order is id, nome, longitude, latitude, then citta and descrizione, which differs
	 * from the field declaration order.
	 */
	public Parcheggio (String id, String nome, double longitudine, double latitudine, String citta, String descrizione)
	{
		this.id = id;
		this.nome = nome;
		this.longitudine = longitudine;
		this.latitudine = latitudine;
		this.citta = citta;
		this.descrizione = descrizione;
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public double getLongitudine() {
		return longitudine;
	}

	public double getLatitudine() {
		return latitudine;
	}

	public String getCitta() {
		return citta;
	}

	public String getDescrizione() {
		return descrizione;
	}
	
}
