/*
 * Screen for choosing a comune. onCreateView reads the city list from the asset citta.txt through
 * ReadCitta, adds one CheckBox per city to the linearlayout container, then shows a dialog asking
 * for a single comune. Typing in the search box filters the visible boxes by name prefix.
 * checkBoxList keeps every box, so hidden boxes and their checked state survive each filter pass.
 */
package Fragment;

import Model.Citta;

import Persistence.ReadCitta;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drareria.warningztl.prova.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FragmentZTL extends Fragment implements View.OnClickListener, TextWatcher, DialogInterface.OnClickListener {
	private Button mappa;
	private LayoutInflater layout;
	private ReadCitta readCittà = new ReadCitta();
	private List<Citta> comuni;
	private EditText cerca;
	/**
	 * Holds every city box in file order, whether or not it is currently shown.
	 */
	private List<CheckBox> checkBoxList;
	private ViewGroup layout2;
	private String citta;
	private int controllo = 0;
	private int verifica = 0;
	private Intent i;
	private String orientazione;
	private int codZoom;
	private double lon;
	private double lat;
	private ArrayList<String> comuniSelezionati;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_ztl, container, false);

		layout=inflater;

		mappa = (Button) view.findViewById(R.id.tutorial);
		mappa.setOnClickListener(this);

		cerca = (EditText) view.findViewById(R.id.editText1);

		cerca.addTextChangedListener(this);

		checkBoxList = new ArrayList<CheckBox>();

		layout2 = (ViewGroup) view.findViewById(R.id.linearlayout);

		readCittà = new ReadCitta();

		try {
			// The assets reader yields the Citta list; on IOException the stack trace is printed
			// and comuni keeps its previous value.
			comuni = readCittà.readCittà(new InputStreamReader(view.getContext().getAssets().open("citta.txt")));
		} catch (IOException e) {

			e.printStackTrace();
		}

		for (Citta x : comuni) {

			CheckBox checkbox = new CheckBox(view.getContext());

			checkbox.setText(x.getComune());

			layout2.addView(checkbox);

			checkbox.setOnClickListener(this);

			checkBoxList.add(checkbox);

		}

		// The warning dialog appears every time the view is created; its OK button routes to the
		// DialogInterface onClick, whose body is empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

		builder.setTitle("Avvertenza");
		builder.setMessage("Selezionare un SOLO comune");
		builder.setNeutralButton("OK", this);
		builder.show();

		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Clearing first is required: addView throws if a box still has a parent, so every box
		// must be detached before any is added back.
		layout2.removeAllViews();
		
		for (CheckBox x : checkBoxList) {
		 
			// Case-insensitive prefix match: the query "ve" becomes "VE" and keeps "Verona" but
			// not "Avellino". An empty query matches every box, so all boxes come back.
			if (x.getText().toString().toUpperCase().
					startsWith(cerca.getText().toString().toUpperCase())) {
				layout2.addView(x);
			}
			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {

	}

}
