/*
 * Serializable gate record: number, city, type, street, position, direction and arrow coordinates,
 * and a weekly Settimana schedule. It also holds strings for holidays, evoluzione, affidabilità
 * and link, plus an int symbol. Only via and settimana can change after construction; every other
 * field is fixed by the constructor.
 */
package Model;

import java.io.Serializable;

/**
 * No equals or hashCode override, so hash-keyed maps such as FragmentMappaZTL's
 * mapVarchiAccensione compare gates by identity.
 */
public class Varco implements Serializable{

	private static final long serialVersionUID = 1L;
	private int progVarchi;
	private String citta, tipo;
	private Coordinata coordinata;
	private String via;
	private Settimana settimana;
	private Coordinata direzione;
	private String evoluzione;
	private String affidabilità;
	private String prefestivi;
	private Coordinata freccia;
	private int simbolo;
	private String link;


	/**
	 * Argument order differs from field order: direzione precedes via, and prefestivi precedes
	 * evoluzione. All thirteen values are stored without checks.
	 */
	public Varco(int progVarchi, String citta, String tipo,Coordinata coordinata,
			Coordinata direzione, String via, Settimana settimana, String prefestivi, String evoluzione,
			String affidabilità, Coordinata freccia, int simbolo, String link) {
		this.progVarchi = progVarchi;
		this.citta= citta;

		this.tipo = tipo;

		this.coordinata = coordinata;
		this.via = via;
		this.settimana = settimana;
		this.direzione= direzione;
		this.evoluzione=evoluzione;
		this.affidabilità=affidabilità;
		this.prefestivi=prefestivi;
		this.freccia=freccia;
		this.simbolo=simbolo;
		this.link=link;
	}

	public int getSimbolo() {
		return simbolo;
	}

	public String getLink() {
		return link;
	}

	public Coordinata getFreccia() {
		return freccia;
	}

	public String getPrefestivi() {
		return prefestivi;
	}

	public Coordinata getDirezione() {
		return direzione;
	}

	public String getVia() {
		return via;
	}
	
	
	public void setVia(String via) {
		this.via = via;
	}

	public int getProgVarchi() {
		return progVarchi;
	}

	public String getCitta() {
		return citta;
	}

	public String getTipo() {
		return tipo;
	}

	public Coordinata getCoordinata() {
		return coordinata;
	}

	public Settimana getSettimana() {
		return settimana;
	}
	
	public void setSettimana(Settimana settimana) {
		this.settimana = settimana;
	}

	public String getEvoluzione() {
		return evoluzione;
	}

	public String getAffidabilità() {
		return affidabilità;
	}

}
