/*
 * Runs the live map screen: every GPS fix moves a blue car circle, and at most once per TEMPO
 * seconds the nearby Varco entries and points of interest are redrawn and a spoken warning may
 * follow. onCreate loads the Varco file and settings through Controller_2, asks for GPS updates
 * and starts the text-to-speech data check. onLocationChanged then runs the steps in a fixed
 * order: town entries in range, on/off by the current time, position test against a window of
 * three fixes, the nearest two, and speech paced by the chosen frequency. Marker lookup maps
 * shared with the click listeners let a tapped marker open an HTML info dialog with a Street View
 * button. Markers and lookup maps are cleared and rebuilt on each processed cycle.
 */
package com.drareria.warningztl.prova;

import Controller.Controller_2;

import Model.Auto;
import Model.Codice;
import Model.Coordinata;
import Model.Dormire;
import Model.Impostazioni;
import Model.Parcheggio;
import Model.Ristoranti;
import Model.Varco;
import Model.Vedere;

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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NuovaMappa extends FragmentActivity  implements LocationListener, TextToSpeech.OnInitListener, View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Previous GPS fix, compared with the current one by rotazione to work out the heading; null
	 * until the first fix arrives.
	 */
	private Coordinata primoPunto = null;
	/**
	 * Gate for the throttled part of onLocationChanged: 0 lets the first cycle through, after
	 * which only timeMillsEntra decides.
	 */
	private int supp = 0;
	/**
	 * Epoch milliseconds after which the next full cycle may run, set to the current time plus
	 * TEMPO seconds.
	 */
	private double timeMillsEntra = 0;
	private double TimeMillsEntraRotazione=0;
	/**
	 * Multiplied by 1000 in onLocationChanged, giving a 5000 ms gap between processed cycles.
	 */
	private int TEMPO = 5; // 5 sec
	private GoogleMap mMap;
	/**
	 * Middle fix of the three-fix window; with locationA (oldest) and locationB (newest) it forms
	 * the Auto given to the controller's position test.
	 */
	private Location location0 = null;
	private LocationManager locationManager;
	/**
	 * Oldest fix of the window; the first fix fills it, then after each processed cycle it takes
	 * the old middle fix.
	 */
	private Location locationA = null;
	/**
	 * Newest fix, assigned only in a processed cycle; distances to the entries that may be spoken
	 * are measured from it.
	 */
	private Location locationB = null;
	private Intent mappa = null;
	/**
	 * Every Varco read by the controller at start-up.
	 */
	private List<Varco> listaVarchiCompleti = new ArrayList<Varco>();
	/**
	 * Entries of the current town and of its paired town, if any; the first one names the town
	 * whose points of interest are drawn.
	 */
	private List<Varco> listaVarchiComune = new ArrayList<Varco>();
	/**
	 * Entries the controller finds in range of the car regardless of town; used only to pick the
	 * town.
	 */
	private List<Varco> listaVarchiNelRange = new ArrayList<Varco>();
	/**
	 * Town entries in range of the car; while this list is non-empty, the town is not detected
	 * again.
	 */
	private List<Varco> listaVarchiComuneNelRange = new ArrayList<Varco>();
	/**
	 * On and off split of listaVarchiComuneNelRange by the current date and minute; on entries go
	 * to the position test, off entries are only drawn.
	 */
	private List<Varco> listaVarchiComuneNelRangeAccesi = new ArrayList<Varco>();
	private List<Varco> listaVarchiComuneNelRangeSpenti = new ArrayList<Varco>();
	/**
	 * Entries to be spoken this fix, at most two, in the same order as varchiParlati; emptied on
	 * every fix.
	 */
	private List<Varco> listaVarchiComuneNelRangePiùVicini = new ArrayList<Varco>();
	/**
	 * On entries drawn as dangerous or not dangerous by setListaVarchiPericolosi.
	 */
	private List<Varco> listaVarchiComuneNelRangePericolosi = new ArrayList<Varco>();
	private List<Varco> listaVarchiComuneNelRangeNonPericolosi = new ArrayList<Varco>();
	private List<Parcheggio> listaParcheggiRange = new ArrayList<Parcheggio>();
	private String comuneInCuiSei;
	private String comuneVicinoAComuneInCuiSei;
	/**
	 * Epoch milliseconds before which a repeat warning for the same nearest entry is held back;
	 * set by the frequenzaParlato methods.
	 */
	private double setTimeMills=0;
	/**
	 * 0 until the first warning attempt, which then skips the time check.
	 */
	private double tempoSupp=0;
	/**
	 * Two nearest dangerous entries found by prova, index 0 the nearer; reset before each
	 * classification.
	 */
	private Varco varchiParlati[] = new Varco[2];
	/**
	 * Car heading in degrees, used as camera bearing and for icon rotation; rotazione keeps it
	 * between -90 and 270, with 0 north and 90 east.
	 */
	private float orientazioneAuto = 0;
	private Button segui;
	private Button parla;
	/**
	 * 1 mutes speech, toggled by the parla button.
	 */
	private int controlloParla = 0;
	/**
	 * 1 stops the camera following the car, toggled by the segui button.
	 */
	private int controlloSegui = 0;
	/**
	 * Set to 1 by the info-window listener when the snippet is not a number, so
	 * creazioneDialogInformazioni looks up a Parcheggio instead of a Varco; reset there.
	 */
	private int controlloMarker = 0;
	/**
	 * Progressive id of the last nearest entry a warning was tried for; a different nearest entry
	 * lets a warning through before setTimeMills. Starts at -1.
	 */
	private int controlloVarco = -1;
	/**
	 * Text shown in a Varco dialog saying whether the entry was drawn as on or off; replaced on
	 * each cycle with town entries in range.
	 */
	private Map<Varco, String> mapVarchiAccensione =new HashMap<Varco, String>();
	private AlertDialog.Builder builder;
	private AlertDialog alert;
	/**
	 * Marker lookups filled as markers are drawn and read by the marker-click listener;
	 * onLocationChanged clears them together with mMap.clear(), since the old Marker objects leave
	 * the map.
	 */
	private Map<Marker, Varco> mapVarchi = new  HashMap<Marker, Varco>();
	private Map<Marker, Parcheggio> mapParcheggi = new  HashMap<Marker, Parcheggio>();
	private Map<Marker, Dormire> mapDormire = new  HashMap<Marker, Dormire>();
	private Map<Marker, Ristoranti> mapMangiare = new  HashMap<Marker, Ristoranti>();
	private List<Dormire> listaDormire = new ArrayList<Dormire>();
	private List<Dormire> listaDormireCitta = new ArrayList<Dormire>();
	private List<Ristoranti> listaRistoranti = new ArrayList<Ristoranti>();
	private List<Ristoranti> listaRistorantiCitta = new ArrayList<Ristoranti>();
	private List<Parcheggio> listaParcheggi = new ArrayList<Parcheggio>();
	private List<Vedere> listaVedere = new ArrayList<Vedere>();
	private List<Vedere> listaVedereCitta = new ArrayList<Vedere>();
	private Map<Marker, Vedere> mapVedere = new  HashMap<Marker, Vedere>();
	/**
	 * Progressive id parsed from the snippet of a tapped info window.
	 */
	private int idVarco;
	/**
	 * Position of the last tapped marker, used by the Street View button of every info dialog.
	 */
	private LatLng posizioneMarker;

	private String stringDistanza;
	private TextToSpeech myTTS;
	/**
	 * Request code that ties the TTS data check started in onCreate to onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	private Intent checkTTS;
	private String tipoMappa;
	private float zoom;
	private int inclinazione;
	private Controller_2 controller;
	/**
	 * Speech pacing from settings: "molto alta", "alta", "normale" or "bassa", matched
	 * case-insensitively; with any other value no warning is spoken.
	 */
	private String frequenza;
	private AlertDialog alertIniziale;
	private Auto autoCorrente;
	private int rotazioneSimbolo;
	private Codice codice;
	/**
	 * Codes of varchiParlati[0] and [1], kept in step with them by prova and turned into words by
	 * parla.
	 */
	private Codice codice1;
	private Codice codice2;
	private Codice codicePrimoVarco;
	private Codice codiceSecondoVarco;
	private double distanzaSecondoVarco;
	private double distanzaPrimoVarco;
	private String idParcheggio;
	private ProgressDialog progressDialog;
	/**
	 * Number of slots prova has filled since its last reset, up to 2.
	 */
	private int conta;
	 /**
	  * Distances in metres from the newest fix to varchiParlati[0] and [1]; 0 counts as an empty
	  * slot.
	  */
	 private double distanzaPrecedente0;
	 private double distanzaPrecedente1;
	/**
	 * How many entries were picked for speech (0, 1 or 2); 0 suppresses speaking.
	 */
	private int controlloParlato;

	private String provider;

	/**
	 * First line of impostazioni.txt, or the built-in default line when it cannot be read.
	 */
	private String readString;
	private Impostazioni impostazioni;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_nuova_mappa);
		 //NON SI ATTIVA MAI MENTRE STO FACENDO CALCOLI SCHERMO SEMPRE ATTIVO!!!!!!
		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//schermata iniziale
	 	 creaDialogIniziale();
	 	//INIZIALIZZO IL CONTROLLER
		controller = new Controller_2();
		// Application context used for file access by the controller and for the settings file.
		Context context = getApplicationContext();
		// The map must exist before setLayer, the camera move and the listener setup further down.
		setUpMapIfNeeded();
		//Legge il file dei varchi
		controller.readFile(context);
		//init la lista dei varchi nel controller
		controller.setListaVarchi();
		//INIZIALIZZO LA LISTA DENTRO NUOVA MAPPA E ASSEGNO
		listaVarchiCompleti = controller.getListaVarchi();
       
		 // Only the first line of the app's private settings file is read; any failure, including
		 // a missing file or an empty one where readLine gives null, falls back to the default
		 // line.
		 try (BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput("impostazioni.txt")))) {
			readString = br.readLine().toString();
		}catch(Exception e){
			readString = "d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no";
		}

		ReadImpostazioni read = new ReadImpostazioni();
		// ReadImpostazioni turns the semicolon-separated line into the Impostazioni object queried
		// across the screen.
		impostazioni = read.readImpostazioni(readString);
		frequenza = impostazioni.getFrequenza();

		segui = (Button)findViewById(R.id.segui);
		segui.setOnClickListener(this);
		segui.setText("Segui");

		parla = (Button)findViewById(R.id.parla);
		parla.setOnClickListener(this);
		parla.setText("parla");
				
        // Each optional point-of-interest source loads only when its setting equals "si", ignoring
        // case; verificaSimboli checks the same flags before drawing.
        if(impostazioni.getWarningZTLOnlinevedere().equalsIgnoreCase("si")){
        	controller.setListVedere(context);
	        }
	        if(impostazioni.getWarningZTLOnlineDormire().equalsIgnoreCase("si")){
	        	controller.setListDormire(context);
	        }
	        if(impostazioni.getWarningZTLOnlineMangiare().equalsIgnoreCase("si")){
	        	controller.setListRistorante(context);
	        }
	        if(impostazioni.getWarningZTLOnlineParcheggio().equalsIgnoreCase("si")){
	        	// The full parking list kept here is later replaced by verificaSimboli with the
	        	// current town's list.
	        	listaParcheggi = controller.getParcheggi(context);
	        }
	         
		// The starting Intent must carry these extras; zoom and inclinazione become the camera
		// zoom and tilt while the car is followed.
		Bundle b = getIntent().getExtras();
        tipoMappa = b.getString("mappa");
        stringDistanza = b.getString("distanza");
        zoom = b.getFloat("zoom");
        inclinazione = b.getInt("inclinazione");
        
        // imposta il tipo di mappa
        setLayer(tipoMappa);
        //CODICE PER ATTIVARE TSS SU ANDROID
        checkTTS = new Intent();
        // The answer arrives in onActivityResult under MY_DATA_CHECK_CODE, where the speech engine
        // is created only if the voice data is present.
        checkTTS.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkTTS, MY_DATA_CHECK_CODE);       
		//GET LOCATION
		locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		// Updates come only from the GPS provider, with 0 ms and 0 m minimums, so every fix
		// reaches onLocationChanged.
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (isGPSEnabled){
			try{

				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			
			}catch(SecurityException e){
				// Without location permission the screen cannot work, so it goes back to
				// MainActivity.
				Toast.makeText(this, "Attenzione, non hai consentito a Warning ZTL di accedere alla tua posizione, se vuoi procedere devi consentire ", Toast.LENGTH_LONG).show();
				Intent i = new Intent(this, MainActivity.class);
				finish();
				startActivity(i);
				
			}catch(Exception e){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Errore");
				builder.setMessage("L'applicazione si è arrestata in modo anomalo, provare a riavviare l'app, se il problema persiste la invitiamo a segnalarcelo alla mail supporto@app.example! "+e.toString());
				builder.show();
			
			}
		} 
		else { 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Avvertenza");
			builder.setMessage("Non hai abilitato il GPS nel cellulare: vai in impostazione e attiva il GPS per fare funzionare l'app");
			builder.show();
		}	
		// The view starts fully zoomed out on a fixed point until a fix moves the camera while
		// following.
		float initZoom = 0;
		LatLng posizione = new LatLng(41.8907718, 12.486884);

		CameraPosition c = new CameraPosition.Builder().target(posizione).zoom(initZoom).bearing(0).tilt(0).build();

		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
		
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// posizione usata dal pulsante Street View dei dialog
				posizioneMarker=marker.getPosition();
				// Each lookup map is checked, so a marker opens the dialog of whichever kind of
				// object it was drawn for.
				if(mapDormire.containsKey(marker)){
					creazioneDialogInformazioniDormire(mapDormire.get(marker));
				}
				if(mapMangiare.containsKey(marker)){
					creazioneDialogInformazioniRistoranti(mapMangiare.get(marker));
				}
				if(mapVarchi.containsKey(marker)){
					creazioneDialogInformazioniVarchi(mapVarchi.get(marker));
				}
				if(mapParcheggi.containsKey(marker)){
					creazioneDialogInformazioniParcheggi(mapParcheggi.get(marker));
				}
				if(mapVedere.containsKey(marker)){
					creazioneDialogInformazioniVedere(mapVedere.get(marker));
				}
				
				// Returning false keeps the map's default handling, which centres the marker and
				// shows its info window, after the dialog opens.
				return false;
			}
		});
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				posizioneMarker=marker.getPosition();
				try{
					// A numeric snippet is taken as a Varco progressive id; anything else,
					// including a missing snippet, is treated as a Parcheggio id.
					idVarco = Integer.parseInt(marker.getSnippet());
				}catch(Exception e){
					idParcheggio = marker.getSnippet();
					controlloMarker = 1;
				}
				
				creazioneDialogInformazioni();
			}
			
		});
		
		// The wait dialog from creaDialogIniziale stays up only while onCreate runs.
		alertIniziale.dismiss();
	}
	
	/**
	 * Builds and shows a wait dialog that cannot be cancelled, kept in alertIniziale so onCreate
	 * can dismiss it.
	 */
	public void creaDialogIniziale(){
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setTitle("Elaborazione in corso..");
		builder2.setMessage("Attendere, sto cercando il percorso");
		builder2.setCancelable(false);
		alertIniziale = builder2.create();
		alertIniziale.show();
		
	}
	
	/**
	 * Message is the description of the Parcheggio whose id matches idParcheggio when
	 * controlloMarker is 1, else the link of the in-range town entry whose progressive id equals
	 * idVarco. With no match the message is empty; with several, the last match wins. The HTML is
	 * rendered and LinkMovementMethod makes its links tappable; both buttons go to
	 * onClick(DialogInterface, int).
	 */
	public void creazioneDialogInformazioni(){
		String test ="";		
		if(controlloMarker==1){
			controlloMarker=0;
			for(Parcheggio p : listaParcheggi){
				if(p.getId().equalsIgnoreCase(idParcheggio)){
					test = p.getDescrizione();
				}
			}
		}else{
			
			for(Varco x : listaVarchiComuneNelRange){			
				if(x.getProgVarchi()==idVarco){
					test = x.getLink();						
				}
			}
		}
		
		
		 TextView textView = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa",this).setNeutralButton("Vai a Street View",this).setMessage(Html.fromHtml(test)).show().findViewById(android.R.id.message);
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
		 }

	/**
	 * Maps the layer names from the Intent to Google Maps types, ignoring case; an unknown name is
	 * only logged and the current type stays.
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
	 * Takes the map from the layout fragment once and hides the zoom buttons; later calls change
	 * nothing.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapNuova)).getMap();
			UiSettings set = mMap.getUiSettings();
			set.setZoomControlsEnabled(false);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nuova_mappa, menu);
		return true;
	}
	
	/**
	 * Metodo principale per seguire la macchina, bisogna passare la posizione e l'orientazione
	 * aggiunge il cerchio rappresentante l'auto nelle coordinate assolute alla mappa
	 * @param auto
	 * @param orientazione
	 */
	public void seguiAggiungiMacchina(Coordinata auto, float orientazione){
		
		//trasformazione delle coordinate assolute del gps in coordinate per googlemaps
		LatLng posizione = new LatLng(auto.getLatitudine(),auto.getLongitudine());

		// The camera moves only while following (controlloSegui 0), with bearing equal to the
		// heading so the map turns with the car. The 20 m circle is added on every call and
		// earlier circles stay until mMap.clear().
		if(controlloSegui==0){
		//cameraPosition è la cordinata per esempio dell'auto
		CameraPosition c = new
				 CameraPosition.Builder().target(posizione).zoom(zoom).bearing(orientazione).tilt(inclinazione).build();
		//Metodo per spostare la cam sulla cameraPosition
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
		}
		//METODO PER CREARE UN RAGGIO CON AL CENTRO IL PUNTO "auto"
		mMap.addCircle(new CircleOptions().center(posizione)
				 .radius(20).fillColor(Color.BLUE).strokeColor(Color.BLUE));

	}
	
	/**
	 * metodo calcolare la rotazione e orientazione dell'auto utilzzando due punti di riferimento 
	 * che contiene l'auto
	 * @param punto1
	 * @param punto2
	 */
	public void rotazione(Coordinata punto1, Coordinata punto2){	
		//un punto è l'auto
		double lon1 = punto1.getLongitudine();
		double lat1 = punto1.getLatitudine();
		//l'altro punto una qualunque posizione vicino all'auto
		double lon2 = punto2.getLongitudine();
		double lat2 = punto2.getLatitudine();
		// trasformazione in coordinate radiante
		double lon1radianti = (lon1*Math.PI)/180;
		// Degrees to radians for the spherical formulas below.
		double lat1radianti = (lat1 * Math.PI)/180;
		double lon2radianti = (lon2 * Math.PI)/180;
		double lat2radianti = (lat2 * Math.PI)/180;
		//prendo il delta tra le x
		double deltaxRadianti = (lon2radianti)-(lon1radianti);
		//calcolo la distanza tra due punti di riferimento
		double larghezza= 6360000*Math.acos(Math.sin(lat1radianti)*Math.sin(lat1radianti)+Math.cos(lat1radianti)*Math.cos(lat1radianti)*Math.cos(deltaxRadianti));
		//calcolo lunghezza
		double lunghezza= 6360000*Math.acos(Math.sin(lat1radianti)*Math.sin(lat2radianti)+Math.cos(lat1radianti)*Math.cos(lat2radianti));
		
		//dichiarazione segno lunghezza
		double segnoLunghezza=0;
		//se il punto due è più grande significa che è spostato dall'altra parte quindi segno positivo
		if(lat2radianti>lat1radianti){
			// The signed copies tell which quadrant the second point lies in, while the unsigned
			// magnitudes feed the ratio.
			segnoLunghezza=lunghezza;

		}else{
			//se è minore sotto quindi mettere negativo
			segnoLunghezza=lunghezza*-1;

		}
	
		//dichiarazione segno larghezza
		double segnoLarghezza=0;
		//se il punto due è più grande significa che è spostato dall'altra parte quindi segno positivo
		if(lon2radianti>lon1radianti){
			segnoLarghezza=larghezza;

		}else{
			//se è minore sotto quindi mettere negativo
			segnoLarghezza=larghezza*-1;

		}
				
		//calcolo in gradi la rotazione
		double rapporto=0;
		// With no east-west distance the ratio would divide by zero, so 1000 or -1000 marks due
		// north or due south and is matched again in the heading branches.
		if(segnoLarghezza==0 &&segnoLunghezza>0){
			rapporto=1000;
		}else if(segnoLarghezza==0 && segnoLunghezza<0){
			rapporto=-1000;
		}else{
			rapporto = lunghezza/larghezza;
		}
					
		
			//da calcolare la rotazione cosi
			double appoggioAtan = Math.atan(rapporto);
			
			// Angle from the east-west axis, between 0 and 90 degrees. Example: 111 m north and
			// 111 m east give ratio 1 and 45 degrees.
			float rotazione = (float)((appoggioAtan*180)/(Math.PI));
		
					
			// Raw degree differences for the stop test below.
			double diffLong = lon1-lon2;
			double diffLat = lat1-lat2;
			
			//se l'auto è ferma non fare nulla
			if(diffLong<0.000052 && diffLong>-0.000052 && diffLat<0.000052 && diffLat>-0.000052){
				// A move under 0.000052 degrees on both axes keeps the previous heading, so small
				// jitter while stopped leaves it unchanged. The other branches turn the angle into
				// a heading with 0 north and 90 east: north-east is 90 minus the angle, north-west
				// its negative, south-east 90 plus the angle, south-west 270 minus it. Example: 45
				// degrees toward north-west gives -45.
				orientazioneAuto=orientazioneAuto;
			}else if(lat1==lat2 && lon2>lon1){
				//caso limite positivo
				orientazioneAuto=90;
			}
			else if(lat1==lat2 && lon1>lon2){
				// caso limite negativo
				orientazioneAuto=-90;		
			}else if(segnoLarghezza>0 && segnoLunghezza>0){
				orientazioneAuto=90-rotazione;
				 
			}else if(segnoLarghezza<0 && segnoLunghezza>0){
				orientazioneAuto=-(90-rotazione);
			}else if (segnoLarghezza>0 && segnoLunghezza<0){
				orientazioneAuto=90+rotazione;
			}else if(rapporto==1000){
				orientazioneAuto=0;
				
			}else if(rapporto==-1000){
				orientazioneAuto=180;
			}else if(segnoLarghezza<0 && segnoLunghezza<0){
				orientazioneAuto=270-rotazione;
			}	
			// The car is drawn at the newer point with the new heading.
			seguiAggiungiMacchina(punto2, orientazioneAuto);
	}
	
			
	
	
	/**
	 * Metodo per estrarre la lista dei varchi dei comuni e riempire la lista comune
	 */
	public void setListaVarchiComune(){
		
		// Three town pairs are handled as one area: either name is replaced by the first name of
		// its pair and both names go to the controller, so "Lecco" becomes "Malgrate" with "Lecco"
		// as neighbour. Any other town goes alone, with " " as the second name.
		if(comuneInCuiSei.equalsIgnoreCase("Milano marittima") || comuneInCuiSei.equalsIgnoreCase("Cervia") || comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi") || comuneInCuiSei.equalsIgnoreCase("melegnano") || comuneInCuiSei.equalsIgnoreCase("Malgrate") || comuneInCuiSei.equalsIgnoreCase("Lecco")){
			if(comuneInCuiSei.equalsIgnoreCase("Milano marittima") || comuneInCuiSei.equalsIgnoreCase("Cervia")){
				comuneInCuiSei = "Milano marittima";
				comuneVicinoAComuneInCuiSei = "Cervia";
				controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, comuneVicinoAComuneInCuiSei);
			}
			if(comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi") || comuneInCuiSei.equalsIgnoreCase("melegnano")){
				comuneInCuiSei = "vizzolo predabissi";
				comuneVicinoAComuneInCuiSei = "melegnano";
				controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, comuneVicinoAComuneInCuiSei);
			}
			if(comuneInCuiSei.equalsIgnoreCase("Malgrate") || comuneInCuiSei.equalsIgnoreCase("Lecco")){
				comuneInCuiSei = "Malgrate";
				comuneVicinoAComuneInCuiSei = "Lecco";
				controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, comuneVicinoAComuneInCuiSei);
			}

		}else{
			controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei," ");
		}
				
	}
	
	
	
	/**
	 * Metodo per salvare i varchi nel range della posizione dell'auto
	 * Controlla se la lista comune è vuota quindi setta la lista varchi che dovrebbe avere la città comune
	 * @param auto
	 * @return 1 se ci sono varchi del comune nel range, altrimenti 0
	 */
	public int setListaVarchiComuneInRange(Coordinata auto){
		int controlloListaVarchiVuota;
		
		// A town is picked only while no town entries are in range; afterwards each call just
		// refreshes the in-range list for that town, until it comes back empty and the next call
		// detects the town again.
		if(listaVarchiComuneNelRange.size()==0){
			//metodo controller per estrarre i varchi nel range 
			listaVarchiNelRange=controller.varchiRange(auto);
						
			if(listaVarchiNelRange.size()==0){
				controlloListaVarchiVuota = 0;
			}else{
			//prendo la città del primo varco nel range
			comuneInCuiSei = listaVarchiNelRange.get(0).getCitta();
			//va dentro al controller e crea la lista dei varchi contenuti in comuneInCuiSei(può chiamare anche altre città se il comune è speciale per.esempio lecco-malgrate)
			
			//qui controller.setListaVarchiComuneInCuiTiTrovi
			//setta e facendo vedere poi a controller.getListaVarchiComuneInCuiTiTrovi
			setListaVarchiComune();
			
			// listaVarchiComune supplies the town name that onLocationChanged passes to
			// verificaSimboli.
			listaVarchiComune=controller.getListaVarchiComuneInCuiTiTrovi();
			//prendendo dai varchi generali solo quelli in comuneInCuiSei
			listaVarchiComuneNelRange = controller.listaVarchiComuneInCuiTiTroviInRange(auto);
			if(listaVarchiComuneNelRange.isEmpty()){
				controlloListaVarchiVuota = 0;
			}else{
				controlloListaVarchiVuota = 1;
			}
			}
			
		}else{
			//prendendo dai varchi generali solo quelli in comuneInCuiSei
			listaVarchiComuneNelRange = controller.listaVarchiComuneInCuiTiTroviInRange(auto);
			if(listaVarchiComuneNelRange.isEmpty()){
				controlloListaVarchiVuota = 0;
			}else{
				controlloListaVarchiVuota = 1;
			}
		}
		return controlloListaVarchiVuota;
			
	}
	
	public void setListaVarchiComuneInCuiTiTroviInRangeAccesi(){
		// Both lists are rebuilt from scratch so entries from earlier cycles do not carry over;
		// off entries are drawn right away, on entries wait for the position test.
		listaVarchiComuneNelRangeAccesi = new ArrayList<Varco>();
		listaVarchiComuneNelRangeSpenti = new ArrayList<Varco>();
		//confronto ogni varco della lista comune nel range con l'orario attuale
			GregorianCalendar cal = new GregorianCalendar();
			int giorno = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar months start at 0, hence +1; minutes count from midnight, so 14:30 gives
			// 870.
			int mese = cal.get(Calendar.MONTH)+1;
			int anno = cal.get(Calendar.YEAR);
			int minuti = cal.get(Calendar.MINUTE)+(cal.get(Calendar.HOUR_OF_DAY)*60);
					
			for(Varco x : listaVarchiComuneNelRange){
				
			// Any answer from the controller other than "acceso", ignoring case, counts as off.
			if(controller.accensione(giorno, mese, anno, minuti, x).equalsIgnoreCase("acceso")){
				//inserisco in setListVarchiComuneAcesi
				listaVarchiComuneNelRangeAccesi.add(x);
			}else{
				listaVarchiComuneNelRangeSpenti.add(x);
				stampaVarchiSpenti(x);
			}
		}
		//riempie le liste dei varchi del comune nel range accesi e spenti
	}
	
	/**
	 * Questo Metodo dovrebbe cercare i due varchi più vicini data distanza in metri
	 * sperando che abbia un ordine di distanza dal punto
	 */
	public void prova(Varco x,Coordinata coordinata,double distanza,Codice codice){
		// A new entry is considered while a slot is empty or when it is no farther than a stored
		// one. The first two fill slots 0 and 1; later ones replace slot 1 only if nearer.
		// Example: distances 300, 120, 200 end as 120 in slot 0 and 200 in slot 1.
		if(distanzaPrecedente1 ==0 || distanzaPrecedente0==0 || distanza <= distanzaPrecedente1 || distanza<=distanzaPrecedente0){
			if(conta<2){
				if(varchiParlati[0]==null){
					varchiParlati[0]=x;
					codice1=codice;
					distanzaPrecedente0 = distanza;
				}
				else{
					varchiParlati[1]=x;
					codice2=codice;
					distanzaPrecedente1 = distanza;
				}
				conta++;
			}else{
				if(distanza<distanzaPrecedente1){
					varchiParlati[1]=x;
					codice2=codice;
					distanzaPrecedente1 = distanza;
				}
			}
			// Once both slots hold a distance, they are swapped when needed so index 0 always
			// keeps the nearer entry with its distance and code.
			if(distanzaPrecedente0!=0 && distanzaPrecedente1 !=0){
				if(distanzaPrecedente1 < distanzaPrecedente0){
					Varco app = varchiParlati[0];
					Codice appC = codice1;
					double distapp = distanzaPrecedente0;
					varchiParlati[0] = varchiParlati[1];
					distanzaPrecedente0 = distanzaPrecedente1;
					codice1 = codice2;
					varchiParlati[1] = app;
					distanzaPrecedente1 = distapp;
					codice2 = appC;
				}
			}			
		}
	}
	
	/**
	 * Metodo molto scarso controlla se è entrato in una zona varco
	 * in quella zona ce una macchina che scatta anche magari un varco spento
	 * dovrebbbe cercare quello acceso solamente vicino a se
	 */
	public void setListaVarchiComuneInCuiTiTroviInRangePiùVicini(Varco varco,Coordinata coordinata,Codice codice){
		listaVarchiComuneNelRangePiùVicini = new ArrayList<Varco>();

			
			//INIZIO CONTROLLO TUTTI I VARCHI VEDO CHI SONO STATI ATRAVERSATI
			//controllo con distanze in decimali mi stampo se sono entrato nei varchi
			if(listaVarchiComuneNelRangePiùVicini.isEmpty()){
				codicePrimoVarco=codice;
				listaVarchiComuneNelRangePiùVicini.add(varco);
				distanzaPrimoVarco = coordinata.calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine());
			}
			else{
				Varco varcoPrimo;
				switch (listaVarchiComuneNelRangePiùVicini.size()) {
				// inserito primo
				case 1:
					varcoPrimo=listaVarchiComuneNelRangePiùVicini.get(0);
					//calcolare la distanza di quest altro varco che si legge
					
					distanzaSecondoVarco = coordinata.calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine());
					if(distanzaPrimoVarco > distanzaSecondoVarco){
						double app;
						Codice appC;
						if(coordinata.calcdistanza(varcoPrimo.getCoordinata().getLatitudine(), varcoPrimo.getCoordinata().getLongitudine())<=200){
							listaVarchiComuneNelRangePiùVicini.remove(0);
							listaVarchiComuneNelRangePiùVicini.add(0, varco);
							listaVarchiComuneNelRangePiùVicini.add(1, varcoPrimo);
							app = distanzaPrimoVarco;
							distanzaPrimoVarco = distanzaSecondoVarco;
							distanzaSecondoVarco = app;
							appC = codicePrimoVarco;
							codicePrimoVarco = codice;
							codiceSecondoVarco = appC;
						}else{
							listaVarchiComuneNelRangePiùVicini.remove(0);
							listaVarchiComuneNelRangePiùVicini.add(0, varco);
						}
					}else{
						if(coordinata.calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine())<=200){
							listaVarchiComuneNelRangePiùVicini.add(1, varco);
							codiceSecondoVarco =codice;
						}
					}
					break;
				//gia presenti due 
				case 2:
					double distanzaVarcoAttuale =coordinata.calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine());			
					if(distanzaVarcoAttuale < distanzaSecondoVarco){
						listaVarchiComuneNelRangePiùVicini.remove(1);
						if(distanzaVarcoAttuale < distanzaPrimoVarco){
							varcoPrimo=listaVarchiComuneNelRangePiùVicini.get(0);
							double app;
							Codice appC;
							if(coordinata.calcdistanza(varcoPrimo.getCoordinata().getLatitudine(), varcoPrimo.getCoordinata().getLongitudine())<=200){
								listaVarchiComuneNelRangePiùVicini.remove(0);
								listaVarchiComuneNelRangePiùVicini.add(0, varco);
								listaVarchiComuneNelRangePiùVicini.add(1, varcoPrimo);
								app = distanzaPrimoVarco;
								distanzaPrimoVarco = distanzaVarcoAttuale;
								distanzaSecondoVarco = app;
								appC = codicePrimoVarco;
								codicePrimoVarco = codice;
								codiceSecondoVarco = appC;
							}else{
								listaVarchiComuneNelRangePiùVicini.remove(0);
								listaVarchiComuneNelRangePiùVicini.add(0, varco);
								distanzaPrimoVarco = distanzaVarcoAttuale;
							}
						}
						else{
							if(coordinata.calcdistanza(varco.getCoordinata().getLatitudine(), varco.getCoordinata().getLongitudine())<=200){
								listaVarchiComuneNelRangePiùVicini.add(1, varco);
								distanzaSecondoVarco=distanzaVarcoAttuale;
								codiceSecondoVarco = codice;
							}
						}
					}
					break;
				default:
					break;
				}				
			}
		}
			
	/**
	 * Needs locationA, location0 and locationB all set, which onLocationChanged checks before
	 * calling; the auto parameter is only passed on to prova.
	 */
	public void setListaVarchiPericolosi(Coordinata auto){
		//INIZIO CONTROLLO TUTTI I VARCHI VEDO CHI SONO STATI ATRAVERSATI
		listaVarchiComuneNelRangePericolosi = new ArrayList<Varco>();
		listaVarchiComuneNelRangeNonPericolosi = new ArrayList<Varco>();
		autoCorrente = new Auto();
		// Oldest, middle and newest fixes become the car's position, intermediate point and
		// direction for controller.posizioneRispettoVarco.
		autoCorrente.setCoordinata(new Coordinata(locationA.getLatitude(), locationA.getLongitude()));
		autoCorrente.setIntermedio(new Coordinata(location0.getLatitude(), location0.getLongitude()));
		autoCorrente.setDirezione(new Coordinata(locationB.getLatitude(), locationB.getLongitude()));
		GregorianCalendar cal = new GregorianCalendar();
		int giorno = cal.get(Calendar.DAY_OF_MONTH);
		int mese = cal.get(Calendar.MONTH)+1;
		int anno = cal.get(Calendar.YEAR);
		int minuti = cal.get(Calendar.MINUTE)+(cal.get(Calendar.HOUR_OF_DAY)*60);
		// The nearest-two search in prova starts empty on each classification.
		distanzaPrecedente1 =0;
		distanzaPrecedente0 =0;
		conta=0;
		varchiParlati[0]=null;
		varchiParlati[1]=null;
		for(Varco x : listaVarchiComuneNelRangeAccesi){
			codice = controller.posizioneRispettoVarco(autoCorrente, x);
			// These codes mark an entry as dangerous and a candidate for speech, measured from the
			// newest fix; F and N are drawn as dangerous but are not candidates, and every other
			// code is drawn as not dangerous.
			if(codice==Codice.DR || codice==Codice.S || codice==Codice.D || codice==Codice.DP || codice==Codice.SP || codice==Codice.M){
				//PRENDERE LA LATITUDINE E LONGITUDINE DEL VARCO POI RIFARE LA CALCOLO DISTANZA (stessa distaza di prima era dal punto)
				double distanza = x.getCoordinata().calcdistanza(locationB.getLatitude(), locationB.getLongitude());
				prova(x, auto, distanza,codice);
			
				listaVarchiComuneNelRangePericolosi.add(x);
				stampaVarchiPericolosi(x);
				}else if(codice==Codice.F || codice==Codice.N){				
						listaVarchiComuneNelRangePericolosi.add(x);
						stampaVarchiPericolosi(x);
				}else{				
					listaVarchiComuneNelRangeNonPericolosi.add(x);
					stampaVarchiNonPericolosi(x);
				}
		}
		// The nearest candidate is always spoken, the second only if within 200 m of the newest
		// fix; controlloParlato records the count and the chosen entries are drawn again with the
		// "1a_" icon.
		if(varchiParlati[1]!=null){
			
			if(autoCorrente.getDirezione().calcdistanza(varchiParlati[1].getCoordinata().getLatitudine(), varchiParlati[1].getCoordinata().getLongitudine())<=200){
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[0]);
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[1]);
				controlloParlato = 2;
				mettiVarchiParlatiGrandi(controlloParlato);
			}else{
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[0]);
				controlloParlato = 1;
				mettiVarchiParlatiGrandi(controlloParlato);

			}
				
		}else{
			if(varchiParlati[0]!=null){
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[0]);	
				controlloParlato = 1;
				mettiVarchiParlatiGrandi(controlloParlato);
			}else{
				controlloParlato = 0;
			}	
		}	
	}
	
	/**
	 * Draws the "1a_" icon for the first 1 or 2 entries of varchiParlati; any other count draws
	 * nothing.
	 */
	public void mettiVarchiParlatiGrandi(int controllo){
		if(controllo==1){
			stampaVarchiPericolosiParlatiGrandi(varchiParlati[0]);
		}else if(controllo==2){
			stampaVarchiPericolosiParlatiGrandi(varchiParlati[0]);
			stampaVarchiPericolosiParlatiGrandi(varchiParlati[1]);

		}
	}
	
	public Bitmap loadBitmap(String assetName){
		AssetManager assetManager = getAssets();

	    Bitmap         bitmap = null;

	    // The stream is closed once decoded. If the asset cannot be opened, the failure is only
	    // printed and bitmap stays null.
	    try (InputStream istr = assetManager.open(assetName)) {
	    	// Asset names are paths inside the app's assets folder, as built by the drawing
	    	// methods.
	    	bitmap = BitmapFactory.decodeStream(istr);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }

		return bitmap;

	   }
	//stampa varchi rispetto alla macchina 
	public void stampaVarchiPericolosiParlatiGrandi(Varco x){
		// Bus-lane entries use an icon name ending in "s": for a symbol rotation of 40 the names
		// are "1a_40s.png" and "1a_40.png". The marker is registered in mapVarchi for taps and
		// labelled on in mapVarchiAccensione; an exception while adding it shows an alert with the
		// rotation instead.
		if(x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "1a_"+rotazione+"s.png";
	           try{
	     	    b = this.loadBitmap(tipo);
	     	   Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");

	           }catch(Exception e){
	     	    this.builder = new AlertDialog.Builder(this);
	     		this.builder.setTitle("Elaborazione");
	     		this.builder.setMessage("errore rotazione simboli"+rotazione);
	     		alert = this.builder.create();
	    		alert.show();
	           }  
		}else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "1a_"+rotazione+".png";
	           try{
	     	    b = this.loadBitmap(tipo);
	     	   Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");

	           }catch(Exception e){
	     	    this.builder = new AlertDialog.Builder(this);
	     		this.builder.setTitle("Elaborazione");
	     		this.builder.setMessage("errore rotazione simboli"+rotazione);
	     		alert = this.builder.create();
	    		alert.show();
	           }  
		}
	}
	
	/**
	 * Turns the entry's symbol angle into an angle relative to the heading, rounded to 10 degrees,
	 * which picks the rotated icon file. The heading is first moved into 0 to 360. Example: symbol
	 * 90, heading -30 gives 330; (90 - 330) / 10 rounds to -24, so -240, plus 360 gives 120. For
	 * symbol angles in 0 to 360 the result is a multiple of 10 from 0 to 350. The value is also
	 * stored in the field.
	 */
	public int rotazioneSimbolo(double rotazioneIniziale){		
		double orientazione = orientazioneAuto;
		if(orientazione<0){
			orientazione+=360;
		}
		double rotazioneVarco = rotazioneIniziale;
		int rotazioneRelativa = (int)Math.round((rotazioneVarco-orientazione)/10)*10;
		if(rotazioneRelativa<0){
			rotazioneSimbolo = rotazioneRelativa+360;
		}else{
			rotazioneSimbolo = rotazioneRelativa;
		}
		if(rotazioneSimbolo==360){
			rotazioneSimbolo = 0;
		}
		if((rotazioneSimbolo)>350){
			rotazioneSimbolo = rotazioneRelativa + 360;
		}
		return rotazioneSimbolo;
	}

	/**
	 * Stampa sulla mappa un varco acceso non pericoloso con il simbolo ruotato rispetto all'auto
	 * @param x
	 */
	public void stampaVarchiNonPericolosi(Varco x){
		// Same naming as the other drawing methods with prefix "c_"; nothing is caught here, so a
		// failure reaches the catch in onLocationChanged, which restarts the screen.
		if(x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "c_"+rotazione+"s.png";
	           
	     	    b = this.loadBitmap(tipo);
	     	    Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");

	         
		}else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "c_"+rotazione+".png";
	       
	     	    b = this.loadBitmap(tipo);
	     	  Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapVarchi.put(m, x);
			mapVarchiAccensione.put(x, "VARCO ACCESO!!");

		}
	}
	
	
	
	//stampa varchi rispetto alla macchina 
	public void stampaVarchiPericolosi(Varco x){
		// Prefix "a_" for dangerous entries; an exception while adding the marker shows an alert
		// with the rotation.
		if(x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "a_"+rotazione+"s.png";
	           try{
	     	    b = this.loadBitmap(tipo);
	     	   Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");

	           }catch(Exception e){
	     	    this.builder = new AlertDialog.Builder(this);
	     		this.builder.setTitle("Elaborazione");
	     		this.builder.setMessage("errore rotazione simboli"+rotazione);
	     		alert = this.builder.create();
	    		alert.show();
	           }  
		}else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "a_"+rotazione+".png";
	           try{
	     	    b = this.loadBitmap(tipo);
	     	   Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");

	           }catch(Exception e){
	     	    this.builder = new AlertDialog.Builder(this);
	     		this.builder.setTitle("Elaborazione");
	     		this.builder.setMessage("errore rotazione simboli"+rotazione);
	     		alert = this.builder.create();
	    		alert.show();
	           }  
		}
	}
	
	public void stampaVarchiSpenti(Varco x){
		// Prefix "s_" with the label "VARCO SPENTO!!"; as with "c_", a failure reaches the catch
		// in onLocationChanged.
		if(x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "s_"+rotazione+"s.png";
	      
	     	    b = this.loadBitmap(tipo);
	     	   Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO SPENTO!!");

	         
		}else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo()); 
			Bitmap b;
	           String tipo = "s_"+rotazione+".png";
	
	     	    b = this.loadBitmap(tipo);
	     	   Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m, x);
				mapVarchiAccensione.put(x, "VARCO SPENTO!!");

			}
	}
	
	/**
	 * Sentences are built from listaVarchiComuneNelRangePiùVicini, whose order matches
	 * varchiParlati, with codes codice1/codice2 and distances distanzaPrecedente0/1; any list size
	 * other than 1 or 2 says nothing.
	 */
	public void parla(){
		String parla;
		switch (listaVarchiComuneNelRangePiùVicini.size()) {
		case 1:
			String codiceString = getCodiceString(codice1);
			int dist = (int)distanzaPrecedente0;
			// getCodiceString's "nessuna informazione" matches ignoring case and is replaced by a
			// blank, so no phrase is spoken for it.
			if(codiceString.equalsIgnoreCase("Nessuna informazione")){
				codiceString=" ";
			}
			// Up to 100 m the sentence says "less than 100 metres"; beyond that the distance is
			// cut to whole metres, so 237.8 is spoken as 237.
			if(distanzaPrecedente0<=100){
				parla = "Attenzione tra meno di 100 metri, ce un"+listaVarchiComuneNelRangePiùVicini.get(0).getTipo()+" acceso "+codiceString+" in "+listaVarchiComuneNelRangePiùVicini.get(0).getVia();				
				speakWords(parla);
			}else{
				parla = "Attenzione tra "+dist+" metri "+listaVarchiComuneNelRangePiùVicini.get(0).getTipo()+" acceso "+codiceString+" in "+listaVarchiComuneNelRangePiùVicini.get(0).getVia();
				speakWords(parla);
			}
			break;
		case 2:
			String codiceString1 = getCodiceString(codice1);
			String codiceString2 = getCodiceString(codice2);
			int dist2 = (int)distanzaPrecedente0;
			if(codiceString1.equalsIgnoreCase("Nessuna informazione")){
				codiceString1=" ";
			}
			if(codiceString2.equalsIgnoreCase("Nessuna informazione")){
				codiceString2=" ";
			}
			// With two entries the under-100 m wording depends on the second, farther distance,
			// while the spoken number is the nearer one.
			if(distanzaPrecedente1<=100){
				parla = "Attenzione tra meno di 100 metri, ci sono due varchi accesi il primo "+codiceString1+" in "+listaVarchiComuneNelRangePiùVicini.get(0).getVia()+"il secondo "+codiceString2+" in "+listaVarchiComuneNelRangePiùVicini.get(1).getVia();
				speakWords(parla);
			}else{
				parla =  "Attenzione tra "+dist2+"metri ci sono due varchi, accesi il primo "+codiceString1+" in "+listaVarchiComuneNelRangePiùVicini.get(0).getVia()+"il secondo "+codiceString2+" in "+listaVarchiComuneNelRangePiùVicini.get(1).getVia();
				speakWords(parla);
			}
			break;
		default:
			
			break;
		}
				
	}
	
	public void frequenzaParlatoMoltoAlta(double timeMills){
		// The wait before a warning may repeat grows with distanzaPrecedente0. The bands share end
		// points and are checked in order, so the later check wins: exactly 1000 m gets the
		// 500–1000 wait, exactly 500 m and 300 m the shorter ones. Example: 750 m waits 30000 ms.
		if(distanzaPrecedente0>=1000){
			setTimeMills = 60000+ timeMills;
		}
		if(distanzaPrecedente0>=500 && distanzaPrecedente0<=1000){
			setTimeMills = 30000+timeMills;
		}
		if(distanzaPrecedente0>=300 && distanzaPrecedente0<=500){
			setTimeMills = 20000+timeMills;
		}
		if(distanzaPrecedente0<=300){
			setTimeMills = 10000+timeMills;
		}
	}
	
	public void frequenzaParlatoAlta(double timeMills){
		// Same bands with twice the waits of frequenzaParlatoMoltoAlta: 750 m waits 60000 ms.
		if(distanzaPrecedente0>=1000){
			setTimeMills = 120000+ timeMills;
		}
		if(distanzaPrecedente0>=500 && distanzaPrecedente0<=1000){
			setTimeMills = 60000+timeMills;
		}
		if(distanzaPrecedente0>=300 && distanzaPrecedente0<=500){
			setTimeMills = 40000+timeMills;
		}
		if(distanzaPrecedente0<=300){
			setTimeMills = 20000+timeMills;
		}
	}
	
	public void frequenzaParlatoNormale(double timeMills){
		// Same bands with three times the waits of frequenzaParlatoMoltoAlta: 750 m waits 90000
		// ms.
		if(distanzaPrecedente0>=1000){
			setTimeMills = 180000+ timeMills;
		}
		if(distanzaPrecedente0>=500 && distanzaPrecedente0<=1000){
			setTimeMills = 90000+timeMills;
		}
		if(distanzaPrecedente0>=300 && distanzaPrecedente0<=500){
			setTimeMills = 60000+timeMills;
		}
		if(distanzaPrecedente0<=300){
			setTimeMills = 30000+timeMills;
		}
	}
	
	public void frequenzaParlatoBassa(double timeMills){
		// Same bands with four times the waits of frequenzaParlatoMoltoAlta: 750 m waits 120000
		// ms.
		if(distanzaPrecedente0>=1000){
			setTimeMills = 240000+ timeMills;
		}
		if(distanzaPrecedente0>=500 && distanzaPrecedente0<=1000){
			setTimeMills = 120000+timeMills;
		}
		if(distanzaPrecedente0>=300 && distanzaPrecedente0<=500){
			setTimeMills = 80000+timeMills;
		}
		if(distanzaPrecedente0<=300){
			setTimeMills = 40000+timeMills;
		}
	}
	
	public void verificaSimboli(String comune){
        // For each enabled source the town list is replaced from the controller and drawn, so the
        // markers land in the lookup maps that onLocationChanged cleared just before. Parking
        // overwrites listaParcheggi, which creazioneDialogInformazioni searches.
        if(impostazioni.getWarningZTLOnlineDormire().equalsIgnoreCase("si")){
            listaDormireCitta = controller.getListaDormireCitta(comune);  	
         	mettiDormire();
         		
         }
         if(impostazioni.getWarningZTLOnlineMangiare().equalsIgnoreCase("si")){
            listaRistorantiCitta = controller.getListaRistorantiCitta(comune);
         	mettiRistoranti();
         		
         }
         if(impostazioni.getWarningZTLOnlineParcheggio().equalsIgnoreCase("si")){
            listaParcheggi = controller.listaParcheggiCitta(comune);
         	mettiParcheggi();
         		
         }
         if(impostazioni.getWarningZTLOnlinevedere().equalsIgnoreCase("si")){
            listaVedereCitta = controller.getListaVedereCitta(comune);
         	mettiVedere();
         		
         }
	}
	

	@Override
	public void onLocationChanged(Location location) {
		
		Coordinata auto = new Coordinata(location.getLatitude(), location.getLongitude());
		// Emptied on every fix, so only this fix's classification can add entries to speak.
		listaVarchiComuneNelRangePiùVicini = new ArrayList<Varco>();
		// The first fix draws the car facing north; later fixes let rotazione work out the heading
		// from the previous fix.
		if(primoPunto==null){
			seguiAggiungiMacchina(auto,0.0f);		
			primoPunto = auto;
		}else{
			rotazione(primoPunto, auto);
			primoPunto = auto;
		}
		try{
			//PARTE DELLO STOP
			Date dataAttuale = new Date();
			GregorianCalendar calAttuale = new GregorianCalendar();
			calAttuale.setTime(dataAttuale);
			double timeMillsAttuale = calAttuale.getTimeInMillis();
			// The heavy work runs at most once per TEMPO seconds; fixes in between only move the
			// car and fill the three-fix window.
			if(supp==0  || timeMillsAttuale>timeMillsEntra){
				timeMillsEntra=(TEMPO*1000)+timeMillsAttuale;
				supp=1;
				//PARTE DI CONTROLLO DEI VARCHI E PARLATO
				if(locationA!=null && location0!=null){
					// Reached only from the third fix on, once locationA and location0 hold the
					// two earlier fixes; this fix becomes the newest of the window.
					locationB = location;
					// Skipped while speech is still playing, so the map and lists are not rebuilt
					// mid-warning; myTTS stays null until the voice data check passes.
					if(myTTS == null || !myTTS.isSpeaking()){
						 
						int pienoOVuoto = setListaVarchiComuneInRange(auto);
						// Clearing removes every marker and circle, so the marker lookups are
						// cleared too and everything is redrawn below.
						mMap.clear();
						mapVarchi.clear(); mapParcheggi.clear(); mapDormire.clear(); mapMangiare.clear(); mapVedere.clear();
						if(pienoOVuoto == 1){
							mapVarchiAccensione = new HashMap<Varco, String>(); 
							// Order matters: the on/off split feeds the position test, which fills
							// varchiParlati and listaVarchiComuneNelRangePiùVicini before speech
							// uses them.
							setListaVarchiComuneInCuiTiTroviInRangeAccesi();
							setListaVarchiPericolosi(auto);
							verificaSimboli(listaVarchiComune.get(0).getCitta());
							// Speech runs only when not muted and at least one entry was picked.
							if(controlloParla==0 && controlloParlato!=0){
								Date date = new Date();
								GregorianCalendar cal = new GregorianCalendar();
								cal.setTime(date);
								double timeMills = cal.getTimeInMillis();
		
								// A warning goes through on the first attempt, after setTimeMills
								// has passed, or at once when the nearest entry has changed.
								if(tempoSupp==0 ||  timeMills>=setTimeMills || controlloVarco != varchiParlati[0].getProgVarchi()){
									tempoSupp=1;
									controlloVarco = varchiParlati[0].getProgVarchi();
									// Only a nearest entry closer than the settings distance is
									// spoken; the chosen frequency method sets the next repeat
									// time before parla speaks, and an unknown frequency speaks
									// nothing.
									if(distanzaPrecedente0<impostazioni.getDistanzaInt()){
																		
										if(frequenza.equalsIgnoreCase("molto alta")){
											frequenzaParlatoMoltoAlta(timeMills);
											parla();
										}else if(frequenza.equalsIgnoreCase("alta")){
											frequenzaParlatoAlta(timeMills);
											parla();
										}else if(frequenza.equalsIgnoreCase("normale")){
											frequenzaParlatoNormale(timeMills);
											parla();
										}else if(frequenza.equalsIgnoreCase("bassa")){
											frequenzaParlatoBassa(timeMills);
											parla();
										}
									}
								}
							}
		
						}										
					}
					// Redraws the car that mMap.clear() may have removed; primoPunto already
					// equals auto here, so the heading stays the same.
					rotazione(primoPunto, auto);

					// Shifts the window: the middle fix becomes the oldest and the newest becomes
					// the middle.
					locationA=location0;
					location0=locationB;
				}
				
				
			}
			
			
				//INIZIO SETTARE LA VARIABILE GPS A e B
				if(locationA!=null && location0==null){
					// The window fills one slot per fix: the first fix sets locationA, the second
					// location0, and this order keeps a single fix from filling both.
					location0 = location;
				}
				
				if(locationA==null && location0==null){
					locationA = location;
				}
					
			}
		 catch(Exception e){
			
			 // Any exception in the cycle restarts the screen: updates and speech stop before this
			 // instance finishes and a new NuovaMappa starts.
			 mappa = new Intent(NuovaMappa.this,
			 NuovaMappa.class);	
			 locationManager.removeUpdates(this);
			 if (myTTS != null) myTTS.shutdown();
				finish();
			 startActivity(mappa);
		}
		
		
	}

	@Override
	public void onProviderDisabled(String provider) {
	
	}
	@Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The TTS engine is created only after the data check passes; until then myTTS is null and
		// the warnings are only drawn.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				//the user has the necessary data - create the TTS
				myTTS = new TextToSpeech(this, this);
			} else {
				//no data - install it now
				Intent installTTSIntent = new Intent();
				// Without voice data the platform installer opens and myTTS is not created for
				// this screen, so warnings are only drawn.
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// US English is set when available, though speakWords switches to Italian before every
			// sentence.
			if (myTTS.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_AVAILABLE) {
				myTTS.setLanguage(Locale.US);
			}
		} else if (status == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		}
		
	}
	
    public void speakWords(String parole) {
		if (myTTS == null) return;
		HashMap<String, String> ttParams = new HashMap<String, String>();
		// The alarm audio stream is used, and QUEUE_ADD appends to speech still queued instead of
		// cutting it off.
		ttParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_ALARM));
		myTTS.setLanguage(Locale.ITALY);
		myTTS.speak(parole, TextToSpeech.QUEUE_ADD, ttParams);
	}

	public String getCodiceString(Codice codice) {
		// Codes not listed, as well as F, give "nessuna informazione", which parla turns into a
		// blank.
		String codiceString = codice == Codice.A ? "in Allontanamento" :
			codice == Codice.DR ? "davanti a te" :
			codice == Codice.D ? "a destra rispetto la tua direzione di marcia" :
			codice == Codice.PD ? "su un altra strada a destra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia" :
			codice == Codice.F ? "nessuna informazione" :
			codice == Codice.S ? "a sinistra rispetto la tua direzione di marcia" :
			codice == Codice.C ? "sulla tua strada di percorrenza in direzione contraria" :
			codice == Codice.PS ? "su un altra strada a sinistra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia" :
			codice == Codice.SP ? "a sinistra rispetto la tua direzione di marcia" :
			codice == Codice.DP ? "a destra rispetto la tua direzione di marcia" :
			codice == Codice.SPS ? "Potresti avere preso una multa" :
			codice == Codice.SPD ? "Potresti avere preso una multa" :
			codice == Codice.M ? "Potresti avere preso una multa transitando sotto il varco" : "nessuna informazione";
		return codiceString;
	}
    
	@Override
	public void onBackPressed(){		
						
		// Going back opens NavigationDrawerMenu, stopping location updates and speech before this
		// screen finishes.
		Intent settings = new Intent(NuovaMappa.this,
				NavigationDrawerMenu.class);			
		locationManager.removeUpdates(this);
		if (myTTS != null) myTTS.shutdown();
		finish();
		startActivity(settings);
	}

	@Override
	protected void onDestroy() {
		// However the screen ends, location updates and speech end with it.
		locationManager.removeUpdates(this);
		if (myTTS != null) myTTS.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v == segui){
			// With following off (1) the camera stays where it is, while the car circle is still
			// drawn on each fix.
			if(controlloSegui == 0){
				controlloSegui = 1;
				segui.setText("non seguo");
			}else{
				controlloSegui = 0;
				segui.setText("seguo");
			}
		}
		if(v==parla){
			// Muting also stops speech already under way.
			if(controlloParla == 0){
				controlloParla = 1;
				if (myTTS != null) myTTS.stop();
				parla.setText("non parlo");
			}else{
				controlloParla = 0;
				parla.setText("parlo");
			}
		}

		
	}
	
	public void mettiVedere(){
		 for(Vedere v : listaVedereCitta){
	           LatLng centro = new LatLng(v.getLatitudine(),v.getLongitudine());
	           Bitmap b;
	           // Icon names join a prefix with the entry's number, so a symbol of 3 gives
	           // "v3.png"; each marker goes into mapVedere for the tap dialog.
	           String tipo = "v"+v.getSimbolo()+".png";
	     
	           b = this.loadBitmap(tipo);
	           Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
	   		   mapVedere.put(m, v);
	           
	           
	           
	         }
		}
	
	public void mettiRistoranti(){
		 for(Ristoranti r : listaRistorantiCitta){
	           LatLng centro = new LatLng(r.getLatitudine(),r.getLongitudine());
	           Bitmap b;
	           // Prefix "r" with the restaurant's order number; markers go into mapMangiare.
	           String tipo = "r"+r.getOrdine()+".png";
	  
	           b = this.loadBitmap(tipo);
	           Marker m=mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
	           mapMangiare.put(m, r);
	           
	         } 
	}
	
	public void mettiDormire(){
		 for(Dormire d: listaDormireCitta){
	           LatLng centro = new LatLng(d.getLatitudine(),d.getLongitudine());
	           Bitmap b;
	           // Prefix "d" with the entry's order number; markers go into mapDormire.
	           String tipo = "d"+d.getOrdine()+".png";
	    
	           b = this.loadBitmap(tipo);
	           Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
	           mapDormire.put(m, d);
	            
	         }	
	}
	
	public void mettiParcheggi(){
		for(Parcheggio x : listaParcheggi){
	           LatLng centro = new LatLng(x.getLatitudine(),x.getLongitudine());
	           Bitmap b;
	           // Every parking spot uses the same "parck.png" icon; markers go into mapParcheggi.
	           String tipo = "parck.png";

	           b = this.loadBitmap(tipo);
	           Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
	           mapParcheggi.put(m,x);

	         }	 
	}
	
	public void creazioneDialogInformazioniVarchi(Varco v){
		// The dialog starts with the on/off label stored when the marker was drawn, followed by
		// the entry's HTML link.
		String accensione = mapVarchiAccensione.get(v);		
		
		 TextView textView = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa",this).setNeutralButton("Vai a Street View",this).setMessage(Html.fromHtml(accensione+"<br>"+v.getLink())).show().findViewById(android.R.id.message);
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
		  }
	
	public void creazioneDialogInformazioniParcheggi(Parcheggio p){
				
		 TextView textView = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa",this).setNeutralButton("Vai a Street View",this).setMessage(Html.fromHtml(p.getDescrizione())).show().findViewById(android.R.id.message);
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
		  }
	
	public void creazioneDialogInformazioniRistoranti(Ristoranti r){
		 TextView textView = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa",this).setNeutralButton("Vai a Street View",this).setMessage(Html.fromHtml(r.getDescrizione())).show().findViewById(android.R.id.message);
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void creazioneDialogInformazioniDormire(Dormire d){

		 // The Dormire dialog shows the entry's link rather than a description.
		 TextView textView = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa",this).setNeutralButton("Vai a Street View",this).setMessage(Html.fromHtml(d.getLink())).show().findViewById(android.R.id.message);
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void creazioneDialogInformazioniVedere(Vedere v){
		 
		 // The dialog title comes from the entry's type.
		 TextView textView = (TextView) new AlertDialog.Builder(this).setTitle(v.getTipo()).setNegativeButton("Torna alla mappa",this).setNeutralButton("Vai a Street View",this).setMessage(Html.fromHtml(v.getDescrizione())).show().findViewById(android.R.id.message);
		 textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Negative closes the dialog; neutral opens a Street View intent for posizioneMarker, the
		// last tapped marker.
		if(which ==DialogInterface.BUTTON_NEGATIVE){
			dialog.dismiss();
		}
		if(which ==DialogInterface.BUTTON_NEUTRAL){
			LatLng posizione = posizioneMarker;
		    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		    Uri.parse("google.streetview:cbll="+posizione.latitude+","+posizione.longitude+"&cbp=1,0,,0,18" +
		    		"&mz=21")); 
		    startActivity(intent);
	}
	
}

}
