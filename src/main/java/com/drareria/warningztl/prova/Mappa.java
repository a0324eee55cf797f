/*
 * Shows a map that follows the device's position, marks nearby restricted-traffic gates and warns
 * aloud about the nearest active ones. Every location reading turns the camera toward the
 * direction of travel. At most once every five seconds, once three sampled readings exist, the map
 * is cleared and getListaVarchiParlati redraws each bus-lane gate in range. Each gate is coloured
 * by whether the controller reports it on and by where it lies relative to the car, and the two
 * nearest on gates are ranked. onLocationChanged then speaks a warning through speakWords and
 * waits longer before the next one when the nearest gate is farther away. The controller supplies
 * the gate data, the on/off decision and the car-to-gate position codes, and its lists are loaded
 * in onCreate before location updates are requested.
 */
package com.drareria.warningztl.prova;

import Controller.Controller_2;

import Model.Auto;
import Model.Codice;
import Model.Coordinata;
import Model.Varco;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Mappa extends FragmentActivity implements LocationListener,View.OnClickListener, OnInitListener{

	/**
	 * Obtained once by setUpMapIfNeeded; everything drawn on it is removed by mMap.clear() in
	 * onLocationChanged before the gates are redrawn.
	 */
	private GoogleMap mMap;
	private String tipoMappa;
    private CheckBox miaLocation;
    private CheckBox speech;
	private LocationManager locationManager;
	private String provider;
	/**
	 * Zoom and tilt for follow mode, read from the starting intent; only setUpMap uses them.
	 */
	private float zoom;
	private int inclinazione;
	private String stringDistanza;
	/**
	 * Town of the first gate found near the car; while it and varchi are both set,
	 * getListaVarchiParlati skips the town lookup.
	 */
	private String comuneInCuiSei;
    private AlertDialog alertIniziale;
	private Intent mappa;
    /**
     * Previous raw location, paired with the new one to compute the bearing in rotazione; null
     * until the first reading.
     */
    private Coordinata punto1Rotazione;
    private TextToSpeech myTTS;
	/**
	 * supp and timeMillsEntra form a five-second throttle: supp is 0 only before the first
	 * reading, and timeMillsEntra is the epoch time in ms after which the next reading is
	 * processed.
	 */
	private int supp=0;
	private double timeMillsEntra=0;
	private double TimeMillsEntraRotazione=0;
	/**
	 * Throttle period in seconds, multiplied by 1000 in onLocationChanged.
	 */
	private int TEMPO=5;
	/**
	 * Three successive sampled readings: locationA the oldest, location0 the middle and locationB
	 * the newest. They shift by one on each processed reading, and gate work starts only once all
	 * three exist.
	 */
	private Location location0=null;
	private Location locationA=null;
	private Location locationB=null;
	private int MY_DATA_CHECK_CODE = 0;
	/**
	 * The two nearest on gates of the last pass, nearest in slot 0; codice1/codice2 and
	 * distanzaPrecedente0/distanzaPrecedente1 hold their position codes and distances in metres,
	 * with 0 meaning the slot is empty.
	 */
	private Varco varchiParlati[]=new Varco[2];
	private String accesa;
	private Auto auto;
	private double distanza;
	private double distanzaPrecedente1;
	private double distanzaPrecedente0;
	private Codice codice;
	private Codice codice1;
	private Codice codice2;
	private Controller_2 controller;
	private List<Varco> varchi=new ArrayList<Varco>();
	/**
	 * 0, 1 or 2: how many gates the last getListaVarchiParlati call returned for speech; reset to
	 * 0 on every reading.
	 */
	private int controlloParlato;
	private String frequenza;
	/**
	 * 1 when voice warnings are on, toggled by the speech check box.
	 */
	private int controlloSpeech;
	/**
	 * 1 when the camera follows the car, toggled by the location check box.
	 */
	private int controlloLocation;
	/**
	 * Earliest epoch time in ms for the next warning; tempoSupp is 0 only until the first warning
	 * pass.
	 */
	private double setTimeMills=0;
    private double tempoSupp=0;
    private int controlloRotazione=0;
    private String comuneVicinoAComuneInCuiSei;
	private Intent checkTTS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappa);
        // The progress dialog cannot be cancelled by the user and is dismissed at the end of this
        // method.
        creaDialogIniziale();
		controller = new Controller_2();
		Context context = getApplicationContext();
		setUpMapIfNeeded();
        // getExtras() returns null when the starting intent carries no extras, so the caller must
        // supply "mappa", "distanza", "zoom" and "inclinazione".
        Bundle extras = getIntent().getExtras();
        // Variable with all the information of the caller activity.
        tipoMappa = extras.getString("mappa");
        stringDistanza=extras.getString("distanza");
        zoom=extras.getFloat("zoom");
        inclinazione=extras.getInt("inclinazione");
        // setLayer works on mMap, so setUpMapIfNeeded has to run before it.
        setLayer(tipoMappa);
        miaLocation = (CheckBox) findViewById(R.id.my_location);
        miaLocation.setOnClickListener(this);
        miaLocation.setChecked(true);
        miaLocation.setText("Segui la mia posizione");
        // Both modes start on, following the car and speaking, to match the checked boxes.
        controlloLocation=1;
        speech = (CheckBox) findViewById(R.id.speech);
        speech.setOnClickListener(this);
        speech.setChecked(true);
        controlloSpeech=1;
        // The gates are loaded before location updates are requested below, so the controller's
        // lists are filled before the first reading can arrive.
        controller.readFile(context);
        controller.setListaVarchi();
        checkTTS = new Intent();
        checkTTS.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The result arrives in onActivityResult, which creates myTTS; until then speakWords does
        // nothing.
        startActivityForResult(checkTTS, MY_DATA_CHECK_CODE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        provider = controller.getBestProvider(locationManager);
        // A null provider means no location source is available, so the dialog is shown and no
        // updates are requested. No gates are evaluated and no warnings are spoken on this screen.
        if(provider==null){
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mappa.this);
        	alertDialog.setTitle("Avvertenza");
        	alertDialog.setMessage("Non hai abilitato il GPS nel cellulare: vai in impostazione e attiva il GPS per fare funzionare l'app");
        	alertDialog.show();
        }else{locationManager.requestLocationUpdates(provider, 0, 0, this);}
        // This local zoom shadows the field, so the opening view is fully zoomed out over a fixed
        // point, while the zoom from the intent is kept for follow mode.
        float zoom=0;
        LatLng posizione=new LatLng(41.8907718, 12.486884);		
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(posizione)
		.zoom(zoom)
		.bearing(0)
		.tilt(0)
		.build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        alertIniziale.dismiss();
	}
	
	/**
	 * Decodes an image from the app's assets; returns null, after printing the stack trace, when
	 * the asset cannot be opened or decoded.
	 */
	public Bitmap loadBitmap(String imageName) {   
	    Bitmap bitmap = null;   
	    AssetManager mngr = getAssets();
	    // The stream is closed once decoded.
	    try (InputStream istr = mngr.open(imageName)) {   
	        bitmap = BitmapFactory.decodeStream(istr);
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    }  
	    
	    return bitmap; 
	}
	
	public void creaDialogIniziale(){
        AlertDialog.Builder alertIn=new AlertDialog.Builder(this);
        alertIn.setTitle("Elaborazione in corso..");
        alertIn.setMessage("Attendere, sto cercando il percorso");
        alertIn.setCancelable(false);
        alertIniziale = alertIn.create();
        alertIniziale.show();
	}

	/**
	 * Maps the Italian layer name from the intent, compared ignoring case, to a map type; any
	 * other name is only logged and the map keeps its current type.
	 */
	private void setLayer(String layer){
		if (layer.equalsIgnoreCase("normale")){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}else if(layer.equalsIgnoreCase("ibrida")){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}else if(layer.equalsIgnoreCase("satellite")){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}else if(layer.equalsIgnoreCase("terra")){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}else{
			Log.i("LDA", "Error setting layer with name "+layer);
		}
	}
	
	  /**
	   * Handles the voice data check started in onCreate. myTTS is created only when the data is
	   * present. Otherwise the installer is opened and myTTS stays null, so nothing is spoken.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == MY_DATA_CHECK_CODE) {
	      if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	        myTTS = new TextToSpeech(this, this);
	      }
	      else {
	        Intent installTTSIntent = new Intent();
	        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        startActivity(installTTSIntent);
	      }
	    }
	  }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    }
	
	private void setUpMapIfNeeded() {
		// The map is fetched from the layout fragment only while mMap is null, so repeated calls
		// keep the same instance; zoom controls start hidden because follow mode starts on.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
		}
	}
	
	/*
	 * Questo metodo gestisce la modalita di visualizzazione della mappa a seconda della modalita scelta
	 */
	private void setUpMap(Coordinata pos,float gradi) {
		LatLng posizione=new LatLng(pos.getLatitudine(), pos.getLongitudine());
		// The camera moves only in follow mode, but the blue 20 m dot marking the car is drawn
		// either way.
		if (controlloLocation==1){
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(posizione)
		.zoom(zoom)
		.bearing(gradi)
		.tilt(inclinazione)
		.build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		mMap.addCircle(new CircleOptions()
		.center(posizione)
	     .radius(20)
	     .fillColor(Color.BLUE)
	     .strokeColor(Color.BLUE));
	}
	
	/*
	 * Disegna sulla mappa il varco indicato con il colore richiesto.
	 */
	public void makeMarkers(Varco v,String colore){
		// Only gates of the bus-lane type are drawn; any other type, or a colour other than the
		// three handled, adds nothing. Each drawn gate is a 40 m yellow ring around a 20 m dot of
		// the chosen colour, plus a 10 px line from the gate to its arrow point.
		if(colore.equalsIgnoreCase("rosso")&&v.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
            LatLng centro =new LatLng(v.getCoordinata().getLatitudine(),v.getCoordinata().getLongitudine());
            mMap.addCircle(new CircleOptions()
    		.center(centro)
    	     .radius(40)
    	     .fillColor(Color.YELLOW)
    	     .strokeColor(Color.YELLOW));
            mMap.addCircle(new CircleOptions()
    		.center(centro)
    	     .radius(20)
    	     .fillColor(Color.RED)
    	     .strokeColor(Color.RED));
            LatLng primo=new LatLng(v.getCoordinata().getLatitudine(),v.getCoordinata().getLongitudine());
            LatLng secondo=new LatLng(v.getFreccia().getLatitudine(),v.getFreccia().getLongitudine());
            mMap.addPolyline(new PolylineOptions()
    		.add(primo)
    		 .add(secondo)
    		 .width(10)
    		 .color(Color.RED));
		}
		
		if(colore.equalsIgnoreCase("nero")&&v.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
            LatLng centro =new LatLng(v.getCoordinata().getLatitudine(),v.getCoordinata().getLongitudine());
            mMap.addCircle(new CircleOptions()
    		.center(centro)
    	     .radius(40)
    	     .fillColor(Color.YELLOW)
    	     .strokeColor(Color.YELLOW));
            mMap.addCircle(new CircleOptions()
    		.center(centro)
    	     .radius(20)
    	     .fillColor(Color.BLACK)
    	     .strokeColor(Color.BLACK));
            LatLng primo=new LatLng(v.getCoordinata().getLatitudine(),v.getCoordinata().getLongitudine());
            LatLng secondo=new LatLng(v.getFreccia().getLatitudine(),v.getFreccia().getLongitudine());
            mMap.addPolyline(new PolylineOptions()
    		.add(primo)
    		 .add(secondo)
    		 .width(10)
    		 .color(Color.BLACK));
		}
		
		if(colore.equalsIgnoreCase("grigio")&&v.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
            LatLng centro =new LatLng(v.getCoordinata().getLatitudine(),v.getCoordinata().getLongitudine());
            mMap.addCircle(new CircleOptions()
    		.center(centro)
    	     .radius(40)
    	     .fillColor(Color.YELLOW)
    	     .strokeColor(Color.YELLOW));
            mMap.addCircle(new CircleOptions()
    		.center(centro)
    	     .radius(20)
    	     .fillColor(Color.GRAY)
    	     .strokeColor(Color.GRAY));
            LatLng primo=new LatLng(v.getCoordinata().getLatitudine(),v.getCoordinata().getLongitudine());
            LatLng secondo=new LatLng(v.getFreccia().getLatitudine(),v.getFreccia().getLongitudine());
            mMap.addPolyline(new PolylineOptions()
    		.add(primo)
    		 .add(secondo)
    		 .width(10)
    		 .color(Color.GRAY));
		}
	}
	
	/*
	 * Calcola l'orientamento della mappa in base allo spostamento tra i due punti.
	 */
	public void rotazione(Coordinata c1,Coordinata c2){
		double differenzaLong1;
		double differenzaLat1;
		double differenzaLong2;
		double differenzaLat2;
		double deltaBeta;
		double differenzaGradu;
		double differenzaGradiv;
		float angolo;
		double m;
		float beta;
		
		differenzaLong1=c1.getLongitudine();
		differenzaLat1=c1.getLatitudine();
		differenzaLong2=c2.getLongitudine();
		differenzaLat2=c2.getLatitudine();
		// Converts both points to radians: differenzaGradu/differenzaGradiv are the first point's
		// longitude and latitude, and differenzaLong1/differenzaLat1 are reused for the second
		// point's.
		differenzaGradu=(differenzaLong1*Math.PI)/180;
		differenzaGradiv=(differenzaLat1*Math.PI)/180;
		differenzaLong1=(differenzaLong2*Math.PI)/180;
		differenzaLat1=(differenzaLat2*Math.PI)/180;
		deltaBeta=differenzaLong1-differenzaGradu;
		// East-west distance in metres: the great-circle distance along the first point's latitude
		// across the longitude change, times an earth radius of 6,360,000 m.
		differenzaLong2=Math.acos(Math.sin(differenzaGradiv)*Math.sin(differenzaGradiv)+Math.cos(differenzaGradiv)*Math.cos(differenzaGradiv)*Math.cos(deltaBeta));
		differenzaLong2=6360000*differenzaLong2;
		// North-south distance: the acos term reduces to cos(lat1 − lat2), so this is |Δlat| in
		// radians times the radius; e.g. 0.001° of latitude gives about 111 m.
		differenzaLat2=Math.acos(Math.sin(differenzaGradiv)*Math.sin(differenzaLat1)+Math.cos(differenzaGradiv)*Math.cos(differenzaLat1));
		differenzaLat2=6360000*differenzaLat2;
		// Signs come from the raw coordinates, with east and north positive; an axis with no
		// movement stays at zero.
		if (differenzaLong1>differenzaGradu){
			differenzaLong2=differenzaLong2;
		}else{
			differenzaLong2=differenzaLong2*(-1);
		}
		if (differenzaLat1>differenzaGradiv){
			differenzaLat2=differenzaLat2;
		}else{
			differenzaLat2=differenzaLat2*(-1);
		}
		// A purely north or south move has no finite slope, so ±1000 marks it; otherwise m is the
		// unsigned slope, and its arctangent beta is the angle above or below the east-west axis.
		if(differenzaLong2==0&&differenzaLat2>0){
			m=1000;
		}else if(differenzaLong2==0&&differenzaLat2<0){
			m=-1000;
		}else{
		// rapporto tra le distanze senza segno
		m= Math.abs(differenzaLat2)/Math.abs(differenzaLong2);
		}
		beta=(float) ((Math.atan(m)*180)/Math.PI);
		// Turns beta into a compass bearing, 0 north and clockwise: equal steps north and east
		// give m = 1, beta = 45 and angolo = 90 − 45 = 45. South-east gives 90 + beta, south-west
		// 270 − beta and north-west −(90 − beta). With no movement m is 0/0 (NaN), no test holds
		// and angolo falls to 0.
		if(differenzaGradiv==differenzaLat1&&differenzaLong1>differenzaGradu){
			angolo=90;
		}else if(differenzaGradiv==differenzaLat1&&differenzaGradu>differenzaLong1){
			angolo=-90;
		}else if(differenzaLong2>0&&differenzaLat2>0){	
		angolo=90-beta;
		}else if(differenzaLong2<0&&differenzaLat2>0){
			angolo=-(90-beta);
		}else if(differenzaLong2>0&&differenzaLat2<0){
			angolo=90+(beta);
		}else if(m==1000){
			angolo=0;
		}else if(m==-1000){
			angolo=180;
		}else if(differenzaLong2<0&&differenzaLat2<0){
			angolo=270-beta;
		}else{
			angolo=0;
		}
		// The second point is the newer one, so the car's dot and the camera go there.
		setUpMap(c2, angolo);
	}
	
	@Override
	public void onLocationChanged(Location location) {
        Coordinata punto2=new Coordinata(location.getLatitude(), location.getLongitude());
        ArrayList<Varco> lista = new ArrayList<Varco>();
        // The first reading has no previous point and is shown with bearing 0. Each later reading
        // rotates the view from the previous raw location, whatever the throttle below decides.
        if(punto1Rotazione==null){
        	setUpMap(punto2, 0);
        	punto1Rotazione=new Coordinata(location.getLatitude(),location.getLongitude());
        }else{
        	rotazione(punto1Rotazione,punto2);
        	punto1Rotazione=punto2;
        }
        Date data2=new Date();
        GregorianCalendar cal2= new GregorianCalendar();
        cal2.setTime(data2);
        double timemill2 = cal2.getTimeInMillis();
        // Reset so that a warning is spoken only if this pass's getListaVarchiParlati call finds
        // gates.
        controlloParlato=0;
        try{
        // Gate work runs at most once per TEMPO seconds: a reading at t = 10,000 ms sets the next
        // threshold to 15,000 ms, and readings before then only move the view.
        if (supp==0||timemill2>timeMillsEntra) {
            timeMillsEntra=TEMPO*1000+timemill2;
            supp=1;
            // History fill: the first processed reading becomes locationA (below), and the second
            // becomes location0. From the third on, the current reading is locationB and the gates
            // are evaluated.
            if (locationA==null){
            }else{
                if (location0==null){
                }else{
                    locationB = location;
                    // While a warning is being spoken the map is neither cleared nor recomputed,
                    // so utterances do not pile up; the history still shifts below.
                    if (myTTS != null && myTTS.isSpeaking()) {
                    } else {
                        // Clearing also removes the car dot drawn above; getListaVarchiParlati
                        // redraws it through rotazione.
                        mMap.clear();
                        lista=(ArrayList<Varco>) getListaVarchiParlati(location);
                        Date data=new Date();
                        GregorianCalendar cal= new GregorianCalendar();
                        cal.setTime(data);
                        double timemills = cal.getTimeInMillis();
                        // Warnings have their own timer, set from the nearest gate's distance at
                        // the end of this block.
                        if (tempoSupp == 0 || timemills >= setTimeMills) {
                            tempoSupp = 1;
                        // lista holds at least one gate whenever controlloParlato is 1, and two
                        // when it is 2, so the get calls below find their elements.
                        if (controlloParlato == 1 && controlloSpeech == 1) {
                            String codiImpartire = getCodiceString(codice1);
                            // getCodiceString returns "nessuna informazione" for codes it cannot
                            // describe; the case-insensitive match turns that into a blank so it
                            // is not spoken.
                            if (codiImpartire.equalsIgnoreCase("Nessuna informazione")) {
                                codiImpartire = " ";
                            }
                            // Truncated to whole metres; e.g. 99.7 m becomes 99 and takes the
                            // "less than 100 metres" wording.
                            int distanza = (int) distanzaPrecedente0;
                            if (distanza <= 100) {
                                String codiceFinale = "Attenzione tra meno di 100 metri, ce un" + lista.get(0).getTipo() + " acceso " + codiImpartire + " in " + lista.get(0).getVia();
                                speakWords(codiceFinale);
                            } else {
                                String codiceFinale1 = "Attenzione tra " + distanza + " metri " + lista.get(0).getTipo() + " acceso " + codiImpartire + " in " + lista.get(0).getVia();
                                speakWords(codiceFinale1);
                            }
                        }
                        if (controlloParlato == 2 && controlloSpeech == 1) {
                            String codiImparti = getCodiceString(codice1);
                            if (codiImparti.equalsIgnoreCase("Nessuna informazione")) {
                                codiImparti = " ";
                            }
                            String codiImparti1 = getCodiceString(codice2);
                            if (codiImparti1.equalsIgnoreCase("Nessuna informazione")) {
                                codiImparti1 = " ";
                            }
                            int distanza = (int) distanzaPrecedente0;
                            if (distanza <= 100) {
                                String codiceFinale = "Attenzione tra meno di 100 metri, ci sono due varchi accesi il primo " + codiImparti + " in " + lista.get(0).getVia() + "il secondo " + codiImparti1 + " in " + lista.get(1).getVia();
                                speakWords(codiceFinale);
                            } else {
                                String codiceFinale1 = "Attenzione tra " + distanza + "metri ci sono due varchi, accesi il primo " + codiImparti + " in " + lista.get(0).getVia() + "il secondo " + codiImparti1 + " in " + lista.get(1).getVia();
                                speakWords(codiceFinale1);
                            }
                        }
                        if (frequenza == null || frequenza.equalsIgnoreCase("alta") || frequenza.equalsIgnoreCase("normale")) {

                        } else if (frequenza.equalsIgnoreCase("bassa")) {

                        } else if (frequenza.equalsIgnoreCase("molto alta")) {

                        }
                        // The wait before the next warning grows with distance. Boundary values
                        // fall into two ranges and the later assignment wins, so 1000 m gives 30
                        // s, 500 m gives 20 s and 300 m gives 10 s. With no gate found
                        // distanzaPrecedente0 is 0, so the next check comes after 10 s.
                        if (distanzaPrecedente0 >= 1000) {
                            setTimeMills = timemills + 60000;
                        }
                        if (distanzaPrecedente0 >= 500 && distanzaPrecedente0 <= 1000) {
                            setTimeMills = timemills + 30000;
                        }
                        if (distanzaPrecedente0 >= 300 && distanzaPrecedente0 <= 500) {
                            setTimeMills = timemills + 20000;
                        }
                        if (distanzaPrecedente0 <= 300) {
                            setTimeMills = timemills + 10000;
                        }
                        }
                    }
                    // Shifts the history: the middle reading becomes the oldest and the newest
                    // becomes the middle, ready for the next pass's newest reading.
                    locationA=location0;
                    location0=locationB;
                }
                // Second processed reading: with only locationA set, it becomes the middle point.
                if (locationA != null && location0==null){
                	location0=location;
                }
            }
            // First processed reading starts the history.
            if (locationA == null && location0==null) {
                locationA=location;
            }
        }
        }catch(Exception e){
        	// Any exception during processing restarts this screen: updates and speech are
        	// stopped, this activity finishes and a new instance is started.
        	mappa=new Intent(this,Mappa.class);
        	locationManager.removeUpdates(this);
			if (myTTS != null) myTTS.shutdown();
			finish();
			startActivity(mappa);
        }
    }
	/**
	 * Needs locationA, location0 and locationB to be set, which onLocationChanged ensures from the
	 * third processed reading on. Returns up to two gates to announce, nearest first, and sets
	 * controlloParlato to their count when there is at least one.
	 */
	public List<Varco> getListaVarchiParlati(Location location){
	    List<Varco> varchiFinale=new ArrayList<Varco>();
		// The town lookup runs while the town is unknown or the last gate list was empty, taking
		// the town from the first gate near the car.
		if (comuneInCuiSei==null||varchi==null||varchi.isEmpty()){
            varchi=controller.varchiRange(new Coordinata(location.getLatitude(), location.getLongitude()));
            if (varchi==null||varchi.isEmpty()){
            }else{
            comuneInCuiSei=varchi.get(0).getCitta();
            // Each pair of neighbouring towns is reduced to one fixed name plus its neighbour, so
            // the controller's town list covers both; any other town is passed with a blank
            // neighbour.
            if (comuneInCuiSei.equalsIgnoreCase("Milano marittima")||comuneInCuiSei.equalsIgnoreCase("Cervia")||comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi")||comuneInCuiSei.equalsIgnoreCase("melegnano")||comuneInCuiSei.equalsIgnoreCase("Malgrate")||comuneInCuiSei.equalsIgnoreCase("Lecco")){
                if (comuneInCuiSei.equalsIgnoreCase("Milano marittima")||comuneInCuiSei.equalsIgnoreCase("Cervia")){
                    comuneInCuiSei="Milano marittima";
                    comuneVicinoAComuneInCuiSei="Cervia";
                    controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, comuneVicinoAComuneInCuiSei);
                }
                if (comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi")||comuneInCuiSei.equalsIgnoreCase("melegnano")){
                    comuneInCuiSei="vizzolo predabissi";
                    comuneVicinoAComuneInCuiSei="melegnano";
                    controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, comuneVicinoAComuneInCuiSei);
                }
                if (comuneInCuiSei.equalsIgnoreCase("Malgrate")||comuneInCuiSei.equalsIgnoreCase("Lecco")){
                    comuneInCuiSei="Malgrate";
                    comuneVicinoAComuneInCuiSei="Lecco";
                    controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, comuneVicinoAComuneInCuiSei);
                }
            }else{
                controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei, " ");
            }
            }
        }else{
        	varchi=controller.listaVarchiComuneInCuiTiTroviInRange(new Coordinata(location.getLatitude(),location.getLongitude()));
        }
        // Local car model: direzione is the current reading, intermedio the middle one and
        // coordinata the oldest.
        Auto auto= new Auto();
        auto.setDirezione(new Coordinata(location.getLatitude(),location.getLongitude()));
        auto.setIntermedio(new Coordinata(location0.getLatitude(), location0.getLongitude()));
        auto.setCoordinata(new Coordinata(locationA.getLatitude(),locationA.getLongitude()));
        // The gates evaluated below come from this range search around the current reading,
        // replacing the list chosen above; whether it is empty decides whether the next call
        // repeats the town lookup.
        varchi = controller.varchiRange(auto.getDirezione());
        GregorianCalendar cal = new GregorianCalendar();
        // Date passed to accensione: Calendar months start at 0, hence the +1, and minutes count
        // from midnight, e.g. 14:30 gives 30 + 14 × 60 = 870.
        int giorno = cal.get(Calendar.DATE);
        int mesi = cal.get(Calendar.MONTH);
        mesi = mesi + 1;
        int anno = cal.get(Calendar.YEAR);
        int minuti = cal.get(Calendar.MINUTE);
        int ore = cal.get(Calendar.HOUR_OF_DAY);
        minuti = minuti + (ore * 60);
        // The field auto holds the same three readings as the local one, since locationB is the
        // current reading; posizioneRispettoVarco is given this one.
        this.auto=new Auto();
        this.auto.setCoordinata(new Coordinata(locationA.getLatitude(), locationA.getLongitude()));
        this.auto.setIntermedio(new Coordinata(location0.getLatitude(), location0.getLongitude()));
        this.auto.setDirezione(new Coordinata(locationB.getLatitude(), locationB.getLongitude()));
        // Both slots start empty; 0 also means "no gate", so a gate at exactly 0 m is treated as
        // an empty slot.
        distanzaPrecedente1=0;
        distanzaPrecedente0=0;
        int conta=0;
        Varco app;
        Codice appC;
        double distapp;
        varchiParlati[0]=null;
        varchiParlati[1]=null;
        // Redraws the car dot removed by the caller, with the bearing from the middle to the
        // newest reading.
        rotazione(auto.getIntermedio(),auto.getDirezione());
        for (Varco x:varchi){
        accesa=controller.accensione(giorno, mesi, anno, minuti, x);
        distanza=x.getCoordinata().calcdistanza(locationB.getLatitude(), locationB.getLongitude());
        codice=controller.posizioneRispettoVarco(auto, x);
        // Colour rule: an on gate with one of the listed position codes is drawn red and may be
        // announced, an on gate with any other code is black, and an off gate is grey.
        if (accesa.equalsIgnoreCase("acceso")){
            if(codice==Codice.DR||codice==Codice.S||codice==Codice.D||codice==Codice.DP||codice==Codice.SP||codice==Codice.F||codice==Codice.M||codice==Codice.N){
            	makeMarkers(x, "rosso");
                // With both slots filled, a gate counts only if it is no farther than one of them;
                // it then replaces slot 1 when closer, and the swap below keeps slot 0 the
                // nearest. E.g. distances 300, 120, 200 in that order end with slot 0 = 120 and
                // slot 1 = 200.
                if (distanzaPrecedente1 != 0 && distanzaPrecedente0 != 0) {
                    if (distanza <= distanzaPrecedente1 || distanza <= distanzaPrecedente0) {
                        if (conta < 2) {
                            if (varchiParlati[0] == null) {
                                varchiParlati[0] = x;
                                codice1 = codice;
                                distanzaPrecedente0 = distanza;
                            } else {
                                varchiParlati[1] = x;
                                codice2 = codice;
                                distanzaPrecedente1 = distanza;
                            }
                            conta++;
                        } else {
                            if (distanza < distanzaPrecedente1) {
                                varchiParlati[1] = x;
                                codice2 = codice;
                                distanzaPrecedente1 = distanza;
                            }
                        }
                        if (distanzaPrecedente0 != 0 && distanzaPrecedente1 != 0) {
                            if (distanzaPrecedente1 < distanzaPrecedente0) {
                                app = varchiParlati[0];
                                appC = codice1;
                                distapp = distanzaPrecedente0;
                                varchiParlati[0] = varchiParlati[1];
                                distanzaPrecedente0 = distanzaPrecedente1;
                                codice1 = codice2;
                                varchiParlati[1] = app;
                                distanzaPrecedente1 = distapp;
                                codice2 = appC;
                            }
                        }
                    }
                } else {
                    // With fewer than two candidates, slot 0 is filled first and then slot 1, and
                    // the two are swapped if the new one is nearer.
                    if (conta < 2) {
                        if (varchiParlati[0] == null) {
                            varchiParlati[0] = x;
                            codice1 = codice;
                            distanzaPrecedente0 = distanza;
                        } else {
                            varchiParlati[1] = x;
                            codice2 = codice;
                            distanzaPrecedente1 = distanza;
                        }
                        conta++;
                    } else {
                        if (distanza < distanzaPrecedente1) {
                            varchiParlati[1] = x;
                            codice2 = codice;
                            distanzaPrecedente1 = distanza;
                        }
                    }
                    if (distanzaPrecedente0 != 0 && distanzaPrecedente1 != 0) {
                        if (distanzaPrecedente1 < distanzaPrecedente0) {
                            app = varchiParlati[0];
                            appC = codice1;
                            distapp = distanzaPrecedente0;
                            varchiParlati[0] = varchiParlati[1];
                            distanzaPrecedente0 = distanzaPrecedente1;
                            codice1 = codice2;
                            varchiParlati[1] = app;
                            distanzaPrecedente1 = distapp;
                            codice2 = appC;
                        }
                    }
                }
            }else{
            	makeMarkers(x, "nero");
            }
        }else{
        	makeMarkers(x, "grigio");
        }
        }
        // The second gate is announced only if it lies within 200 m of the car; otherwise only the
        // nearest is. With no candidate the list is empty and controlloParlato is left as the
        // caller set it.
        if(varchiParlati[1]!=null){
			if(this.auto.getDirezione().calcdistanza(varchiParlati[1].getCoordinata().getLatitudine(), varchiParlati[1].getCoordinata().getLongitudine())<=200){
			varchiFinale.add(varchiParlati[0]);
			varchiFinale.add(varchiParlati[1]);
			controlloParlato=2;
			}else{
				varchiFinale.add(varchiParlati[0]);
				controlloParlato=1;
			}
		}else{
			if (varchiParlati[0]!=null){
				varchiFinale.add(varchiParlati[0]);
				controlloParlato=1;
			}
		}
		return varchiFinale;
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
	public void onClick(View v) {
		// Both boxes stay checked; the state lives in controlloLocation/controlloSpeech and is
		// shown by the label. Turning follow mode off shows the zoom controls, so the user can
		// zoom a map that no longer moves with the car.
		if(v==miaLocation){
			if(controlloLocation==0){
				miaLocation.setChecked(true);
	        	miaLocation.setText("Segui la mia posizione");
	        	mMap.getUiSettings().setZoomControlsEnabled(false);
	        	controlloLocation=1;
			}else{
				miaLocation.setChecked(true);
	        	miaLocation.setText("Non seguire la mia posizione");
	        	mMap.getUiSettings().setZoomControlsEnabled(true);
	        	controlloLocation=0;
			}
		}
		if (v==speech){
			if(controlloSpeech==0){
	        	speech.setChecked(true);
	        	speech.setText("Parlami");
	        	controlloSpeech=1;
	        }else{
	        	speech.setChecked(true);
	        	speech.setText("Muto");
	        	// Muting also stops any warning in progress.
	        	if (myTTS != null) myTTS.stop();
	        	controlloSpeech=0;
	        }
		}
		
	}

	@Override
	public void onInit(int status) {
		//check for successful instantiation
				if (status == TextToSpeech.SUCCESS) {
					// US English is set only if it is available, but speakWords switches to
					// Italian before every utterance.
					if(myTTS.isLanguageAvailable(Locale.US)==TextToSpeech.LANG_AVAILABLE) 
						myTTS.setLanguage(Locale.US);
				}
				else if (status == TextToSpeech.ERROR) {
					Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
		}		
	}
	
	public void speakWords(String speech) {
	    // Without voice data there is no speech engine, and the warning is only drawn.
	    if (myTTS == null) return;
	    HashMap<String, String> ttParams = new HashMap<String, String>();
		// Warnings play on the alarm stream, so the alarm volume controls them, and QUEUE_ADD
		// appends each one after any utterance in progress.
		ttParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,String.valueOf(AudioManager.STREAM_ALARM));
		myTTS.setLanguage(Locale.ITALY);
	    myTTS.speak(speech, TextToSpeech.QUEUE_ADD, ttParams);
	}
	
	/**
	 * Turns a position code into the phrase spoken after the gate type. D and DP, S and SP, and
	 * SPS and SPD share a phrase, and F, null or any unlisted code gives "nessuna informazione".
	 */
	public String getCodiceString(Codice codice){
		
		if (codice==Codice.A){
			return "in Allontanamento";
		}else{
			if(codice==Codice.DR){
				return "davanti a te";
			}else{
				if(codice==Codice.D){
					return "a destra rispetto la tua direzione di marcia";
				}else{
					if(codice==Codice.PD){
						return "su un altra strada a destra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia";
					}else{
						if(codice==Codice.F){
							return "nessuna informazione";
						}else{
							if (codice==Codice.S){
								return "a sinistra rispetto la tua direzione di marcia";
							}else{
							if (codice==Codice.C){
								return "sulla tua strada di percorrenza in direzione contraria";
							}else{
								if (codice==Codice.PS){
									return "su un altra strada a sinistra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia";
								}else{
									if (codice==Codice.SP){
										return "a sinistra rispetto la tua direzione di marcia";
									}else{
										if (codice==Codice.DP){
											return "a destra rispetto la tua direzione di marcia";
										}else{
											if(codice==Codice.SPS){
												return "Potresti avere preso una multa";			
											}else{
												if(codice==Codice.SPD){
													return "Potresti avere preso una multa";
												}else{
													if(codice==Codice.M){
														return "Potresti avere preso una multa transitando sotto il varco";
													}else{
														return "nessuna informazione";
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	}
	
	
	@Override
    public void onBackPressed() {
        // Back leaves for the Settings screen, stopping location updates and speech before this
        // activity finishes.
        Intent settings =new Intent(this,Settings.class);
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

}
