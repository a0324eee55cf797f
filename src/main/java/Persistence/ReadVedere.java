/*
 * Loads Vedere entries from a Reader given to the constructor. Each semicolon-separated line holds
 * simbolo, citta, longitude, latitude, tipo and descrizione. readVedere builds one object per
 * line, closes the reader and returns the list kept in a field.
 */
package Persistence;

import Model.Vedere;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReadVedere {
	
	private List<Vedere> listVedere =new ArrayList<Vedere>();
	private BufferedReader in;
	private String citta, riga, tipo, descrizione;
	private int simbolo,i=0;
	private double longitudine, latitudine;
    private Reader reader;

	public ReadVedere(Reader reader){
	this.reader=reader;
	}
	
	public List<Vedere> readVedere(){
		
		in = new BufferedReader(reader);
		// Any Exception ends the read with the entries parsed so far; close still runs.
		try {
			while ((riga=in.readLine())!=null){
				i=i+1;
				StringTokenizer st = new StringTokenizer(riga,";");
				// Here simbolo is the first column and must parse as an integer; a failure is
				// caught below and ends the read.
				simbolo=Integer.parseInt(st.nextToken().trim());
				citta=st.nextToken().trim();
				longitudine=Double.parseDouble(st.nextToken().trim());
				latitudine=Double.parseDouble(st.nextToken().trim());
				tipo=st.nextToken().trim();
				descrizione=st.nextToken().trim();
				Vedere v = new Vedere(simbolo, citta, longitudine, latitudine, tipo,descrizione );
				listVedere.add(v);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listVedere;
	}
}
