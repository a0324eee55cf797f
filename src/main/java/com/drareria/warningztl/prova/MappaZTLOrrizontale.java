/*
 * Shows a map of the city named in the launching intent's extras. It places one marker per gate
 * (Varco) of that city, with an icon that depends on whether the controller reports the gate
 * "acceso" at the current date and time. Depending on flags in the settings line from
 * impostazioni.txt, it can also add markers for Dormire, Ristoranti, Parcheggio and Vedere
 * entries. Each marker is kept in a marker-to-object map. Tapping a marker looks it up there to
 * open an info dialog, and the dialog's Street View button reuses the stored marker position. The
 * address search geocodes on a background thread and passes its result to a main-thread Handler as
 * message 0 (results ready) or 1 (geocoder threw).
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the click listener for the search button and for the buttons of every
 * info dialog, so both onClick overloads run on the main thread.
 */
public class MappaZTLOrrizontale extends FragmentActivity implements View.OnClickListener,DialogInterface.OnClickListener,GoogleMap.OnMarkerClickListener {

    /**
     * setUpMap creates a controller to read the gates, and onCreate then replaces it with a new
     * one before loading the optional layers.
     */
    private Controller_2 controller;
    private GoogleMap mMap;
    private EditText editTextCerca;
    private Button buttonCerca;
    /**
     * accesa holds the last status returned by controller.accensione. readString holds the single
     * settings line parsed in onCreate.
     */
    private String comune, accesa, readString = "";
    private Bundle b;
    private int idVarco, controlloMarker;
    private ProgressDialog progressDialog;
    private Impostazioni impostazioni;
    /**
     * Set by the marker listener registered in onCreate and read when the dialog's Street View
     * button is pressed, so it always refers to the most recently tapped marker.
     */
    private LatLng posizioneMarker;
    private String idParcheggio, indirizzo;
    private Intent listaZTL;
    /**
     * Filled by setUpMap with every gate of comune, whatever its on/off state.
     */
    private List<Varco> listaVarchiComune = new ArrayList<Varco>();
    private List<Parcheggio> listaParcheggi = new ArrayList<Parcheggio>();
    private List<Dormire> listaDormire = new ArrayList<Dormire>();
    /**
     * The ...Citta lists hold only the entries the controller returns for comune. These are the
     * lists the metti... methods draw.
     */
    private List<Dormire> listaDormireCitta = new ArrayList<Dormire>();
    private List<Ristoranti> listaRistoranti = new ArrayList<Ristoranti>();
    private List<Ristoranti> listaRistorantiCitta = new ArrayList<Ristoranti>();
    private List<Vedere> listaVedere = new ArrayList<Vedere>();
    private List<Vedere> listaVedereCitta = new ArrayList<Vedere>();
    /**
     * Maps each drawn gate to the status text its dialog shows. The dialog looks it up with the
     * same Varco object that mapVarchi holds as a value.
     */
    private Map<Varco, String> mapVarchiAccensione = new HashMap<Varco, String>();
    /**
     * Each of these maps pairs a marker with the model object it was created for. Each marker is
     * put into exactly one of them, which is how a tap is routed to the matching dialog.
     */
    private Map<Marker, Varco> mapVarchi = new HashMap<Marker, Varco>();
    private Map<Marker, Parcheggio> mapParcheggi = new HashMap<Marker, Parcheggio>();
    private Map<Marker, Dormire> mapDormire = new HashMap<Marker, Dormire>();
    private Map<Marker, Ristoranti> mapMangiare = new HashMap<Marker, Ristoranti>();
    private Map<Marker, Vedere> mapVedere = new HashMap<Marker, Vedere>();
    /**
     * Written by the search thread and read by the handler only after message 0 is sent.
     */
    private List<Address> indirizzi;
    private AlertDialog.Builder builder;

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage may change the map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //nessun indirizzo trovato, o nessuna mappa su cui mostrarlo
                if (indirizzi == null || indirizzi.isEmpty() || mMap == null) {
                    return;
                }
                //si usa il primo degli indirizzi trovati
                Address pindirizzo = indirizzi.get(0);
                double lat = pindirizzo.getLatitude();
                double lon = pindirizzo.getLongitude();
                LatLng puntoTrovato = new LatLng(lat, lon);
                // Up to three address lines make the title; an address may have fewer.
                String titolo = pindirizzo.getAddressLine(0);
                for (int i = 1; i <= 2 && i <= pindirizzo.getMaxAddressLineIndex(); i++) {
                    titolo = titolo + " " + pindirizzo.getAddressLine(i);
                }
                // The search marker goes into none of the marker maps, so tapping it opens no
                // dialog and only the map's default info window with this title and snippet
                // appears.
                mMap.addMarker(new MarkerOptions()
                        .position(puntoTrovato)
                        .title(titolo)
                        .snippet("Cliccla qui per andare su Street View"));
                // The camera jumps to the first result at a fixed zoom of 16, without animation.
                CameraPosition c = new CameraPosition.Builder().target(puntoTrovato).zoom(16).bearing(0).tilt(0).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
//se la ricerca dell'indirizzo non è riuscita
            } else if (msg.what == 1) {
                Toast.makeText(MappaZTLOrrizontale.this, "Errore: servizio non attivo,"
                        + " prova a riavviare il dispositivo", Toast.LENGTH_LONG).show();

            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappa_ztlorrizontale);
        editTextCerca = (EditText) findViewById(R.id.editTextCerca);
        buttonCerca = (Button) findViewById(R.id.buttonCerca);
        buttonCerca.setOnClickListener(this);
        b = getIntent().getExtras();
        // comune must be set before setUpMapIfNeeded, because setUpMap filters the gates by it and
        // reads the same Bundle b.
        comune = b.getString("comune");
        setUpMapIfNeeded();
        // Without a map (no map service on the device) there is nothing to draw on.
        if (mMap == null) {
            return;
        }
        Context context = getApplicationContext();
        controller = new Controller_2();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    context.openFileInput("impostazioni.txt")))) {
            // Only the first line of the settings file is used.
            readString = br.readLine().toString();
        } catch (Exception e) {

            // If the settings file cannot be opened, read or is empty, this default settings
            // string is used instead.
            readString = "d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no";

        }

        ReadImpostazioni read = new ReadImpostazioni();
        impostazioni = read.readImpostazioni(readString);
        // Needs both mMap (checked above) and impostazioni (just parsed).
        impostazioniMappa();

        // Each optional layer is drawn only when its setting equals "si", ignoring case. The
        // controller first loads its data from the context and then filters it by comune.
        if (impostazioni.getZTLDormire().equalsIgnoreCase("si")) {
            controller.setListDormire(context);
            listaDormireCitta = controller.getListaDormireCitta(comune);
            mettiDormire();
        }

        if (impostazioni.getZTLMangiare().equalsIgnoreCase("si")) {
            controller.setListRistorante(context);
         listaRistorantiCitta = controller.getListaRistorantiCitta(comune);
            mettiRistoranti();
        }

        if (impostazioni.getZTLParcheggio().equalsIgnoreCase("si")) {
            // The list drawn is the one returned by listaParcheggiCitta on the next line, which
            // replaces this value.
            listaParcheggi = controller.getParcheggi(context);
            listaParcheggi = controller.listaParcheggiCitta(comune);
            mettiParcheggi();
        }
        
         if (impostazioni.getZTLvedere().equalsIgnoreCase("si")) {
             controller.setListVedere(context);
         listaVedereCitta = controller.getListaVedereCitta(comune);
             mettiVedere();
        }

        // Checks the marker against all five maps, opens the matching dialog and records the
        // marker position for Street View. Returning false lets the map also apply its default tap
        // handling.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (mapDormire.containsKey(marker)) {
                    creazioneDialogInformazioniDormire(mapDormire.get(marker));
                    posizioneMarker = marker.getPosition();

                }

                if (mapMangiare.containsKey(marker)) {

                    creazioneDialogInformazioniRistoranti(mapMangiare.get(marker));
                    posizioneMarker = marker.getPosition();

                }

                if (mapVarchi.containsKey(marker)) {
                    creazioneDialogInformazioniVarchi(mapVarchi.get(marker));
                    posizioneMarker = marker.getPosition();
                }

                if (mapParcheggi.containsKey(marker)) {
                    creazioneDialogInformazioniParcheggi(mapParcheggi.get(marker));
                    posizioneMarker = marker.getPosition();
                }
                
                if (mapVedere.containsKey(marker)){
                    creazioneDialogInformazioniVedere(mapVedere.get(marker));
                        posizioneMarker = marker.getPosition();
                }
                
                
                return false;

            }
        });

    }

        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mappa_ztlorrizontale, menu);
        return true;
    }

     /*Metodo che legge l'immagine da assets
    * 
    * @param: 
    * assetName: specifica il nome dell'immagine della quale vogliamo fare il bitmap
    * 
    * @return:
    * l'immagine in formato bitmap
    * */
    public Bitmap loadBitmap(String assetName) {
        // The asset is opened by name and closed once decoded. If opening fails, the exception is
        // only printed and the result is null.
        AssetManager assetManager = getAssets();
        Bitmap bitmap = null;
        try (InputStream istr = assetManager.open(assetName)) {
            // decodeStream also returns null when the asset data cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    //metodo per posizionare i parcheggi sulla mappa
    public void mettiParcheggi() {

        // Every parking entry uses the same icon, which is loaded again on each iteration.
        for (Parcheggio x : listaParcheggi) {
            LatLng centro = new LatLng(x.getLatitudine(), x.getLongitudine());
            String tipo = "parck.png";
            Bitmap b = loadBitmap(tipo);
            Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
            mapParcheggi.put(m, x);
        }

    }
    
     //metodo per posizionare i ristoranti sulla mappa
    public void mettiRistoranti() {

        for (Ristoranti r : listaRistorantiCitta) {
            LatLng centro = new LatLng(r.getLatitudine(), r.getLongitudine());
            
            // The icon name comes from getOrdine; for example, ordine 3 gives "r3.png".
            String tipo = "r"+ r.getOrdine() +".png";
            Bitmap b = loadBitmap(tipo);
                                  
            Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
            mapMangiare.put(m, r);

        }

    }
    
    //metodo per posizionare i dormire sulla mappa
    public void mettiDormire() {

        for (Dormire d : listaDormireCitta) {
            LatLng centro = new LatLng(d.getLatitudine(), d.getLongitudine());
            // Same naming scheme as the restaurants, with prefix "d"; for example, ordine 2 gives
            // "d2.png".
            String tipo = "d"+ d.getOrdine() +".png";
            Bitmap b = loadBitmap(tipo);
            Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
            mapDormire.put(m, d);

        }

    }
    
    //metodo per posizionare i vedere sulla mappa
     public void mettiVedere() {

        for (Vedere v : listaVedereCitta) {
            LatLng centro = new LatLng(v.getLatitudine(), v.getLongitudine());
            // Uses getSimbolo rather than an order number; for example, simbolo 5 gives "v5.png".
            String tipo = "v"+ v.getSimbolo() +".png";
            Bitmap b = loadBitmap(tipo);
                                  
            Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
            mapVedere.put(m, v);

        }

    }

    //metodo per modificare le impostazioni della mappa
    public void impostazioniMappa() {
        // Compared ignoring case. A value matching none of the four names leaves the map's current
        // type unchanged.
        String tipoMappa = impostazioni.getTipoMappa();

        if (tipoMappa.equalsIgnoreCase("Normale")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        if (tipoMappa.equalsIgnoreCase("Ibrida")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        if (tipoMappa.equalsIgnoreCase("terra")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        }
        if (tipoMappa.equalsIgnoreCase("satellite")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        }
    }

    /**
     * The map comes from the fragment with id mapZTLOrr. When getMap returns null, no gates are
     * drawn, and onCreate returns right after this call.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapZTLOrr)).getMap();
            // Check if we were successful in obtaining the map.
        }
        if (mMap != null) {
            setUpMap();
        }
    }

    private void setUpMap() {

        // Bundle getters return 0 for missing keys. A missing "zoom" therefore gives code 0, which
        // getZoom turns into 17.
        double lon = b.getDouble("longitudine");
        double lat = b.getDouble("latitudine");
        int codZoom = b.getInt("zoom");
        controller = new Controller_2();
        Context context = getApplicationContext();

        // The controller must read its file and build its gate list before getListaVarchi can
        // return the gates.
        controller.readFile(context);
        controller.setListaVarchi();
              List<Varco> varchi = controller.getListaVarchi();

        // MONTH is zero-based, hence the +1. minuti counts minutes since midnight; for example,
        // 14:30 gives 14*60+30 = 870.
        GregorianCalendar cal = new GregorianCalendar();
        int giorno = cal.get(Calendar.DAY_OF_MONTH);
        int mese = cal.get(Calendar.MONTH) + 1;
        int anno = cal.get(Calendar.YEAR);
        int minuti = cal.get(Calendar.MINUTE) + cal.get(Calendar.HOUR_OF_DAY) * 60;


        for (Varco x : varchi) {
         
            // Only gates whose city equals comune, ignoring case, are drawn and collected.
            if (x.getCitta().equalsIgnoreCase(comune)) {
                
                // The status picks the icon prefix: "a_" when it is "acceso" and "s_" otherwise.
                // Bus-lane gates also get an "s" before ".png". For example, an active bus-lane
                // gate with simbolo 2 uses "a_2s.png".
                accesa = controller.accensione(giorno, mese, anno, minuti, x);
                if (accesa.equalsIgnoreCase("acceso")) {
                    if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {
                        LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
                        String tipo = "a_" + x.getSimbolo() + "s.png";
                        Bitmap b = loadBitmap(tipo);
                        Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
                        mapVarchi.put(m, x);
                        mapVarchiAccensione.put(x, "VARCO ACCESO!!");

                    } else {
                        LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
                        String tipo = "a_" + x.getSimbolo() + ".png";
                        Bitmap b = loadBitmap(tipo);
                        Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
                        mapVarchi.put(m, x);
                        mapVarchiAccensione.put(x, "VARCO ACCESO!!");
                    }
                }

                else if (x.getTipo().equalsIgnoreCase("Varco corsia preferenziale Bus")) {
                    LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
                    String tipo = "s_" + x.getSimbolo() + "s.png";
                    Bitmap b = loadBitmap(tipo);
                    Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
                    mapVarchi.put(m, x);
                    mapVarchiAccensione.put(x, "VARCO SPENTO!!");
                } else {
                    LatLng centro = new LatLng(x.getCoordinata().getLatitudine(), x.getCoordinata().getLongitudine());
                    String tipo = "s_" + x.getSimbolo() + ".png";
                    Bitmap b = loadBitmap(tipo);
                    Marker m = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(centro));
                    mapVarchi.put(m, x);
                    mapVarchiAccensione.put(x, "VARCO SPENTO!!");
                }
                listaVarchiComune.add(x);
            }
        }

        // The camera is centred on the coordinates from the extras, with zoom, bearing and tilt
        // fixed as built below.
        float f = getZoom(codZoom);
        LatLng posizione = new LatLng(lat, lon);
        CameraPosition c = new CameraPosition.Builder().target(posizione).zoom(f).bearing(0).tilt(0).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));

    }

    /**
     * Turns the zoom code from the extras into a map zoom level: codes 0 to 7 give 17, 16, 15, 15,
     * 14, 13, 13 and 12. Any other code, including negatives, keeps the starting value 18. For
     * example, code 4 gives 14.
     */
    public int getZoom(int zoom) {
        int z = 18;
        switch (zoom) {
            case 0:
                z = 17;
                break;
            case 1:
                z = 16;
                break;
            case 2:
                z = 15;
                break;
            case 3:
                z = 15;
                break;
            case 4:
                z = 14;
                break;
            case 5:
                z = 13;
                break;
            case 6:
                z = 13;
                break;
            case 7:
                z = 12;
                break;
            default:
                break;
        }
        return z;
    }

    @Override
    public void onBackPressed() {
        // Back returns to ListaZTL with "orientazione" set to "orrizontale", and closes this
        // activity rather than leaving it on the stack.
        listaZTL = new Intent(this, ListaZTL.class);
        Bundle b = new Bundle();
        b.putString("orientazione", "orrizontale");
        listaZTL.putExtras(b);
        this.finish();
        startActivity(listaZTL);

    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before searching so the map is visible when the result arrives.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextCerca.getWindowToken(), 0);

        // Read on the main thread and stored in a field, because the worker thread must not touch
        // the EditText.
        indirizzo = editTextCerca.getText().toString().trim();
        // Geocoder lookups block, so they run on a new thread that asks for at most 5 matches. The
        // thread passes its outcome back only through indirizzi and the handler: message 0 on
        // success, even with an empty list, and message 1 on any exception.
        Thread t = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(MappaZTLOrrizontale.this);
                try {

                    indirizzi = geocoder.getFromLocationName(indirizzo, 5);
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    handler.sendEmptyMessage(1);

                }
            }
        };

        t.start();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // "Torna alla mappa" and "Vai a Street View" are the two buttons every info dialog sets.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }

        // posizioneMarker is the position of the last tapped marker, recorded by the listener set
        // in onCreate.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            LatLng posizione = posizioneMarker;

            // The Street View URI uses the marker coordinates. For example, a marker at
            // 43.77,11.25 gives "google.streetview:cbll=43.77,11.25&cbp=1,0,,0,18&mz=21".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + posizione.latitude + "," + posizione.longitude + "&cbp=1,0,,0,18" + "&mz=21"));
            startActivity(intent);
        }

    }

    
    /**
     * Unlike the listener set in onCreate, this checks only the Dormire, Ristoranti and Varco maps
     * and does not record posizioneMarker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mapDormire.containsKey(marker)) {
            creazioneDialogInformazioniDormire(mapDormire.get(marker));

        }

        if (mapMangiare.containsKey(marker)) {

            creazioneDialogInformazioniRistoranti(mapMangiare.get(marker));

        }

        if (mapVarchi.containsKey(marker)) {
            creazioneDialogInformazioniVarchi(mapVarchi.get(marker));

        }
        return false;
    }

    /**
     * The message joins the gate's status text and its link as HTML. The message view is only
     * found after show(), when the dialog has built it, and LinkMovementMethod makes the links in
     * it clickable.
     */
    public void creazioneDialogInformazioniVarchi(Varco v) {
        String accensione = mapVarchiAccensione.get(v);
        TextView textView = (TextView) new AlertDialog.Builder(this)
                .setTitle(v.getTipo())
                .setNegativeButton("Torna alla mappa", this)
                .setNeutralButton("Vai a Street View", this)
                .setMessage(Html.fromHtml(accensione + "<br>" + v.getLink()))
                .show()
                .findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The description is rendered as HTML, with its links made clickable in the same way as the
     * gate dialog.
     */
    public void creazioneDialogInformazioniParcheggi(Parcheggio p) {
      TextView textView = (TextView) new AlertDialog.Builder(this)
                .setTitle(p.getNome())
                .setNegativeButton("Torna alla mappa", this)
                .setNeutralButton("Vai a Street View", this)
                .setMessage(Html.fromHtml(p.getDescrizione()))               
                .show()
                 .findViewById(android.R.id.message);
        
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Same dialog layout as the parking one: name as title and HTML description as message.
     */
    public void creazioneDialogInformazioniRistoranti(Ristoranti r) {
       
        TextView textView = (TextView) new AlertDialog.Builder(this)
                .setTitle(r.getNome())
                .setNegativeButton("Torna alla mappa", this)
                .setNeutralButton("Vai a Street View", this)
                .setMessage(Html.fromHtml(r.getDescrizione()))
                .show()
                .findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The title is the entry's type and the message is its link rendered as HTML.
     */
    public void creazioneDialogInformazioniDormire(Dormire d) {
       TextView textView = (TextView) new AlertDialog.Builder(this)
                .setTitle(d.getTipo())
                .setNegativeButton("Torna alla mappa", this)
                .setNeutralButton("Vai a Street View", this)
                .setMessage(Html.fromHtml(d.getLink()))
                .show()
                .findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
    
    /**
     * The title is the entry's type and the message is its description rendered as HTML. Both
     * buttons are answered by this activity's DialogInterface onClick.
     */
    public void creazioneDialogInformazioniVedere(Vedere v) {
      TextView textView = (TextView) new AlertDialog.Builder(this)
                .setTitle(v.getTipo())
                .setNegativeButton("Torna alla mappa", this)
                .setNeutralButton("Vai a Street View", this)
                .setMessage(Html.fromHtml(v.getDescrizione()))
                .show()               
                .findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
    
}
