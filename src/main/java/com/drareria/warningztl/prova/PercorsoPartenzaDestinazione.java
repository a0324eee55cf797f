/*
 * Collects a start address and a destination address, each as city, street and number, and hands
 * them to the Percorso screen. Fields are prefilled from the launching intent's extras under the
 * keys pCitta, pVia, pNumero, dCitta, dVia and dNumero. These are the same keys onClick writes, so
 * a screen launched with that bundle shows the earlier input. Back returns to Settings.
 */
package com.drareria.warningztl.prova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.StringTokenizer;

public class PercorsoPartenzaDestinazione extends Activity implements android.view.View.OnClickListener {
    private Button cerca;
    private Intent percorso;
    private EditText destinazione;
    private EditText dVia;
    private EditText dNumero;
    private EditText dCitta;
    private EditText pNumero;
    private EditText pVia;
    private EditText pCitta;
    private EditText partenza;
    private Bundle b;
    private int verifica=0;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_percorso_partenza_destinazione);
		cerca=(Button)findViewById(R.id.cercaPercorso);
    	cerca.setOnClickListener(this);
    	b=getIntent().getExtras();
    	partenza=(EditText)findViewById(R.id.editTextPercorsoPartenza);
    	// Disabled, non-clickable and black: these fields serve as captions, not as input.
    	partenza.setText("INDIRIZZO DI PARTENZA");
    	partenza.setClickable(false);
    	partenza.setEnabled(false);
    	partenza.setTextColor(Color.BLACK);
    	pCitta=(EditText)findViewById(R.id.editTextPercorsoPartenzaCitta);
    	pNumero=(EditText)findViewById(R.id.editTextPercorsoPartenzaNumero);
    	pVia=(EditText)findViewById(R.id.editTextPercorsoPartenzaVia);
    	destinazione=(EditText)findViewById(R.id.editTextPercorsoDestinazione);
    	destinazione.setText("INDIRIZZO DI DESTINAZIONE");
    	destinazione.setClickable(false);
    	destinazione.setEnabled(false);
    	destinazione.setTextColor(Color.BLACK);
    	dCitta=(EditText)findViewById(R.id.editTextPercorsoDestinazioneCitta);
    	dVia=(EditText)findViewById(R.id.editTextPercorsoDestinazioneVia);
    	dNumero=(EditText)findViewById(R.id.editTextPercorsoDestinazioneNumero);
    	// Without extras the fields keep their layout contents.
    	if((b=getIntent().getExtras())!=null){
        	pCitta.setText(b.getString("pCitta"));
        	pVia.setText(b.getString("pVia"));
        	pNumero.setText(b.getString("pNumero"));
        	dCitta.setText(b.getString("dCitta"));
        	dVia.setText(b.getString("dVia"));
        	dNumero.setText(b.getString("dNumero"));
    	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.percorso_partenza_destinazione, menu);
		return true;
	}
	
	/**
	 * Joins the space-separated tokens, dropping every space. For example, "Via  Roma 1" gives
	 * "ViaRoma1", and an empty or all-space string gives "".
	 */
	public String noSpazi(String string){
		String finale="";
		StringTokenizer st=new StringTokenizer(string, " ");
		while (st.hasMoreTokens()){
			finale=finale+st.nextToken().trim();
		}
		return finale;
	}
	@Override
	public void onBackPressed(){
        // Back opens Settings and closes this screen.
        Intent settings=new Intent(PercorsoPartenzaDestinazione.this,Settings.class);
        finish();
        startActivity(settings);
    }
	@Override
	public void onClick(View v) {
		// The keyboard is hidden for each field first, whichever view was clicked.
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(pCitta.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(pNumero.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(pVia.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(dCitta.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(dNumero.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(dVia.getWindowToken(), 0);
    	if (v==cerca){
    		percorso=new Intent(PercorsoPartenzaDestinazione.this,Percorso.class);
    		b=new Bundle();
    		// Values are trimmed but not checked, so empty fields are passed on as empty strings.
    		b.putString("pCitta",pCitta.getText().toString().trim());
		    b.putString("pVia", pVia.getText().toString().trim());
		    b.putString("pNumero", pNumero.getText().toString().trim());
		    b.putString("dCitta", dCitta.getText().toString().trim());
		    b.putString("dVia", dVia.getText().toString().trim());
		    b.putString("dNumero", dNumero.getText().toString().trim());
    		percorso.putExtras(b);
    		// This screen is finished before Percorso starts.
    		finish();
    		startActivity(percorso);
    	}
	}
}
