/*
 * Shows a landscape map that follows the car's GPS fixes, draws the traffic-restricted gates of
 * the current comune with icons for their state, and announces the nearest gates through
 * text-to-speech. onCreate loads the gates and settings through Controller_2, builds the map and
 * starts location updates. onLocationChanged does most of the work: it throttles full refreshes to
 * every TEMPO seconds and keeps a window of three fixes. From those fixes it rebuilds an Auto,
 * classifies each gate in range and redraws the map. It then picks the two nearest dangerous gates
 * and, subject to the voice settings, speaks. Taps on markers look the marker up in per-type maps
 * and open HTML info dialogs, whose Street View button uses the last tapped position.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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

public class MappaOrizzontale extends FragmentActivity implements LocationListener, TextToSpeech.OnInitListener, View.OnClickListener, DialogInterface.OnClickListener{

	/**
	 * Obtained from the map fragment in setUpMapIfNeeded; every drawing method needs it set before
	 * use.
	 */
	private GoogleMap mMap;
	private Controller_2 controller;
	/**
	 * Rebuilt each full refresh in setListaVarchiPericolosi from the three-fix window.
	 */
	private Auto autoCorrente;
	private Button segui;
	private Button parla;
	private TextToSpeech myTTS;
	private LocationManager locationManager;
	/**
	 * The previous fix, used by rotazione to derive the heading; null until the first fix arrives.
	 */
	private Coordinata primoPunto = null;
	/**
	 * Set to 1 after the first refresh so that only the timeMillsEntra deadline gates later ones.
	 */
	private int supp = 0;
	/**
	 * Earliest time in milliseconds for the next full refresh in onLocationChanged.
	 */
	private double timeMillsEntra = 0;
	private double TimeMillsEntraRotazione= 0;
	/**
	 * Seconds between full refreshes; onLocationChanged multiplies it by 1000.
	 */
	private int TEMPO = 5;
	/**
	 * Three-fix window: locationA is the oldest, location0 the middle and locationB the newest;
	 * after each full refresh they shift one step.
	 */
	private Location location0 = null;
	private Location locationA = null;
	private Location locationB = null;
	private List<Varco> listaVarchiCompleti = new ArrayList<Varco>();
	private List<Varco> listaVarchiComune = new ArrayList<Varco>(); 
	/**
	 * Gates in range taken from the full list, used only to learn which comune the car is in.
	 */
	private List<Varco> listaVarchiNelRange = new ArrayList<Varco>(); 
	/**
	 * Gates of the current comune in range; when it is empty, setListaVarchiComuneInRange detects
	 * the comune again.
	 */
	private List<Varco> listaVarchiComuneNelRange = new ArrayList<Varco>(); 
	private List<Varco> listaVarchiComuneNelRangeAccesi = new ArrayList<Varco>(); 
	private List<Varco> listaVarchiComuneNelRangeSpenti = new ArrayList<Varco>(); 
	/**
	 * Gates to announce in this refresh; parla reads its size, 1 or 2.
	 */
	private List<Varco> listaVarchiComuneNelRangePiùVicini = new ArrayList<Varco>(); 
	private List<Varco> listaVarchiComuneNelRangePericolosi = new ArrayList<Varco>(); 
	private List<Varco> listaVarchiComuneNelRangeNonPericolosi = new ArrayList<Varco>(); 
	private List<Parcheggio> listaParcheggiRange = new ArrayList<Parcheggio>(); 
	private String provider;
	/**
	 * Earliest time in milliseconds for repeating an announcement, set by the frequenzaParlato
	 * methods.
	 */
	private double setTimeMills = 0;
	/**
	 * 0 until the first announcement, so the first one is not held back by setTimeMills.
	 */
	private double tempoSupp = 0;
	private Codice codice;
	private Codice codice1;
	private Codice codice2;
	private Codice codicePrimoVarco;
	private Codice codiceSecondoVarco;
	/**
	 * The two nearest dangerous gates found by prova; after its swap, index 0 is always the
	 * nearer.
	 */
	private Varco [] varchiParlati = new Varco[2];
	/**
	 * Compass-style heading in degrees: 0 north, 90 east, 180 south; westward results can be
	 * negative.
	 */
	private float orientazioneAuto = 0;
	/**
	 * 1 mutes announcements, 0 allows them; toggled by the parla button.
	 */
	private int controlloParla = 0;
	/**
	 * 0 means the camera follows the car; toggled by the segui button.
	 */
	private int controlloSegui = 0;
	/**
	 * Set to 1 when the last clicked info window belonged to a parking marker, telling
	 * creazioneDialogInformazioni which list to search.
	 */
	private int controlloMarker = 0;
	/**
	 * Id of the gate last announced; starts at -1 so the first gate always counts as a change.
	 */
	private int controlloVarco = -1;
	private String comuneInCuiSei;
	private String comuneVicinoAComuneInCuiSei;
	private String idParcheggio;
	private int idVarco;
	private AlertDialog.Builder builder;
	private AlertDialog alert;
	private AlertDialog alertIniziale;
	private Intent checkTTS;
	/**
	 * Holds the last result of rotazioneSimbolo.
	 */
	private int rotazioneSimbolo;
	private ProgressDialog progressDialog;
	/**
	 * Request code matching the TTS data check with its result in onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	private Intent mappa;
	/**
	 * On/off label for each drawn gate, shown at the top of its info dialog.
	 */
	private Map <Varco,String> mapVarchiAccensione = new HashMap<Varco,String>();
	/**
	 * Marker-to-object lookups for tap handling; cleared together with mMap.clear in
	 * onLocationChanged.
	 */
	private Map <Marker,Varco> mapVarchi =  new HashMap<Marker,Varco>();
	private Map <Marker,Parcheggio> mapParcheggi =  new HashMap<Marker,Parcheggio>();
	private Map <Marker,Dormire> mapDormire =  new HashMap<Marker,Dormire>();
	private Map <Marker,Ristoranti> mapMangiare =  new HashMap<Marker,Ristoranti>();
	private List <Dormire> listaDormire = new ArrayList<Dormire>();
	private List <Dormire> listaDormireCitta = new ArrayList<Dormire>();
	private List <Ristoranti> listaRistoranti = new ArrayList<Ristoranti>();
	private List <Ristoranti> listaRistorantiCitta = new ArrayList<Ristoranti>();
	private List <Parcheggio> listaParcheggi = new ArrayList<Parcheggio>();
	private String tipoMappa;
	private String stringDistanza;
	private float zoom;
	private int inclinazione;
	private List <Vedere> listaVedere = new ArrayList<Vedere>();
	private List <Vedere> listaVedereCitta = new ArrayList<Vedere>();
	private Map <Marker,Vedere> mapVedere =  new HashMap<Marker,Vedere>();
	/**
	 * How many of the two varchiParlati slots prova has filled in this refresh.
	 */
	private int conta;
	/**
	 * Distances in metres of varchiParlati[0] and [1] from the newest fix; 0 means the slot is not
	 * filled yet.
	 */
	private double distanzaPrecedente0;
	private double distanzaPrecedente1;
	/**
	 * Position of the last tapped marker, used by the Street View button.
	 */
	private LatLng posizioneMarker;
	/**
	 * 0, 1 or 2: how many gates setListaVarchiPericolosi selected for announcement.
	 */
	private int controlloParlato;
	private double distanzaPrimoVarco;
	private double distanzaSecondoVarco;
	private Impostazioni imp;
	/**
	 * Raw first line of the settings file, or the built-in default when reading fails.
	 */
	private String readString;
	private String frequenza;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappa_orizzontale);
		
		controller = new Controller_2();
		Context context = this.getApplicationContext();
		// Must run before setLayer and moveCamera below, which both use mMap.
		setUpMapIfNeeded();
		// readFile and setListaVarchi run before getListaVarchi, so the full gate list is taken
		// only after both setup calls.
		controller.readFile(context);
		controller.setListaVarchi();
		listaVarchiCompleti = controller.getListaVarchi();
		
		// Only the first line of impostazioni.txt in the app's private files is read. A missing
		// file fails to open, and an empty file makes readLine return null so toString throws;
		// both cases land in the catch and use the default line.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput("impostazioni.txt")))) {
			readString = br.readLine().toString();
		}
		catch(Exception e){
	         readString  = "d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no";
		}
		
		// frequenza is cached here because onLocationChanged compares it on every announcement.
		ReadImpostazioni read = new ReadImpostazioni();
		imp = read.readImpostazioni(readString);
		frequenza = imp.getFrequenza();
		
		segui = (Button) findViewById(R.id.seguiOrr);
		segui.setOnClickListener(this);
		segui.setText("Segui");
		
		parla = (Button) findViewById(R.id.parlaOrr);
		parla.setOnClickListener(this);
		parla.setText("parla");
		
		// Each point-of-interest category is loaded only when its setting is "si", ignoring case;
		// verificaSimboli checks the same flags before drawing.
		if(imp.getWarningZTLOnlinevedere().equalsIgnoreCase("si")){
	    	controller.setListVedere(context);
	    }
		if(imp.getWarningZTLOnlineDormire().equalsIgnoreCase("si")){
			controller.setListDormire(context);
		}
		if(imp.getWarningZTLOnlineMangiare().equalsIgnoreCase("si")){
			controller.setListRistorante(context);
		}
		if(imp.getWarningZTLOnlineParcheggio().equalsIgnoreCase("si")){
			listaParcheggi = controller.getParcheggi(context);
		}
		
		// The launching intent must carry these extras: "mappa" selects the layer, while zoom and
		// inclinazione feed the follow camera in seguiAggiungiMacchina.
		Bundle extras = getIntent().getExtras(); 
		tipoMappa = extras.getString("mappa");
		stringDistanza = extras.getString("distanza");
		zoom = extras.getFloat("zoom");
		inclinazione = extras.getInt("inclinazione");
		
		setLayer(tipoMappa);
		
		// The TTS data check answers in onActivityResult, which creates myTTS; until then myTTS is
		// null and speakWords does nothing.
		checkTTS = new Intent();
		checkTTS.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkTTS, MY_DATA_CHECK_CODE);
			
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		provider = controller.getBestProvider(locationManager);
		
	    // With no provider the warning is shown and no updates are requested, so onLocationChanged
	    // never runs.
	    if(provider == null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Avvertenza"); 
		    builder.setMessage("Non hai abilitato il GPS nel cellulare: vai in impostazione e attiva il GPS per fare funzionare l'app");
		    builder.show();
	    }
	    else{
	    	// Minimum time and distance of 0 deliver every fix; onLocationChanged does its own
	    	// throttling with TEMPO.
	    	locationManager.requestLocationUpdates(provider, 0, 0, this);
	    }
	    
	    
		// A fixed start view at zoom 0 with no bearing or tilt, replaced once the first fix moves
		// the camera in seguiAggiungiMacchina.
		float zoomIniziale = 0;
		LatLng posizione = new LatLng(41.89077180,12.4868840);
		CameraPosition posizioneCamera = new CameraPosition.Builder().target(posizione).zoom(zoomIniziale).bearing(0).tilt(0).build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(posizioneCamera));
		
		// Each marker added in this class is put into exactly one of these maps, so a tap opens
		// one dialog. Returning false keeps the map's default handling of the tap.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// posizione usata dal pulsante Street View dei dialog
				posizioneMarker=marker.getPosition();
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
				
				return false;
			}
		});
		
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            
            @Override
            public void onInfoWindowClick(Marker marker) {
         	   // A numeric snippet is taken as a gate id. Otherwise parseInt throws, and the
         	   // snippet is kept as a parking id, with controlloMarker flagging that path.
         	   posizioneMarker = marker.getPosition();
         	   try{
         		  idVarco = Integer.parseInt(marker.getSnippet());
         	   }catch(Exception e){
         		   idParcheggio = marker.getSnippet();
         		   controlloMarker = 1;
         	   }
         	   creazioneDialogInformazioni();
            }
    });
	  
	}
	
	@Override
    public void onBackPressed() {
    	// Updates are removed and speech shut down before finishing, so no fix or speech reaches
    	// the closed screen.
    	Intent settings = new Intent(this,NavigationDrawerMenu.class);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mappa_orizzontale, menu);
		return true;
	}
	
	/**
	 * If the asset cannot be opened, the error is printed and the result is null. The stream is
	 * closed once decoded.
	 */
	public Bitmap loadBitmap(String assetName) {
		AssetManager assetManager = getAssets();
		Bitmap bitmap = null;
		try (InputStream istr = assetManager.open(assetName)) {
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

    public void creaDialogIniziale(){	
    	// setCancelable(false) keeps back from closing it; the dialog is stored in alertIniziale
    	// so it can be dismissed later.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Elaborazione in corso.."); 
        builder.setMessage("Attendere, sto cercando il percorso");
        builder.setCancelable(false);
        alertIniziale = builder.create();
        alertIniziale.show();
     }
    
    public void creazioneDialogInformazioni(){
    	// test starts empty, so an id with no match shows an empty dialog, and with duplicate ids
    	// the last match wins. Gate ids are looked up only in listaVarchiComuneNelRange.
    	String test ="";
    	if(controlloMarker == 1){
    		// Reset so that the next info-window click uses the gate lookup unless its snippet is
    		// not numeric again.
    		controlloMarker = 0;
    		for(Parcheggio p : listaParcheggi){
    			if(p.getId().equalsIgnoreCase(idParcheggio)){
    	    		test = p.getDescrizione();
    	    	}
    		}	
    	}else{
	    	for(Varco x : listaVarchiComuneNelRange){
	    		if(x.getProgVarchi() == idVarco){
	        		test = x.getLink();
	        	}
	    	}
    	}
    	// Both buttons go to onClick(DialogInterface, int). The message view is fetched after show
    	// so that LinkMovementMethod can make the HTML links tappable.
    	TextView message = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa", this).setNeutralButton("Vai a Street View", this).setMessage(Html.fromHtml(test)).show().findViewById(android.R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
	private void setLayer(String layerName) {

		// Names are matched ignoring case; an unknown name is only logged and the map keeps its
		// current type.
		if (layerName.equalsIgnoreCase("normale"))
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		else if (layerName.equalsIgnoreCase("ibrida"))
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		else if (layerName.equalsIgnoreCase("satellite"))
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		else if (layerName.equalsIgnoreCase("terra"))
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

		else
			Log.i("LDA", "Error setting layer with name " + layerName);
	}
	
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapNuovaOrr))
                    .getMap();
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }
	
	public void seguiAggiungiMacchina(Coordinata auto,float orientazione) {            
        LatLng posizione = new LatLng(auto.getLatitudine(),auto.getLongitudine());
        // The camera follows only while controlloSegui is 0. It uses the heading as bearing, so
        // the map turns with the car, and takes zoom and tilt from the intent extras.
        if ( controlloSegui == 0 ) {
        	CameraPosition c = new CameraPosition.Builder().target(posizione).zoom(zoom).bearing(orientazione).tilt(inclinazione).build();
        	mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
        }
        // A new 20 m circle is added on every call; circles build up until mMap.clear in
        // onLocationChanged removes them.
        mMap.addCircle(new CircleOptions().center(posizione).radius(20).fillColor(Color.BLUE).strokeColor(Color.BLUE));
    }
	
	/**
	 * Computes the car heading orientazioneAuto in degrees from punto1 to punto2, then redraws the
	 * car at punto2 with that bearing. orientazioneAuto keeps its last value when the movement is
	 * too small.
	 */
	public void rotazione(Coordinata punto1,Coordinata punto2){
		double lonA = punto1.getLongitudine();
		double latA = punto1.getLatitudine();
		double lonB = punto2.getLongitudine();
		double latB = punto2.getLatitudine();
		
		// Degrees to radians, as Math's trigonometric functions need.
		double radLonA = Math.PI * lonA/180;
		double radLatA = Math.PI * latA/180;
		double radLonB = Math.PI * lonB/180;
		double radLatB = Math.PI * latB/180;
		
		//calcolo della distanza
		
		double deltaLon = radLonB - radLonA;

		//le distanze in metri tra i due punti
		double distanzaLongitudine = 6360000 * Math.acos(Math.sin(radLatA) * Math.sin(radLatA) +
			Math.cos(radLatA) * Math.cos(radLatA) *
			Math.cos(deltaLon));	
		// distanzaLongitudine above is the spherical distance between the two longitudes along
		// latitude A, with a 6360000 m radius. This expression equals acos(cos(latB−latA)), so
		// distanzaTotale is the north–south distance R·|Δlat|. For example, 0.001° of latitude is
		// about 0.0000175 rad × 6360000 ≈ 111 m.
		double distanzaTotale = 6360000 * Math.acos(Math.sin(radLatA) *
	        Math.sin(radLatB)+Math.cos(radLatA)*Math.cos(radLatB));
		float angolo;
		double segnoLon;
		double segnoLat;
		
		// The signs turn the two distances into an east component (positive east) and a north
		// component (positive north).
		if(radLonB>radLonA){
			segnoLon = distanzaLongitudine;
		}else{
			segnoLon  = distanzaLongitudine*-1;
		}
		
		if(radLatB>radLatA){
			segnoLat = distanzaTotale;
		}else{
			segnoLat  = distanzaTotale*-1;
		}
		double rapporto;
		// A due north or due south move has zero east component, so the ratio is set to ±1000. The
		// heading branches below read these as 0 and 180.
		if((segnoLon == 0)&&(segnoLat > 0)){
			rapporto = 1000;
		}
		else if((segnoLon == 0)&&(segnoLat < 0)){
			rapporto = -1000;
		}else{
			// Otherwise the ratio is north over east, and atan gives the angle above the east axis
			// in 0..90. Example: 100 m east and 100 m north give a ratio of 1 and an angle of 45.
			rapporto = distanzaTotale/distanzaLongitudine;
		}
		angolo = (float) ((Math.atan(rapporto))*180/Math.PI);
		
		double diffLong = lonA-lonB;
        double diffLat = latA-latB;

        // When both latitude and longitude change by less than 0.000052° (about 6 m north–south),
        // the previous heading is kept.
        if ((diffLong<0.000052)&&(diffLong>-0.000052)&&(diffLat<0.000052)&&(diffLat>-0.000052))
            orientazioneAuto = orientazioneAuto;

        else if((latA == latB)&&(lonB>lonA)){
        	orientazioneAuto = 90;
        }else if((latA == latB)&&(lonA>lonB)){
        	orientazioneAuto = -90;
        }
        else if(segnoLon>0 && segnoLat>0)
            orientazioneAuto = 90-angolo;

        else if(segnoLon<0 && segnoLat>0)
            orientazioneAuto = -(90-angolo);

        else if(segnoLon>0 && segnoLat<0)
            orientazioneAuto = 90+angolo;
        else if(rapporto == 1000)
        	orientazioneAuto = 0;
        else if(rapporto == -1000)
        	orientazioneAuto = 180;
        else if(segnoLon<0 && segnoLat<0)
        	orientazioneAuto = 270-angolo;
     
        // Heading rules applied above: north-east 90−angolo, north-west −(90−angolo), south-east
        // 90+angolo, south-west 270−angolo. Example: 100 m east and 100 m south give 90+45 = 135.
        // rotazioneSimbolo adds 360 to negative values.
        seguiAggiungiMacchina(punto2,orientazioneAuto);
	}
	
	public void setListaVarchiComune(){
		// Paired neighbouring comuni are folded onto one name plus a neighbour, so gates of both
		// load together. For example, "Cervia" becomes comuneInCuiSei "Milano marittima" with
		// neighbour "Cervia". Any other city passes " " as its neighbour.
		if(comuneInCuiSei.equalsIgnoreCase("Milano marittima") || comuneInCuiSei.equalsIgnoreCase("Cervia") || comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi") || comuneInCuiSei.equalsIgnoreCase("melegnano") || comuneInCuiSei.equalsIgnoreCase("Malgrate") || comuneInCuiSei.equalsIgnoreCase("Lecco")){
			// The three checks run in sequence, but after a rename only the matching pair can
			// succeed.
			if(comuneInCuiSei.equalsIgnoreCase("Milano marittima") || comuneInCuiSei.equalsIgnoreCase("Cervia")){
				comuneInCuiSei = "Milano marittima";
				comuneVicinoAComuneInCuiSei = "Cervia";
				controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei,comuneVicinoAComuneInCuiSei);
			}
			if(comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi") || comuneInCuiSei.equalsIgnoreCase("melegnano")){
				comuneInCuiSei = "vizzolo predabissi";
				comuneVicinoAComuneInCuiSei = "melegnano";
				controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei,comuneVicinoAComuneInCuiSei);
			}
			if(comuneInCuiSei.equalsIgnoreCase("Malgrate") || comuneInCuiSei.equalsIgnoreCase("Lecco")){
				comuneInCuiSei = "Malgrate";
				comuneVicinoAComuneInCuiSei = "Lecco";
				controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei,comuneVicinoAComuneInCuiSei);
			}	
		}else{
			controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei," ");
		}
	}
	
	/**
	 * Returns 1 when gates of the current comune are in range, else 0.
	 */
	public int setListaVarchiComuneInRange(Coordinata auto){
		int controlloListaVarchiVuota;
		
		// On the first call, or once the comune list has gone empty, the comune is taken from the
		// first gate in range among all gates. Otherwise the stored comune is reused and only the
		// range is recomputed.
		if(listaVarchiComuneNelRange.size() == 0){
			listaVarchiNelRange = controller.varchiRange(auto);
			if(listaVarchiNelRange.size() != 0){
				comuneInCuiSei = listaVarchiNelRange.get(0).getCitta();
				setListaVarchiComune();
				listaVarchiComune = controller.getListaVarchiComuneInCuiTiTrovi();
				listaVarchiComuneNelRange = controller.listaVarchiComuneInCuiTiTroviInRange(auto);
				
				if(listaVarchiComuneNelRange.isEmpty()){
					controlloListaVarchiVuota = 0;
				}else{
					controlloListaVarchiVuota = 1;
				}
			}else{
				controlloListaVarchiVuota = 0;
			}
		}else{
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
		// Both lists are recreated on each refresh so that gates of earlier refreshes do not
		// linger.
		listaVarchiComuneNelRangeAccesi = new ArrayList<Varco>();
		listaVarchiComuneNelRangeSpenti = new ArrayList<Varco>();
		
		GregorianCalendar cal = new GregorianCalendar();
	    // The month gets +1 because Calendar.MONTH counts from zero; minuti counts minutes since
	    // midnight, so 14:30 gives 30 + 14×60 = 870.
	    int giorno = cal.get(Calendar.DAY_OF_MONTH);
	    int mese = cal.get(Calendar.MONTH) +1; 
	    int anno = cal.get(Calendar.YEAR); 
	    int ore = cal.get(Calendar.HOUR_OF_DAY);
	    int minuti = cal.get(Calendar.MINUTE) + (ore*60);
				
		// Off gates are drawn at once. On gates are drawn later by setListaVarchiPericolosi, which
		// must run after this method has filled the on list.
		for(Varco x : listaVarchiComuneNelRange){
			if((controller.accensione(giorno,mese,anno,minuti,x)).equalsIgnoreCase("acceso")){
				listaVarchiComuneNelRangeAccesi.add(x);
	        }
			else{
				listaVarchiComuneNelRangeSpenti.add(x);
	        	stampaVarchiSpenti(x);
			}
		}
		
	}
	
	/**
	 * Keeps the two nearest gates in varchiParlati. Trace with distances 300, 120, 200, 50: slots
	 * become [300,120], swapped to [120,300]; 200 replaces slot 1, giving [120,200]; 50 replaces
	 * slot 1 and is swapped, giving [50,120].
	 */
	public void prova(Varco x,Coordinata coordinata,double distanza,Codice codice){
		// While either slot has no distance, every gate goes on; once both are set, a gate farther
		// than both is dropped.
		if(distanzaPrecedente1 == 0 || distanzaPrecedente0 ==  0){
			
		}else if(distanza > distanzaPrecedente1 && distanza > distanzaPrecedente0){
			return;
		}
		
		// The first two gates fill slot 0 and then slot 1; later ones replace slot 1 only when
		// nearer than it.
		if(conta < 2){
			if(varchiParlati[0] == null)
			{
				varchiParlati[0] = x;	
				codice1 = codice;
				distanzaPrecedente0 = distanza;
			}
			else
			{
				varchiParlati[1] = x;
				codice2 = codice;
				distanzaPrecedente1 = distanza;
			}
			conta++;
		}
		else{
			if(distanza < distanzaPrecedente1)
			{
				varchiParlati[1] = x;
				codice2 = codice;
				distanzaPrecedente1 = distanza;
			}
		}
		
		// The swap keeps slot 0 as the nearer gate, with its code and distance moving along with
		// it.
		if(distanzaPrecedente0 != 0 && distanzaPrecedente1 != 0){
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
 	
	public void  setListaVarchiComuneInCuiTiTroviInRangePiùVicini(Varco varco,Coordinata coordinata,Codice codice){
		listaVarchiComuneNelRangePiùVicini = new ArrayList<Varco>();
		Varco varco1;
        double distanzaVarcoAttuale;
		
		if(listaVarchiComuneNelRangePiùVicini.isEmpty()){	
			codicePrimoVarco = codice;
			listaVarchiComuneNelRangePiùVicini.add(varco);
			distanzaPrimoVarco = (coordinata.calcdistanza(varco.getCoordinata().getLatitudine(),varco.getCoordinata().getLongitudine()));
		}
		else{
			// With one kept gate, a nearer newcomer becomes first, and the old first stays second
			// only if within 200 m; a farther newcomer is added second only within 200 m. With two
			// kept gates, a newcomer nearer than the second replaces it, and is moved first when
			// it is also nearer than the first.
			switch(listaVarchiComuneNelRangePiùVicini.size()){
	        case 1:
	        	varco1 = listaVarchiComuneNelRangePiùVicini.get(0);
	        	distanzaSecondoVarco = (coordinata.calcdistanza(varco.getCoordinata().getLatitudine(),varco.getCoordinata().getLongitudine()));
				
	        	if(distanzaPrimoVarco>distanzaSecondoVarco){
	        		if(coordinata.calcdistanza(varco1.getCoordinata().getLatitudine(),varco1.getCoordinata().getLongitudine()) <= 200){
						listaVarchiComuneNelRangePiùVicini.remove(0);
						listaVarchiComuneNelRangePiùVicini.add(0,varco);
						listaVarchiComuneNelRangePiùVicini.add(1,varco1);
						double app = distanzaPrimoVarco;
						distanzaPrimoVarco = distanzaSecondoVarco;
						distanzaSecondoVarco = app;
						Codice appC = codicePrimoVarco;
						codicePrimoVarco = codice;
						codiceSecondoVarco = appC;
					}
	        		else{
	        			listaVarchiComuneNelRangePiùVicini.remove(0);
	        			listaVarchiComuneNelRangePiùVicini.add(0,varco);
	        		}
				}
	        	else{
	        		if(coordinata.calcdistanza(varco.getCoordinata().getLatitudine(),varco.getCoordinata().getLongitudine()) <= 200){
	        			listaVarchiComuneNelRangePiùVicini.add(1,varco);
						codiceSecondoVarco = codice; 	
	        		}
				}
	        	
	        	break;
	        case 2:
	        	distanzaVarcoAttuale = (coordinata.calcdistanza(varco.getCoordinata().getLatitudine(),varco.getCoordinata().getLongitudine()));
	        	
	        	if(distanzaVarcoAttuale<distanzaSecondoVarco){
	        		listaVarchiComuneNelRangePiùVicini.remove(1);
				
	        		if(distanzaVarcoAttuale<distanzaPrimoVarco){
	        			Varco varcoPrimo = listaVarchiComuneNelRangePiùVicini.get(0);
		        		if(coordinata.calcdistanza(varcoPrimo.getCoordinata().getLatitudine(),varcoPrimo.getCoordinata().getLongitudine()) <= 200){
		        			listaVarchiComuneNelRangePiùVicini.remove(0);
		        			listaVarchiComuneNelRangePiùVicini.add(0,varco);
		        			listaVarchiComuneNelRangePiùVicini.add(1,varcoPrimo);
		        			double app = distanzaPrimoVarco;
		        			distanzaPrimoVarco = distanzaVarcoAttuale;
		        			distanzaSecondoVarco = app;
		        			Codice appC = codicePrimoVarco;
		        			codicePrimoVarco = codice;
		        			codiceSecondoVarco = appC;
		        		}
		        		else{
		        			listaVarchiComuneNelRangePiùVicini.remove(0);
		        			listaVarchiComuneNelRangePiùVicini.add(0,varco);
		        			distanzaPrimoVarco = distanzaVarcoAttuale;
		        		}
	        		}
	        		else{
	        			if(coordinata.calcdistanza(varco.getCoordinata().getLatitudine(),varco.getCoordinata().getLongitudine()) <= 200){
	        				listaVarchiComuneNelRangePiùVicini.add(1,varco);
	        				distanzaSecondoVarco = distanzaVarcoAttuale;
							codiceSecondoVarco = codice; 	
	        			}
	        		}
				}
	        	break;
	        }	
		}	
	}
	
	public void setListaVarchiPericolosi(Coordinata auto){
		listaVarchiComuneNelRangePericolosi = new ArrayList<Varco>();
		listaVarchiComuneNelRangeNonPericolosi = new ArrayList<Varco>();
		// The Auto gets the oldest fix as coordinata, the middle one as intermedio and the newest
		// as direzione. controller.posizioneRispettoVarco turns it into a Codice for each gate.
		autoCorrente = new Auto();
		autoCorrente.setCoordinata(new Coordinata(locationA.getLatitude(),locationA.getLongitude()));
		autoCorrente.setIntermedio(new Coordinata(location0.getLatitude(),location0.getLongitude()));
		autoCorrente.setDirezione(new Coordinata(locationB.getLatitude(),locationB.getLongitude()));
		
		GregorianCalendar cal = new GregorianCalendar();
	    int giorno = cal.get(Calendar.DAY_OF_MONTH);
	    int mese = cal.get(Calendar.MONTH) +1; 
	    int anno = cal.get(Calendar.YEAR); 
	    int ore = cal.get(Calendar.HOUR_OF_DAY);
	    int minuti = cal.get(Calendar.MINUTE) + (ore*60);
	    
		// The prova state is reset so that the slots hold only this refresh's gates.
		distanzaPrecedente1 = 0;
		distanzaPrecedente0 = 0;
		conta = 0;
		varchiParlati[0] = null;
		varchiParlati[1] = null;
		
		for(Varco x : listaVarchiComuneNelRangeAccesi){
			codice = controller.posizioneRispettoVarco(autoCorrente, x);
			// Codes DR, S, D, DP, SP and M make a gate both an announcement candidate and
			// dangerous. F and N draw it as dangerous but never announce it, and every other code
			// draws it as not dangerous. Distance is measured to the newest fix locationB.
			if(codice == Codice.DR || codice == Codice.S || codice == Codice.D || codice == Codice.DP || codice == Codice.SP || codice == Codice.M){
				double distanza = x.getCoordinata().calcdistanza(locationB.getLatitude(),locationB.getLongitude());
				prova(x,auto,distanza,codice);
				listaVarchiComuneNelRangePericolosi.add(x);
				stampaVarchiPericolosi(x);
			}
			else if(codice == Codice.F || codice == Codice.N){
				listaVarchiComuneNelRangePericolosi.add(x);
				stampaVarchiPericolosi(x);
			}
			else{
				listaVarchiComuneNelRangeNonPericolosi.add(x);
				stampaVarchiNonPericolosi(x);
			}
    	}
		
		// The second gate is announced only within 200 m of the newest fix. controlloParlato tells
		// onLocationChanged whether to speak, and mettiVarchiParlatiGrandi how many gates to
		// enlarge.
		if(varchiParlati[1] != null){
			if((autoCorrente.getDirezione()).calcdistanza(varchiParlati[1].getCoordinata().getLatitudine(),varchiParlati[1].getCoordinata().getLongitudine()) <= 200){
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[0]);
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[1]);
				controlloParlato = 2;
				mettiVarchiParlatiGrandi(controlloParlato);
			}else{
				listaVarchiComuneNelRangePiùVicini.add(varchiParlati[0]);
				controlloParlato = 1;
				mettiVarchiParlatiGrandi(controlloParlato);
			}
		}
		else if (varchiParlati[0] != null){
			listaVarchiComuneNelRangePiùVicini.add(varchiParlati[0]);
			controlloParlato = 1;
			mettiVarchiParlatiGrandi(controlloParlato);
		}else{
			controlloParlato = 0;
		}
	}
	
	/**
	 * Draws "1a_" icons on top of the markers already added, so an announced gate has two markers
	 * in mapVarchi, both pointing to the same gate.
	 */
	public void mettiVarchiParlatiGrandi(int controllo){
		if(controllo == 1){
			stampaVarchiPericolosiParlatiGrandi(varchiParlati[0]);
		}else if(controllo == 2){
			stampaVarchiPericolosiParlatiGrandi(varchiParlati[0]);
			stampaVarchiPericolosiParlatiGrandi(varchiParlati[1]);
		}
	}
	
	public void stampaVarchiPericolosiParlatiGrandi(Varco x){
		// The type "Varco corsia preferenziale Bus" selects the variant with "s" before ".png".
		// Every stampa method builds names this way with its own prefix, for example rotation 120
		// gives "1a_120s.png".
		if((x.getTipo()).equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "1a_"+rotazione+"s.png";
			// A failure here shows a dialog with the rotation value instead of reaching
			// onLocationChanged's catch, which would restart the screen.
			try{
				Bitmap b = loadBitmap(tipo);
				Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m,x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");
			}catch(Exception e){
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Elaborazione"); 
				builder.setMessage("errore rotazione simboli" +rotazione);
				alert = builder.create();
		        alert.show();
			}
		}
		else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "1a_"+rotazione+".png";
			try{
				Bitmap b = loadBitmap(tipo);
				Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m,x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");
			}catch(Exception e){
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Elaborazione"); 
				builder.setMessage("errore rotazione simboli" +rotazione);
				alert = builder.create();
		        alert.show();
			}
			
		}
	}
	
	/**
	 * Returns the icon rotation in steps of 10 degrees, from 0 to 350, for the symbol angle
	 * relative to the car heading orientazioneAuto. Example: symbol 30 and orientazioneAuto = -90
	 * gives a car heading of 270.
	 * The difference is -240, which rounds to -240, and adding 360 gives 120. The result selects
	 * the asset file "..._120.png".
	 */
	public int rotazioneSimbolo(double rotazioneIniziale){
		double gradiSimbolo = rotazioneIniziale;
		double gradiAuto = orientazioneAuto;
		int differenza;
		if(gradiAuto < 0){
			gradiAuto += 360;
		}
		// The cast applies to the rounded tenth before it is multiplied by 10. Example: symbol 95
		// with heading 0 gives 9.5, which rounds to 10, so the result is 100.
		differenza= (int) Math.round((gradiSimbolo - gradiAuto)/10)*10;
		if (differenza < 0){
			rotazioneSimbolo = differenza + 360;
		}
		else{
			rotazioneSimbolo = differenza;
		}
		// Example: symbol 355 with heading 0 gives 35.5, which rounds to 36, then 360, folded to 0
		// so asset names stay within 0..350.
		if(rotazioneSimbolo == 360){
			rotazioneSimbolo = 0;
		}if(rotazioneSimbolo > 350){
			rotazioneSimbolo = differenza + 360;
		}
		return rotazioneSimbolo; 
	}
	
	/**
	 * These gates come from the on list, so they are labelled "VARCO ACCESO!!" for their dialog,
	 * with the "c_" icon prefix.
	 */
	public void stampaVarchiNonPericolosi(Varco  x){
		if((x.getTipo()).equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "c_"+rotazione+"s.png";
			Bitmap b = loadBitmap(tipo);
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapVarchi.put(m,x);
			mapVarchiAccensione.put(x, "VARCO ACCESO!!");
		}
		else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "c_"+rotazione+".png";
			Bitmap b = loadBitmap(tipo);
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapVarchi.put(m,x);
			mapVarchiAccensione.put(x, "VARCO ACCESO!!");
		}
	}
	
	/**
	 * Uses the "a_" prefix; like the announced icons, a loading failure is shown in a dialog.
	 */
	public void stampaVarchiPericolosi(Varco  x){
		if((x.getTipo()).equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "a_"+rotazione+"s.png";
			try{
				Bitmap b = loadBitmap(tipo);
				Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m,x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");
			}catch(Exception e){
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Elaborazione"); 
				builder.setMessage("errore rotazione simboli" +rotazione);
				alert = builder.create();
		        alert.show();
			}	
		}
		else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "a_"+rotazione+".png"; 
			try{
				Bitmap b = loadBitmap(tipo);
				Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
				mapVarchi.put(m,x);
				mapVarchiAccensione.put(x, "VARCO ACCESO!!");
			}catch(Exception e){
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Elaborazione"); 
				builder.setMessage("errore rotazione simboli" +rotazione);
				alert = builder.create();
		        alert.show();
			}
		}
	}
	
	/**
	 * Uses the "s_" prefix and labels the gate "VARCO SPENTO!!".
	 */
	public void stampaVarchiSpenti(Varco  x){
		if((x.getTipo()).equalsIgnoreCase("Varco corsia preferenziale Bus")){
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "s_"+rotazione+"s.png";
			Bitmap b = loadBitmap(tipo);
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapVarchi.put(m,x);
			mapVarchiAccensione.put(x, "VARCO SPENTO!!");
		}
		else{
			LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
			int rotazione = rotazioneSimbolo(x.getSimbolo());
			String tipo = "s_"+rotazione+".png";
			Bitmap b = loadBitmap(tipo); 
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapVarchi.put(m,x);
			mapVarchiAccensione.put(x, "VARCO SPENTO!!");
		}
	}
	
	public void parla(){
		// The size, 1 or 2, comes from setListaVarchiPericolosi; any other size says nothing.
		switch(listaVarchiComuneNelRangePiùVicini.size()){
        case 1:
        	String codiceString = getCodiceString(codice1);
        	// The distance is cut to whole metres, so 245.8 is spoken as 245.
        	int dist = (int) distanzaPrecedente0;
        	
        	// getCodiceString's lowercase "nessuna informazione" matches here because case is
        	// ignored, so codes F and unknown codes are spoken as a blank.
        	if(codiceString.equalsIgnoreCase("Nessuna informazione")){
        		codiceString = " ";
        	}
        	if(distanzaPrecedente0 <= 100){
        		String parla = "Attenzione tra meno di 100 metri, ce un" + listaVarchiComuneNelRangePiùVicini.get(0).getTipo() +" acceso " + codiceString + " in " + listaVarchiComuneNelRangePiùVicini.get(0).getVia();
        		speakWords(parla);
        	}else{
        		String parla = "Attenzione tra "+dist+" metri " + listaVarchiComuneNelRangePiùVicini.get(0).getTipo()+" acceso " + codiceString  + " in " + listaVarchiComuneNelRangePiùVicini.get(0).getVia();
        		speakWords(parla);
        	}
			break;
        case 2:
        	String codiceString1 = getCodiceString(codice1);
        	String codiceString2 = getCodiceString(codice2);
        	int dist2 = (int)distanzaPrecedente0;

        	if(codiceString1.equalsIgnoreCase("Nessuna informazione")){
        		codiceString1 = " ";
        	}
        	if(codiceString2.equalsIgnoreCase("Nessuna informazione")){
        		codiceString2 = " ";
        	}
        	// "Less than 100 metres" is used only when the farther gate, slot 1, is within 100 m;
        	// otherwise the spoken distance is that of the nearer gate.
        	if(distanzaPrecedente1 <= 100){
        		String parla = "Attenzione tra meno di 100 metri, ci sono due varchi accesi il primo " + codiceString1 + " in "+listaVarchiComuneNelRangePiùVicini.get(0).getVia()+"il secondo " + codiceString2  + " in "+listaVarchiComuneNelRangePiùVicini.get(1).getVia();
        		speakWords(parla);
        	}else{
        		String parla = "Attenzione tra "+dist2+"metri ci sono due varchi, accesi il primo " + codiceString1 + " in "+listaVarchiComuneNelRangePiùVicini.get(0).getVia()+"il secondo " + codiceString2  + " in "+listaVarchiComuneNelRangePiùVicini.get(1).getVia();
        		speakWords(parla);
        	}
			break;
        }
	}
	
	/**
	 * Sets setTimeMills to now plus a delay chosen by the nearest gate's distance: at least 1000 m
	 * 60 s, 500–1000 m 30 s, 300–500 m 20 s, at most 300 m 10 s. The bands share their edges and
	 * the later check wins, so exactly 500 m gets 20 s.
	 */
	public void frequenzaParlatoMoltoAlta(double timeMills){
		if(distanzaPrecedente0 >= 1000)
    	{
			setTimeMills =timeMills + 60000;
    	}
    	if(distanzaPrecedente0 >= 500 && distanzaPrecedente0 <= 1000)
    	{
			setTimeMills =timeMills + 30000;
    	}
    	if(distanzaPrecedente0 >= 300 && distanzaPrecedente0 <= 500)
    	{
			setTimeMills =timeMills + 20000;
    	}
    	if(distanzaPrecedente0 <= 300)
    	{
			setTimeMills =timeMills + 10000;
    	}
	}
	
	/**
	 * Same bands with twice the delays of frequenzaParlatoMoltoAlta.
	 */
	public void frequenzaParlatoAlta(double timeMills){
		if(distanzaPrecedente0 >= 1000)
    	{
			setTimeMills =timeMills + 120000;
    	}
    	if(distanzaPrecedente0 >= 500 && distanzaPrecedente0 <= 1000)
    	{
			setTimeMills =timeMills + 60000;
    	}
    	if(distanzaPrecedente0 >= 300 && distanzaPrecedente0 <= 500)
    	{
			setTimeMills =timeMills + 40000;
    	}
    	if(distanzaPrecedente0 <= 300)
    	{
			setTimeMills =timeMills + 20000;
    	}
	}
	
	/**
	 * Same bands with three times the delays of frequenzaParlatoMoltoAlta.
	 */
	public void frequenzaParlatoNormale(double timeMills){
		if(distanzaPrecedente0 >= 1000)
    	{
			setTimeMills =timeMills + 180000;
    	}
    	if(distanzaPrecedente0 >= 500 && distanzaPrecedente0 <= 1000)
    	{
			setTimeMills =timeMills + 90000;
    	}
    	if(distanzaPrecedente0 >= 300 && distanzaPrecedente0 <= 500)
    	{
			setTimeMills =timeMills + 60000;
    	}
    	if(distanzaPrecedente0 <= 300)
    	{
			setTimeMills =timeMills + 30000;
    	}
	}
	
	/**
	 * Same bands with four times the delays of frequenzaParlatoMoltoAlta.
	 */
	public void frequenzaParlatoBassa(double timeMills){
		if(distanzaPrecedente0 >= 1000)
    	{
			setTimeMills =timeMills + 240000;
    	}
    	if(distanzaPrecedente0 >= 500 && distanzaPrecedente0 <= 1000)
    	{
			setTimeMills =timeMills + 120000;
    	}
    	if(distanzaPrecedente0 >= 300 && distanzaPrecedente0 <= 500)
    	{
			setTimeMills =timeMills + 80000;
    	}
    	if(distanzaPrecedente0 <= 300)
    	{
			setTimeMills =timeMills + 40000;
    	}
	}
	
	/**
	 * Redraws the points of interest for the comune after the map has been cleared. listaParcheggi
	 * is replaced by the city's list, which creazioneDialogInformazioni then searches.
	 */
	public void verificaSimboli(String comune){
		if(imp.getWarningZTLOnlineDormire().equalsIgnoreCase("si")){
	    	listaDormireCitta = controller.getListaDormireCitta(comune);
	   	   	mettiDormire();
	    }
	    if(imp.getWarningZTLOnlineMangiare().equalsIgnoreCase("si")){
	    	listaRistorantiCitta = controller.getListaRistorantiCitta(comune);
	    	mettiRistoranti();
	    }
	    if(imp.getWarningZTLOnlineParcheggio().equalsIgnoreCase("si")){
	    	listaParcheggi = controller.listaParcheggiCitta(comune);
	    	mettiParcheggi();
	    }
	    if(imp.getWarningZTLOnlinevedere().equalsIgnoreCase("si")){
	    	listaVedereCitta = controller.getListaVedereCitta(comune);
	    	mettiVedere();
	    }
	}
	
	@Override
	public void onLocationChanged(Location location) {
		int pienoOVuoto;
		
		Coordinata auto = new Coordinata(location.getLatitude(),location.getLongitude());
		// Emptied on every fix; only a full refresh refills it for parla.
		listaVarchiComuneNelRangePiùVicini = new ArrayList<Varco>();
				
		// The first fix is drawn with heading 0; later fixes take their heading from the previous
		// fix.
		if(primoPunto == null){
			seguiAggiungiMacchina(auto,0);
			primoPunto = auto;
		}
		else{                                              
			rotazione(primoPunto, auto);
			primoPunto = auto;
		}
		// Any exception in the update ends this screen and starts NuovaMappa.
		try{
			//istante temporale attuale breve
			Date date2 = new Date();    //ora
   			GregorianCalendar cal2 = new GregorianCalendar();
   			cal2.setTime(date2);
   			double timeMills2 = cal2.getTimeInMillis();
   			//controllo ogni 5 secondi
	        if(supp == 0 || timeMills2 > timeMillsEntra){
	        	timeMillsEntra = timeMills2 + (TEMPO*1000);
	        	//setto come un flag la variabile supp
	        	supp = 1;
	        	// Needs two earlier fixes. The checks after this block fill the window: the first
	        	// fix becomes locationA, the next becomes location0, and the first refresh after
	        	// that takes the current fix as locationB.
	        	if(locationA != null && location0 != null){
			        locationB = location;
			        // The map refresh and any announcement wait while speech is playing.
			        if(myTTS == null || !myTTS.isSpeaking()){
			          	 //Creo la lista dei varchi nel comune in cui ti trovi. Esempio ti trovi a milano centro e hai tutti i varchi presenti a milano centro e il comune è milano.
			           	pienoOVuoto = setListaVarchiComuneInRange(auto);
			           	// clear removes every marker and circle, and the marker maps are emptied
			           	// to match. The redraw then runs in order: on/off split, danger
			           	// classification, points of interest.
			           	mMap.clear();
			           	mapVarchi.clear(); mapParcheggi.clear(); mapDormire.clear(); mapMangiare.clear(); mapVedere.clear();
			           	if(pienoOVuoto == 1){
							//CAPIAMO QUALI SONO ACCESI E DISEGNIAMO SU MAPPA
				        	mapVarchiAccensione = new HashMap<Varco,String>();
				        	setListaVarchiComuneInCuiTiTroviInRangeAccesi();
				        	setListaVarchiPericolosi(auto);
				        	verificaSimboli(listaVarchiComune.get(0).getCitta());
				        	// CONTROLLO PARLATO
				        	if(controlloParla == 0 && controlloParlato != 0){	        	
				        		 Date date = new Date();    //ora
					   		     GregorianCalendar cal = new GregorianCalendar();
					   			 cal.setTime(date);
					   			 double timeMills = cal.getTimeInMillis();
					   			 if(tempoSupp == 0 || timeMills >= setTimeMills || controlloVarco != varchiParlati[0].getProgVarchi())
					   			 {
					   				tempoSupp = 1;
					   				controlloVarco = varchiParlati[0].getProgVarchi();
					   				// When the gate is farther than the configured distance,
					   				// setTimeMills stays as it was, so the check is repeated on
					   				// the next refresh.
					   				if(distanzaPrecedente0 < imp.getDistanzaInt()){
					   					// motivo del IF: si parla solo quando si è a una certa distanza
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
					   				}}
				        	}}}
	        		// Redraws the car after the clear; primoPunto already equals auto, so there is
	        		// no movement and the heading is kept.
	        		rotazione(primoPunto, auto);
	        		//ora il punto intermedio diventa punto a
	        		locationA = location0;
	        		//ora il punto b diventa intermedio
	        		location0 = locationB;
	        	}
	        }if(locationA != null && location0 ==null){
        		//mettiamo la localizzazione come intermedia come secondo punto dopo il primo punto
	        	//con il metodo sopra
        		location0 = location;
        	}if(locationA == null && location0 == null){
        		//mettiamo la localizzazione come primo punto dopo il primo punto
	        	//con il metodo sopra
        		locationA = location;
        	}	
			} catch(Exception e){
				// Updates and speech are stopped before switching, as in onBackPressed.
				mappa = new Intent(this,NuovaMappa.class);
				locationManager.removeUpdates(this);
		        if (myTTS != null) myTTS.shutdown();
		        finish();
				startActivity(mappa);
			}
		}

	/**
	 * Provider changes are ignored; the provider is chosen once in onCreate.
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a pass, the TTS engine is created with this activity as its init listener. Otherwise
        // the data install screen opens and myTTS stays null.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
               //the user has the necessary data - create the TTS
                myTTS = new TextToSpeech(this, this);
            }
            else {
               //no data - install it now
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
   }
	
	@Override
   public void onInit(int initStatus) {
      //check for successful instantiation
      if (initStatus == TextToSpeech.SUCCESS) {
          // US English is set only when available; speakWords switches to Italian before every
          // utterance.
          if(myTTS.isLanguageAvailable(Locale.US)==TextToSpeech.LANG_AVAILABLE)
        	 myTTS.setLanguage(Locale.US);
      }
      else if (initStatus == TextToSpeech.ERROR) {
        Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
      }
   }
	
	 public void speakWords(String s) {
	      // Without voice data there is no speech engine, and the warning is only drawn.
	      if (myTTS == null) return;
	      HashMap<String, String> ttParams = new HashMap<String, String>();
	      // Speech plays on the alarm stream, and QUEUE_ADD appends it after any utterance already
	      // queued.
	      ttParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
	            String.valueOf(AudioManager.STREAM_ALARM));
	      myTTS.setLanguage(Locale.ITALY);
	      myTTS.speak(s, TextToSpeech.QUEUE_ADD, ttParams);
	 }
	
	public String getCodiceString(Codice codice){
		// Maps the gate code to the phrase spoken after the gate type; F and any unlisted code
		// give "nessuna informazione".
		return codice == Codice.A ? "in Allontanamento" : 
			   codice == Codice.DR ? "davanti a te" : 
			   codice == Codice.D ? "a destra rispetto la tua direzione di marcia": 
			   codice == Codice.PD ? "su un altra strada a destra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia": 
			   codice == Codice.F ? "nessuna informazione":
			   codice == Codice.S ? "a sinistra rispetto la tua direzione di marcia": 
			   codice == Codice.C ? "sulla tua strada di percorrenza in direzione contraria":
			   codice == Codice.PS ? "su un altra strada a sinistra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia":
			   codice == Codice.SP ? "a sinistra rispetto la tua direzione di marcia":  
			   codice == Codice.DP ? "a destra rispetto la tua direzione di marcia":
			   codice == Codice.SPS ? "Potresti avere preso una multa":
			   codice == Codice.SPD ? "Potresti avere preso una multa":
			   codice == Codice.M ? "Potresti avere preso una multa transitando sotto il varco":
			   "nessuna informazione";
	}

	@Override
	public void onClick(View v) {
		// The labels alternate between the two modes, and controlloSegui is read by
		// seguiAggiungiMacchina.
		if(v == segui){
			if(controlloSegui == 0){
				controlloSegui = 1;
				segui.setText("non seguo");
			}else{
				controlloSegui = 0;
				segui.setText("seguo");
			}
		}
		// Muting also stops any speech already playing.
		if(v == parla){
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
    	// The icon name comes from the item's symbol, for example simbolo 3 gives "v3.png";
    	// restaurants and lodgings use "r" and "d" with getOrdine the same way.
    	for(Vedere v : listaVedereCitta){
    		LatLng centro = new LatLng(v.getLatitudine(), v.getLongitudine());
    		String tipo = "v"+v.getSimbolo()+".png";
			Bitmap b = loadBitmap(tipo);
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapVedere.put(m,v);
    	}
    }
    
	public void mettiRistoranti(){
    	for(Ristoranti r : listaRistorantiCitta){
    		LatLng centro = new LatLng(r.getLatitudine(), r.getLongitudine());
    		String tipo = "r"+r.getOrdine()+".png";
			Bitmap b = loadBitmap(tipo);
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapMangiare.put(m,r);
    	}
    }
    
	public void mettiDormire(){
    	for(Dormire d :listaDormireCitta){
    		LatLng centro = new LatLng(d.getLatitudine(), d.getLongitudine());
    		String tipo = "d"+d.getOrdine()+".png";
			Bitmap b = loadBitmap(tipo); 
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapDormire.put(m,d);
    	}
    }
    
	public void mettiParcheggi(){
    	for(Parcheggio x :listaParcheggi){
    		LatLng centro = new LatLng(x.getLatitudine(), x.getLongitudine());
    		// All parking places share one icon.
    		String tipo = "parck.png";
			Bitmap b = loadBitmap(tipo);
			Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
			mapParcheggi.put(m,x);
    	}
    }
	
	public void creazioneDialogInformazioniVarchi(Varco v){
		// The state label is the one stored when the gate was last drawn, followed by the gate's
		// link after a line break.
		String accensione = mapVarchiAccensione.get(v);
		TextView message = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa", this).setNeutralButton("Vai a Street View", this).setMessage(Html.fromHtml(accensione +"<br>"+ v.getLink())).show().findViewById(android.R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void creazioneDialogInformazioniParcheggi(Parcheggio p){
		TextView message = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa", this).setNeutralButton("Vai a Street View", this).setMessage(Html.fromHtml(p.getDescrizione())).show().findViewById(android.R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void creazioneDialogInformazioniRistoranti(Ristoranti r){
		TextView message = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa", this).setNeutralButton("Vai a Street View", this).setMessage(Html.fromHtml(r.getDescrizione())).show().findViewById(android.R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void creazioneDialogInformazioniDormire(Dormire d){
		TextView message = (TextView) new AlertDialog.Builder(this).setTitle("Info").setNegativeButton("Torna alla mappa", this).setNeutralButton("Vai a Street View", this).setMessage(Html.fromHtml(d.getLink())).show().findViewById(android.R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void creazioneDialogInformazioniVedere(Vedere v){
		TextView message = (TextView) new AlertDialog.Builder(this).setTitle(v.getTipo()).setNegativeButton("Torna alla mappa", this).setNeutralButton("Vai a Street View", this).setMessage(Html.fromHtml(v.getDescrizione())).show().findViewById(android.R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//controllo del bottone cancel del dialog
		if(which == DialogInterface.BUTTON_NEGATIVE){
			dialog.dismiss();
		}if(which == DialogInterface.BUTTON_NEUTRAL){
			LatLng posizione = posizioneMarker;
			// Opens Street View at the last marker tapped or whose info window was clicked.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("google.streetview:cbll="+posizione.latitude+","+posizione.longitude+"&cbp=1,0,,0,18&mz=21")); 
			startActivity(intent);
		}
	}
}
