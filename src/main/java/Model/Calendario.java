/*
 * Serializable record of one calendar day: date parts, hour, weekday and holiday strings. Its
 * FunzioneAnno entries are kept both as a list in input order and as a map keyed by rule number.
 */
package Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Calendario implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int giorno;
	private int mese;
	private int anno;
	private String ora;
	private String settimana;
	private String festivo;
	private String festivoPrefestivo;
	private List<FunzioneAnno> funzioneAnno = new ArrayList<FunzioneAnno>();
	private Map<Integer, FunzioneAnno> map = new HashMap<Integer, FunzioneAnno>();

	/**
	 * Copies the entries rather than keeping the caller's list, and a null list throws. Two
	 * entries with the same rule number both stay in the list, but the map keeps only the later
	 * one.
	 */
	public Calendario(int giorno, int mese, int anno, String ora,
			String settimana, String festivo, String festivoPrefestivo, List<FunzioneAnno> funzioneAnno) {
		this.giorno = giorno;
		this.mese = mese;
		this.anno = anno;
		this.ora = ora;
		this.settimana = settimana;
		this.festivo = festivo;
		this.festivoPrefestivo=festivoPrefestivo;
		for (int i=0;i<funzioneAnno.size();i++){
			int numRegola=funzioneAnno.get(i).getNumRegola();
			map.put(numRegola, funzioneAnno.get(i));
			this.funzioneAnno.add(funzioneAnno.get(i));
		}
	}

	public String getFestivoPrefestivo() {
		return festivoPrefestivo;
	}

	/**
	 * Returns the internal list, so adding to it does not update the rule map used by
	 * getFunzioneAnno(int).
	 */
	public List<FunzioneAnno> getFunzioneAnno() {
		return funzioneAnno;
	}

	public int getGiorno() {
		return giorno;
	}

	public int getMese() {
		return mese;
	}

	public int getAnno() {
		return anno;
	}

	public String getOra() {
		return ora;
	}

	public String getSettimana() {
		return settimana;
	}

	public String getFestivo() {
		return festivo;
	}
	
	/**
	 * Returns null when no entry has this rule number.
	 */
	public FunzioneAnno getFunzioneAnno(int numRegola){
		 return map.get(numRegola);
	}

}
