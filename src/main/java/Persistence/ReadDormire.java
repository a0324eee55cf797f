/*
 * Loads Dormire entries from a Reader given to the constructor. Each line holds citta, ordine,
 * tipo, longitude, latitude and link, separated by semicolons. readDormire builds a Dormire per
 * line, closes the reader and returns the list kept in a field.
 */
package Persistence;

import Model.Dormire;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReadDormire {
	
	private List<Dormire> listaDormire = new ArrayList<Dormire>();
	private BufferedReader in;
	private String riga, citta, link, tipo;
	private int ordine,i;
	private double longitudine, latitudine;
    private Reader reader;
	
	public ReadDormire(Reader reader){
	this.reader=reader;
	}
	
	public List<Dormire> readDormire(){
		
		in = new BufferedReader(reader);
		i=0;
		// Catches any Exception, so a malformed line ends the read silently and returns the
		// entries parsed so far; the reader is closed afterwards.
		try{
			while((riga=in.readLine())!=null){
				i=i+1;
				// StringTokenizer drops empty fields, so an empty column shifts later values left.
				// For example, in "Roma;;B&B;..." the text "B&B" is read as ordine, fails to parse
				// and ends the read.
				StringTokenizer st = new StringTokenizer(riga,";");
				citta=st.nextToken().trim();
				String o=st.nextToken().trim();
				ordine=Integer.parseInt(o);
				tipo=st.nextToken().trim();
				longitudine=Double.parseDouble(st.nextToken().trim());
				latitudine=Double.parseDouble(st.nextToken().trim());
				link=st.nextToken().trim();
				Dormire d= new Dormire(citta, ordine, tipo, longitudine, latitudine, link);
				listaDormire.add(d);
				}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listaDormire;
	}
	
}
