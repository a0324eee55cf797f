/*
 * Shows a menu of six buttons, and each button closes this screen and opens another activity.
 * onCreate loads the saved settings from the first line of the app-private file impostazioni.txt
 * and parses them with ReadImpostazioni into impostazioniApp. onClick later reads that object to
 * pass the map type, the distance and the ZTL orientation on as intent extras, so onCreate must
 * finish before any click is handled.
 */
package com.drareria.warningztl.prova;

import Model.Impostazioni;

import Persistence.ReadImpostazioni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Settings extends Activity implements View.OnClickListener {

	/**
	 * Holds the first line of the settings file, or the fallback string; it is used only to build
	 * impostazioniApp.
	 */
	private String readString;

	/**
	 * Parsed settings that onClick reads for the map and ZTL extras.
	 */
	private Impostazioni impostazioniApp;
	
	private Button mappa, noMappa, ZTL, percorso, impostazioni, informazioni;

	/**
	 * Each button has its own intent, built anew on each click.
	 */
	private Intent noMap, map, leZTL, Ipercorso, Iimpostazioni, tutori;

	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout);

		// inizializzazione degli oggetti bottone
		mappa = (Button) findViewById(R.id.mappa);
		// All six buttons share this activity as their listener, and onClick tells them apart by
		// object reference.
		mappa.setOnClickListener(this); // imposto listener
		mappa.setTextColor(Color.BLACK);

		noMappa = (Button) findViewById(R.id.no_mappa);
		noMappa.setOnClickListener(this); // imposto listener
		noMappa.setTextColor(Color.BLACK);

		ZTL = (Button) findViewById(R.id.leZTL);
		ZTL.setOnClickListener(this); // imposto listener
		ZTL.setTextColor(Color.BLACK);

		percorso = (Button) findViewById(R.id.percorso);
		percorso.setOnClickListener(this); // imposto listener
		percorso.setTextColor(Color.BLACK);

		impostazioni = (Button) findViewById(R.id.impostazioni);
		impostazioni.setOnClickListener(this); // imposto listener
		impostazioni.setTextColor(Color.BLACK);

		informazioni = (Button) findViewById(R.id.informazioni);
		informazioni.setOnClickListener(this); // imposto listener
		informazioni.setTextColor(Color.BLACK);

		Context context = this.getApplicationContext();

		
		// openFileInput reads from the app's private storage, and try-with-resources closes the
		// reader even when reading fails.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					context.openFileInput("impostazioni.txt")))) {
			// On an empty file readLine returns null, so toString throws and the catch below
			// applies; any lines after the first are ignored.
			readString = br.readLine().toString();
		} catch (Exception e) {
			// If the settings file cannot be opened or is empty, this built-in string stands in
			// for it, so impostazioniApp is still filled.
			readString = "d;si;normale;no;500 m;verticale;verticale;15;0;normale;no;no;no;no;no;no;no;no;no;no;no;no";
		}

		ReadImpostazioni read = new ReadImpostazioni();
		
		// impostazioniApp must be set here, because every map and ZTL click dereferences it.
		impostazioniApp = read.readImpostazioni(readString);
		

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// Opens Mappa with the saved map type and distance, as FragmentMenu does for NuovaMappa.
		if (v == mappa) {
			// Green marks the pressed button, even though the screen finishes right after.
			mappa.setBackgroundColor(Color.GREEN);
			map = new Intent(Settings.this, Mappa.class);
			Bundle b = new Bundle();
			b.putString("mappa", impostazioniApp.getTipoMappa());
			b.putString("distanza", impostazioniApp.getDistanza());
			// Zoom 15 and tilt 0 are fixed values; only the map type and the distance come from
			// the saved settings.
			b.putFloat("zoom", 15);
			b.putInt("inclinazione", 0);
			map.putExtras(b);
			// Calling finish before startActivity still launches the next screen, and it removes
			// Settings from the back stack, so Back does not return here.
			finish();
			startActivity(map);
		}

		if (v == noMappa) {

			noMappa.setBackgroundColor(Color.GREEN);
			noMap = new Intent(Settings.this, NoMappa.class);

			finish(); // chiudi l'activity
			startActivity(noMap); // lancia la classe successiva
		}

		if (v == ZTL) {
			ZTL.setBackgroundColor(Color.GREEN);

			Bundle b = new Bundle();

			leZTL = new Intent(Settings.this, ListaZTL.class);
			// Passes the saved ZTL list orientation under the key orientazione.
			b.putString("orientazione", impostazioniApp.getOrientazioneZTL());
			leZTL.putExtras(b);
			finish();
			startActivity(leZTL);
		}

		if (v == percorso) {
			percorso.setBackgroundColor(Color.GREEN);

			// The route, settings and tutorial screens are started without extras.
			Ipercorso = new Intent(Settings.this, PercorsoPartenzaDestinazione.class);

			finish();
			startActivity(Ipercorso);
		}

		if (v == impostazioni) {
			impostazioni.setBackgroundColor(Color.GREEN);

			Iimpostazioni = new Intent(Settings.this, ImpostazioniApp.class);

			finish();
			startActivity(Iimpostazioni);
		}

		if (v == informazioni) {
		
			// The informazioni button opens the Tutorial activity.
			informazioni.setBackgroundColor(Color.GREEN);

			tutori = new Intent(Settings.this, Tutorial.class);

			finish();
			startActivity(tutori);
		}

	}

}
