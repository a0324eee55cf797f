/*
 * Builds the menu screen. onCreateView inflates fragment_menu, gives it a random background,
 * registers this fragment as the click listener on its two buttons, and parses the first line of
 * impostazioni.txt into an Impostazioni held in impostazioniApp. onClick then reads that object to
 * choose which activity to start and which extras to pass. Because view and impostazioniApp are
 * set only in onCreateView, click handling depends on that method having run first, which the
 * buttons' existence ensures.
 */
package com.drareria.warningztl.prova;

import Model.Impostazioni;

import Persistence.ReadImpostazioni;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Random;

public class FragmentMenu extends Fragment implements View.OnClickListener {
     Button ztl;
     Button warningOnline;
     private Intent map;
     private Intent leZTL;
     private LayoutInflater layout;
     View view;
     String readString;
     /**
      * Set on each onCreateView from the file or the default record; onClick only reads it.
      */
     private Impostazioni impostazioniApp;
   
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	       view = inflater.inflate(R.layout.fragment_menu, container, false);
	       layout=inflater;
	       RelativeLayout l=(RelativeLayout)view.findViewById(R.id.relativeLayoutMenu);
	       sfondo(l);
	       ztl = (Button) view.findViewById(R.id.ztl);
		   ztl.setOnClickListener(this);
		   warningOnline = (Button) view.findViewById(R.id.warngingztlonline);
		   warningOnline.setOnClickListener(this);
	       // openFileInput reads from the app's private files directory. Inizio rewrites the same
	       // file with openFileOutput, so a saved change appears the next time this view is built.
	       Context context = view.getContext();// prendo il contesto per accedere al file
			try (BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput("impostazioni.txt")))) {
				// Only the first line is used, so the whole settings record has to sit on one
				// line, as Inizio writes it with a single write call.
				readString = br.readLine().toString();
			} catch (Exception e) {
				// If the file is missing, empty or can't be read, this default record is parsed
				// instead, so the menu still has settings to use.
				readString = "d;si;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no";
			}
			ReadImpostazioni read = new ReadImpostazioni();
		     impostazioniApp = read.readImpostazioni(readString);
	       return view;
	}
	/**
	 * Cases 0 to 24 cover every value nextInt(25) can return and reach each drawable sfondo0 to
	 * sfondo24 exactly once, with 0 and 4 swapped. Each background therefore has a 1 in 25 chance,
	 * drawn again on every onCreateView.
	 */
	public void sfondo(RelativeLayout l){
		   Random generator = new Random();
		   // nextInt(25) returns a value from 0 to 24, one for each case below.
		   int pickedNumber = generator.nextInt(25) ;
		   switch (pickedNumber){
		   case 0:
  			 l.setBackgroundResource(R.drawable.sfondo4);
  			 break;
		   case 1:
  			 l.setBackgroundResource(R.drawable.sfondo1);
  			 break;
		   case 2:
  			 l.setBackgroundResource(R.drawable.sfondo2);
  			 break;
		   case 3:
  			 l.setBackgroundResource(R.drawable.sfondo3);
  			 break;
		   case 4:
  			 l.setBackgroundResource(R.drawable.sfondo0);
  			 break;
		   case 5:
  			 l.setBackgroundResource(R.drawable.sfondo5);
  			 break;
		   case 6:
  			 l.setBackgroundResource(R.drawable.sfondo6);
  			 break;
		   case 7:
  			 l.setBackgroundResource(R.drawable.sfondo7);
  			 break;
		   case 8:
  			 l.setBackgroundResource(R.drawable.sfondo8);
  			 break;
		   case 9:
   			 l.setBackgroundResource(R.drawable.sfondo9);
   			 break;
		   case 10:
    			 l.setBackgroundResource(R.drawable.sfondo10);
    			 break;
		   case 11:
    			 l.setBackgroundResource(R.drawable.sfondo11);
    			 break;
		   case 12:
    			 l.setBackgroundResource(R.drawable.sfondo12);
    			 break;
		   case 13:
    			 l.setBackgroundResource(R.drawable.sfondo13);
    			 break;
		   case 14:
     			 l.setBackgroundResource(R.drawable.sfondo14);
     			 break;
		   case 15:
     			 l.setBackgroundResource(R.drawable.sfondo15);
     			 break;
		   case 16:
	     			 l.setBackgroundResource(R.drawable.sfondo16);
	     			 break;
		   case 17:
	     			 l.setBackgroundResource(R.drawable.sfondo17);
	     			 break;
		   case 18:
	     			 l.setBackgroundResource(R.drawable.sfondo18);
	     			 break;
		   case 19:
	     			 l.setBackgroundResource(R.drawable.sfondo19);
	     			 break;
		   case 20:
	     			 l.setBackgroundResource(R.drawable.sfondo20);
	     			 break;
		   case 21:
	     			 l.setBackgroundResource(R.drawable.sfondo21);
	     			 break;
		   case 22:
	     			 l.setBackgroundResource(R.drawable.sfondo22);
	     			 break;
		   case 23:
	     			 l.setBackgroundResource(R.drawable.sfondo23);
	     			 break;
		   case 24:
	     			 l.setBackgroundResource(R.drawable.sfondo24);
	     			 break;
		   
  			 
		   }
	}
	/**
	 * Buttons are matched by reference against the fields set in onCreateView; any other view
	 * falls through with no action.
	 */
	@Override
	public void onClick(View v) {
		if(v==ztl){
			Bundle b = new Bundle();
			leZTL = new Intent(view.getContext(), ListaZTL.class );
			// ListaZTL reads this "orientazione" extra in onCreate to choose between MappaZTL and
			// MappaZTLOrrizontale.
			b.putString("orientazione", impostazioniApp.getOrientazioneZTL());
			leZTL.putExtras(b);
			startActivity(leZTL);
	        }
	        else if(v==warningOnline){
	        	// The comparison ignores case, so "Verticale" also opens NuovaMappa; any other
	        	// value opens MappaOrizzontale.
	        	if(impostazioniApp.getOrientazioneOnline().equalsIgnoreCase("verticale")){
			   		map = new Intent(view.getContext(), NuovaMappa.class);
			   		Bundle b = new Bundle();
			   		b.putString("mappa", impostazioniApp.getTipoMappa());
			   		b.putString("distanza", impostazioniApp.getDistanza());
			   		// Both branches send the same four extras and differ only in the target class.
			   		// zoom is stored as a float and inclinazione as an int, so a receiver must
			   		// read them with the matching Bundle getter or it gets the default value.
			   		b.putFloat("zoom", 15);
			        b.putInt("inclinazione", 0);
			   		map.putExtras(b);
			        startActivity(map);
			        }
			        else{
			        		map = new Intent(view.getContext(), MappaOrizzontale.class);
					   		Bundle b = new Bundle();
					   		b.putString("mappa", impostazioniApp.getTipoMappa());
					   		b.putString("distanza", impostazioniApp.getDistanza());
					   		b.putFloat("zoom", 15);
					        b.putInt("inclinazione", 0);
					   		map.putExtras(b);
					        startActivity(map);
			        }
			}

			
		}
		
	}
