package com.drareria.warningztl.prova;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a driving route from the directions URL and returns its points in travel order, decoded
 * from the encoded polyline of every step.
 */
public class JSONDrivingDirectionsParser {
	private String url;

	public JSONDrivingDirectionsParser(String url) {
		this.url = url;
	}

	/**
	 * An answer that is not OK, or that cannot be had, gives an empty list.
	 */
	public List<LatLng> getPath() {
		List<LatLng> path = new ArrayList<LatLng>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			StringBuilder risposta = new StringBuilder();
			// The whole body is joined into one string before parsing. Line breaks are dropped,
			// which JSON does not need.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String riga;
			while ((riga = in.readLine()) != null) {
				risposta.append(riga);
			}
			in.close();
			JSONObject json = new JSONObject(risposta.toString());
			// Any status but OK returns the still empty list before "routes" is read.
			if (!json.getString("status").equals("OK")) {
				return path;
			}
			// Only the first route is used. Its legs and their steps are appended in travel order.
			// A missing key throws and is handled below.
			JSONArray legs = json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
			for (int i = 0; i < legs.length(); i++) {
				JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
				for (int j = 0; j < steps.length(); j++) {
					decodifica(steps.getJSONObject(j).getJSONObject("polyline").getString("points"), path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure halfway through leaves no partial route: the caller gets an empty list.
			path.clear();
		}
		return path;
	}

	/**
	 * Encoded polyline format: each value is a zigzag-encoded delta in 1e-5 degrees, written in
	 * 5-bit chunks offset by 63, latitude first.
	 */
	private void decodifica(String codificata, List<LatLng> path) {
		// lat and lng carry over from point to point within one polyline, because each pair is a
		// delta from the previous point. They start at 0 for each step's string.
		int indice = 0, lat = 0, lng = 0;
		while (indice < codificata.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int risultato = 0, shift = 0, b;
				do {
					// A chunk of 0x20 or more has more chunks after it. Each chunk adds 5 bits
					// higher up.
					b = codificata.charAt(indice++) - 63;
					risultato |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zigzag decoding: an even value v gives v/2, and an odd one gives ~(v>>1). For
				// example, 4 gives 2 and 3 gives -2.
				delta[k] = (risultato & 1) != 0 ? ~(risultato >> 1) : (risultato >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// 1e-5-degree units back to degrees. For example, 4190027 gives 41.90027.
			path.add(new LatLng(lat / 1e5, lng / 1e5));
		}
	}
}
