/*
 * Reads Citta records from a Reader, one semicolon-separated line each: comune, centre longitude
 * and latitude, zoom, then the longitude and latitude bounds. The Reader is passed straight to
 * readCittà, which closes it and returns a list kept in a field.
 */
package Persistence;

import Model.Citta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReadCitta  {

	 
	private List<Citta> citta = new ArrayList<Citta>(); 
	private BufferedReader in;
    private String comune, longitudineMin, longitudineMax, latitudineMin, latitudineMax,lon,lat, zoom,riga;
    private double dLat, dLon,iLatitudineMax,iLatitudineMin,iLongitudineMin,iLongitudineMax;
    private int iZoom;
    
    
    /**
     * Each line needs eight tokens. With fewer, nextToken throws NoSuchElementException. Neither
     * that nor a NumberFormatException is caught, so both leave the method after the reader is
     * closed.
     */
    public List<Citta> readCittà(Reader reader){
    	
    	in = new BufferedReader(reader);
    	 	 	
    	try {
    		while ((riga=in.readLine()) != null) {
        		
        		StringTokenizer st = new StringTokenizer (riga, ";");
   			
    			comune=st.nextToken().trim();
    			lon=st.nextToken().trim();
    			dLon=Double.parseDouble(lon);
    			lat=st.nextToken().trim();
    			dLat=Double.parseDouble(lat);
    			zoom=st.nextToken().trim();
    			iZoom=Integer.parseInt(zoom);
    			longitudineMin= st.nextToken().trim();
    			iLongitudineMin=Double.parseDouble(longitudineMin);
    			longitudineMax= st.nextToken().trim();
    			iLongitudineMax=Double.parseDouble(longitudineMax);
    			latitudineMin= st.nextToken().trim();
    			iLatitudineMin=Double.parseDouble(latitudineMin);
    			latitudineMax= st.nextToken().trim();
    			iLatitudineMax=Double.parseDouble(latitudineMax);
    			// The bounds go to the constructor as longitude min and max, then latitude min and
    			// max, the same order as the columns.
    			Citta cit =new Citta( comune, dLon, dLat, iZoom, iLongitudineMin, iLongitudineMax, iLatitudineMin, iLatitudineMax);
    			citta.add(cit);
    		}
    	}	
    	catch (IOException e) {
			
			e.printStackTrace();
		}
    	// Close runs in finally, so it also runs after a read or parse failure.
    	finally {
    		try {
    			in.close();
    		} catch (IOException e) {
			
    			e.printStackTrace();
    		}
    	}
    	
    	return citta;
     }
}
