/*
 * Loads Varco objects from a Reader given to the constructor, one semicolon-separated line each.
 * readvarchi reads the position, a direction point, via, seven day columns, further attributes, a
 * freccia point, simbolo and link. Each day column goes through readGiorno, and the seven days
 * form a Settimana. Each Varco goes into a list and into a map keyed by its number, which getVarco
 * consults after the read.
 */
package Persistence;

import Model.Coordinata;
import Model.GiornoSettimana;
import Model.Settimana;
import Model.Varco;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ReadVarchi implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Varco> varchi = new ArrayList<Varco>();
	private BufferedReader in;
	private String progVarchi, citta, tipo, longitudine, latitudine, longdir, via, giorno,
						giornoSet, prefestivi, evoluzione, affidabilità,latdir,link;
	private double longitudinedouble, latitudinedouble,latitudinedir, longitudinedir, longitudineFreccia,latitudineFreccia;
	private List<Double> fasceGiorno;
	private Coordinata coordinata, direzione, freccia;
	private int progVarchiint, simbolo;
	private GiornoSettimana lunedi, martedi, mercoledi, giovedi, venerdi, prefestivo, festivo;
	private Settimana settimana;
	private Map<Integer,Varco> map = new HashMap<Integer,Varco>(); 
    private Reader reader;
	
	public ReadVarchi(Reader reader){
	this.reader=reader;
	}
	
	public List<Varco> readvarchi(){
		
		in = new BufferedReader(reader);

		String riga;
		try {
			// una riga che inizia con ';' chiude l'elenco dei varchi
			while(((riga=in.readLine())!= null)&&(!riga.startsWith(";"))){
				// Whitespace-only lines are skipped before tokenizing, since the first nextToken
				// on them would throw.
				if (riga.trim().isEmpty()) {
					continue;
				}
				// StringTokenizer drops empty columns, so a missing value shifts every later
				// column left.
				StringTokenizer st = new StringTokenizer (riga,";");
				List<GiornoSettimana> g = new ArrayList<GiornoSettimana>();
				progVarchi=st.nextToken().trim();
				progVarchiint=Integer.parseInt(progVarchi);
				citta=st.nextToken().trim();
				tipo=st.nextToken().trim();
				longitudine=st.nextToken().trim();
				
				// A non-numeric coordinate only prints a stack trace. The field keeps its value
				// from the previous line (0.0 before any line), and the Varco is still built.
				try {
						longitudinedouble=Double.parseDouble(longitudine); 
				} catch (NumberFormatException e) {
						e.printStackTrace();
				}	
				latitudine=st.nextToken().trim();
				try {
					latitudinedouble=Double.parseDouble(latitudine); 
						} catch (NumberFormatException e) {
							e.printStackTrace();
					}	
				// Coordinata takes latitude first, so each pair read as longitude then latitude is
				// swapped when built.
				coordinata= new Coordinata(latitudinedouble, longitudinedouble);
				longdir=st.nextToken().trim();
				// Unlike the position, a bad direction value throws NumberFormatException out of
				// the method, since only IOException is caught; finally still closes the reader.
				longitudinedir=Double.parseDouble(longdir);
				latdir=st.nextToken().trim();
				latitudinedir=Double.parseDouble(latdir);
				direzione=new Coordinata(latitudinedir, longitudinedir);
				via=st.nextToken().trim();
				
				// The day columns come in a fixed order, Lunedi to Venerdi, then Prefestivo and
				// Festivo, and are added to g in that order.
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Lunedi";
				lunedi=new GiornoSettimana(fasceGiorno, giornoSet);
				g.add(lunedi);
								
				fasceGiorno=null;
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Martedi";
				martedi=new GiornoSettimana(fasceGiorno, giornoSet);
				g.add(martedi);
				
				fasceGiorno=null;
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Mercoledi";
				mercoledi=new GiornoSettimana(fasceGiorno, giornoSet);
				g.add(mercoledi);
				
				fasceGiorno=null;
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Giovedi";
				giovedi=new GiornoSettimana(fasceGiorno, giornoSet);
				g.add(giovedi);
				
				fasceGiorno=null;
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Venerdi";
				venerdi=new GiornoSettimana(fasceGiorno, giornoSet);				
				g.add(venerdi);
				
				fasceGiorno=null;
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Prefestivo";
				prefestivo= new GiornoSettimana(fasceGiorno, giornoSet);
				g.add(prefestivo);
				
				fasceGiorno=null;
				giorno=st.nextToken().trim();
				fasceGiorno=this.readGiorno(giorno);
				giornoSet ="Festivo";
				festivo= new GiornoSettimana(fasceGiorno, giornoSet);
				g.add(festivo);
				
				fasceGiorno=null;
				prefestivi =st.nextToken().trim();
				affidabilità=st.nextToken().trim();
				evoluzione=st.nextToken().trim();
				longitudine=st.nextToken().trim();
				longitudineFreccia=Double.parseDouble(longitudine);
				latitudine=st.nextToken().trim();
				latitudineFreccia = Double.parseDouble(latitudine);
				// simbolo must be an integer: "2.0" here would throw NumberFormatException.
				simbolo=Integer.parseInt(st.nextToken().trim());
				link=st.nextToken().trim();
				freccia=new Coordinata(latitudineFreccia, longitudineFreccia);
				settimana=new Settimana(g);
				
				Varco varco = new Varco(progVarchiint, citta,  tipo,  coordinata, direzione,  via, settimana,
										prefestivi,  evoluzione,  affidabilità,  freccia, simbolo,link);
				
				varchi.add(varco); 
				map.put(varco.getProgVarchi(), varco);
				
			} 
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return varchi;
	}
	
	/**
	 * Splits a day column on '|' or ';' and parses each piece as a Double. For example,
	 * "8|12.5|14" gives [8.0, 12.5, 14.0]. An empty string gives an empty list, and a non-numeric
	 * piece throws NumberFormatException to the caller.
	 */
	public List<Double> readGiorno(String giorno){
		StringTokenizer st2 = new StringTokenizer(giorno,"|;");
		List<Double> fasceGiorno = new ArrayList<Double>();
		while(st2.hasMoreTokens()){
			String num=st2.nextToken().trim();
			Double numInt=Double.parseDouble(num);
			fasceGiorno.add(numInt);
		}
		return fasceGiorno;
	}
	
	/**
	 * The int is autoboxed for the lookup; the result is null for an unknown number or before
	 * readvarchi.
	 */
	public Varco getVarco(int numTelecamera){
		
		return map.get(numTelecamera);
	}
}
