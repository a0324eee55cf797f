/*
 * Loads Ristoranti entries from a Reader given to the constructor. Each line holds citta, ordine,
 * tipo, longitude, latitude, nome and descrizione, separated by semicolons. readRistoranti builds
 * one object per line, closes the reader and returns the list kept in a field.
 */
package Persistence;

import Model.Ristoranti;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReadRistoranti {

	private List<Ristoranti> listaRistoranti = new ArrayList<Ristoranti>();
	private String  riga, citta, nome, descrizione, tipo;
	private BufferedReader in;
	private int ordine,i=-1;
	private double longitudine, latitudine;
    private Reader reader;
	
	public ReadRistoranti(Reader reader){
	this.reader=reader;
	}
	
	public List<Ristoranti> readRistoranti(){
		
		in = new BufferedReader(reader);
		// Any Exception stops reading and returns what was parsed so far; close still runs.
		try {
			while ((riga=in.readLine())!=null){
				i=i+1;
				if (i==1559){
					i=i+1;
				}

				// A line with fewer than seven tokens throws NoSuchElementException, caught below.
				// That line and every later one are then left out.
				StringTokenizer st = new StringTokenizer(riga,";");
				citta=st.nextToken().trim();
				ordine=Integer.parseInt(st.nextToken().trim());
				tipo=st.nextToken().trim();
				longitudine=Double.parseDouble(st.nextToken().trim());
				latitudine=Double.parseDouble(st.nextToken().trim());
				nome=st.nextToken().trim();
				descrizione=st.nextToken().trim();
				Ristoranti r = new Ristoranti(citta,ordine,tipo,longitudine,latitudine,nome,descrizione);
				listaRistoranti.add(r);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  listaRistoranti;
	}
}
