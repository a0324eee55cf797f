/*
 * Serializable pair of funAnno and numRegola; Calendario indexes its entries by numRegola, so that
 * value acts as the lookup key.
 */
package Model;

import java.io.Serializable;

public class FunzioneAnno implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int funAnno;
	private int numRegola;
	
	public FunzioneAnno(int funAnno, int numRegola) {
		this.funAnno = funAnno;
		this.numRegola = numRegola;
	}

	public int getFunAnno() {
		return funAnno;
	}

	public int getNumRegola() {
		return numRegola;
	}
	
}
