/*
 * Reads FasciaAccesso entries from a Reader given to the constructor, one semicolon-separated line
 * each: fascia number, inizio, fine, two decimal hours and a final integer. readAccessi fills a
 * list and a map keyed by fascia number. getFascia consults that map, so readAccessi must run
 * first.
 */
package Persistence;

import Model.FasciaAccesso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ReadFasceAccessi implements Serializable{
	private static final long serialVersionUID = 1L;
	private BufferedReader in;
	private String    riga;
    private String fascia, inizio, fine, oraInizio, oraFine, funzAnno;
    private int fasciaInt, inizioInt, fineInt,funzAnnoInt;
    private Double  oraInizioInt,oraFineInt;
    private Map<Integer,FasciaAccesso> map = new HashMap<Integer,FasciaAccesso>(); 
    private List<FasciaAccesso> fasceAccessi = new ArrayList<FasciaAccesso>(); 
    private Reader reader;
    
    public ReadFasceAccessi(Reader reader){
    this.reader=reader;
    }
    
    public void readAccessi(){
	   	in = new BufferedReader(reader);

	 	try {
	 		while ((riga=in.readLine())!=null){
	 			
	 			StringTokenizer st = new StringTokenizer (riga, ";");

	 			// Only IOException is caught, so a missing column or a non-numeric value leaves
	 			// readAccessi after the reader is closed.
	 			fascia=st.nextToken().trim();
	 			fasciaInt=Integer.parseInt(fascia);
	 			inizio=st.nextToken().trim();
	 			inizioInt=Integer.parseInt(inizio);
	 			fine=st.nextToken().trim();
	 			fineInt=Integer.parseInt(fine);
	 			oraInizio=st.nextToken().trim();
	 			oraInizioInt=Double.parseDouble(oraInizio);
	 			oraFine=st.nextToken().trim();
	 			oraFineInt=Double.parseDouble(oraFine);
	 			funzAnno=st.nextToken().trim();
	 			funzAnnoInt=Integer.parseInt(funzAnno);
	 			// This local named fascia shadows the String field of the same name, so this
	 			// object is what the list and the map receive.
	 			FasciaAccesso fascia =new FasciaAccesso(fasciaInt, inizioInt,fineInt ,oraInizioInt, oraFineInt, funzAnnoInt);
	 			fasceAccessi.add(fascia);
	 			// A repeated fascia number replaces the earlier entry in the map, but both stay in
	 			// the list.
	 			map.put(fasciaInt, fascia);
	 			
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
	 	}
	 /**
	  * Returns null for a number that was not read, or when readAccessi has not run yet.
	  */
	 public FasciaAccesso getFascia(int numFascia){
			
			return map.get(numFascia);
		}
	}
