/*
 * Entry screen with an acceptance checkbox and a continue button. onCreate requests fine-location
 * permission if it is missing. It then compares today's date with a fixed year, month and day held
 * in fields and shows either an expiry notice or the days left. The button opens
 * NavigationDrawerMenu only when the checkbox is ticked; otherwise it shows a warning. All dialogs
 * share an empty handler, so their buttons just close them.
 */
package com.drareria.warningztl.prova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.GregorianCalendar;

public class MainActivity extends Activity implements View.OnClickListener ,DialogInterface.OnClickListener {
    private Button continua;
    private Intent info;
    private Intent schermata2;
    private Intent scade;
    private CheckBox accetto;
    private Button informazioni;
    /**
     * The fixed expiry date, with the month 1-based to match the +1 applied to today's month.
     */
    private int giorno=31;
    private int mese=12;
    private int anno=2018;
    private AlertDialog.Builder builder;
    private LinearLayout l;
    private String quandoScade="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        continua=(Button)findViewById(R.id.tutorial);
        continua.setOnClickListener(this);
        accetto=(CheckBox)findViewById(R.id.checkBox1);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        	// Request code 0. This class does not override the result callback, and onCreate
        	// continues while the request is pending.
        	ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},0);}
        Date date = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // These locals shadow the fields: this.giorno, this.mese and this.anno are the expiry
        // date, the bare names are today.
        int giorno = cal.get(GregorianCalendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range the field uses.
        int mese = cal.get(GregorianCalendar.MONTH)+1;
        int anno = cal.get(GregorianCalendar.YEAR);
        quandoScade="Prova";
        // Compares year, then month, then day. A later expiry year, or a later month in the same
        // year, shows no dialog at all; only the expiry month itself shows a countdown.
        if(this.anno<anno){
           quandoScade="Attenzione il tempo di prova è esaurito!! Per continuare ad usare tutte le sue funzionalità scaricare Warning ZTL 2014";
           builder = new AlertDialog.Builder(this);
           builder.setTitle("Scadenza");
           builder.setMessage(quandoScade);
           builder.setNeutralButton("OK", this);
           builder.show();
        }
        else if(this.anno==anno){
        	if(this.mese<mese){
               quandoScade="Attenzione il tempo di prova è esaurito!! Per continuare ad usare tutte le sue funzionalità scaricare Warning ZTL 2014";
               builder = new AlertDialog.Builder(this);
               builder.setTitle("Scadenza");
               builder.setMessage(quandoScade);
               builder.setNeutralButton("OK", this);
               builder.show();
        	}
        	else if(this.mese==mese){
        		// Days left in the expiry month. For example, with an expiry day of 10 and today
        		// the 4th, g is 6 and the countdown reads 6; on the day itself g is 0, which still
        		// counts as not expired.
        		int g=this.giorno-giorno;
        		if(g<0){
                    quandoScade="Attenzione il tempo di prova è esaurito!! Per continuare ad usare tutte le sue funzionalità scaricare Warning ZTL 2014";
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("Scadenza");
                    builder.setMessage(quandoScade);
                    builder.setNeutralButton("OK", this);
                    builder.show();
        		}
        		else{
        			quandoScade="Attenzione la modalità di prova della seguente App scade tra "+g+" giorni";
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("Scadenza");
                    builder.setMessage(quandoScade);
                    builder.setNeutralButton("OK", this);
                    builder.show();
        		}
        	}
        }
        
    }
        
	

	@Override
	public void onClick(View arg0) {
		// Navigation waits for the checkbox; the check happens on each press.
		if(accetto.isChecked()){
		  schermata2= new Intent(this, NavigationDrawerMenu.class);
	      // Finishing first keeps this screen out of the back stack.
	      finish();
	      startActivity(schermata2);
		}
		else {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Avvertenza");
			builder.setMessage("Selezionare Letto ed Accettato");
			builder.setNeutralButton("OK", this);
			builder.show();
		}
	}



	/**
	 * Shared by the expiry and warning dialogs; pressing OK only dismisses them.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {	
	}
}
