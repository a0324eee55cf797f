/*
 * Settings screen: it loads one semicolon-separated line of preferences from app-private storage,
 * or a built-in default, and parses it into an Impostazioni object. It shows those values in
 * checkboxes and in a preview map. onCreate reads and parses the line, has Controller_2 load the
 * points of interest for comune, wires every view to this listener, and ticks the boxes. It then
 * creates the map and applies the layer, traffic and markers in that order, since all three need
 * mMap. Each click goes through onClick, which edits impostazioni and the map and then calls
 * clickSimboli to redraw markers. scriviImpostazioni writes impostazioni back in a fixed field
 * order.
 */
package com.drareria.warningztl.prova;

import Controller.Controller_2;

import Model.Dormire;
import Model.Impostazioni;
import Model.Parcheggio;
import Model.Ristoranti;
import Model.Vedere;

import Persistence.ReadImpostazioni;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so every checkbox and the save button go to the single
 * onClick, which tells them apart by identity.
 */
public class ImpostazioniApp extends FragmentActivity implements View.OnClickListener{

    private Controller_2 controller;
    private Button salva;
    private Impostazioni impostazioni;
    /**
     * File name used for writing; the read in onCreate uses the same literal, so the two must stay
     * equal or saved settings will not be found.
     */
    private String path="impostazioni.txt";
    private String readString;
    private EditText tipoMappa;
    private EditText frequenza;
    private CheckBox moltoAlta;
    private CheckBox alta;
    private CheckBox normale;
    private CheckBox bassa;
    private CheckBox traffico;
    private CheckBox normaleF;
    private EditText avviso;
    private CheckBox km2;
    private CheckBox km1;
    private CheckBox m500;
    private EditText orientazioneOnline;
    private CheckBox orrizontaleOnline;
    private CheckBox verticaleOnline;
    private EditText orientazioneZTL;
    private CheckBox orrizontaleZTL;
    private CheckBox verticaleZTL;
    private EditText warningZtlOnline;
    private CheckBox warningZtlOnlineParcheggi;
    private CheckBox warningZtlOnlinedormire;
    private CheckBox warningZtlOnlinevedere;
    private CheckBox warningZtlOnlinemangiare;
    private EditText ZTL;
    private CheckBox ZTLParcheggi;
    private CheckBox ZTLdormire;
    private CheckBox ZTLvedere;
    private CheckBox terra,satellite,ibrida;
    /**
     * The boxes in one of these lists are matched by their label text against the saved value in
     * setCheckBox. Traffic is kept out of listTipoMappa, and normaleF, not normale, belongs to
     * listFrequenza.
     */
    private List<CheckBox> listTipoMappa=new ArrayList<CheckBox>();
    private List<CheckBox> listDistanza=new ArrayList<CheckBox>();
    private List<CheckBox> listParcheggi=new ArrayList<CheckBox>();
    private List<CheckBox> listFrequenza=new ArrayList<CheckBox>();
    private String stringMappa;
    private String stringDistanza;
    private String stringTraffico;
    private String stringOrientazioneOnline;
    private String stringOrientazioneZTL;
    private CheckBox ZTLmangiare;
    /**
     * Flags that are 1 when a marker category should be drawn and 0 otherwise. The online group
     * and the ZTL group share them, so the last click on either group's box for a category decides
     * the flag.
     */
    private int controlloParcheggi=0;
    private int controlloDormire=0;
    private int controlloVedere=0;
    private int controlloRistoranti=0;

    /**
     * Point lists loaded through the controller; the City lists and listaParcheggi are the ones
     * the marker methods draw from.
     */
    private List<Parcheggio> listaParcheggi=new ArrayList<Parcheggio>();
    private List<Dormire> listaDormire=new ArrayList<Dormire>();
    private List<Dormire> listaDormireCitta=new ArrayList<Dormire>();
    private List<Ristoranti> listaRistoranti=new ArrayList<Ristoranti>();
    private List<Ristoranti> listaRistorantiCitta=new ArrayList<Ristoranti>();
    private List<Vedere> listaVedere=new ArrayList<Vedere>();
    private List<Vedere> listaVedereCitta=new ArrayList<Vedere>();

    private GoogleMap mMap; //Mappa

    /**
     * City key passed to every controller filter; each marker list is restricted to it.
     */
    private String comune="roma";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni_app);

        Context context=getApplicationContext();
        //Inizio Lettura dalla memoria del file

        // This reads only the first line of the settings file, and closes it on every path.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput( "impostazioni.txt" )))){
            // If the file is empty, readLine returns null and toString throws
            // NullPointerException; this catch takes that case too, as it does a missing file.
            readString = br.readLine().toString();
        }catch (Exception e){
            // Default settings in the order scriviImpostazioni writes them: fixed "d" and "si",
            // map type normale, traffic no, distance 500 m, both orientations verticale, frequency
            // normale, then eight "no" marker flags (four online, four ZTL).
            readString="d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no;";
        }

        //Fine lettura Dalla Memoria del file

        ReadImpostazioni read=new ReadImpostazioni();
        // Every later getter call on impostazioni depends on this parse of readString, so the
        // layout of that line must match what ReadImpostazioni expects.
        impostazioni=read.readImpostazioni(readString);


        controller=new Controller_2();

        // The controller's varchi and point lists are filled here. Each getLista…Citta call comes
        // after its matching set… call, which takes the context.
        controller.readFile(context);
        controller.setListaVarchi();

        controller.setListDormire(context);
        listaDormireCitta=controller.getListaDormireCitta(comune);

        controller.setListRistorante(context);
        listaRistorantiCitta=controller.getListaRistorantiCitta(comune);

        // getParcheggi is called with the context first. The list kept is the one filtered for
        // comune, because the second assignment replaces the first.
        listaParcheggi=controller.getParcheggi(context);
        listaParcheggi=controller.listaParcheggiCitta(comune);

        controller.setListVedere(context);
        listaVedereCitta=controller.getListaVedereCitta(comune);



        // Header text fields are made non-editable and white so they act as labels above each
        // group of boxes.
        tipoMappa=(EditText) findViewById(R.id.editTextTipiMappa);
        tipoMappa.setClickable(false);
        tipoMappa.setEnabled(false);
        tipoMappa.setTextColor(Color.WHITE);

        // Map-type box. Its label must read the same as the value passed to setTipoMappa, for
        // example "normale", or setCheckBox will not tick it on the next load.
        normale=(CheckBox) findViewById(R.id.normal);
        normale.setOnClickListener(this);
        listTipoMappa.add(normale);

        traffico=(CheckBox) findViewById(R.id.traffico);
        traffico.setOnClickListener(this);

        terra=(CheckBox) findViewById(R.id.terra);
        terra.setOnClickListener(this);
        listTipoMappa.add(terra);

        satellite=(CheckBox) findViewById(R.id.satellite);
        satellite.setOnClickListener(this);
        listTipoMappa.add(satellite);

        ibrida=(CheckBox) findViewById(R.id.ibrida);
        ibrida.setOnClickListener(this);
        listTipoMappa.add(ibrida);

        frequenza=(EditText) findViewById(R.id.editTextFrequenza);
        frequenza.setClickable(false);
        frequenza.setEnabled(false);
        frequenza.setTextColor(Color.WHITE);

        moltoAlta=(CheckBox) findViewById(R.id.moltoAlta);
        moltoAlta.setOnClickListener(this);
        listFrequenza.add(moltoAlta);

        alta=(CheckBox) findViewById(R.id.alta);
        alta.setOnClickListener(this);
        listFrequenza.add(alta);

        normaleF=(CheckBox) findViewById(R.id.normale);
        normaleF.setOnClickListener(this);
        listFrequenza.add(normaleF);

        bassa=(CheckBox) findViewById(R.id.bassa);
        bassa.setOnClickListener(this);
        listFrequenza.add(bassa);

        avviso=(EditText) findViewById(R.id.editTextAvviso);
        avviso.setClickable(false);
        avviso.setEnabled(false);
        avviso.setTextColor(Color.WHITE);

        km2=(CheckBox) findViewById(R.id.km2);
        km2.setOnClickListener(this);
        listDistanza.add(km2);

        km1=(CheckBox) findViewById(R.id.km1);
        km1.setOnClickListener(this);
        listDistanza.add(km1);

        m500=(CheckBox) findViewById(R.id.m500);
        m500.setOnClickListener(this);
        listDistanza.add(m500);

        orientazioneOnline=(EditText) findViewById(R.id.editTextOrientazioneOnline);
        orientazioneOnline.setClickable(false);
        orientazioneOnline.setEnabled(false);
        orientazioneOnline.setTextColor(Color.WHITE);

        orrizontaleOnline=(CheckBox) findViewById(R.id.onlineOrrizzontale);
        orrizontaleOnline.setOnClickListener(this);

        verticaleOnline=(CheckBox) findViewById(R.id.onlineVerticale);
        verticaleOnline.setOnClickListener(this);

        orientazioneZTL=(EditText) findViewById(R.id.editTextOrientazioneZTL);
        orientazioneZTL.setEnabled(false);
        orientazioneZTL.setClickable(false);
        orientazioneZTL.setTextColor(Color.WHITE);

        orrizontaleZTL=(CheckBox) findViewById(R.id.ZTLOrrizontale);
        orrizontaleZTL.setOnClickListener(this);

        verticaleZTL=(CheckBox) findViewById(R.id.ZTLVerticale);
        verticaleZTL.setOnClickListener(this);

        warningZtlOnline=(EditText) findViewById(R.id.warningZtlOnline);
        warningZtlOnline.setEnabled(false);
        warningZtlOnline.setClickable(false);
        warningZtlOnline.setTextColor(Color.WHITE);
        // Html.fromHtml renders the strong tags, so only the group name appears in bold.
        warningZtlOnline.setText(Html.fromHtml("Visualizza in <strong>"+"Warning ZTL Online"+"</strong>:"));


        warningZtlOnlineParcheggi=(CheckBox) findViewById(R.id.warningZtlOnlineParcheggi);
        warningZtlOnlineParcheggi.setOnClickListener(this);

        warningZtlOnlinedormire=(CheckBox) findViewById(R.id.warningZtlOnlineDormire);
        warningZtlOnlinedormire.setOnClickListener(this);

        warningZtlOnlinevedere=(CheckBox) findViewById(R.id.warningZtlOnlineVisitare);
        warningZtlOnlinevedere.setOnClickListener(this);

        warningZtlOnlinemangiare=(CheckBox) findViewById(R.id.warningZtlOnlineMangiare);
        warningZtlOnlinemangiare.setOnClickListener(this);

        ZTL=(EditText) findViewById(R.id.ZTL);
        ZTL.setEnabled(false);
        ZTL.setClickable(false);
        ZTL.setTextColor(Color.WHITE);
        ZTL.setText(Html.fromHtml("Visualizza in <strong>"+"Le ZTL"+"</strong>:"));

        ZTLParcheggi=(CheckBox) findViewById(R.id.ZTLParcheggi);
        ZTLParcheggi.setOnClickListener(this);

        ZTLdormire=(CheckBox) findViewById(R.id.ZTLDormire);
        ZTLdormire.setOnClickListener(this);

        ZTLvedere=(CheckBox) findViewById(R.id.ZTLVisitare);
        ZTLvedere.setOnClickListener(this);

        ZTLmangiare=(CheckBox) findViewById(R.id.ZTLMangiare);
        ZTLmangiare.setOnClickListener(this);

        salva=(Button) findViewById(R.id.Salva);
        salva.setOnClickListener(this);



        // Boxes are ticked before the map exists, because setCheckBox only touches views and
        // impostazioni.
        setCheckBox();

        // The map must be created here, before setLayer, setTrafficEnabled and setSimboli, which
        // all dereference mMap.
        setUpMapIfNeeded();

        // A saved map type that matches none of the four names only logs, leaving the map's
        // default type.
        setLayer(impostazioni.getTipoMappa());
        // The traffic layer starts as saved, so the traffic box toggles it in step.
        mMap.setTrafficEnabled(impostazioni.getTraffico().equalsIgnoreCase("si"));

        // Markers are drawn once from the saved flags; later changes go through clickSimboli.
        setSimboli();

        // Fixed starting camera: zoom 16, no rotation, no tilt. It does not depend on the
        // settings.
        LatLng y = new LatLng(41.89682212,12.48467156);
        CameraPosition c= new CameraPosition.Builder()
                .target(y)
                .zoom(16)
                .bearing(0)
                .tilt(0)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
    }

    /** Carica Bitmap **/
    public Bitmap loadBitmap(String assetName){
        // Opens a file from the APK assets by name, for example "parck.png".
        AssetManager assetManager = getAssets();
        Bitmap bitmap=null;
        // The stream is closed once decoded. If opening the asset failed, bitmap stays null.
        try (InputStream istr = assetManager.open(assetName)) {
            // If opening the asset throws, the exception is printed and the method returns null.
            // The marker methods pass that result on to BitmapDescriptorFactory.
            bitmap = BitmapFactory.decodeStream(istr);
        }
        catch (Exception e){ e.printStackTrace(); }

        return bitmap;
    }

    /** Setta il layer della mappa **/
    public void setLayer(String layerName) {

        // The names compared here are the same strings onClick stores with setTipoMappa, matched
        // ignoring case.
        if (layerName.equalsIgnoreCase("normale")){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if (layerName.equalsIgnoreCase("ibrida")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if (layerName.equalsIgnoreCase("satellite")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if (layerName.equalsIgnoreCase("terra")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        else {
            // Unknown names change nothing on the map; only a log line under tag LDA records them.
            Log.i("LDA","Error setting layer with name "+layerName);
        }
    }

    /** Setta i Simboli in Base alle Impostazioni **/
    public void setSimboli(){
        // A category is drawn if either the online flag or the ZTL flag is "si". When both are
        // "si" the markers are still added only once, because the || makes a single call.
        if(impostazioni.getWarningZTLOnlineDormire().equalsIgnoreCase("si") || impostazioni.getZTLDormire().equalsIgnoreCase("si")){controlloDormire=1;mettiDormire();}
        if(impostazioni.getWarningZTLOnlinevedere().equalsIgnoreCase("si")|| impostazioni.getZTLvedere().equalsIgnoreCase("si")){controlloVedere=1;mettiVedere();}
        if(impostazioni.getWarningZTLOnlineMangiare().equalsIgnoreCase("si")|| impostazioni.getZTLMangiare().equalsIgnoreCase("si")){controlloRistoranti=1;mettiRistoranti();}
        if(impostazioni.getWarningZTLOnlineParcheggio().equalsIgnoreCase("si")|| impostazioni.getZTLParcheggio().equalsIgnoreCase("si")){controlloParcheggi=1;mettiParcheggi();}
    }

    /** Setta i CheckBox in Base al controllo di Warning ZTL Online **/
    public void setCheckBoxWarningZtlOnline(){
        // Only ticks boxes; a "no" leaves the box in its layout default, which this code does not
        // set.
        if(impostazioni.getWarningZTLOnlineDormire().equalsIgnoreCase("si")){warningZtlOnlinedormire.setChecked(true);}
        if(impostazioni.getWarningZTLOnlinevedere().equalsIgnoreCase("si")) {warningZtlOnlinevedere.setChecked(true);}
        if(impostazioni.getWarningZTLOnlineMangiare().equalsIgnoreCase("si")){warningZtlOnlinemangiare.setChecked(true);}
        if(impostazioni.getWarningZTLOnlineParcheggio().equalsIgnoreCase("si")){warningZtlOnlineParcheggi.setChecked(true);}
    }

    /** Setta i CheckBox in Base al controllo di ZTL **/
    public void setCheckBoxZTL(){
        // Same rule as the online group: only "si" is acted on.
        if(impostazioni.getZTLDormire().equalsIgnoreCase("si")){ZTLdormire.setChecked(true);}
        if(impostazioni.getZTLvedere().equalsIgnoreCase("si")){ZTLvedere.setChecked(true);}
        if(impostazioni.getZTLMangiare().equalsIgnoreCase("si")){ZTLmangiare.setChecked(true);}
        if(impostazioni.getZTLParcheggio().equalsIgnoreCase("si")){ZTLParcheggi.setChecked(true);}
    }

    /*** Setta i CheckBox per i Simboli **/
    public void setCheckBoxSimboli(){
        setCheckBoxWarningZtlOnline();
        setCheckBoxZTL();
    }

    /** Setta i CheckBox in Base al File Che ho Letto **/
    public void setCheckBox(){

        // Case-insensitive match between the stored value and each box label. If the label and the
        // value differ, for example "Ibrida" against "ibrida ", no box is ticked.
        for (CheckBox x:listTipoMappa){
            String s=impostazioni.getTipoMappa();
            String c=x.getText().toString();
            if(s.equalsIgnoreCase(c))
            {
                x.setChecked(true);
            }
        }

        // Frequency values stored by onClick are "molto alta", "alta", "normale" and "bassa", so
        // the box labels have to read the same.
        for (CheckBox x:listFrequenza){
            if(impostazioni.getFrequenza().equalsIgnoreCase(x.getText().toString()))
            {
                x.setChecked(true);
            }
        }

        if(impostazioni.getTraffico().equalsIgnoreCase("si")){
            traffico.setChecked(true);
        }

        String i=impostazioni.getDistanza();

        // Any other distance string, including one with no space such as "2km", leaves all three
        // distance boxes unticked.
        if(i.equalsIgnoreCase("2 km")){
            km2.setChecked(true);
        }else if(i.equalsIgnoreCase("1 km")){
            km1.setChecked(true);
        }else if(i.equalsIgnoreCase("500 m")){
            m500.setChecked(true);
        }

        // Everything other than "verticale" ticks the horizontal box, so exactly one box of each
        // orientation pair starts ticked.
        if(impostazioni.getOrientazioneOnline().equalsIgnoreCase("verticale")){
            verticaleOnline.setChecked(true);
        }else{
            orrizontaleOnline.setChecked(true);
        }

        if(impostazioni.getOrientazioneZTL().equalsIgnoreCase("verticale")){
            verticaleZTL.setChecked(true);
        }else{
            orrizontaleZTL.setChecked(true);
        }


        setCheckBoxSimboli();

    }

    /**** Setta la Mappa ****/
    private void setUpMapIfNeeded() {

// Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {

            // Looks up the map fragment in this activity's layout and takes its map. Zoom buttons
            // are turned on only the first time, while mMap is still null.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapImpostazioni)).getMap();

            mMap.getUiSettings().setZoomControlsEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.impostazioni_app, menu);
        return true;
    }
    @Override
    public void onBackPressed() {
        // Returns to the menu without calling scriviImpostazioni, so changes made on this screen
        // live only in memory and are lost.
        Intent settings = new Intent(this, NavigationDrawerMenu.class);
        finish();
        startActivity(settings);
    }

    public void scriviImpostazioni(){
        Context context = getApplicationContext();
        // Fields are joined with ";" in the order the default line uses, always ending with a
        // trailing ";". For example, satellite with traffic on gives "d;si;satellite;si;…". The
        // local name shadows the field, hence this.impostazioni.
        String impostazioni="d"+";"+"si"+";"+this.impostazioni.getTipoMappa()+";"+this.impostazioni.getTraffico()+";"+this.impostazioni.getDistanza()+";"+this.impostazioni.getOrientazioneOnline()+";"+this.impostazioni.getOrientazioneZTL()+";"+this.impostazioni.getFrequenza()+";"+this.impostazioni.getWarningZTLOnlineDormire()+";" + this.impostazioni.getWarningZTLOnlineMangiare() +";" + this.impostazioni.getWarningZTLOnlineParcheggio() +";" + this.impostazioni.getWarningZTLOnlinevedere() +";" + this.impostazioni.getZTLDormire() +";" + this.impostazioni.getZTLMangiare() +";" + this.impostazioni.getZTLParcheggio() +";" + this.impostazioni.getZTLvedere()+";";

        try{
            // MODE_PRIVATE replaces any earlier content, so the file always holds just this one
            // line.
            FileOutputStream fos=context.openFileOutput(path, Context.MODE_PRIVATE);
            OutputStreamWriter osw=new OutputStreamWriter(fos);
            // The line is written as plain text, the first line that every screen reads back.
            osw.write(impostazioni);

            osw.close();
        }catch (IOException e){
            // The return skips the success message, so the user sees exactly one of the two
            // toasts.
            Toast.makeText(ImpostazioniApp.this, "Errore: Nel salvataggio delle impostazioni riprovare", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(ImpostazioniApp.this, "Salvataggio delle impostazioni avvenuto correttamente :)", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onClick(View v) {

        // Saving writes the file and goes to the menu. onClick does not return here, so the checks
        // below and clickSimboli still run for this click.
        if(v==salva){
            scriviImpostazioni();
            Intent settings = new Intent(this, NavigationDrawerMenu.class);
            finish();
            startActivity(settings);
        }

        // Each group behaves like a radio group. The click has already toggled the box, so it is
        // set back to true, and its siblings are cleared. Clicking an already ticked "alta"
        // therefore leaves it ticked.
        if(v==moltoAlta){
            impostazioni.setFrequenza("molto alta");
            alta.setChecked(false);
            moltoAlta.setChecked(true);
            normaleF.setChecked(false);
            bassa.setChecked(false);
        }

        if(v==alta){
            impostazioni.setFrequenza("alta");
            alta.setChecked(true);
            moltoAlta.setChecked(false);
            normaleF.setChecked(false);
            bassa.setChecked(false);
        }

        if(v==normaleF){
            impostazioni.setFrequenza("normale");
            alta.setChecked(false);
            moltoAlta.setChecked(false);
            normaleF.setChecked(true);
            bassa.setChecked(false);
        }

        if(v==bassa){
            impostazioni.setFrequenza("bassa");
            alta.setChecked(false);
            moltoAlta.setChecked(false);
            normaleF.setChecked(false);
            bassa.setChecked(true);
        }

        // Map-type clicks change the visible layer at once, besides storing the name for saving.
        if(v==normale){

            setLayer("normale");
            impostazioni.setTipoMappa("normale");
            normale.setChecked(true);
            ibrida.setChecked(false);
            satellite.setChecked(false);
            terra.setChecked(false);

        }

        if(v==traffico){
            // The map layer is flipped from its own current state, not from the box. This keeps it
            // in step only because onCreate started both from the same saved value.
            mMap.setTrafficEnabled(!mMap.isTrafficEnabled());
            // By the time onClick runs, the click has already toggled the box, so isChecked is the
            // new state; "si" or "no" is stored from it.
            if(!traffico.isChecked()){traffico.setChecked(false);impostazioni.setTraffico("no");}else{traffico.setChecked(true);impostazioni.setTraffico("si");}
        }

        if(v==terra){
            setLayer("terra");
            impostazioni.setTipoMappa("terra");
            terra.setChecked(true);
            ibrida.setChecked(false);
            satellite.setChecked(false);
            normale.setChecked(false);

        }

        if(v==ibrida){
            setLayer("ibrida");
            impostazioni.setTipoMappa("ibrida");
            ibrida.setChecked(true);
            satellite.setChecked(false);
            terra.setChecked(false);
            normale.setChecked(false);
        }

        if(v==satellite){
            setLayer("satellite");
            impostazioni.setTipoMappa("satellite");
            satellite.setChecked(true);
            ibrida.setChecked(false);
            terra.setChecked(false);
            normale.setChecked(false);
        }

        // Distance values are stored as the exact strings setCheckBox looks for: "2 km", "1 km",
        // "500 m".
        if(v==km2){
            impostazioni.setDistanza("2 km");
            km2.setChecked(true); km1.setChecked(false); m500.setChecked(false);
        }

        if(v==km1){
            impostazioni.setDistanza("1 km");
            km1.setChecked(true); km2.setChecked(false); m500.setChecked(false);
        }

        if(v==m500){
            impostazioni.setDistanza("500 m");
            m500.setChecked(true); km1.setChecked(false); km2.setChecked(false);
        }

        // The stored word is "orrizontale". setCheckBox only tests for "verticale", so any
        // non-vertical value still reopens as horizontal.
        if(v==orrizontaleOnline){
            impostazioni.setOrientazioneOnline("orrizontale");
            orrizontaleOnline.setChecked(true); verticaleOnline.setChecked(false);
        }

        if(v==verticaleOnline){
            impostazioni.setOrientazioneOnline("verticale");
            verticaleOnline.setChecked(true); orrizontaleOnline.setChecked(false);
        }

        if(v==orrizontaleZTL){
            impostazioni.setOrientazioneZTL("orrizontale");
            orrizontaleZTL.setChecked(true); verticaleZTL.setChecked(false);
        }

        if(v==verticaleZTL){
            impostazioni.setOrientazioneZTL("verticale");
            orrizontaleZTL.setChecked(false); verticaleZTL.setChecked(true);
        }

        // Runs for every click, including non-marker boxes and save, so the map markers are
        // cleared and redrawn each time.
        clickSimboli(v);
    }

    public void clickSimboliWarningZtlOnline(View v){
        if(v==warningZtlOnlinedormire){
            // Only the box that was clicked is handled, thanks to else-if. Its checked state sets
            // both the saved "si"/"no" and the shared draw flag.
            if(warningZtlOnlinedormire.isChecked()){impostazioni.setWarningZTLOnlineDormire("si");controlloDormire=1;}else{controlloDormire=0;impostazioni.setWarningZTLOnlineDormire("no");}
        }else if(v==warningZtlOnlinemangiare){
            if(warningZtlOnlinemangiare.isChecked()){controlloRistoranti=1;impostazioni.setWarningZTLOnlineMangiare("si");}else{controlloRistoranti=0;impostazioni.setWarningZTLOnlineMangiare("no");}
        }else if(v==warningZtlOnlineParcheggi){
            if(warningZtlOnlineParcheggi.isChecked()){controlloParcheggi=1;impostazioni.setWarningZTLOnlineParcheggio("si");}else{controlloParcheggi=0;impostazioni.setWarningZTLOnlineParcheggio("no");}
        }else if(v==warningZtlOnlinevedere){
            if(warningZtlOnlinevedere.isChecked()){controlloVedere=1;impostazioni.setWarningZTLOnlinevedere("si");}else{controlloVedere=0;impostazioni.setWarningZTLOnlinevedere("no");}
        }
    }

    public void clickSimboliZTL(View v){
        if(v==ZTLdormire){
            // Writes the same flags as the online group. Unticking ZTLdormire sets
            // controlloDormire to 0 even while the online dormire setting is still "si".
            if(ZTLdormire.isChecked()){impostazioni.setZTLDormire("si");controlloDormire=1;}else{controlloDormire=0;impostazioni.setZTLDormire("no");}
        }else if(v==ZTLmangiare){
            if(ZTLmangiare.isChecked()){controlloRistoranti=1;impostazioni.setZTLMangiare("si");}else{controlloRistoranti=0;impostazioni.setZTLMangiare("no");}
        }else if(v==ZTLParcheggi){
            if(ZTLParcheggi.isChecked()){controlloParcheggi=1;impostazioni.setZTLParcheggio("si");}else{controlloParcheggi=0;impostazioni.setZTLParcheggio("no");}
        }else if(v==ZTLvedere){
            if(ZTLvedere.isChecked()){controlloVedere=1;impostazioni.setZTLvedere("si");}else{controlloVedere=0;impostazioni.setZTLvedere("no");}
        }
    }

    /**Mette tutti i Controlli dei simboli **/
    public void mettiSimboli(){
        // Each category with flag 1 adds its full marker set. Callers clear the map first so
        // markers are not stacked twice.
        if(controlloDormire==1){mettiDormire();}
        if(controlloParcheggi==1){mettiParcheggi();}
        if(controlloRistoranti==1){mettiRistoranti();}
        if(controlloVedere==1){mettiVedere();}
    }

    /** Cava i Simboli in Base ai controlli **/
    public void cavaSimboli(){
        // Markers cannot be removed one category at a time here, so the whole map is cleared and
        // only the categories still at 1 are drawn again.
        if(controlloDormire==0){mMap.clear(); mettiSimboli();}else if(controlloParcheggi==0){mMap.clear(); mettiSimboli();}else if(controlloRistoranti==0){mMap.clear(); mettiSimboli();}else if(controlloVedere==0){mMap.clear(); mettiSimboli();}else{mMap.clear(); mettiSimboli();}
    }

    /** Metti il Simboli dei Parcheggi nella mappa **/
    public void mettiParcheggi(){

        // Draws from listaParcheggi, which onCreate left holding only the comune's parking. Every
        // marker uses the same icon.
        for (Parcheggio x :listaParcheggi) {

            LatLng centro=new LatLng(x.getLatitudine(),x.getLongitudine());

            String tipo="parck.png";
            Bitmap b=loadBitmap(tipo);

            mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(b))
                            .position(centro)
            );
        }
    }

    /** Metti il Simboli dei Ristoranti nella mappa **/
    public void mettiRistoranti(){

        for (Ristoranti r:listaRistorantiCitta){

            LatLng centro=new LatLng(r.getLatitudine(),r.getLongitudine());

            // The icon name comes from the restaurant's order value; for example, ordine 3 loads
            // "r3.png". The bitmap is decoded again for each marker.
            String tipo="r"+r.getOrdine()+".png";
            Bitmap b=loadBitmap(tipo);

            mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(b))
                            .position(centro)
            );

        }
    }

    /** Metti il Simboli Dormire nella mappa **/
    public void mettiDormire(){

        for (Dormire d:listaDormireCitta){

            LatLng centro=new LatLng(d.getLatitudine(),d.getLongitudine());

            // Same naming scheme with prefix "d": ordine 2 gives "d2.png".
            String tipo="d"+d.getOrdine()+".png";
            Bitmap b=loadBitmap(tipo);

            mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(b))
                            .position(centro)
            );

        }
    }

    /** Metti il Simboli Vedere nella mappa **/
    public void mettiVedere(){

        for (Vedere v:listaVedereCitta){

            LatLng centro=new LatLng(v.getLatitudine(),v.getLongitudine());

            // The vedere icon is chosen by getSimbolo rather than an order value; simbolo 5 loads
            // "v5.png".
            String tipo="v"+v.getSimbolo()+".png";
            Bitmap b=loadBitmap(tipo);

            mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(b))
                            .position(centro)
            );
        }
    }

    /** Metodo che controlla la selezione dei Simboli **/
    public void clickSimboli(View v){
        // Both groups are checked because the clicked view can belong to either one. The redraw
        // then uses the flags those calls just updated.
        clickSimboliWarningZtlOnline(v);
        clickSimboliZTL(v);
        cavaSimboli();
    }
}
