/*
 * Mutable holder for the app settings, all kept as strings: conditions, map type, two
 * orientations, traffic, distance, frequency, and eight further strings for parking, lodging,
 * eating and sights. Every field has a getter and a setter. getDistanzaInt turns the distance
 * label into metres, and toString rebuilds the semicolon-separated settings line.
 */
package Model;

public class Impostazioni {
	
	private String condizioni;
	private String tipoMappa;
	private String orientazioneOnline;
	private String orientazioneZTL;
	private String traffico;
	private String distanza;
	private String frequenza;
	private String warningZTLOnlineParcheggio;
	private String warningZTLOnlineDormire;
	private String warningZTLOnlineMangiare;
	private String warningZTLOnlinevedere;
	private String ZTLDormire;
	private String ZTLParcheggio;
	private String ZTLMangiare;
	private String ZTLvedere;
	
	/**
	 * Stores each argument as given, with no checks. The parameter order differs from toString's
	 * field order. Here the two orientations come before traffico and distanza, and the online
	 * warnings run parcheggio, dormire, mangiare, vedere, while toString writes dormire, mangiare,
	 * parcheggio, vedere. Match fields by name, not by position.
	 */
	public Impostazioni(String condizioni, String tipoMappa,
			String orientazioneOnline, String orientazioneZTL, String traffico, String distanza, 
			String frequenza, String warningZTLOnlineParcheggio, 
			String warningZTLOnlineDormire, String warningZTLOnlineMangiare, 
			String warningZTLOnlinevedere, String zTLDormire,
			String zTLParcheggio, String zTLMangiare, String zTLvedere) {
		this.condizioni = condizioni;
		this.tipoMappa = tipoMappa;
		this.orientazioneOnline = orientazioneOnline;
		this.orientazioneZTL = orientazioneZTL;
		this.traffico=traffico;
		this.distanza=distanza;
		this.frequenza=frequenza;
		this.warningZTLOnlineParcheggio=warningZTLOnlineParcheggio;
		this.warningZTLOnlineDormire=warningZTLOnlineDormire;
		this.warningZTLOnlineMangiare=warningZTLOnlineMangiare;
		this.warningZTLOnlinevedere=warningZTLOnlinevedere;
		ZTLDormire = zTLDormire;
		ZTLParcheggio = zTLParcheggio;
		ZTLMangiare = zTLMangiare;
		ZTLvedere = zTLvedere;
	}

	

	public String getWarningZTLOnlineParcheggio() {
		return warningZTLOnlineParcheggio;
	}



	public String getWarningZTLOnlineDormire() {
		return warningZTLOnlineDormire;
	}



	public String getWarningZTLOnlineMangiare() {
		return warningZTLOnlineMangiare;
	}



	public String getWarningZTLOnlinevedere() {
		return warningZTLOnlinevedere;
	}



	public String getZTLDormire() {
		return ZTLDormire;
	}



	public String getZTLParcheggio() {
		return ZTLParcheggio;
	}



	public String getZTLMangiare() {
		return ZTLMangiare;
	}



	public String getZTLvedere() {
		return ZTLvedere;
	}



	public void setWarningZTLOnlineParcheggio(String warningZTLOnlineParcheggio) {
		this.warningZTLOnlineParcheggio = warningZTLOnlineParcheggio;
	}



	public void setWarningZTLOnlineDormire(String warningZTLOnlineDormire) {
		this.warningZTLOnlineDormire = warningZTLOnlineDormire;
	}



	public void setWarningZTLOnlineMangiare(String warningZTLOnlineMangiare) {
		this.warningZTLOnlineMangiare = warningZTLOnlineMangiare;
	}



	public void setWarningZTLOnlinevedere(String warningZTLOnlinevedere) {
		this.warningZTLOnlinevedere = warningZTLOnlinevedere;
	}



	public void setZTLDormire(String zTLDormire) {
		ZTLDormire = zTLDormire;
	}



	public void setZTLParcheggio(String zTLParcheggio) {
		ZTLParcheggio = zTLParcheggio;
	}



	public void setZTLMangiare(String zTLMangiare) {
		ZTLMangiare = zTLMangiare;
	}



	public void setZTLvedere(String zTLvedere) {
		ZTLvedere = zTLvedere;
	}



	/**
	 * Case-insensitive match on the label: "2 km" gives 2000, "1 KM" gives 1000, and any other
	 * text, "500 m" included, falls through to 500. A null distanza throws NullPointerException.
	 */
	public int getDistanzaInt() {
		int distanzaInt;
		
		if (distanza.equalsIgnoreCase("2 km")) {
			
			distanzaInt=2000;
			
		}
		
		else if (distanza.equalsIgnoreCase("1 km")) {
			
			distanzaInt=1000;
			
		}
		
		else {
			
			distanzaInt=500;
			
		}
		
		
		return distanzaInt;
	}

	public String getFrequenza() {
		return frequenza;
	}

	public void setFrequenza(String frequenza) {
		this.frequenza = frequenza;
	}

	public String getDistanza() {
		return distanza;
	}
	
	public void setDistanza(String distanza) {
		this.distanza = distanza;
	}

	public void setCondizioni(String condizioni) {
		this.condizioni = condizioni;
	}
	
	public void setTipoMappa(String tipoMappa) {
		this.tipoMappa = tipoMappa;
	}
	
	public void setOrientazioneOnline(String orientazioneOnline) {
		this.orientazioneOnline = orientazioneOnline;
	}
	
	public void setOrientazioneZTL(String orientazioneZTL) {
		this.orientazioneZTL = orientazioneZTL;
	}
	
	public void setTraffico(String traffico) {
		this.traffico = traffico;
	}

	public String getTraffico() {
		return traffico;
	}



	public String getCondizioni() {
		return condizioni;
	}



	public String getTipoMappa() {
		return tipoMappa;
	}



	public String getOrientazioneOnline() {
		return orientazioneOnline;
	}



	public String getOrientazioneZTL() {
		return orientazioneZTL;
	}

	/**
	 * The settings line in the order ReadImpostazioni reads it, as ImpostazioniApp writes it, but
	 * with condizioni as it stands.
	 */
	@Override
	public String toString() {
		// Starts with the literal "d", then 15 fields each followed by a semicolon, so the line
		// always ends with ";". With condizioni "si", tipoMappa "normale", traffico "no" and
		// distanza "500 m" it begins "d;si;normale;no;500 m;". Null fields appear as the text
		// "null".
		return "d;" + condizioni + ";" + tipoMappa + ";" + traffico + ";" + distanza + ";" + orientazioneOnline + ";"
				+ orientazioneZTL + ";" + frequenza + ";" + warningZTLOnlineDormire + ";" + warningZTLOnlineMangiare + ";"
				+ warningZTLOnlineParcheggio + ";" + warningZTLOnlinevedere + ";" + ZTLDormire + ";" + ZTLMangiare + ";"
				+ ZTLParcheggio + ";" + ZTLvedere + ";";
	}
	
}
