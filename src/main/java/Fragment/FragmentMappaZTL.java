/*
 * Fragment for the map of one comune. It is built with the comune name, centre longitude and
 * latitude, and a zoom code. When its view is created, it inflates the fragment_ztl layout,
 * creates a Controller_2 and loads the saved settings line from the app's private file
 * impostazioni.txt into readString. Its lists and marker-keyed maps for gates, parking, lodging,
 * restaurants and sights start empty, and onCreateView does not change them.
 */
package Fragment;

import Controller.Controller_2;

import Model.Dormire;
import Model.Impostazioni;
import Model.Parcheggio;
import Model.Ristoranti;
import Model.Varco;
import Model.Vedere;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drareria.warningztl.prova.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMappaZTL extends Fragment {

	private EditText editTextCerca;
	private Button buttonCerca;
	private LatLng posizioneMarker;
	/**
	 * Keeps the inflater passed to onCreateView, so it is null until the view has been created.
	 */
	private LayoutInflater layout;
	private AlertDialog.Builder builder;
	private List<Address> indirizzi;
	private GoogleMap mMap;
	private Bundle b;

	private String idParcheggio;
	private int idVarco;
	private String indirizzo;
	private String accesa;

	private Controller_2 controller;

	private int controlloMarker;

	private Intent listaZTL;
	private List<Varco> listaVarchiComune = new ArrayList<Varco>();
	private List<Parcheggio> listaParcheggi = new ArrayList<Parcheggio>();
	private List<Dormire> listaDormire = new ArrayList<Dormire>();
	private List<Dormire> listaDormireCitta = new ArrayList<Dormire>();
	private List<Ristoranti> listaRistoranti = new ArrayList<Ristoranti>();
	private List<Ristoranti> listaRistorantiCitta = new ArrayList<Ristoranti>();
	private List<Vedere> listaVedere = new ArrayList<Vedere>();
	private List<Vedere> listaVedereCitta = new ArrayList<Vedere>();
	/**
	 * Keyed by the Varco object itself; Varco does not override equals or hashCode, so two gates
	 * holding the same data are separate keys.
	 */
	private Map<Varco,String> mapVarchiAccensione = new HashMap<Varco,String>();
	/**
	 * Each of these maps pairs a map Marker with one model object of a single type.
	 */
	private Map<Marker, Varco> mapVarchi = new HashMap<Marker, Varco>();
	private Map<Marker, Parcheggio> mapParcheggi = new HashMap<Marker, Parcheggio>();
	private Map<Marker, Dormire> mapDormire = new HashMap<Marker, Dormire>();
	private Map<Marker, Ristoranti> mapMangiare = new HashMap<Marker, Ristoranti>();
	private Map<Marker, Vedere> mapVedere = new HashMap<Marker, Vedere>();

	private String comune;
	private double longitudine;
	private double latitudine;
	private int codZoom;
	private ProgressDialog progressDialog;
	/**
	 * Raw semicolon-separated settings line; it stays empty until onCreateView replaces it with
	 * the file's first line or the built-in defaults.
	 */
	private String readString = "";
	private Impostazioni impostazioni;

	/**
	 * The framework re-creates the fragment from saved state through this constructor; the four
	 * values below are lost if that happens.
	 */
	public FragmentMappaZTL(){
	}

	/**
	 * Arguments come in the same longitude-then-latitude order as Citta's constructor, so swapping
	 * them silently moves the map centre.
	 */
	public FragmentMappaZTL(String comune, double longitudine, double latitudine, int codZoom){
		this.comune=comune;
		this.longitudine=longitudine;
		this.latitudine=latitudine;
		this.codZoom=codZoom;
	}

	/**
	 * Builds the view first and then reads the settings; only the first line of impostazioni.txt
	 * is used, and the rest of the file is ignored.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view= inflater.inflate(R.layout.fragment_ztl, container, false);

		layout=inflater;

		Context context = view.getContext();

		controller = new Controller_2(); 

		// Try-with-resources closes the reader whether the read succeeds or throws.
		try (BufferedReader br = new BufferedReader(
					new InputStreamReader(
							context.openFileInput("impostazioni.txt")))) {
			// On an empty file readLine gives null, so the toString call throws
			// NullPointerException and the catch below supplies the defaults.
			readString = br.readLine().toString();

		}catch(Exception e){
			// Built-in defaults used when the file is missing, empty or unreadable, in the same
			// semicolon-separated layout as the saved line.
			readString = "d;si;normale;no;500 m;verticale;verticale;15;0;normale;no;no;no;no;no;no;no;no;no;no;no;no";
		}

		return view;
	}


}
