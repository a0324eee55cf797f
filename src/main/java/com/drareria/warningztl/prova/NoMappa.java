/*
 * Warns a driver, by voice and in a text box, about gates (Varco) reported as "acceso" near the
 * current position, without a map. Controller_2 loads the gate data once in onCreate, and each
 * later step asks it for gates in range, their status and the car's position relative to each one.
 * Location fixes feed a three-point window (locationA, location0, locationB) that stands for the
 * car's path, so nothing is announced until three fixes have arrived. getListaVarchiParlati picks
 * the one or two nearest active gates and sets controlloParlato, which onLocationChanged reads to
 * build the spoken sentence.
 */
package com.drareria.warningztl.prova;

import Controller.Controller_2;

import Model.Auto;
import Model.Codice;
import Model.Coordinata;
import Model.Varco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NoMappa extends Activity implements LocationListener, android.view.View.OnClickListener,
                                                                 TextToSpeech.OnInitListener {
	/**
	 * Request code that ties the voice-data check started in onCreate to its result in
	 * onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE=0;
    private TextToSpeech myTTS;
    private Intent checkTTS;
    private LocationManager locationManager;
    private String provider;
    /**
     * Holds 0, 1 or 2: how many gates the current fix should announce. It is reset at each fix and
     * set by getListaVarchiParlati.
     */
    private int controlloParlato;
    private Controller_2 controller;
    private EditText editText;
    private Auto auto;
    /**
     * Earliest time, in epoch milliseconds, for the next spoken warning and list refresh. While
     * tempoSupp is 0 the first one goes through at once.
     */
    private double setTimeMills=0;
    private double tempoSupp=0;
    /**
     * supp and timeMillsEntra do the same for fix handling as a whole: the first fix passes, then
     * at most one every TEMPO seconds.
     */
    private int supp=0;
    private double timeMillsEntra=0;
    /**
     * Seconds between handled fixes; 5 gives a 5000 ms gap.
     */
    private int TEMPO=5;
    /**
     * Sliding window of fixes: locationA is the oldest, location0 the middle and locationB the
     * newest. They become the coordinata, intermedio and direzione of an Auto.
     */
    private Location location0=null;
    private Location locationA=null;
    private Location locationB=null;
    private double distanza;
    /**
     * Distances of the nearest and second-nearest announced gate, in the units the spoken messages
     * call metres. A value of 0 means the slot is empty.
     */
    private double distanzaPrecedente0;
    private double distanzaPrecedente1;
    private Codice codice1;
    private Codice codice2;
    private Codice codice;
    /**
     * The two announced gates, nearest first. Their codes are kept in codice1 and codice2.
     */
    private Varco[] varchiParlati=new Varco[2];
    /**
     * Municipality taken from the first gate found. Once it is set, and the last range list is
     * non-empty, lookups go through the controller's per-municipality list.
     */
    private String comuneInCuiSei=null;
    private List<Varco> varchi=new ArrayList<Varco>();
    private String comuneVicinoAComuneInCuiSei;
    private String accesa;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_mappa);
		controller=new Controller_2();
		Context context=getApplicationContext();
		// The data must be loaded and the gate list built before location updates are requested,
		// because every fix queries the controller.
		controller.readFile(context);
		controller.setListaVarchi();
        checkTTS=new Intent();
        checkTTS.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    	// Voice-data check. myTTS is created only when its result comes back, so early warnings
    	// are written but not spoken.
    	startActivityForResult(checkTTS, MY_DATA_CHECK_CODE);
		locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// With no provider a warning is shown and no updates are registered, so the screen stays
		// idle.
		provider=controller.getBestProvider(locationManager);
		if (provider==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
	        builder.setTitle("Avvertenza");
	        builder.setMessage("Non hai abilitato il GPS nel cellulare: vai in impostazione e attiva il GPS per fare funzionare l'app");
	        builder.show();
		}else{
			// Zero time and distance minimums deliver every fix; the throttling is done in
			// onLocationChanged.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.no_mappa, menu);
		return true;
	}

	@Override
	public void onLocationChanged(Location location){
		// Collects every active gate of interest. getListaVarchiParlati fills it and the text box
		// shows it.
		List<Varco> varchiStampati=new ArrayList<Varco>();
		Date date2=new Date();
		GregorianCalendar cal2=new GregorianCalendar();
		cal2.setTime(date2);
		double timeMills2=cal2.getTimeInMillis();
		// Cleared so that a fix which finds no gate announces nothing.
		controlloParlato=0;
		try{
			// Handles the first fix, then at most one every TEMPO seconds. For example, a fix at
			// t=0 allows the next one only after t=5000 ms; fixes in between are dropped and do
			// not move the window.
			if(supp==0 || timeMills2>timeMillsEntra){
	    		timeMillsEntra=TEMPO*1000+timeMills2;
	    		supp=1;
	    		// A path exists only after two earlier fixes. The first fix goes to locationA and
	    		// the second to location0 through the checks below.
	    		if (locationA!=null && location0!=null){
	    			locationB=location;
			        // While speech is still playing, the fix only shifts the window, so warnings
			        // do not pile up.
			        if (myTTS == null || !myTTS.isSpeaking()){
    		    		// This local list is separate from the field array of the same name. It
    		    		// holds one gate when controlloParlato is 1 and two when it is 2, and the
    		    		// index reads below rely on that.
    		    		List<Varco> varchiParlati=getListaVarchiParlati(location,varchiStampati);
    		    		editText=(EditText)findViewById(R.id.Testo);
    		    		Date date=new Date();
    		    		GregorianCalendar cal=new GregorianCalendar();
    		    		cal.setTime(date);
    		    		double timeMills=cal.getTimeInMillis();
    	    			// A second gate on speech: after a warning, the next one comes only when
    	    			// setTimeMills has passed. setTimeMills is set below from the nearest
    	    			// gate's distance.
    	    			if(tempoSupp==0 || timeMills>=setTimeMills){
    	    				tempoSupp=1;
        		    		String parla;
        		    		if(controlloParlato==1){
        		    			String codiceString=getCodiceString(codice1);
        		    			// getCodiceString returns lower-case "nessuna informazione". It is
        		    			// matched here ignoring case and replaced by a space, so the
        		    			// sentence leaves the position out.
        		    			if(codiceString.equalsIgnoreCase("Nessuna informazione")){
        		    				codiceString=" ";
        		    			}
        		    			// The distance is truncated to whole units. For example, 99.8
        		    			// becomes 99 and takes the "meno di 100 metri" wording.
        		    			int dist=(int)distanzaPrecedente0;
        		    			if(dist<=100){
        		    				parla="Attenzione tra meno di 100 metri, ce un"+ 
        		    						varchiParlati.get(0).getTipo()+" acceso "+
        		    						codiceString+" in "+varchiParlati.get(0).getVia();
        		    				speakWords(parla);
        		    			}else{
        		    					parla="Attenzione tra "+dist+" metri "+
        		    					varchiParlati.get(0).getTipo()+" acceso "+
        			    				codiceString+" in "+varchiParlati.get(0).getVia();
        		    					speakWords(parla);
        		    				}
        		    		}
        		    		if(controlloParlato==2){
        		    			String codiceString=getCodiceString(codice1);
        		    			if(codiceString.equalsIgnoreCase("Nessuna informazione")){
        		    				codiceString=" ";
        		    			}
        		    			String codiceString2=getCodiceString(codice2);
        		    			if(codiceString2.equalsIgnoreCase("Nessuna informazione")){
        		    				codiceString2=" ";
        		    			}
        		    			// Both sentences give only the nearest gate's distance.
        		    			int dist=(int)distanzaPrecedente0;
        		    			if(dist<=100){
        		    				parla="Attenzione tra meno di 100 metri, ci sono due varchi accesi il primo "+ 
        		    						codiceString+" in "+varchiParlati.get(0).getVia()+"il secondo "+ 
        		    						codiceString2+" in "+varchiParlati.get(1).getVia();
        		    				speakWords(parla);
        		    			}else{
        		    				parla="Attenzione tra "+dist+"metri ci sono due varchi, accesi il primo "
        		    						+ codiceString+" in "+varchiParlati.get(0).getVia()+
        		    						"il secondo "+codiceString2+" in "+
        		    						varchiParlati.get(1).getVia();
        		    				speakWords(parla);
        		    			}	
        		    		}    					
        			    	int num=0;
        			    	String varco="";
        			    	String varcoStampato="Nessun varco nelle vicinanze!!";
        			    	// Numbered lines follow the order in which the gates were found. The
        			    	// position code is recomputed for each gate from the same three fixes,
        			    	// and the distance is measured to the newest fix. With an empty list
        			    	// the placeholder text stays.
        			    	for(int i=0; i<varchiStampati.size(); i++){
        			    		num=num+1;
        			    		Auto car=new Auto();
        			    		car.setDirezione(new Coordinata(location.getLatitude(),location.getLongitude()));
        			    		car.setIntermedio(new Coordinata(location0.getLatitude(),location0.getLongitude()));
        			    		car.setCoordinata(new Coordinata(locationA.getLatitude(),locationA.getLongitude()));
        			    		String cod=getCodiceString(controller.posizioneRispettoVarco(car,varchiStampati.get(i)));
                                int dist=(int)varchiStampati.get(i).getCoordinata().calcdistanza(locationB.getLatitude(),locationB.getLongitude());
    				    		if(cod.equalsIgnoreCase("Nessuna informazione")){
    				    			cod=" ";
    				    		}
        			    		varco=varco+num+")"+" Attenzione "+" tra "+dist+" metri ce un varco acceso "+cod+" in "+varchiStampati.get(i).getVia()+"\n"+"\n";
        			    		varcoStampato=varco;
        			    	}
        			    	editText.setText(varcoStampato);
       					    // Delay before the next warning, from the nearest distance: 60 s from
       					    // 1000 up, 30 s from 500, 20 s from 300 and 10 s below. At the exact
       					    // bounds the later check wins, so 1000 gives 30 s and 500 gives 20 s.
       					    // With no gate the distance is 0 and the delay is 10 s.
       					    if(distanzaPrecedente0>=1000){
       					    	setTimeMills=60000+timeMills;
       			    		}
        					if(distanzaPrecedente0>=500 && distanzaPrecedente0<=1000){
        						setTimeMills=30000+timeMills;
    						}
        					if(distanzaPrecedente0>=300 && distanzaPrecedente0<=500){
        						setTimeMills=20000+timeMills;
    						}
        					if(distanzaPrecedente0<=300){
        						setTimeMills=10000+timeMills;
    						}
    	    			}
			        }
	    			// Shifts the window after handling: the middle fix becomes the oldest and the
	    			// newest becomes the middle. This also happens while speech is playing.
	    			locationA=location0;
	    			location0=locationB;	
	    		}
	    		// On the second fix this fills the middle slot. After a shift both slots are set,
	    		// so neither check fires.
	    		if(locationA!=null && location0==null){
	    			location0=location;
	    		}
	    		if(locationA==null && location0==null){
	    			locationA=location;
	    		}
	    	}
		}catch (Exception e){
			// Any failure while handling a fix stops updates and speech, then relaunches this
			// screen, which starts again with an empty window.
			Intent noMappa=new Intent(NoMappa.this,NoMappa.class);
			locationManager.removeUpdates(NoMappa.this);
			if (myTTS != null) myTTS.shutdown();
			finish();
			startActivity(noMappa);
		}
	}
	
	/**
	 * Needs locationA, location0 and locationB to be set. Every active gate whose position code is
	 * DR, S, D, DP, SP, F, M or N goes into varchiStampati, and the two nearest are kept with
	 * their codes and distances. It returns one or both of them and sets controlloParlato to
	 * match; with none it returns an empty list and controlloParlato stays 0.
	 */
	public List<Varco> getListaVarchiParlati (Location location, List<Varco> varchiStampati){
		List<Varco> varchiFinale=new ArrayList<Varco>();
		// Here varchi is the range list left by the previous call.
		if((comuneInCuiSei!=null && varchi!=null) && !varchi.isEmpty()){
			varchi=controller.listaVarchiComuneInCuiTiTroviInRange(new Coordinata(location.getLatitude(),location.getLongitude()));
		}else{
			// Until the municipality is known, a general range search is used and the first gate's
			// city becomes the municipality.
			varchi=controller.varchiRange(new Coordinata(location.getLatitude(),location.getLongitude()));
			if(varchi!=null && !varchi.isEmpty()){
				comuneInCuiSei=varchi.get(0).getCitta();
				// Paired municipalities are stored under one fixed name, with the other as
				// neighbour, whichever of the two was found. Any other municipality gets " " as
				// its neighbour.
				if(comuneInCuiSei.equalsIgnoreCase("Milano marittima")||
						comuneInCuiSei.equalsIgnoreCase("Cervia") || 
						comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi") ||
						comuneInCuiSei.equalsIgnoreCase("melegnano") ||
						comuneInCuiSei.equalsIgnoreCase("Malgrate") ||
						comuneInCuiSei.equalsIgnoreCase("Lecco")){
					if(comuneInCuiSei.equalsIgnoreCase("Milano marittima")||
							comuneInCuiSei.equalsIgnoreCase("Cervia")){
						comuneInCuiSei="Milano marittima";
						comuneVicinoAComuneInCuiSei="Cervia";
						controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei,comuneVicinoAComuneInCuiSei);
					}
					if(comuneInCuiSei.equalsIgnoreCase("vizzolo predabissi") ||
							comuneInCuiSei.equalsIgnoreCase("melegnano")){
						comuneInCuiSei="vizzolo predabissi";
						comuneVicinoAComuneInCuiSei="melegnano";
						controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei,comuneVicinoAComuneInCuiSei);
					}
					if(comuneInCuiSei.equalsIgnoreCase("Malgrate") ||
							comuneInCuiSei.equalsIgnoreCase("Lecco")){
						comuneInCuiSei="Malgrate";
						comuneVicinoAComuneInCuiSei="Lecco";
						controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei,comuneVicinoAComuneInCuiSei);
					}
				}else{
					controller.setListaVarchiComuneInCuiTiTrovi(comuneInCuiSei," ");
				}
			}
		}
		Auto auto=new Auto();
		auto.setDirezione(new Coordinata(location.getLatitude(),location.getLongitude()));
		auto.setIntermedio(new Coordinata(location0.getLatitude(),location0.getLongitude()));
		auto.setCoordinata(new Coordinata(locationA.getLatitude(),locationA.getLongitude()));
		// Selection always uses this range search around the current point, which replaces
		// whatever the lookup above returned.
		varchi=controller.varchiRange(auto.getDirezione());
		GregorianCalendar cal=new GregorianCalendar();
		int giorno=cal.get(Calendar.DATE);
		int mese=cal.get(Calendar.MONTH)+1;
		int anno=cal.get(Calendar.YEAR);
		// Date and minutes since midnight for the status check. Calendar.MONTH counts from zero,
		// hence the +1, and 14:35 gives 875.
		int minuti=(cal.get(Calendar.HOUR_OF_DAY))*60+cal.get(Calendar.MINUTE);
		// this.auto takes locationB as its direction, while the local auto takes the passed
		// location; when called from onLocationChanged both are the same fix. Distances are
		// measured from locationB.
		this.auto=new Auto();
		this.auto.setCoordinata(new Coordinata(locationA.getLatitude(),locationA.getLongitude()));
		this.auto.setIntermedio(new Coordinata(location0.getLatitude(),location0.getLongitude()));
		this.auto.setDirezione(new Coordinata(locationB.getLatitude(),locationB.getLongitude()));
		distanzaPrecedente1=0;
		distanzaPrecedente0=0;
		int conta=0;
		varchiParlati[0]=null;
		varchiParlati[1]=null;
		for (Varco x: varchi){
			accesa=controller.accensione(giorno,mese,anno,minuti,x);
			distanza=x.getCoordinata().calcdistanza(locationB.getLatitude(),locationB.getLongitude());
			codice=controller.posizioneRispettoVarco(auto,x);
			if (accesa.equalsIgnoreCase("acceso")){
				if(codice==Codice.DR || codice==Codice.S || codice==Codice.D || codice==Codice.DP ||
						codice==Codice.SP || codice==Codice.F || codice==Codice.M || codice==Codice.N){
					varchiStampati.add(x);
					// The two slots are kept in ascending order. A gate enters while a slot is
					// empty; otherwise it replaces the second slot if it is closer, and the two
					// then swap if the second is now closer. For example, distances 400, 250 and
					// 100 give [400], then [250,400], then [100,250].
					if (distanzaPrecedente1==0 || distanzaPrecedente0==0 || distanza<=distanzaPrecedente1 || distanza<=distanzaPrecedente0){
						if(conta<2){
							if(varchiParlati[0]==null){
								varchiParlati[0]=x;
								codice1=codice;
								distanzaPrecedente0=distanza;
							}else{
								varchiParlati[1]=x;
								codice2=codice;
								distanzaPrecedente1=distanza;
							}
							conta++;
						}else{
							if (distanza<distanzaPrecedente1){
								varchiParlati[1]=x;
								codice2=codice;
								distanzaPrecedente1=distanza;
							}
						}
						if(distanzaPrecedente0!=0 && distanzaPrecedente1!=0 && distanzaPrecedente1<distanzaPrecedente0){
							Varco app=varchiParlati[0];
							Codice appC= codice1;
							double distapp=distanzaPrecedente0;
							varchiParlati[0]=varchiParlati[1];
							distanzaPrecedente0=distanzaPrecedente1;
							codice1=codice2;
							varchiParlati[1]=app;
							distanzaPrecedente1=distapp;
							codice2=appC;
						}
					}
				}
			}
		}
		// The second gate is announced only if it lies within 200 of the newest fix; otherwise
		// only the nearest is spoken.
		if(varchiParlati[1]!=null){
			if(this.auto.getDirezione().calcdistanza(varchiParlati[1].getCoordinata().getLatitudine(),varchiParlati[1].getCoordinata().getLongitudine())<=200){
				varchiFinale.add(varchiParlati[0]);
				varchiFinale.add(varchiParlati[1]);
				controlloParlato=2;
			}else{
				varchiFinale.add(varchiParlati[0]);
				controlloParlato=1;
			}
		}else{
			if(varchiParlati[0]!=null){
				varchiFinale.add(varchiParlati[0]);
				controlloParlato=1;
			}
		}
		return varchiFinale;
	}

	@Override
	public void onProviderDisabled(String arg0){
	}

	@Override
	public void onProviderEnabled(String arg0){
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2){
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	public void speakWords(String speech) {
        // Without voice data there is no speech engine, and the warning is only written.
        if (myTTS == null) return;
        // The alarm stream is used, so volume follows the alarm setting, and QUEUE_ADD appends
        // behind any sentence still playing. Italian is set before every utterance.
        HashMap<String, String> ttParams = new HashMap<String, String>();
        ttParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
        myTTS.setLanguage(Locale.ITALY);
        myTTS.speak(speech, TextToSpeech.QUEUE_ADD, ttParams);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			//the user has the necessary data - create the TTS
    		myTTS = new TextToSpeech(this, this);
			} else {
			//no data - install it now
			Intent installTTSIntent = new Intent();
			installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			startActivity(installTTSIntent);
			}
		}
	}

	@Override
	public void onInit(int initStatus) {
        //check for successful instantiation
    	if (initStatus == TextToSpeech.SUCCESS) {
    		// US English is applied only on an exact LANG_AVAILABLE match. speakWords sets Italian
    		// before each sentence regardless.
    		if(myTTS.isLanguageAvailable(Locale.US)==TextToSpeech.LANG_AVAILABLE)
    		myTTS.setLanguage(Locale.US);
        } else if (initStatus == TextToSpeech.ERROR) {
        	Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Maps a position code to the Italian phrase used in the messages. Some codes share a phrase
	 * (S and SP, D and DP, SPS and SPD). F, null and any code not listed give "nessuna
	 * informazione", which callers blank out.
	 */
	public String getCodiceString (Codice codice){
		String x="";
		if (codice==Codice.A){
			x="in Allontanamento";
		}else{
				if(codice==Codice.DR){
					x="davanti a te";
				}else{
						if(codice==Codice.D){
							x="a destra rispetto la tua direzione di marcia";
						}else{
								if(codice==Codice.PD){
									x="su un altra strada a destra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia";
								}else{
										if (codice==Codice.F){
											x="nessuna informazione";
										}else{
												if(codice==Codice.S){
													x="a sinistra rispetto la tua direzione di marcia";
												}else{
														if(codice==Codice.C){
															x="sulla tua strada di percorrenza in direzione contraria";
														}else{
																if (codice==Codice.PS){
																	x="su un altra strada a sinistra diversa dalla tua in direzione contraria rispetto alla tua direzione di marcia";
																}else{
																		if (codice==Codice.SP){
																			x="a sinistra rispetto la tua direzione di marcia";
																		}else{
																			if(codice==Codice.DP){
																				x="a destra rispetto la tua direzione di marcia";
																			}else{
																				if(codice==Codice.SPS){
																					x="Potresti avere preso una multa";
																				}else{
																					if(codice==Codice.SPD){
																						x="Potresti avere preso una multa";
																					}else{
																						if(codice==Codice.M){
																							x="Potresti avere preso una multa transitando sotto il varco";
																						}else{
																							x="nessuna informazione";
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
		return x;
	}
	
    @Override
    protected void onResume(){
        super.onResume();
    }
    
    @Override
    public void onBackPressed(){
        // Back opens Settings after stopping location updates and speech, then closes this screen.
        Intent settings=new Intent(NoMappa.this,Settings.class);
        locationManager.removeUpdates(NoMappa.this);
        if (myTTS != null) myTTS.shutdown();
        finish();
        startActivity(settings);
    }

    @Override
    protected void onDestroy(){
        // However the screen ends, location updates and speech end with it.
        locationManager.removeUpdates(NoMappa.this);
        if (myTTS != null) myTTS.shutdown();
        super.onDestroy();
    }

}
