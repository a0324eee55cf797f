/*
 * Serializable weekday entry holding a day name and a list of Double band values.
 */
package Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiornoSettimana implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Double> fasce = new ArrayList<Double>();
	private String giorno;
	
	
	/**
	 * Copies the given values, so later changes to the caller's list do not reach this object;
	 * getFasce and add both work on the copy.
	 */
	public GiornoSettimana(List<Double> fasce, String giorno) {
		for (int i=0;i<fasce.size();i++)
		{
			this.fasce.add(fasce.get(i));
		}
		
		this.giorno = giorno;
	}

	public String getGiorno() {
		return giorno;
	}

	public List<Double> getFasce() {
		return fasce;
	}
	
	public void add (Double i){
		fasce.add(i);
	}
	

}
