/*
 * Immutable, serializable access band: a band number, integer start and end values, boxed start
 * and end hours, and a funzAnno code.
 */
package Model;

import java.io.Serializable;

public class FasciaAccesso implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int fascia;
	private int inizio;
	private int fine;
	/**
	 * These are boxed Doubles, so they may be null; unboxing a null returned by the getters throws
	 * NullPointerException.
	 */
	private Double oraInizio;
	private Double oraFine;
	private int funzAnno;
	
	
	public FasciaAccesso(int fascia, int inizio, int fine,
			Double oraInizio, Double oraFine, int funzAnno) {
		this.fascia = fascia;
		this.inizio = inizio;
		this.fine = fine;
		this.oraInizio = oraInizio;
		this.oraFine = oraFine;
		this.funzAnno = funzAnno;
	}

	public int getFascia() {
		return fascia;
	}
	public int getInizio() {
		return inizio;
	}
	public int getFine() {
		return fine;
	}
	public Double getOraInizio() {
		return oraInizio;
	}
	public Double getOraFine() {
		return oraFine;
	}
	public int getFunzAnno() {
		return funzAnno;
	}
	
}
