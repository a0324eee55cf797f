/*
 * Loads Parcheggio entries from a Reader given to the constructor, one line of id, nome,
 * longitude, latitude, citta and descrizione each. readParcheggi fills a list and a map keyed by
 * id. getParcheggio looks up that map, so it finds nothing until the read has run.
 */
package Persistence;

import Model.Parcheggio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ReadParcheggi {

	private List<Parcheggio> parcheggi = new ArrayList<Parcheggio>();
	private double longitudine, latitudine;
	private String nome, id, citta, riga, descrizione;
	private BufferedReader in;
	private int i=0;
	private Map<String, Parcheggio> map = new HashMap<String, Parcheggio>();
	private Reader reader;
	
	public ReadParcheggi(Reader reader){
	this.reader=reader;
	}
	
	public List<Parcheggio> readParcheggi(){
		
		in=new BufferedReader(reader);
		// Any Exception ends the loop and keeps the entries already parsed; the close below runs
		// after the catch.
		try {
			while((riga=in.readLine())!=null){
				i=i+1;
				StringTokenizer st = new StringTokenizer(riga, ";");
				id=st.nextToken().trim();
				nome=st.nextToken().trim();
				longitudine=(Double.parseDouble(st.nextToken().trim()));
				latitudine=(Double.parseDouble(st.nextToken().trim()));
				citta=st.nextToken().trim();
				descrizione = st.nextToken().trim();
				Parcheggio p =new Parcheggio(id, nome, longitudine, latitudine, citta, descrizione);
				parcheggi.add(p);
				// A repeated id replaces the earlier Parcheggio in the map, but both remain in the
				// list.
				map.put(id, p);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		return parcheggi;
	}
	
	public Parcheggio getParcheggio(String id){
		return map.get(id);
	}
}
