/*
 * Shows a driving route between two typed addresses on a map and marks the gates (Varco) along it,
 * each drawn as lit or unlit for the current moment. onCreate loads the gate data, the city
 * bounding boxes and the saved settings, then cerca geocodes both addresses on a worker thread and
 * posts message 0 or 1 to the handler. Message 0 checks the results and starts a second worker
 * that fetches the route into mpath, which posts 2 on success or 1 on failure. On message 2,
 * verificaCitta draws the route and uses algoritmo to sort each gate of the crossed cities into
 * the dangerous, contrary or non-dangerous list, the stampa methods add the gate markers and
 * simboli adds the optional lodging, food, parking and sight markers. The marker maps tie each
 * marker back to its entity, so the click listener and the shared dialog listener can show
 * details, list nearby parking or open Street View at posizioneMarker.
 */
package com.drareria.warningztl.prova;

import Controller.Controller_2;

import Model.Citta;
import Model.Dormire;
import Model.Impostazioni;
import Model.Parcheggio;
import Model.Ristoranti;
import Model.Varco;
import Model.Vedere;

import Persistence.ReadCitta;
import Persistence.ReadImpostazioni;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Percorso extends FragmentActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	
	private LinearLayout linearLayout;
	private GoogleMap mMap;
	/**
	 * Route points, replaced as a whole by the directions parser on a worker thread and read on
	 * the UI thread by verificaCitta, algoritmo and stampaLineaPercorso once message 2 arrives.
	 */
	private List<LatLng> mpath = new ArrayList<LatLng>();
	/**
	 * First geocoder result for the arrival address; pindirizzo below holds the one for departure,
	 * and messaggio0 takes index 0 of each list of up to five candidates.
	 */
	private Address aindirizzo;
	private Address pindirizzo;
	private Button buttonVarchi;
	/**
	 * Output of ordina, nearest parking first; the parking list's click handler indexes it with
	 * the chosen position.
	 */
	private Parcheggio[] parcheggi;
	
	/**
	 * Point the Street View button of the shared dialog listener opens; it is set each time a
	 * marker, gate-list or parking-list entry opens an info dialog.
	 */
	private LatLng posizioneMarker;
	/**
	 * Gate chosen by a marker click or from the dangerous-gate list; ordina reads its city and
	 * coordinates to build the sorted parking list.
	 */
	private Varco v;
	private AlertDialog.Builder builderVarchi;
	private AlertDialog.Builder builderParcheggi;
	
	/**
	 * City bounding boxes read from the citta.txt asset; stays null if that read fails.
	 */
	private List<Citta> comuni ;
	
	private ReadCitta readCittà = new ReadCitta();
	
	private int ferma = 0;
	
	private ProgressDialog mProgressDialog;
	
	private AlertDialog alertIniziale;
	private AlertDialog alertErrorePartenza;
	private AlertDialog alertErroreArrivo;
	private AlertDialog alertErroreServizio;
	
	private List<Button> listaButton = new ArrayList<>();
	private List<Address> aIndirizzi ;
	
	private Intent partenzaDestinazione;
	/**
	 * Departure and arrival as city, street and number joined with their spaces removed; both go
	 * to the geocoder and into the directions request URL.
	 */
	private String start, arr;
	private int verifica;
	private EditText text;
	private LatLng arrivo ;
	private LatLng partenza ;
	
	private String pVia, pCitta, pNumero;
	private String dVia, dCitta, dNumero;
	
	 /**
	  * Extras of the launching intent; the error dialogs hand them back to the address entry
	  * screen.
	  */
	 private Bundle b ;
	 
	 private Controller_2 controller;
	 /**
	  * Filled by algoritmo and verificaCitta, read in message 2 to place markers, and not cleared
	  * by the code here, so they hold the single run that cerca starts from onCreate.
	  */
	 private List<Varco> listaVarchiPericolosiNelPercorso = new ArrayList<Varco>();
	 private List<Varco> listaVarchiNoNPericolosiNelPercorso = new ArrayList<Varco>();
	 private List<Varco> listaVarchiContrariNelPercorso = new ArrayList<Varco>();
	 
	/**
	 * Cities whose points of interest simboli draws; verificaCitta and cittaNelPercorso append to
	 * it, and the same name can be appended more than once.
	 */
	private List<String> listaSimboliCitta = new ArrayList<>();
	
	private List<Address> pIndirizzi;
	private int controlloPericoloso = 1;
	
	/**
	 * Parsed settings; supplies the map layer and the "si" switches that simboli checks.
	 */
	private Impostazioni impostazioni;
	
	private  String readString = "";
	 
	 /**
	  * Set to 1 by messaggio0 when either address has no geocoder result, which keeps the
	  * directions thread from starting.
	  */
	 private int errore = 0;
	  private List<Parcheggio>  listaParcheggi = new ArrayList<Parcheggio>();
	  private List<Dormire>  listaDormire = new ArrayList<Dormire>();
	  private List<Dormire>  listaDormireCitta = new ArrayList<Dormire>();
	  private List<Ristoranti>  listaRistoranti = new ArrayList<Ristoranti>();
	  private List<Ristoranti>  listaRistorantiCitta = new ArrayList<Ristoranti>();
	  private List<Vedere>  listaVedere = new ArrayList<Vedere>();
	  private List<Vedere>  listaVedereCitta = new ArrayList<Vedere>();
	 
		/**
		 * Status text per gate, written together with mapVarchi by the stampa methods, so every
		 * gate that has a marker also has a status for its dialog.
		 */
		private Map<Varco, String> mapVarchiAccensione = new HashMap<Varco, String>();
		/**
		 * Each marker is put into exactly one of these marker maps when created; the click
		 * listener looks it up to decide which detail dialog to open.
		 */
		private Map<Marker, Varco> mapVarchi = new HashMap<Marker, Varco>();
		
	  private Map<Marker, Parcheggio> mapParcheggi = new HashMap<Marker, Parcheggio>();
	  private Map<Marker, Dormire> mapDormire = new HashMap<Marker, Dormire>();
	  private Map<Marker, Ristoranti> mapMangiare = new HashMap<Marker, Ristoranti>();
	  private Map<Marker, Vedere> mapVedere = new HashMap<Marker, Vedere>();
	  
	  /**
	   * 0 until ordina first loads and draws the parking markers of the selected gate's city, then
	   * 1, so later calls only query the list again without drawing duplicates.
	   */
	  private int controlloParcheggio = 0;
	  
	
	/**
	 * Order matters here: the map must exist before the camera and layer are set, settings must be
	 * parsed before setLayer, and cerca runs last because its handler reads the fields set above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_percorso);
		
		// Must come first, since every later call on mMap depends on the map it looks up.
		setUpMapIfNeeded();
		
		 b = getIntent().getExtras();
		
		pCitta = b.getString("pCitta"); 
		pNumero = b.getString("pNumero"); 
		pVia = b.getString("pVia"); 
		
		dCitta = b.getString("dCitta"); 
		dNumero  = b.getString("dNumero");; 
		dVia  = b.getString("dVia"); 
		
		// noSpazi joins the parts with no spaces, so a departure of "Milano", "Via Roma", "10"
		// becomes "MilanoViaRoma10".
		arr = noSpazi(dCitta)+ noSpazi(dVia)+noSpazi(dNumero); 
		start = noSpazi(pCitta)+noSpazi(pVia)+noSpazi(pNumero);
		 
		 // The non-cancelable wait dialog stays up until message 2 has placed the markers, unless
		 // a locality mismatch in messaggio0 dismisses it earlier.
		 creaDialogIniziale();
		  controller = new Controller_2();
		  Context context = getApplicationContext();
		  // The gate data must be read and listed before verificaCitta asks the controller for
		  // each city's gates.
		  controller.readFile(context);
		  controller.setListaVarchi();
		  
		  readCittà = new ReadCitta();
		  
		  try {
				// Any IOException here leaves comuni null.
				comuni = readCittà.readCittà(new InputStreamReader(getApplicationContext().getAssets()
						.open("citta.txt")));
			} catch (IOException e) {

				e.printStackTrace();
			}
		
		  
		  // Only the first line of the saved settings file is parsed.
		  try (BufferedReader br = new BufferedReader(new InputStreamReader(context
						.openFileInput("impostazioni.txt")))) {
					readString = br.readLine().toString();
			} catch (Exception e) {
				// A missing file, or an empty one whose readLine returns null and then throws on
				// toString, falls back to this fixed default line.
				readString = "d;si;normale;no;500 m;verticale;verticale;15;0;normale;no;no;no;no;no;no;no;no;no;no;no;no";
			}
			
			ReadImpostazioni read = new ReadImpostazioni();
		
			
			impostazioni = read.readImpostazioni(readString);
			
		partenzaDestinazione = new Intent(this,
				PercorsoPartenzaDestinazione.class);
		
		// Turns the zoom controls back on after setUpMapIfNeeded turned them off.
		mMap.getUiSettings().setZoomControlsEnabled(true);
		

		 float zoom = 0;
		
		 
		// The map starts at this fixed point at zoom 0, the widest view, until stampaLineaPercorso
		// animates to the route's bounds.
		LatLng posizione = new LatLng(41.8907718, 12.486884);
		 CameraPosition c = new CameraPosition.Builder()
         .target(posizione)
         .zoom(zoom)
         .bearing(0)  
         .tilt(0.0f)
         .build();
      
       mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
       
       buttonVarchi = (Button) findViewById(R.id.varchi);
       buttonVarchi.setOnClickListener(this);
       
       /// layer
   	String tipoMappa = impostazioni.getTipoMappa(); 
   	
   	// An unknown layer name only logs and keeps the default map type.
   	setLayer(tipoMappa);
   	
    	// Geocoding starts last, after every field that the handler reads has been set.
    	cerca();
    	
    	
    	// Each marker sits in exactly one of the maps, so only one of these branches fires for a
    	// click.
    	mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
		@Override
		public boolean onMarkerClick(Marker marker){
    		
    		if(mapDormire.containsKey(marker)){
    			creazioneDialogInformazioniDormire(mapDormire.get(marker));
    			posizioneMarker = marker.getPosition();
    		}
    		
    		if(mapMangiare.containsKey(marker)){
    			creazioneDialogInformazioniRistoranti(mapMangiare.get(marker));
    			posizioneMarker = marker.getPosition();
    		}

    		if(mapVarchi.containsKey(marker)){
    			
    			// v must be set before the dialog opens, because its "Lista Parcheggi" button
    			// leads to ordina, which reads v.
    			v = mapVarchi.get(marker);
    			
    			creazioneDialogInformazioniVarchi(mapVarchi.get(marker));
    			posizioneMarker = marker.getPosition();
    			
    		}
    		
    		if(mapParcheggi.containsKey(marker)){
    			creazioneDialogInformazioniParcheggi(mapParcheggi.get(marker));
    			posizioneMarker = marker.getPosition();
    		}

    		if(mapVedere.containsKey(marker)){
    			creazioneDialogInformazioniVedere(mapVedere.get(marker));
    			posizioneMarker = marker.getPosition();
    		}
			// Returning false lets the map's default marker handling run as well after the dialog
			// is opened.
			return false;
			
		}});
	}

	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.percorso, menu);
		return true;
	}
	
	/**
	 * Returns null if the asset is missing. The stream is closed once decoded.
	 */
	public Bitmap loadBitmap(String assetName)
	{
		AssetManager assetManager = getAssets();
		Bitmap bitmap = null;
		try (InputStream istr = assetManager.open(assetName)) {
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * Going back finishes this screen and opens the address entry screen without the original
	 * extras, unlike the error dialogs, which pass b along.
	 */
	@Override
	public void onBackPressed() {
		Intent partenzaDestinazione = new Intent(this,
				PercorsoPartenzaDestinazione.class);
		finish();
		startActivity(partenzaDestinazione);
		
	}
	

	/**
	 * Only the space character splits tokens, and trim then strips other whitespace at token
	 * edges, so "Via  Roma 5" becomes "ViaRoma5" and a blank string gives an empty result.
	 */
	public String noSpazi(String string) {

		String finale = "";

		StringTokenizer st = new StringTokenizer(string, " ");

		while (st.hasMoreTokens()) {
			finale += st.nextToken().trim();
		}

		return finale;
	}
	
/**
 * Maps the Italian layer names from the settings to map types, ignoring case.
 */
private void setLayer(String layerName) {
		if (layerName.equalsIgnoreCase("normale")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			
		} else if (layerName.equalsIgnoreCase("ibrida")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (layerName.equalsIgnoreCase("satellite")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (layerName.equalsIgnoreCase("terra")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		} else {
			Log.i("LDA", "Error setting layer with name " + layerName);
		}
	}
	
	
	/**
	 * Looks the map fragment up only once; zoom controls start disabled here and onCreate turns
	 * them on again later.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapPercorso)).getMap();
		
			mMap.getUiSettings().setZoomControlsEnabled(false);

		}
	}
	
	/**
	 * Kept in alertIniziale so later steps can dismiss it; because it is not cancelable, the back
	 * key cannot close it while it shows.
	 */
	public void creaDialogIniziale(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      
	      builder.setTitle("Elaborazione in corso..");        
	 
	      builder.setMessage("Attendere, sto cercando il percorso");
	 
	      builder.setCancelable(false);
	   
	      
	      
	      
	      alertIniziale = builder.create();
	      
	      alertIniziale.show();
	}
	
	

    
	
	/**
	 * Sends the user back to the address entry screen with the original extras; the arrival and
	 * service-failure dialogs below use the same steps.
	 */
	public void creaDialogErrorePartenza() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Percorso.this);

		builder.setTitle("Attenzione!");

		builder.setMessage("Ridigita Correttamente l'indirizzo di partenza");

		builder.setCancelable(false);

		builder.setPositiveButton("Ridigita Indirizzo",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The extras are added before finish, so the next screen receives the
						// typed addresses again.
						partenzaDestinazione.putExtras(b);

						dialog.dismiss();

						finish();
						startActivity(partenzaDestinazione);

					}
				});
		builder.show();
	}
	
	
	
	/**
	 * Shown when the arrival address returns no geocoder result.
	 */
	public void creaDialogErroreArrivo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Percorso.this);

		builder.setTitle("Attenzione!");

		builder.setMessage("Ridigita Correttamente l'indirizzo di arrivo");

		builder.setCancelable(false);

		builder.setPositiveButton("Ridigita Indirizzo",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						partenzaDestinazione.putExtras(b);

						dialog.dismiss();

						finish();
						startActivity(partenzaDestinazione);

					}
				});
		builder.show();
	}

	/**
	 * The message is HTML rendered through Html.fromHtml, for the bold heading and the line
	 * breaks.
	 */
	public void creaDialogServizioNonDisponibile() {
		String messaggio = "Il Servizio di google non risulta disponibile:<br/><br/> "
				+ "<strong>Possibili soluzioni</strong>: " +
				 "<br/><br/> 1) Verificare la connessione internet " +
				 "<br/> 2) Riavviare l'app "+
				 "<br/> 3) Riavviare il cellulare "
				;

		AlertDialog.Builder builder = new AlertDialog.Builder(Percorso.this);

		builder.setTitle("Attenzione");

		builder.setMessage(Html.fromHtml(messaggio));
		builder.setCancelable(false);

		builder.setPositiveButton("Torna indietro",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						partenzaDestinazione.putExtras(b);

						dialog.dismiss();

						finish();
						startActivity(partenzaDestinazione);

					}
				});

		builder.show();
	}

	/**
	 * Shown for a locality mismatch; citta is inserted into the HTML exactly as typed.
	 */
	public void creaDialogErroreIndirizzo(final String citta, String partenzaArrivo) {
		String messaggio = "Google non riesce a trovare la via di " + partenzaArrivo + " che hai digitato a:"
				+ "<strong> "+citta+"</strong> <br/> " +
				"<br/>Prova a ridigitarla in maniera diversa: " + "<br/><br/> "
				+ " <strong>Esempi possibili</strong>: "
				+ "<br/><br/> Via Garibaldi, Corso Garibaldi, Via Giuseppe Garibaldi  "

		;

		AlertDialog.Builder builder = new AlertDialog.Builder(Percorso.this);

		builder.setTitle("Attenzione");

		builder.setMessage(Html.fromHtml(messaggio));
		builder.setCancelable(false);

		builder.setPositiveButton("Ridigita Indirizzo",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						partenzaDestinazione.putExtras(b);
						finish();
						startActivity(partenzaDestinazione);
						
					}

				});
		// "Continua" only closes the dialog: messaggio0 has already let the directions thread
		// start, so the route still arrives as message 2.
		builder.setNegativeButton("Continua",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Geocoding blocks on the network, so it runs on its own thread and reports through handler: 0
	 * when both lookups returned, 1 when either threw.
	 */
	private void cerca() {
		 
		 Thread t = new Thread() {

		        public void run() {
		        	
		        	Geocoder geocoder = new Geocoder(Percorso.this);
					
		        	try {
						
						// Up to five candidates each; a list may come back empty, which messaggio0
						// treats as a bad address.
						pIndirizzi = geocoder.getFromLocationName(start, 5);
						aIndirizzi = geocoder.getFromLocationName(arr, 5);
					
			            handler.sendEmptyMessage(0);
		        
					} catch (Exception e) {
					
						handler.sendEmptyMessage(1);
						
						}
		        }};
		        
		        t.start();
	}


	/**
	 * The handler runs on the UI thread and is created there. Geocoding and directions happen on
	 * worker threads that post 0 (geocoded), 1 (geocoder or directions failure) or 2 (path ready).
	 */
	private Handler handler = new Handler() {
		
		private void indicazioniStradali(LatLng partenza, LatLng arrivo){
			// The request is built from the space-stripped strings start and arr, and the
			// coordinates are not part of the URL; the parsed route replaces mpath.
			JSONDrivingDirectionsParser parser = new JSONDrivingDirectionsParser("http://maps.googleapis.com/maps/api/directions/json?origin="+start+"&destination="+arr+"&region=it&sensor=false");
			
			mpath = parser.getPath();
			 
		}
		
	      public void handleMessage(Message msg) {
	       
           // Message 0 runs on the UI thread after geocoding; the directions fetch starts only if
           // messaggio0 found both addresses.
           if(msg.what == 0){
	    	  
	    	  
	    		  messaggio0();
	    	  
	    	  Thread t = new Thread(){
	    		  public void run(){
	    			  indicazioniStradali(partenza, arrivo);
	    			  // No route (no answer, or none found) is reported as the service failing.
	    			  handler.sendEmptyMessage(mpath.isEmpty() ? 1 : 2);
	    		  }
	    	  };
	    	  
	    		// errore is read right after messaggio0 sets it on the same thread, so a missing
	    		// address never starts the fetch.
	    		if(errore == 0){
		    	  t.start();
	    	  } 
	    	
	      }
	    		  else if(msg.what == 1){
		    		  
	    			  // Reached on any geocoder exception and on an empty route; the service
	    			  // dialog sends the user back.
	    			  messaggio1();
	    	  }
	    	 
	    		  else if(msg.what == 2){ 
		    		  
	    			  // messaggio2 fills the three gate lists, so it must run before the loops
	    			  // below.
	    			  messaggio2();
	    			  
	    			   
		  				
		  				
		  				GregorianCalendar cal = new GregorianCalendar();
		  			  
		  			  int giorno = cal.get(Calendar.DAY_OF_MONTH);
		  			  // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		  			  int mese = cal.get(Calendar.MONTH)+1;
		  			  int anno = cal.get(Calendar.YEAR);
		  			  // Minutes since midnight: at 14:30 this is 30 + 14 * 60 = 870.
		  			  int minuti = cal.get(Calendar.MINUTE) + cal.get(Calendar.HOUR_OF_DAY) * 60;
		  			  
		  				// The controller gives each gate's on or off state for this moment; the
		  				// stampa method picks the icon from it and records the status text.
		  				for (Varco x : listaVarchiPericolosiNelPercorso) {
		  					
		  					String accesa = controller.accensione(giorno, mese, anno,
		  							minuti, x);
		  					stampaVarchiPericolosi(x, accesa);
		  				}
		  				
		  				for (Varco x : listaVarchiContrariNelPercorso) {

		  					String accesa = controller.accensione(giorno, mese, anno,
		  							minuti, x);
		  					stampaVarchiContrari(x, accesa);
		  			

		  				}
		  				
		  				
		  				
		  				
		  				for (Varco x : listaVarchiNoNPericolosiNelPercorso) {
		  					
		  					String accesa = controller.accensione(giorno, mese, anno,
		  							minuti, x);
		  					
		  					stampaVarchiNonPericolosi(x, accesa);
		  
		  				}
		  						
		  				// The geocoder lists are dropped once the markers are placed.
		  				pIndirizzi = null;
		  				aIndirizzi = null;
		  				
	    		  // Closes the wait dialog opened in onCreate, now that the route and the markers
	    		  // are drawn.
	    		  alertIniziale.dismiss();
	    	  }
	      }
	 
	};
	
	
	/**
	 * The icon name comes from the lit state, the gate's symbol and its type: "acceso" in any case
	 * gives prefix "1a_", any other value gives "1s_", and a bus-lane gate adds "s" before ".png".
	 * A lit bus-lane gate with symbol "ab" loads "1a_abs.png". Each marker goes into mapVarchi and
	 * its status text into mapVarchiAccensione.
	 */
	public void stampaVarchiPericolosi(Varco x, String accesa) {

		if (accesa.equalsIgnoreCase("acceso")) {

			if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "1a_" + x.getSimbolo() + "s.png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO ACCESO!!");

			}

			else {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "1a_" + x.getSimbolo() + ".png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO ACCESO!!");

			}
		}

		else {
			if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "1s_" + x.getSimbolo() + "s.png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO SPENTO!!");

			}

			else {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "1s_" + x.getSimbolo() + ".png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));

				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO SPENTO!!");
			}
		}
	}
	
	
	
	/**
	 * Same scheme as stampaVarchiPericolosi with prefix "a_" when lit and "s_" otherwise, so an
	 * unlit bus-lane gate with symbol "ab" loads "s_abs.png".
	 */
	public void stampaVarchiNonPericolosi(Varco x, String accesa) {

		if (accesa.equalsIgnoreCase("acceso")) {

			if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "a_" + x.getSimbolo() + "s.png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO ACCESO!!");

			}

			else {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "a_" + x.getSimbolo() + ".png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO ACCESO!!");

			}
		}

		else {
			if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "s_" + x.getSimbolo() + "s.png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO SPENTO!!");

			}

			else {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "s_" + x.getSimbolo() + ".png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));

				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO SPENTO!!");
			}
		}
	}
	
	
	
	/**
	 * Lit gates use prefix "c_"; unlit ones use "s_", the same asset names as unlit gates in
	 * stampaVarchiNonPericolosi, so the two kinds share icons when off.
	 */
	public void stampaVarchiContrari(Varco x, String accesa){
		
		if (accesa.equalsIgnoreCase("acceso")) {
			

			if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "c_" + x.getSimbolo() + "s.png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO ACCESO!!");

			}

			else {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "c_" + x.getSimbolo() + ".png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO ACCESO!!");

			}
		}

		else {
			if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "s_" + x.getSimbolo() + "s.png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO SPENTO!!");

			}

			else {

				LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x
						.getCoordinata().getLongitudine());

				String tipo = "s_" + x.getSimbolo() + ".png";

				Bitmap b = loadBitmap(tipo);

				Marker m = mMap.addMarker(new MarkerOptions().icon(
						BitmapDescriptorFactory.fromBitmap(b)).position(centro));

				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x,"VARCO SPENTO!!");
			}
		}
		
	}
	
	

	/**
	 * Tests whether route segment P1 = mpath[indice] to P2 = mpath[indice+1] passes gate x; on a
	 * match it adds x to the dangerous or contrary list and returns 0, otherwise it returns 1.
	 * Requires indice + 1 < mpath.size(). Distances use the spherical law of cosines with radius
	 * 6,360,000 m on coordinates converted to radians.
	 */
	public int algoritmo(Varco x, int indice) {

		int controllo = 1;
		
		double r = 6360000;
		double k = Math.PI;

		double latitudineTelecamera = x.getCoordinata().getLatitudine();
		double longitudineTelecamera = x.getCoordinata().getLongitudine();

		double latitudineDirezione = x.getDirezione().getLatitudine();
		double longitudineDirezione = x.getDirezione().getLongitudine();

		double latitudineP1 = mpath.get(indice).latitude;
		double longitudineP1 = mpath.get(indice).longitude;
		
		double longitudineP2 = mpath.get(indice + 1).longitude;
		double latitudineP2 = mpath.get(indice + 1).latitude;

		// Degrees to radians: 45 degrees becomes π/4.
		double k2 = k * latitudineTelecamera / 180.0;
		double j2 = k * longitudineTelecamera / 180.0;

		double m2 = k * latitudineDirezione / 180.0;
		double l2 = k * longitudineDirezione / 180.0;

		double w2 = k * latitudineP1 / 180.0;
		double v2 = k * longitudineP1 / 180.0;
		double y2 = k * latitudineP2 / 180.0;
		double x2 = k * longitudineP2 / 180.0;

		// Longitude differences between camera and direction point, camera and P1, P2 and camera,
		// and P1 and P2.
		double o2 = j2 - l2;
		double z2 = j2 - v2;
		double ab2 = x2 - j2;
		double ad2 = v2 - x2;
		

		double d = r * Math.acos(Math.sin(k2) * Math.sin(m2) + Math.cos(k2) * Math.cos(m2) * Math.cos(o2));
		// q2 is the east-west distance from the camera to the direction point along the camera's
		// latitude, and r2 the north-south distance, since the argument of r2 reduces to cos(k2 -
		// m2) and acos gives back |k2 - m2|.
		double q2 = r * Math.acos(Math.sin(k2) * Math.sin(k2) + Math.cos(k2) * Math.cos(k2) * Math.cos(o2));
		double r2 = r * Math.acos(Math.sin(k2) * Math.sin(m2) + Math.cos(k2) * Math.cos(m2));

		// The signs make q2 negative when the direction point lies west of or level with the
		// camera and r2 negative when it lies south of or level with it, so u2 is the signed slope
		// of the camera's heading.
		if (l2 <= j2) {

			q2 = q2 * (-1);
		}
		if (m2 <= k2) {
			r2 = r2 * (-1);
		}

		double u2 = (r2 / q2);
		// A heading straight north or south makes q2 zero, so the slope is replaced by 1000, about
		// 89.9 degrees after atan.
		if (q2 == 0) {
			u2 = 1000;
		}
		// aa2 and ac2 are the camera's distances to P1 and P2, and ae2 is the segment length.
		double aa2 = r * Math.acos(Math.sin(k2) * Math.sin(w2) + Math.cos(k2) * Math.cos(w2) * Math.cos(z2));
		double ac2 = r * Math.acos(Math.sin(k2) * Math.sin(y2) + Math.cos(y2) * Math.cos(k2) * Math.cos(ab2));
		double ae2 = r * Math.acos(Math.sin(w2) * Math.sin(y2) + Math.cos(w2) * Math.cos(y2) * Math.cos(ad2));

		// By the triangle inequality af2 is at least 1 and comes near 1 when the camera lies on
		// the segment: for a 100 m segment with the camera 40 m and 62 m from its ends, af2 =
		// 1.02, inside the 0.93 to 1.07 band.
		double af2 = (aa2 + ac2) / ae2;
		// Short segments get af2 = 1 when the camera is near an end, since there a few metres push
		// the ratio out: ends 10 m and 25 m from a 30 m segment give 1.17 but still count.
		if ((ae2 < 50) && ((ac2 < 20) || (aa2 < 20))) {
			af2 = 1;
		}
		// The segment gets the same slope construction: ag2 is its east-west extent at P1's
		// latitude, ah2 its north-south extent, signed by direction, and ak2 becomes 1000 when the
		// segment runs straight north or south.
		double ag2 = r * Math.acos(Math.sin(w2) * Math.sin(w2) + Math.cos(w2) * Math.cos(w2) * Math.cos(ad2));
		double ah2 = r * Math.acos(Math.sin(w2) * Math.sin(y2) + Math.cos(w2) * Math.cos(y2));

		if (x2 <= v2) {
			ag2 = ag2 * (-1);
		}
		if (y2 <= w2) {
			ah2 = ah2 * (-1);
		}
		double ak2 = (ah2 / ag2);
		if (ag2 == 0) {
			ak2 = 1000;
		}

		// atan returns angles within ±90 degrees, so these are orientations without direction; a
		// heading at 89 degrees against a segment at -89 degrees gives as2 = 178 and fails the ±20
		// degree test.
		double an2 = (Math.atan(u2) * 180) / k;
		double ao2 = (Math.atan(ak2) * 180) / k;
		double as2 = an2 - ao2;

		double at2 = v2 - l2;
		// au2 is the distance from the direction point to P1.
		double au2 = r * Math.acos(Math.sin(m2) * Math.sin(w2) + Math.cos(m2) * Math.cos(w2) * Math.cos(at2));
		
		double av2=0;
		// av2 is 1 when P1 lies strictly inside the latitude-longitude box spanned by the camera
		// and the direction point, in each of the four ways the two can be placed.
		if((v2>j2 && v2<l2 && w2>k2 && w2<m2)|| (v2>j2 && v2<l2 && w2<k2 && w2>m2) || (v2<j2 && v2>l2 && w2<k2 && w2>m2) || (v2<j2 && v2>l2 && w2>k2 && w2<m2)){
			av2=1;
		}
		
		double aw2 = 0;
		
		
		// aw2 is 1 when P1 is nearer the camera than it is to the direction point.
		if (aa2 < au2) {
			aw2 = 1;
		}
		
	
		// All three cases need the same alignment, af2 within 0.93 to 1.07 and as2 within ±20
		// degrees; av2 and aw2 then send an aligned gate to exactly one list, dangerous only when
		// P1 is outside the box and nearer the camera, contrary otherwise.
		if (af2 < 1.07 && af2 > 0.93 && as2 < 20 && as2 > (-20) && aw2 == 1 && av2==0) {
			controllo = 0;
			listaVarchiPericolosiNelPercorso.add(x);
		}
		
		if (af2 < 1.07 && af2 > 0.93 && as2 < 20 && as2 > (-20) && av2==1) {
			controllo = 0;
			listaVarchiContrariNelPercorso.add(x);
		}
		
		if (af2 < 1.07 && af2 > 0.93 && as2 < 20 && as2 > (-20) && aw2 == 0 && av2==0) {
			controllo = 0;
			listaVarchiContrariNelPercorso.add(x);
		}

		return controllo;

	}
	
	public void stampaLineaPercorso() {
	
		
		
		
		LatLngBounds bounds = LatLngBounds.builder().include(partenza).include(arrivo).build();
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
				bounds, 50));
		
		 PolylineOptions polyline = new PolylineOptions().color(
		 Color.GREEN).width(10).geodesic(true);
		 
		polyline.addAll(mpath);
		
		mMap.addPolyline(polyline);
		
		
		
	}
	
	
	
	public void messaggio0(){
		
	
		
		  if(pIndirizzi == null || pIndirizzi.isEmpty()){
	    		  
	    		  creaDialogErrorePartenza();
	    		  errore = 1;
	    		  
	    	  }
			else{
	    	  if(aIndirizzi == null || aIndirizzi.isEmpty()){
	    		  creaDialogErroreArrivo();
	    		  errore = 1;
	    	  }else{
				pindirizzo = pIndirizzi.get(0);
				double lat = pindirizzo.getLatitude();
				double lon = pindirizzo.getLongitude();

				partenza = new LatLng(lat, lon);
				// A locality mismatch still lets the route continue, because the dialog offers
				// "Continua". A result without a locality counts as a mismatch.
				if(!(pCitta.equalsIgnoreCase(pindirizzo.getLocality()))){
					alertIniziale.dismiss();
					creaDialogErroreIndirizzo(pCitta, "partenza");
				}
				mMap.addMarker(new MarkerOptions().position(partenza).title(
						pindirizzo.getLocality()));

					aindirizzo = aIndirizzi.get(0);
					if(!(dCitta.equalsIgnoreCase(aindirizzo.getLocality()))){
						alertIniziale.dismiss();
						creaDialogErroreIndirizzo(dCitta, "arrivo");
					}

				double latA = aindirizzo.getLatitude();
				double lonA = aindirizzo.getLongitude();

				 arrivo = new LatLng(latA, lonA);

				mMap.addMarker(new MarkerOptions().position(arrivo).title(
						aindirizzo.getLocality()));

			}
	    	  }
	    	
	    	  
	}

	
	public void messaggio1(){
		 creaDialogServizioNonDisponibile();
	}
	
	

	
	/**
	 * Classifies gates in the city holding the first route point, in the three fixed towns of
	 * cittaNelPercorso and in the city holding the last point. Each gate is tested against route
	 * segments that start inside its city's box; a gate matched by algoritmo lands in the
	 * dangerous or contrary list, and every other gate of that city goes to the non-dangerous
	 * list, however far it lies from the route.
	 */
	public void verificaCitta(){
		
		stampaLineaPercorso();
		
		boolean trovato;
    	int i = 0;
    	
    	double longitudineMin = 0;
		double longitudineMax = 0;
		double latitudineMin = 0;
		double latitudineMax = 0;
	
		
		String cittaP = "";
		
		
		// mpath is non-empty here: an empty route is reported as message 1 instead.
		LatLng l = mpath.get(0);
		
		// When several boxes hold the point, each is added to listaSimboliCitta but the last one
		// decides cittaP and the bounds; with no match, cittaP stays empty and the bounds stay 0.
		for(Citta c : comuni){
			if((l.longitude<=c.getLongitudineMax())&&(l.longitude>=c.getLongitudineMin())&&(l.latitude<=c.getLatitudineMax())&&(l.latitude>=c.getLatitudineMin())){
				cittaP = c.getComune();
				longitudineMax = c.getLongitudineMax();
				longitudineMin = c.getLongitudineMin();
				latitudineMax = c.getLatitudineMax();
				latitudineMin = c.getLatitudineMin();
				
				listaSimboliCitta.add(cittaP);
			}
		}
		
		
		controller.setListaVarchiComuneInCuiTiTrovi(cittaP, "");
		List<Varco> listaVarchi = controller.getListaVarchiComuneInCuiTiTrovi();
		
		for(Varco v : listaVarchi){
			 trovato = true;
		        // The last segment starts at size-2, because algoritmo reads index i+1. The loop also
		        // stops at the first matching segment, so each gate is classified once per city pass.
		        for (i = 0; i < mpath.size()-1 && trovato; i++) {
		        	
		        	// Only segments whose start point lies inside the city box are tested, so a
		        	// segment entering the city from outside is skipped.
		        	if((mpath.get(i).longitude<=longitudineMax)&&(mpath.get(i).longitude>=longitudineMin)&&(mpath.get(i).latitude<=latitudineMax)&&(mpath.get(i).latitude>=latitudineMin)){
		        		
		        		int v1 = algoritmo(v, i);
		        	
			                if (v1 == 0) {                      
			                	trovato = false;
			                }
		        	}
		        }
		        
		        if(trovato){
	                listaVarchiNoNPericolosiNelPercorso.add(v);
	            }
			
	    
		}
		// The fixed towns are processed between the start city and the arrival city.
		cittaNelPercorso();
        
		String cittaA = "";
		int dim = mpath.size();
		LatLng l2 = mpath.get(dim-1);
		
		// The start city's gates are classified above, so an arrival in the same city adds none.
		for(Citta c : comuni){
			// If no other city's box holds the last point, cittaA stays empty and the bounds keep
			// the start city's values.
			if((l2.longitude<=c.getLongitudineMax())&&(l2.longitude>=c.getLongitudineMin())&&(l2.latitude<=c.getLatitudineMax())&&(l2.latitude>=c.getLatitudineMin())&&!c.getComune().equalsIgnoreCase(cittaP)){
				cittaA = c.getComune();
				longitudineMax = c.getLongitudineMax();
				longitudineMin = c.getLongitudineMin();
				latitudineMax = c.getLatitudineMax();
				latitudineMin = c.getLatitudineMin();
				
				listaSimboliCitta.add(cittaA);
			}
			
		}
		
		controller.setListaVarchiComuneInCuiTiTrovi(cittaA, "");
		
	
		 
		 
		
		
		
		List<Varco> listaVarchi2 = controller.getListaVarchiComuneInCuiTiTrovi();
		
        
		
		
		// Same per-gate scan as for the start city, now with the arrival city's bounds.
		for(Varco v : listaVarchi2){
			 trovato = true;
		        for (i = 0; i < mpath.size()-1 && trovato; i++) {
		        	
		        	if((mpath.get(i).longitude<=longitudineMax)&&(mpath.get(i).longitude>=longitudineMin)&&(mpath.get(i).latitude<=latitudineMax)&&(mpath.get(i).latitude>=latitudineMin)){
		        		
		        		int v1 = algoritmo(v, i);
		        	
			                if (v1 == 0) {                      
			                	trovato = false;
			                }
		        	}
		        }
		        
		        if(trovato){
	                listaVarchiNoNPericolosiNelPercorso.add(v);
	            }	
		}
		
		
		
		
		
	
	}
	
	
	/**
	 * The three towns are checked by name on every route, whether or not the route passes them; a
	 * name not found in comuni keeps its typed spelling and zero bounds, so no route point passes
	 * its box test. If one of them is also the start or arrival city, its gates are classified
	 * again and can appear twice in the lists.
	 */
	public void cittaNelPercorso(){

		String citta1 = "mediglia";
		String citta2 = "spino d'Adda";
		String citta3 = "paullo";
		
		double longitudineMin1 = 0;
		double longitudineMax1 = 0;
		double latitudineMin1 = 0;
		double latitudineMax1 = 0;
		
		double longitudineMin2 = 0;
		double longitudineMax2 = 0;
		double latitudineMin2 = 0;
		double latitudineMax2 = 0;
		
		double longitudineMin3 = 0;
		double longitudineMax3 = 0;
		double latitudineMin3 = 0;
		double latitudineMax3 = 0;
		
		
		for(Citta c : comuni){
			// Matching ignores case, and the spelling stored in comuni replaces the typed one, so
			// the controller and simboli receive that spelling.
			if(c.getComune().equalsIgnoreCase(citta1)){
				citta1 = c.getComune();
				longitudineMax1 = c.getLongitudineMax();
				longitudineMin1 = c.getLongitudineMin();
				latitudineMax1 = c.getLatitudineMax();
				latitudineMin1 = c.getLatitudineMin();	
				
				listaSimboliCitta.add(citta1);
			}
			else if(c.getComune().equalsIgnoreCase(citta2)){
				citta2 = c.getComune();
				longitudineMax2 = c.getLongitudineMax();
				longitudineMin2 = c.getLongitudineMin();
				latitudineMax2 = c.getLatitudineMax();
				latitudineMin2 = c.getLatitudineMin();
				
				listaSimboliCitta.add(citta2);
			}
			else if(c.getComune().equalsIgnoreCase(citta3)){
				citta3 = c.getComune();
				longitudineMax3 = c.getLongitudineMax();
				longitudineMin3 = c.getLongitudineMin();
				latitudineMax3 = c.getLatitudineMax();
				latitudineMin3 = c.getLatitudineMin();	
				
				listaSimboliCitta.add(citta3);
			}
			
		}
		
		verificaCittaNelPercorso(citta1, longitudineMin1, longitudineMax1, latitudineMin1, latitudineMax1);
		verificaCittaNelPercorso(citta2, longitudineMin2, longitudineMax2, latitudineMin2, latitudineMax2);
		verificaCittaNelPercorso(citta3, longitudineMin3, longitudineMax3, latitudineMin3, latitudineMax3);
		
	}
	
	/**
	 * Scans the given city's gates the same way verificaCitta does: each gate is tested against
	 * segments that start inside the box until algoritmo matches, and unmatched gates go to the
	 * non-dangerous list.
	 */
	public void verificaCittaNelPercorso(String citta, double longitudineMin, double longitudineMax, double latitudineMin, double latitudineMax){
		
		boolean trovato;
	    
		
		controller.setListaVarchiComuneInCuiTiTrovi(citta, "");
	
		List<Varco> listaVarchi2 = controller.getListaVarchiComuneInCuiTiTrovi();
		
		
		
		
		for(Varco v : listaVarchi2){
			trovato = true;
			// The loop ends at size - 2 because algoritmo reads the point after i.
			for (int i = 0; i < mpath.size()-1 && trovato; i++) {
		        	
		        	if((mpath.get(i).longitude<=longitudineMax)&&(mpath.get(i).longitude>=longitudineMin)&&(mpath.get(i).latitude<=latitudineMax)&&(mpath.get(i).latitude>=latitudineMin)){
		        		
		        		int v1 = algoritmo(v, i);
		        	
			                if (v1 == 0) {                      
			                	trovato = false;
			                }
		        	}
		        }
			
			if(trovato){
                listaVarchiNoNPericolosiNelPercorso.add(v);
            }
			
		}
	
		
	}
	
	
	
	

	/**
	 * Order matters: verificaCitta fills listaSimboliCitta, which simboli then walks.
	 */
	public void messaggio2() {
		
		
		verificaCitta();
		simboli();
		
		}
	
	
	/**
	 * Marks the lodging, food, parking and sight entries of every city the route crosses, as the
	 * saved ZTL settings ask, the way MappaZTL does for its city.
	 */
	public void simboli(){
		
		Context context = getApplicationContext();
		
		// The controller's loaders are called again for every city, and a city listed twice goes
		// through the loop twice, which can add a second set of its markers.
		for (String citta : listaSimboliCitta) {
			if (impostazioni.getZTLDormire().equalsIgnoreCase("si")) {
				controller.setListDormire(context);
				listaDormireCitta = controller.getListaDormireCitta(citta);
				mettiDormire();
			}
			if (impostazioni.getZTLMangiare().equalsIgnoreCase("si")) {
				controller.setListRistorante(context);
				listaRistorantiCitta = controller.getListaRistorantiCitta(citta);
				mettiRistoranti();
			}
			if (impostazioni.getZTLParcheggio().equalsIgnoreCase("si")) {
				controller.getParcheggi(context);
				// mettiParcheggi reads listaParcheggi, so this assignment must come first.
				listaParcheggi = controller.listaParcheggiCitta(citta);
				mettiParcheggi();
			}
			if (impostazioni.getZTLvedere().equalsIgnoreCase("si")) {
				controller.setListVedere(context);
				listaVedereCitta = controller.getListaVedereCitta(citta);
				mettiVedere();
			}
		}
	}

	
	
	
	
	/**
	 * Lists the dangerous gates as "city: street" in the order they were found; an empty list
	 * gives a dialog with no items.
	 */
	@Override
	public void onClick(View v) {
		
		if (v == buttonVarchi) {
			
			String[] varchi = new String[listaVarchiPericolosiNelPercorso.size()];
			for (int i = 0; i < listaVarchiPericolosiNelPercorso.size(); i++) {

				varchi[i] = (listaVarchiPericolosiNelPercorso.get(i).getCitta() + ": " + listaVarchiPericolosiNelPercorso
						.get(i).getVia());
						
			}
			builderVarchi = new AlertDialog.Builder(this);
			builderVarchi.setTitle("Lista Varchi Pericolosi");

			builderVarchi.setSingleChoiceItems(varchi, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							
							// which indexes listaVarchiPericolosiNelPercorso, since the items were
							// built in that order.
							gestioneListaParcheggi(which);
							
							dialog.dismiss();
						}
					});
			
			builderVarchi.show();
			
			
			
		}
		
	}
	
	

	
	/**
	 * Fills parcheggi with the parking of the selected gate's city, nearest first. It needs v,
	 * which is set because only gate dialogs carry the "Lista Parcheggi" button that leads here.
	 */
	private void ordina() {

		
		List<Parcheggio> pCitta = new ArrayList<Parcheggio>();
	
		
		// The first call also draws that city's parking markers; controlloParcheggio then stops
		// later calls from drawing them again.
		if(controlloParcheggio == 0){
			
			controller.getParcheggi(getApplicationContext());
			pCitta = controller.listaParcheggiCitta(v.getCitta());
			listaParcheggi = pCitta;
			mettiParcheggi();
			controlloParcheggio = 1;
		}
		else{
			pCitta = controller.listaParcheggiCitta(v.getCitta());
		}
		
		 
		int dim = pCitta.size();

		parcheggi = new Parcheggio[pCitta.size()];

		for (int i = 0; i < dim; i++)
			parcheggi[i] = pCitta.get(i);

		// sort the parkings by distance from the selected gate
		for (int i = 0; i < dim; i++)
			for (int j = i + 1; j < dim; j++) {

				// Exchange sort: pass i swaps in every later entry nearer to the gate, so
				// afterwards position i holds the nearest of those left; about n²/2 pairs are
				// compared, each with two calcdistanza calls.
				if ((v.getCoordinata().calcdistanza(
						parcheggi[j].getLatitudine(),
						parcheggi[j].getLongitudine())) < (v.getCoordinata()
						.calcdistanza(parcheggi[i].getLatitudine(),
								parcheggi[i].getLongitudine()))) {

					Parcheggio app = parcheggi[i];

					parcheggi[i] = parcheggi[j];

					parcheggi[j] = app;

				}

			}
	}

	/**
	 * Each pick centres the map on that parking at zoom 16 and opens its detail dialog.
	 */
	public void creaDialogParcheggiOrdinati() {

		ordina();

		String[] stringParcheggi = new String[parcheggi.length];

		
		for (int i = 0; i < parcheggi.length; i++)
			stringParcheggi[i] = parcheggi[i].getCitta() + ": " + parcheggi[i].getNome();
		

		builderParcheggi = new AlertDialog.Builder(this);
		builderParcheggi.setTitle("Lista Parcheggi");

		builderParcheggi.setSingleChoiceItems(stringParcheggi, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Parcheggio pa = parcheggi[which];

						LatLng p = new LatLng(pa.getLatitudine(), pa
								.getLongitudine());

						CameraPosition c = new CameraPosition.Builder()
								.target(p).zoom(16).bearing(0).tilt(0.0f)
								.build();

						mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));

						// Set so the detail dialog's Street View button opens at this parking.
						posizioneMarker = p;

						creazioneDialogInformazioniParcheggi(pa);
						dialog.dismiss();

					}
				});
		builderParcheggi.show();

	}

	
	/**
	 * posizione indexes listaVarchiPericolosiNelPercorso, as onClick built the items in that
	 * order; v is set here so the "Lista Parcheggi" button sorts parking around this gate.
	 */
	public void gestioneListaParcheggi(int posizione){
		
		
		v = listaVarchiPericolosiNelPercorso.get(posizione);
		
		
		// Each gate in the dangerous list got a status entry when message 2 placed its marker.
		String accensione = mapVarchiAccensione.get(v);
		
		LatLng p = new LatLng(v.getCoordinata().getLatitudine(), v.getCoordinata().getLongitudine());
		
		CameraPosition c = new CameraPosition.Builder()
		.target(p).zoom(16).bearing(0).tilt(0.0f)
		.build();

		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));

		posizioneMarker = p;
		
		TextView linkVarchi = (TextView) new AlertDialog.Builder(this)
		.setTitle("Info")	
		.setNegativeButton("Torna alla mappa", Percorso.this)
		.setNeutralButton("Vai a Street View",Percorso.this)
		.setPositiveButton("Lista Parcheggi",Percorso.this)
		.setMessage(Html.fromHtml(accensione+"<br>"+v.getLink()))
		.show().findViewById(android.R.id.message);
		
		// LinkMovementMethod makes the links in the HTML message clickable.
		linkVarchi.setMovementMethod(LinkMovementMethod.getInstance());
		
		
	}

	/**
	 * Shared listener for every detail dialog built with Percorso.this; only the gate dialogs have
	 * a positive button.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	
		if (which == AlertDialog.BUTTON_POSITIVE) {
			
			
			creaDialogParcheggiOrdinati();
			dialog.dismiss();
			
			}
		
		if (which == AlertDialog.BUTTON_NEGATIVE) {
			
			
			dialog.dismiss();
			
			}
		
		if (which == AlertDialog.BUTTON_NEUTRAL) {
			
			dialog.dismiss();
		
			LatLng posizione = posizioneMarker;

			// Street View opens at posizioneMarker, the point whose dialog was opened most
			// recently.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("google.streetview:cbll=" + posizione.latitude
							+ "," + posizione.longitude
							+ "&cbp=1,0,,0,18" + "&mz=21"));
			startActivity(intent);
			
			}
		
		
	}
	
/**
 * Draws listaParcheggi rather than a list passed in, so callers assign it first; each marker is
 * recorded in mapParcheggi for the click listener.
 */
public void mettiParcheggi() {
		
		for(Parcheggio x : listaParcheggi){
			
			LatLng centro = new LatLng(x.getLatitudine(), x.getLongitudine());
			
			String tipo = "parck.png";
			
			Bitmap b = loadBitmap(tipo);
			
			Marker m = mMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromBitmap(b))
					.position(centro));
			
			mapParcheggi.put(m, x);
		}
		
		
	}

public void mettiRistoranti() {
	
	for(Ristoranti r : listaRistorantiCitta){
		
		LatLng centro = new LatLng(r.getLatitudine(), r.getLongitudine());
		
		// The icon file follows the entry's order value: order 3 loads "r3.png".
		String tipo = "r"+r.getOrdine()+".png";
		
		Bitmap b = loadBitmap(tipo);
		
		Marker m = mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(b))
				.position(centro));
		
		// Recorded so a click on this marker opens the restaurant's detail dialog.
		mapMangiare.put(m, r);
	}
	
	
}


public void mettiDormire() {
	
	for(Dormire d : listaDormireCitta){
		
		LatLng centro = new LatLng(d.getLatitudine(), d.getLongitudine());
		
		// Order 2 loads "d2.png".
		String tipo = "d"+d.getOrdine()+".png";
		
		Bitmap b = loadBitmap(tipo);
		
		Marker m = mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(b))
				.position(centro));
		
		mapDormire.put(m, d);
	}
	
	
}

public void mettiVedere() {
	
	for(Vedere v : listaVedereCitta){
		
		LatLng centro = new LatLng(v.getLatitudine(), v.getLongitudine());
		
		// The icon comes from the entry's symbol: symbol "x" loads "vx.png".
		String tipo = "v"+v.getSimbolo()+".png";
		
		Bitmap b = loadBitmap(tipo);
		
		Marker m = mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(b))
				.position(centro));
		
		mapVedere.put(m, v);
	}
	
	
}
	
	/**
	 * Reached from a gate marker click; the status text comes from mapVarchiAccensione, filled
	 * when the marker was placed.
	 */
	public void creazioneDialogInformazioniVarchi(Varco v) {

		String accensione = mapVarchiAccensione.get(v);
		
	

		TextView linkVarchi = (TextView) new AlertDialog.Builder(this)
		.setTitle(v.getTipo())	
		.setNegativeButton("Torna alla mappa", Percorso.this)
		.setNeutralButton("Vai a Street View",Percorso.this)
		.setPositiveButton("Lista Parcheggi",Percorso.this)
		.setMessage(Html.fromHtml(accensione+"<br>"+v.getLink()))
		.show().findViewById(android.R.id.message);
		
		linkVarchi.setMovementMethod(LinkMovementMethod.getInstance());
		
		
	}
	
	
	
	

	/**
	 * No positive button, so the shared listener offers only closing and Street View.
	 */
	public void creazioneDialogInformazioniParcheggi(Parcheggio p) {

		
		

		TextView linkParcheggi = (TextView) new AlertDialog.Builder(this)
				.setTitle(p.getNome())
				.setNegativeButton("Torna alla mappa", Percorso.this)
				.setNeutralButton("Vai a Street View", Percorso.this)
				.setMessage(Html.fromHtml(p.getDescrizione())).show()
				.findViewById(android.R.id.message);

		linkParcheggi.setMovementMethod(LinkMovementMethod.getInstance());

	}
	
public void creazioneDialogInformazioniRistoranti(Ristoranti r) {

		
		

		TextView linkRistoranti = (TextView) new AlertDialog.Builder(this)
				.setTitle(r.getNome())
				.setNegativeButton("Torna alla mappa", Percorso.this)
				.setNeutralButton("Vai a Street View", Percorso.this)
				.setMessage(Html.fromHtml(r.getDescrizione())).show()
				.findViewById(android.R.id.message);

		linkRistoranti.setMovementMethod(LinkMovementMethod.getInstance());

	}

/**
 * Lodging dialogs show the entry's link field as their HTML message, where the other
 * point-of-interest dialogs show a description.
 */
public void creazioneDialogInformazioniDormire(Dormire d) {

	
	

	TextView linkDormire = (TextView) new AlertDialog.Builder(this)
			.setTitle(d.getTipo())
			.setNegativeButton("Torna alla mappa", Percorso.this)
			.setNeutralButton("Vai a Street View", Percorso.this)
			.setMessage(Html.fromHtml(d.getLink())).show()
			.findViewById(android.R.id.message);

	linkDormire.setMovementMethod(LinkMovementMethod.getInstance());

}

public void creazioneDialogInformazioniVedere(Vedere v) {

	
	

	TextView linkVedere = (TextView) new AlertDialog.Builder(this)
			.setTitle(v.getTipo())
			.setNegativeButton("Torna alla mappa", Percorso.this)
			.setNeutralButton("Vai a Street View", Percorso.this)
			.setMessage(Html.fromHtml(v.getDescrizione())).show()
			.findViewById(android.R.id.message);

	linkVedere.setMovementMethod(LinkMovementMethod.getInstance());

}
	
	

}
