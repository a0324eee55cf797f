/*
 * Serializable week schedule that keeps the given GiornoSettimana list by reference. Changes made
 * through the caller's list or through getGiornoSettimana are therefore shared.
 */
package Model;

import java.io.Serializable;
import java.util.List;

public class Settimana implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<GiornoSettimana> giornoSettimana;
	
	public Settimana(List<GiornoSettimana> giornoSettimana) {
		this.giornoSettimana = giornoSettimana;
	}

	public List<GiornoSettimana> getGiornoSettimana() {
		return giornoSettimana;
	}

}
