/*
 * Shows every city from the asset citta.txt, parsed by ReadCitta, as a checkbox the user can
 * filter by typing a prefix. Each checkbox click rescans all boxes to record the chosen city's
 * name, coordinates and zoom code and sets controllo. The map button then opens MappaZTL or
 * MappaZTLOrrizontale, depending on the "orientazione" extra sent by FragmentMenu, with those
 * values as extras. Back goes to NavigationDrawerMenu instead of the previous screen.
 */
package com.drareria.warningztl.prova;

import Model.Citta;

import Persistence.ReadCitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ListaZTL extends Activity implements View.OnClickListener, TextWatcher,DialogInterface.OnClickListener {
    /**
     * Holds every checkbox, including ones the filter has removed from the layout, so filtering
     * can restore them with their checked state intact.
     */
    private List<CheckBox> checkBoxList;
    private ViewGroup layout;
    private ArrayList<String> comuniSelezionati;
    private ReadCitta readCittà = new ReadCitta();
    private Button mappa;
    private EditText cerca;
    private List<Citta> comuni;
    private int codZoom;
    private String citta;
    private Intent i;
    private double lon;
    private double lat;
    /**
     * 1 only when the last checkbox click left at least one box checked; the map button checks it
     * before using citta, lat, lon and codZoom.
     */
    private int controllo=0;
    private String orientazione;
    private int verifica=0;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_ztl);
		mappa=(Button)findViewById(R.id.tutorial);
		mappa.setOnClickListener(this);
		cerca=(EditText)findViewById(R.id.editText1);
		cerca.addTextChangedListener(this);
		checkBoxList = new ArrayList<CheckBox>();
        layout = (ViewGroup) findViewById(R.id.linearlayout);
        readCittà=new ReadCitta();
        // Requires the launching intent to carry extras with "orientazione", as FragmentMenu's
        // intent does.
        orientazione = getIntent().getExtras().getString("orientazione");
        
		try {
			// Read through InputStreamReader without a charset, so the platform default encoding
			// decodes city names.
			comuni = readCittà.readCittà(new InputStreamReader(getApplicationContext().getAssets().open("citta.txt")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// One box per Citta, in file order, labelled with getComune; this activity handles clicks
		// on all of them.
		for (Citta x : comuni) {
            CheckBox checkbox = new CheckBox(this);
            checkbox.setText(x.getComune()); 
            layout.addView(checkbox);   
            checkbox.setOnClickListener(this);
            checkBoxList.add(checkbox);
        }
		// Shown on every start. Its button goes to the empty dialog handler, so it only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Avvertenza");
		builder.setMessage("Selezionare un SOLO comune");
		builder.setNeutralButton("OK", this);
		builder.show();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lista_ztl, menu);
		return true;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Rebuilds the list on each keystroke with a case-insensitive prefix match in the original
		// order. For example, typing "ro" keeps "Roma" but drops "Verona". Empty text matches
		// every box.
		layout.removeAllViews();
		for (CheckBox x : checkBoxList) {
            if(x.getText().toString().toUpperCase().startsWith(cerca.getText().toString().toUpperCase())){
                layout.addView(x);     
            }
        }
		
	}
	@Override
	public void onBackPressed() {
	   // Replaces the default back behaviour: this activity finishes and the navigation menu
	   // starts.
	   Intent settings = new Intent(this, NavigationDrawerMenu.class);
	   finish();
	   startActivity(settings);
	}

	@Override
	public void onClick(View arg0) {
		if(arg0==mappa){
			if(controllo==1){
	        	// "verticale" in any case opens MappaZTL; any other value opens the horizontal
	        	// map.
	        	if(orientazione.equalsIgnoreCase("verticale")){
		        i = new Intent(this,MappaZTL.class);
				Bundle b = new Bundle();
				b.putString("comune",citta);
				b.putDouble("longitudine",lon);
		        b.putDouble("latitudine",lat);
		        b.putInt("zoom", codZoom);
		        i.putExtras(b);
		        finish();
		        startActivity(i);
	        	}
	        	else{
	        		i = new Intent(this,MappaZTLOrrizontale.class);
					Bundle b = new Bundle();
					b.putString("comune",citta);
					b.putDouble("longitudine",lon);
			        b.putDouble("latitudine",lat);
			        b.putInt("zoom", codZoom);
			        i.putExtras(b);
			        finish();
			        startActivity(i);
	        	}
		      
			}
		   else{
			   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			   builder.setTitle("Avvertenza");
			   builder.setMessage("Selezionare un comune");
			   builder.setNeutralButton("OK", this);
			   builder.show();
		   }
		}
		else{
		 // If several boxes are checked, the last one in list order wins, since each checked box
		 // overwrites citta, lat, lon and codZoom. With none checked, no city is chosen.
		 controllo=0;
		 // Because controllo was just reset, unchecking every box makes the map button show the
		 // "Selezionare un comune" warning again.
		 for (CheckBox x : checkBoxList) {
	            if(x.isChecked()){
	            	this.citta=(String) x.getText();
	            	// Matches names case-insensitively; if two entries share a name, the later
	            	// one's coordinates and zoom are kept.
	            	for (Citta y : comuni) {
						if(y.getComune().equalsIgnoreCase(citta)){
							this.lat=y.getLatitudine();
					        this.lon =y.getLongitudine();
					        this.codZoom=y.getCodZoom();
						}
					}
	            	controllo=1;
	            }
	        }
		
		}
		
	}
	/**
	 * Both dialogs here send their button to this empty handler, so the button only closes the
	 * dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		
	}
}
