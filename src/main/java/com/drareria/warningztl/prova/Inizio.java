/*
 * Startup screen that loads the same settings record as FragmentMenu, or the same default when the
 * file can't be read. It then either shows a terms dialog or goes straight to Settings. One dialog
 * listener serves two dialogs in turn, and controllo tells them apart. Accepting the terms opens a
 * second dialog. "Mostra Ancora" just continues, while "Non mostrare più" sets the condizioni
 * field to "no" and overwrites impostazioni.txt with impostazioni.toString() before continuing.
 * setCondizioni must run before condizioni, because the terms dialog takes its text from
 * messaggio.
 */
package com.drareria.warningztl.prova;

import Model.Impostazioni;

import Persistence.ReadImpostazioni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Inizio extends Activity implements View.OnClickListener ,DialogInterface.OnClickListener{
	private Impostazioni impostazioni;
	private AlertDialog.Builder builder;
	private AlertDialog.Builder builder2;
	private String readString;
	/**
	 * Stays empty until setCondizioni fills it; the terms dialog shows whatever it holds when
	 * condizioni runs.
	 */
	private String messaggio="";
	/**
	 * 0 while the terms dialog is the one being answered, 1 once the second dialog has been shown,
	 * so the shared onClick knows which dialog fired.
	 */
	private int controllo=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inizio);
		Context context = getApplicationContext();// prendo il contesto per
													// accedere al file
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					context.openFileInput("impostazioni.txt")))) {
			// A missing file throws, and an empty file makes readLine return null so toString
			// throws. Either way the catch supplies the default record.
			readString = br.readLine().toString();
		} catch (Exception e) {
			// Identical to FragmentMenu's default, so both screens parse the same record when the
			// file is absent.
			readString = "d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no";
		}
		ReadImpostazioni read = new ReadImpostazioni();
		impostazioni = read.readImpostazioni(readString);
		setCondizioni();
		condizioni();

	}

	public void condizioni() {
		// Any value other than "si" (case ignored), including the "no" that onClick saves, skips
		// the dialog and opens Settings directly.
		if (impostazioni.getCondizioni().equalsIgnoreCase("si")) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Termini e Condizioni di Utilizzo");
			builder.setMessage(messaggio);
			builder.setPositiveButton("Letto ed Accettato", this);
			builder.show();
		} else {
			Intent i = new Intent(this, Settings.class);
			// Finishing before starting Settings removes this screen from the back stack, so Back
			// from Settings does not return here.
			finish();
			startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inizio, menu);
		return true;
	}

	public void setCondizioni() {
		// Assigned as one literal and passed unchanged to setMessage; called from onCreate just
		// before condizioni so the dialog has its text.
		messaggio = "Le informazioni contenute in questa app costituiscono un supporto per orientarsi nell&quot;'&quot;accesso ai centri storici italiani ma non costituiscono la fonte normativa alla quale l&quot;'&quot;automobilista dovr&quot;à&quot;    attenersi che ai sensi del Codice della strada &quot;è&quot; regolamentata dalle ordinanze vigenti e resa cogente  tramite la segnaletica stradale apposta. Utilizzando la presente app mi assumo pertanto  ogni responsabilit&quot;à&quot; civile e penale conseguente alle  miei azioni anche se conseguenti da informazioni ricevute dalla presente app. Se, seguendo le informazioni ivi contenute non si rispettasse quanto previsto dalle ordinanze vigenti o da quanto indicato dalla segnaletica stradale presente sul territorio e se le azioni derivanti dall&quot;\u2019&quot;utilizzo di tali informazioni comportassero comportamenti non congruenti con quanto previsto dal codice della strada dichiaro sotto la mia responsabilit&quot;à&quot; che le conseguenze di tali azioni sono esclusivamente da ricondursi   alla mia responsabilit&quot;à&quot; civile e penale  Rinuncio pertanto a richiedere, a qualunque titolo e in qualunque forma, risarcimenti e danni o individuare responsabilit&quot;à&quot; civili, penali o amministrative  a chiunque, a qualunque titolo, abbia collaborato alla elaborazione, realizzazione e  fornitura della presente app,  riconoscendo che sono responsabile in toto delle mie azioni e che tale app costituisce un supporto alle mie decisioni che sono assunte nella piena consapevolezza  delle conseguenze che da esse derivano e libero i fornitori e produttori e chiunque a qualunque titolo abbia  partecipato alla elaborazione, realizzazione, fornitura della presente app, da ogni responsabilit&quot;à&quot; e conseguenza, civile penale ed amministrativa, che  a qualunque titolo essa possa derivare dall&quot;\u2019&quot;utilizzo della presente";

	}


	/**
	 * Required by View.OnClickListener and does nothing.
	 */
	@Override
	public void onClick(View v) {
		
		
	}

	@Override
	public void onClick(DialogInterface d, int v) {
		// The terms dialog has only a positive button, so reaching this branch means the terms
		// were accepted.
		if(controllo==0){
		 d.dismiss();
		 builder2 = new AlertDialog.Builder(this);
		 builder2.setTitle("Impostazioni");
		 builder2.setMessage("scegli");
		 builder2.setNegativeButton("Non mostrare più", this);
		 builder2.setPositiveButton("Mostra Ancora", this);
		 builder2.create();
		 builder2.show();
		 // Set after showing the second dialog, so its button presses take the else branch.
		 controllo=1;
		
		}
		else{	
			// Keeps the current settings file unchanged, so the terms dialog appears again on the
			// next start.
			if (v == DialogInterface.BUTTON_POSITIVE) {
				Intent i = new Intent(this, Settings.class);
				finish();
				startActivity(i);
			}
			if (v == DialogInterface.BUTTON_NEGATIVE) {
				FileOutputStream fos;
				OutputStreamWriter osw;
				Context context = getApplicationContext();// prendo il contesto
															// per accedere al
															// file
				impostazioni.setCondizioni("no");
				String s = impostazioni.toString();
				try {
					// MODE_PRIVATE replaces any existing content rather than appending, leaving a
					// single line for the readers that take only the first line.
					fos = context.openFileOutput("impostazioni.txt",
							Context.MODE_PRIVATE);
					osw = new OutputStreamWriter(fos);
					osw.write(s);
					osw.close();
				} catch (IOException e1) {
					// A failed save only shows this toast; the code below still opens Settings,
					// and the next start reads whatever the file held before.
					Toast.makeText(
							this,
							"Errore: Nel salvataggio delle impostazioni riprovare",
							Toast.LENGTH_LONG).show();
				}
				Intent i = new Intent(this, Settings.class);
				finish();
				startActivity(i);
			}

		}
	}
		


}
