/*
 * Serializable holder for a car's current, direction and intermediate Coordinata values;
 * pericoloso returns false for any gate.
 */
package Model;

import java.io.Serializable;

public class Auto implements Serializable {

	private static final long serialVersionUID = 1L;
	private Coordinata coordinata;
	private Coordinata direzione;
	private Coordinata intermedio;
	
	/**
	 * Ignores its argument and returns false, even for a null gate.
	 */
	public boolean pericoloso (Varco varco){
		
		return false;
	}

	
	public Coordinata getIntermedio() {
		return intermedio;
	}

	public void setIntermedio(Coordinata intermedio) {
		this.intermedio = intermedio;
	}

	public Coordinata getCoordinata() {
		return coordinata;
	}

	public void setCoordinata(Coordinata coordinata) {
		this.coordinata = coordinata;
	}

	public Coordinata getDirezione() {
		return direzione;
	}

	public void setDirezione(Coordinata direzione) {
		this.direzione = direzione;
	}
	
}
