/*
 * Turns semicolon-separated text into Calendario objects, one per line. The constructor stores the
 * Reader, and readcalendario wraps it, parses every line, closes it and returns the list held in a
 * field.
 */
package Persistence;

import Model.Calendario;
import Model.FunzioneAnno;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReadCalendario implements Serializable{
    	
    /**
     * Number of integer rule columns after the seven leading fields, so a line needs at least 82
     * tokens or nextToken throws NoSuchElementException; tokens past the 82nd are ignored.
     */
    private static final int DIM = 75;
	private static final long serialVersionUID = 1L;
	private List<Calendario> calendario = new ArrayList<Calendario>();
	private BufferedReader in;
    private String giorno, mese, anno, ora, settimana, festivi,festivoPrefestivo,riga;
    private int giornoint, meseint, annoint;
    private FunzioneAnno funzAnno;
    private List<FunzioneAnno> funzioneAnno;
    private int  numRegola;
    String regolaStringa;
    private Reader reader;
        
   	
    public ReadCalendario(Reader reader){
    this.reader=reader;
    }
   	    
    public List<Calendario> readcalendario(){

	   	in = new BufferedReader(reader);
	 	try {
	 		// Only IOException is caught, so a parse failure or a missing column leaves the method
	 		// after finally has closed the reader.
	 		while ((riga=in.readLine())!=null){
	 			// A fresh list for each line, so every Calendario gets its own rules.
	 			funzioneAnno= new ArrayList<>();
	 			StringTokenizer st = new StringTokenizer (riga, ";");
	 			giorno=st.nextToken().trim();
	 			giornoint =Integer.parseInt(giorno);
	 			mese=st.nextToken().trim();
	 			meseint =Integer.parseInt(mese);
	 			anno=st.nextToken().trim();
	 			annoint =Integer.parseInt(anno);
	 			// The fourth column is kept as settimana and the fifth as ora, but the constructor
	 			// receives them as ora, then settimana.
	 			settimana=st.nextToken().trim();
	 			ora=st.nextToken().trim();
	 			festivi=st.nextToken().trim();
	 			festivoPrefestivo=st.nextToken().trim();          
	 			// una regola per colonna, numerate da 1
	 			for(int i=0; i<DIM; i++){
	 				regolaStringa=st.nextToken().trim();
	 				int regola = Integer.parseInt(regolaStringa);
					numRegola=i+1;
	 				funzAnno= new FunzioneAnno(regola, numRegola);
	 				funzioneAnno.add(funzAnno);
	 			}		
	 			Calendario cal = new Calendario(giornoint, meseint, annoint, ora, settimana, festivi, festivoPrefestivo, funzioneAnno);
	 			calendario.add(cal);
				 		
		 		}
	 	} catch (IOException e) {
	 		e.printStackTrace();
	 		}
	 	finally {
	 		try {
	 			in.close();
	 		} catch (IOException e) {
	 			e.printStackTrace();
	 		}
	 	}
	 	return calendario;
      }
}
