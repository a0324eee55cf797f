/*
 * Builds one Impostazioni from a single semicolon-separated settings line; it does no I/O, and the
 * caller supplies the line.
 */
package Persistence;

import Model.Impostazioni;

import java.util.StringTokenizer;

public class ReadImpostazioni {
	
	private String tipoMappa, traffico, distanza, orientazioneOnline, orientazioneZTL, frequenza, percorsoDormire,percorsoMangiare, 
		percorsovedere, 
		percorsoParcheggio, parcheggioPercorso, parcheggioWarningOnline,warningZTLOnlineDormire,warningZTLOnlineMangiare,
		warningZTLOnlineParcheggio, warningZTLOnlinevedere, parcheggioZtl, ZTLDormire, ZTLParcheggio, ZTLMangiare, ZTLvedere,
		condizioni;
	private float zoom;
	private int inclinazione;
	
	private Impostazioni imp;
	
	/**
	 * The line needs at least sixteen tokens, or nextToken throws an uncaught
	 * NoSuchElementException; tokens past the sixteenth are ignored.
	 */
	public Impostazioni readImpostazioni(String riga){
		
    		StringTokenizer st = new StringTokenizer (riga,";");
    		
			// il primo campo non viene usato
			st.nextToken().trim();
			condizioni=st.nextToken().trim();
			tipoMappa=st.nextToken().trim();
			traffico=st.nextToken().trim();
			distanza=st.nextToken().trim();
			orientazioneOnline=st.nextToken().trim();
			orientazioneZTL=st.nextToken().trim();
			frequenza=st.nextToken().trim();
			warningZTLOnlineDormire=st.nextToken().trim();
			warningZTLOnlineMangiare=st.nextToken().trim();
			warningZTLOnlineParcheggio=st.nextToken().trim();
			warningZTLOnlinevedere=st.nextToken().trim();
			ZTLDormire=st.nextToken().trim();
			ZTLMangiare=st.nextToken().trim();
			ZTLParcheggio=st.nextToken().trim();
			ZTLvedere=st.nextToken().trim();
	
		// The constructor order differs from the columns. The two orientation values come before
		// traffico and distanza. The warnings run Parcheggio, Dormire, Mangiare, vedere. The ZTL
		// values run Dormire, Parcheggio, Mangiare, vedere.
		imp= new Impostazioni( condizioni, tipoMappa, orientazioneOnline, orientazioneZTL, traffico, distanza, frequenza, warningZTLOnlineParcheggio, warningZTLOnlineDormire, warningZTLOnlineMangiare,warningZTLOnlinevedere, ZTLDormire, ZTLParcheggio, ZTLMangiare, ZTLvedere);
			

		return imp;
		}
	}
