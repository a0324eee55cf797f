/*
 * Shows a map for one city, the comune passed in the extras. It draws Varco markers whose icons
 * show whether each one is on at the current time, and it can also draw lodging, restaurant,
 * parking and sight markers, each category only when the saved settings ask for it. Each marker is
 * stored in a map from Marker to model object for its kind, so a tap opens the matching dialog and
 * keeps the position for that dialog's Street View button. A search box geocodes an address on a
 * worker thread and passes the result to a Handler on the main thread, which adds a marker and
 * moves the camera.
 */
package com.drareria.warningztl.prova;

import Controller.Controller_2;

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
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the search button and for every info dialog's buttons, which is
 * why both onClick overloads live here.
 */
public class MappaZTL extends FragmentActivity implements View.OnClickListener, DialogInterface.OnClickListener, GoogleMap.OnMarkerClickListener{

	private Controller_2 controller;
	private List<Varco>listaVarchiComune=new ArrayList<Varco>();
	private List<Parcheggio>listaParcheggi=new ArrayList<Parcheggio>();
	private List<Dormire>listaDormire=new ArrayList<Dormire>();
	private List<Dormire>listaDormireCitta=new ArrayList<Dormire>();
	private List<Ristoranti>listaRistoranti=new ArrayList<Ristoranti>();
	private List<Ristoranti>listaRistorantiCitta=new ArrayList<Ristoranti>();
	private List<Vedere>listaVedere=new ArrayList<Vedere>();
	private List<Vedere>listaVedereCitta=new ArrayList<Vedere>();
	/**
	 * Status text for each Varco drawn, written in setUpMap and read back by
	 * creazioneDialogInformazioniVarchi with the same Varco object as key.
	 */
	private Map<Varco,String>mapVarchiAccensione=new HashMap<Varco, String>();
	/**
	 * Each map below links a marker to its model object; a marker is put into only one of them, by
	 * the method that created it, and tap handling looks it up here.
	 */
	private Map<Marker, Varco>mapVarchi=new HashMap<Marker, Varco>();
	private Map<Marker, Parcheggio>mapParcheggi=new HashMap<Marker, Parcheggio>();
	private Map<Marker, Dormire>mapDormire=new HashMap<Marker, Dormire>();
	private Map<Marker, Ristoranti>mapMangiare=new HashMap<Marker, Ristoranti>();
	private Map<Marker, Vedere>mapVedere=new HashMap<Marker, Vedere>();
	/**
	 * Set by the marker listener when a dialog opens and read by the dialog's Street View button.
	 */
	private LatLng posizioneMarker;
	private String accesa;
	private String comune;
	private int idVarco;
	private String idParcheggio;
	private GoogleMap mMap; // Might be null if Google Play services APK is not available.
	private Impostazioni impostazioni;
	private EditText editTextCerca;
	private Button buttonCerca;
	private String indirizzo;
	private ProgressDialog progressDialog;
	private String readString="";
	private AlertDialog.Builder builder;
	/**
	 * Written by the geocoding thread in onClick and read by the handler once message 0 arrives.
	 */
	private List<Address> indirizzi;
	private int controlloMarker;
	private Intent listaZTL;
	private Bundle b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappa_ztl);
		editTextCerca=(EditText)findViewById(R.id.editTextCerca);
		buttonCerca=(Button)findViewById(R.id.buttonCerca);
		buttonCerca.setOnClickListener(this);
		// The extras must be present; b and comune are read inside setUpMap, so they have to be
		// set before setUpMapIfNeeded runs.
		b=getIntent().getExtras();
		comune=b.getString("comune");
		setUpMapIfNeeded();
		// Without a map (no map service on the device) there is nothing to draw on.
		if(mMap==null){
			return;
		}
		Context context=getApplicationContext();
		controller=new Controller_2();
		//Controllo se c'è un file contenente le impostazioni
		try(BufferedReader br=new BufferedReader(new InputStreamReader(context.openFileInput("impostazioni.txt")))){
			// An empty file makes readLine return null, so toString throws and the catch below
			// supplies the default settings line.
			readString=br.readLine().toString();
		}
		catch(Exception e){
			//Se il file non esiste o è vuoto setto le impostazoni di deafult
			readString="d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no";
		}
		// ReadImpostazioni turns the semicolon-separated line into the Impostazioni whose getters
		// drive the map type and point categories below.
		ReadImpostazioni read=new ReadImpostazioni();
		impostazioni=read.readImpostazioni(readString);
		// Needs both a non-null mMap and impostazioni, hence its place after the settings are
		// parsed.
		impostazioniMappa();
		//Controllo quali punti di interesse l'utente vuole visualizzare
		if(impostazioni.getZTLDormire().equalsIgnoreCase("si")){
			controller.setListDormire(context);
			listaDormireCitta=controller.getListaDormireCitta(comune);
			mettiDormire();
		}
		if(impostazioni.getZTLMangiare().equalsIgnoreCase("si")){
			controller.setListRistorante(context);
			listaRistorantiCitta=controller.getListaRistorantiCitta(comune);
			mettiRistoranti();
		}
		if(impostazioni.getZTLParcheggio().equalsIgnoreCase("si")){
			listaParcheggi=controller.getParcheggi(context);
			listaParcheggi=controller.listaParcheggiCitta(comune);
			mettiParcheggi();
		}
		if(impostazioni.getZTLvedere().equalsIgnoreCase("si")){
			controller.setListVedere(context);
			listaVedereCitta=controller.getListaVedereCitta(comune);
			mettiVedere();
		}
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
            @Override
            public boolean onMarkerClick(Marker marker) {
                  // Separate ifs check every kind of marker; a marker found in none of the maps,
                  // such as a search result, opens no dialog. The position is saved right after
                  // the dialog opens, which is still before any of its buttons can be pressed.
                  if(mapDormire.containsKey(marker)){
                	  creazioneDialogInformazioniDormire(mapDormire.get(marker));
                	  posizioneMarker=marker.getPosition();
                  }
                  if(mapMangiare.containsKey(marker)){
                	  creazioneDialogInformazioniRistoranti(mapMangiare.get(marker));
                	  posizioneMarker=marker.getPosition();
                  }
                  if(mapVarchi.containsKey(marker)){
                	  creazioneDialogInformazioniVarchi(mapVarchi.get(marker));
                	  posizioneMarker=marker.getPosition();
                  }
                  if(mapParcheggi.containsKey(marker)){
                	  creazioneDialogInformazioniParcheggi(mapParcheggi.get(marker));
                	  posizioneMarker=marker.getPosition();
                  }
                  if(mapVedere.containsKey(marker)){
                	  creazioneDialogInformazioniVedere(mapVedere.get(marker));
                	  posizioneMarker=marker.getPosition();
                  }
                  // Returning false keeps the map's default tap behaviour: the camera centres on
                  // the marker and its info window is shown.
                  return false;
            }

		});	
	}
	
	/**
	 * Every parking marker uses the same icon asset.
	 */
	public void mettiParcheggi(){
		Marker m;
		for(Parcheggio x: listaParcheggi){
			LatLng centro=new LatLng(x.getLatitudine(),x.getLongitudine());
			String tipo="parck.png";
			Bitmap b=loadBitmap(tipo);
			m=mMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromBitmap(b))
			.position(centro));
			mapParcheggi.put(m, x);
		}
	}
	
	public void mettiRistoranti(){
		Marker m;
		for(Ristoranti r:listaRistorantiCitta){
			LatLng centro=new LatLng(r.getLatitudine(),r.getLongitudine());
			// The icon asset is chosen from the restaurant's ordine; for example, ordine 2 gives
			// "r2.png".
			String tipo="r"+r.getOrdine()+".png";
			Bitmap b=loadBitmap(tipo);
			m=mMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromBitmap(b))
			.position(centro));
			mapMangiare.put(m, r);
		}
	}
	
	public void mettiDormire(){
		Marker m;
		for(Dormire d:listaDormireCitta){
			LatLng centro=new LatLng(d.getLatitudine(),d.getLongitudine());
			// Same scheme as restaurants with a "d" prefix; for example, ordine 1 gives "d1.png".
			String tipo="d"+d.getOrdine()+".png";
			Bitmap b=loadBitmap(tipo);
			m=mMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromBitmap(b))
			.position(centro));
			mapDormire.put(m, d);
		}
	}
	
	public void mettiVedere(){
		Marker m;
		for(Vedere v:listaVedereCitta){
			LatLng centro=new LatLng(v.getLatitudine(),v.getLongitudine());
			// Sights pick their icon from getSimbolo rather than from an ordine.
			String tipo="v"+v.getSimbolo()+".png";
			Bitmap b=loadBitmap(tipo);
			m=mMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromBitmap(b))
			.position(centro));
			mapVedere.put(m, v);
		}
	}
	
	public void impostazioniMappa(){
		// Matching ignores case; a value matching none of the four names leaves the map type
		// unchanged.
		String tipoMappa=impostazioni.getTipoMappa();
		if(tipoMappa.equalsIgnoreCase("Normale"))
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if(tipoMappa.equalsIgnoreCase("Ibrida"))
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		if(tipoMappa.equalsIgnoreCase("terra"))
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		if(tipoMappa.equalsIgnoreCase("satellite"))
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mappa_ztl, menu);
		return true;
	}

	private void setUpMapIfNeeded() {
		if(mMap==null){
			// getMap can return null, and in that case setUpMap is skipped and onCreate returns
			// early.
			mMap=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapZTL)).getMap();
		}
		if(mMap!=null){
			setUpMap();
		}
	}

	//Carica un'immagine dagli assets
	public Bitmap loadBitmap(String assetName) { 
	
		// Returns null when the asset is missing or cannot be decoded; the exception is only
		// printed.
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
	 * Aggiunge i marker dei varchi del comune, acceso o spento in base all'ora attuale,
	 * e sposta la camera sulla posizione ricevuta.
	 * <p>
	 * Va chiamato solo quando {@link #mMap} non è null.
	 */
	private void setUpMap() {
		// Missing extras read as 0.
		double lon=b.getDouble("longitudine");
		double lat=b.getDouble("latitudine");
		int codZoom=b.getInt("zoom");
		controller=new Controller_2();
		Context context=getApplicationContext();
		controller.readFile(context);
		controller.setListaVarchi();
		List<Varco> varchi=controller.getListaVarchi();
		GregorianCalendar cal=new GregorianCalendar();
		int giorno=cal.get(GregorianCalendar.DAY_OF_MONTH);
		int mese=cal.get(GregorianCalendar.MONTH)+1;
		int anno=cal.get(GregorianCalendar.YEAR);
		// Minutes since midnight, e.g. 14:30 gives 14*60+30 = 870. The month gets +1 because
		// Calendar months start at 0.
		int minuti=(cal.get(GregorianCalendar.MINUTE))+(cal.get(GregorianCalendar.HOUR_OF_DAY)*60);
		Marker m;
		for(Varco x: varchi){
			if(x.getCitta().equalsIgnoreCase(comune)){
				// Only the exact text "acceso" (any case) counts as on; any other result takes the
				// off branch.
				accesa=controller.accensione(giorno, mese, anno, minuti, x);
				if(accesa.equalsIgnoreCase("acceso")){
					if(x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
						LatLng centro=new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
						// Icons are named prefix + symbol + optional "s" for the bus-lane type: on
						// with symbol 3 gives "a_3s.png", an off gate of another type gives
						// "s_3.png".
						String tipo="a_"+x.getSimbolo()+"s.png";
						Bitmap b1=loadBitmap(tipo);
						m=mMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(b1))
						.position(centro));
						mapVarchi.put(m, x);
						mapVarchiAccensione.put(x, "VARCO ACCESO!!");
					}else{
						LatLng centro=new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
						String tipo="a_"+x.getSimbolo()+".png";
						Bitmap b2=loadBitmap(tipo);
						m=mMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(b2))
						.position(centro));
						mapVarchi.put(m, x);
						mapVarchiAccensione.put(x, "VARCO ACCESO!!");
					}
				}else{
					if(x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")){
						LatLng centro=new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
						String tipo="s_"+x.getSimbolo()+"s.png";
						Bitmap b3=loadBitmap(tipo);
						m=mMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(b3))
						.position(centro));
						mapVarchi.put(m, x);
						mapVarchiAccensione.put(x, "VARCO SPENTO!!");
					}else{
						LatLng centro=new LatLng(x.getCoordinata().getLatitudine(),x.getCoordinata().getLongitudine());
						String tipo="s_"+x.getSimbolo()+".png";
						Bitmap b4=loadBitmap(tipo);
						m=mMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(b4))
						.position(centro));
						mapVarchi.put(m, x);
						mapVarchiAccensione.put(x, "VARCO SPENTO!!");
					}
				}
				// Kept only for gates of this city, in the order the controller lists them.
				listaVarchiComune.add(x);
			}
		}
		// The int zoom level is widened to float for the camera.
		float f=getZoom(codZoom);
		LatLng posizione=new LatLng(lat, lon);
		CameraPosition c=new CameraPosition.Builder().target(posizione).zoom(f).bearing(0).tilt(0).build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
	}

	/**
	 * Maps a zoom code from the extras to a map zoom level: codes 0 to 7 give levels 17 down to
	 * 12, with 2 and 3 both giving 15 and 5 and 6 both giving 13; any other code gives 18. A
	 * missing extra is read as 0.
	 */
	public int getZoom(int zoom){
		int z=18;
		switch (zoom){
		case 0: z=17;
		break;
		case 1: z=16;
		break;
		case 2: z=15;
		break;
		case 3: z=15;
		break;
		case 4: z=14;
		break;
		case 5: z=13;
		break;
		case 6: z=13;
		break;
		case 7: z=12;
		break;
		}
		return z;
	}

	/**
	 * Replaces this screen with ListaZTL, passing orientazione "verticale". super is not called,
	 * so the default back handling does not also run.
	 */
	public void onBackPressed(){
		listaZTL=new Intent(MappaZTL.this, ListaZTL.class);
		Bundle b=new Bundle();
		b.putString("orientazione", "verticale");
		listaZTL.putExtras(b);
		finish();
		startActivity(listaZTL);
	}

	public void onClick(View v) {
		// Hides the keyboard before searching so the map is visible when the result arrives.
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextCerca.getWindowToken(), 0);
		indirizzo=editTextCerca.getText().toString().trim();
		// Geocoding runs off the main thread. The result travels through the indirizzi field,
		// followed by message 0, or by message 1 if the lookup throws.
		Thread t=new Thread(){
			public void run(){
				Geocoder geocoder=new Geocoder(MappaZTL.this);
				try{
					// At most five matches are requested, but the handler uses only the first.
					indirizzi=geocoder.getFromLocationName(indirizzo, 5);
					handler.sendEmptyMessage(0);
				}catch(Exception e){
					handler.sendEmptyMessage(1);
				}
			}
		};
		t.start();
	};

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch the map.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg){
			// Message 0 means geocoding returned; the result list can be empty.
			if(msg.what==0){
				if(indirizzi==null || indirizzi.isEmpty() || mMap==null){
					return;
				}
				Address pindirizzo = indirizzi.get(0);
				double lat=pindirizzo.getLatitude();
				double lon=pindirizzo.getLongitude();
				LatLng puntoTrovato=new LatLng(lat, lon);
				// Up to three address lines make the title; an address may have fewer.
				String titolo=pindirizzo.getAddressLine(0);
				for(int i=1; i<=2 && i<=pindirizzo.getMaxAddressLineIndex(); i++){
					titolo=titolo+" "+pindirizzo.getAddressLine(i);
				}
				mMap.addMarker(new MarkerOptions().position(puntoTrovato)
						.title(titolo)
						.snippet("Cliccla qui per andare su Street View")
						); 
				// Zoom 16 is fixed for search results, independent of the zoom code from the
				// extras.
				CameraPosition c=new CameraPosition.Builder().target(puntoTrovato).zoom(16).bearing(0).tilt(0).build();
				mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
			}else if(msg.what==1){
				Toast toast=Toast.makeText(MappaZTL.this, "Errore: servizio non attivo, prova a riavviare il dispositivo", Toast.LENGTH_LONG);
				toast.show();
			}
		} 
	}; 

	/**
	 * Shared by every info dialog. Negative closes it, and neutral opens Street View at the
	 * position saved when the marker was tapped.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if(which==DialogInterface.BUTTON_NEGATIVE){
			dialog.dismiss();
		}
		if(which==DialogInterface.BUTTON_NEUTRAL){
				LatLng posizione=posizioneMarker;
				Intent streetView= new Intent(android.content.Intent.ACTION_VIEW,
	                    Uri.parse("google.streetview:cbll="+posizione.latitude+","+posizione.longitude+"&cbp=1,0,,0,18&mz=21"));
	            startActivity(streetView);
				
		}
	}

	/**
	 * Routes a tapped marker to the lodging, restaurant or Varco dialog; unlike the listener set
	 * in onCreate, it does not record posizioneMarker.
	 */
	public boolean onMarkerClick(Marker marker) {
        if(mapDormire.containsKey(marker)){
      	  creazioneDialogInformazioniDormire(mapDormire.get(marker));
        }
        if(mapMangiare.containsKey(marker)){
      	  creazioneDialogInformazioniRistoranti(mapMangiare.get(marker));
        }
        if(mapVarchi.containsKey(marker)){
      	  creazioneDialogInformazioniVarchi(mapVarchi.get(marker));
        }
		return false;
	}

	public void creazioneDialogInformazioniVarchi(Varco v){
		// Looks up the status text stored for this same Varco in setUpMap.
		String accensione=mapVarchiAccensione.get(v);
		AlertDialog.Builder builder=new AlertDialog.Builder(MappaZTL.this);
		TextView texto=(TextView)builder
		.setTitle(v.getTipo())
		.setNegativeButton("Torna alla mappa", this)
		.setNeutralButton("Vai a Street View", this)
		.setMessage(Html.fromHtml(accensione+"<br>"+v.getLink()))
		.show()
		.findViewById(android.R.id.message);
		// The message view is fetched from the dialog returned by show(); LinkMovementMethod makes
		// links in the HTML message tappable. The same pattern repeats in the dialogs below.
		texto.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/**
	 * Parking dialog: name as title, description rendered as HTML.
	 */
	public void creazioneDialogInformazioniParcheggi(Parcheggio p){
		AlertDialog.Builder builder=new AlertDialog.Builder(MappaZTL.this);
		TextView texto=(TextView)builder
		.setTitle(p.getNome())
		.setNegativeButton("Torna alla mappa", this)
		.setNeutralButton("Vai a Street View", this)
		.setMessage(Html.fromHtml(p.getDescrizione()))
		.show()
		.findViewById(android.R.id.message);
		texto.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public void creazioneDialogInformazioniRistoranti(Ristoranti r){
		AlertDialog.Builder builder=new AlertDialog.Builder(MappaZTL.this);
		TextView texto=(TextView)builder
		.setTitle(r.getNome())
		.setNegativeButton("Torna alla mappa", this)
		.setNeutralButton("Vai a Street View", this)
		.setMessage(Html.fromHtml(r.getDescrizione()))
		.show()
		.findViewById(android.R.id.message);
		texto.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/**
	 * Lodging dialog: type as title, with only the link rendered as the message.
	 */
	public void creazioneDialogInformazioniDormire(Dormire d){
		AlertDialog.Builder builder=new AlertDialog.Builder(MappaZTL.this);
		TextView texto=(TextView)builder
		.setTitle(d.getTipo())
		.setNegativeButton("Torna alla mappa", this)
		.setNeutralButton("Vai a Street View", this)
		.setMessage(Html.fromHtml(d.getLink()))
		.show()
		.findViewById(android.R.id.message);
		texto.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Sight dialog: type as title, description rendered as HTML.
	 */
	public void creazioneDialogInformazioniVedere(Vedere v){
		AlertDialog.Builder builder=new AlertDialog.Builder(MappaZTL.this);
		TextView texto=(TextView)builder
		.setTitle(v.getTipo())
		.setNegativeButton("Torna alla mappa", this)
		.setNeutralButton("Vai a Street View", this)
		.setMessage(Html.fromHtml(v.getDescrizione()))
		.show()
		.findViewById(android.R.id.message);
		texto.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
