/*
 * Places markers on a start and a destination coordinate, then turns the map so that it points
 * from the start toward the destination. onCreate must call setUpMapIfNeeded before rotazione,
 * because rotazione uses the shared mMap field and only setUpMapIfNeeded fills it. rotazione
 * measures the east–west and north–south offsets in metres on a sphere and gives each a sign by
 * direction. It then turns their ratio into a bearing in degrees clockwise from north and centres
 * a flat, close camera on the destination.
 */
package com.drareria.warningztl.prova;

import Model.Coordinata;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

// ROTAZIONE DELLA MAPPA IN DIREZIONE DI MARCIA
public class Rotazione extends FragmentActivity {

	/**
	 * Stays null until setUpMapIfNeeded sets it; rotazione dereferences it without a check.
	 */
	private GoogleMap mMap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rotazione);

		double x1 = 7.668798;
		double y1 = 45.069340;

		double x2 = 7.671851;
		double y2 = 45.069340;
		
		
		
		
		setUpMapIfNeeded();

		// x1, y1 è il punto in cui mi trovo
		// mentre x2 e y2 è il punto in cui devo andare
		
		Coordinata punto1 = new Coordinata(y1, x1);
		Coordinata punto2 = new Coordinata(y2, x2);
		
		// With these two points the latitudes are equal and the destination lies east of the
		// start, so rotazione takes its first bearing branch and the bearing is 90 degrees.
		rotazione(punto1, punto2);
	}

	public void rotazione(Coordinata punto1, Coordinata punto2) {

		LatLng p = new LatLng(punto1.getLatitudine(), punto1.getLongitudine());
		LatLng pu2 = new LatLng(punto2.getLatitudine(), punto2.getLongitudine());

		mMap.addMarker(new MarkerOptions().title("sono il punto p1").position(
				p));
		mMap.addMarker(new MarkerOptions().title("sono il punto p2").position(
				pu2));

		double x1;
		double x2;
		double y1;
		double y2;

		double A;
		double B;
		double C;
		double D;

		double dx;
		double dy;

		double angle;

		x2 = punto2.getLongitudine();
		y2 = punto2.getLatitudine();

		x1 = punto1.getLongitudine();
		y1 = punto1.getLatitudine();

		// Converted from degrees to radians because Math.sin, Math.cos and Math.acos work in
		// radians.
		x1 = Math.PI * x1 / 180.0;
		y1 = Math.PI * y1 / 180.0;
		x2 = Math.PI * x2 / 180.0;
		y2 = Math.PI * y2 / 180.0;

		// calcolo la distanza tra x1 e x2
		D = x2 - x1;

		// calcolo le componenti per la formula dei coseni sferici
		A = Math.sin(y1) * Math.sin(y1);
		// Both factors use the start latitude y1, so dx below is the distance between the two
		// longitudes measured along the start's parallel.
		B = Math.cos(y1) * Math.cos(y1);
		C = Math.cos(D);

		// 6'360'000.0 è la misura approssimativa del raggio della terra in
		// metri
		dx = 6360000.0 * Math.acos(A + B * C);

		// distanza lungo il meridiano, a longitudine costante
		dy = 6360000.0 * Math.acos(Math.sin(y1) * Math.sin(y2) + Math.cos(y1)
				* Math.cos(y2));

		// inversione

		if (x2 <= x1) {

			// This gives the offsets a sign: dx is positive only when the destination lies east of
			// the start, and dy only when it lies north.
			dx = dx * (-1);

		}

		if (y2 <= y1) {

			dy = dy * (-1);
		}

		// The values 1000 and -1000 mark a purely north or south move, where dividing by dx would
		// divide by zero; the bearing branches below test for these markers.
		if (dx == 0 && dy > 0) {
			angle = 1000;
		} else if (dx == 0 && dy < 0) {
			angle = -1000;
		} else {
			// The ratio uses magnitudes, so angolo lies between 0 and 90 degrees, and the quadrant
			// is chosen below from the signs of dx and dy.
			angle = Math.abs(dy) / Math.abs(dx);
		}

		// altezza del triangolo

		float angolo = (float) (Math.atan(angle) * 180.0 / Math.PI);

		float gradi;
		// Bearings are degrees clockwise from north: with equal offsets angolo is 45, giving 45
		// for north-east, -45 for north-west, 135 for south-east and 225 for south-west.
		if ((y1 == y2) && (x2 > x1)) {
			gradi = 90;
		} else if ((y1 == y2) && (x1 > x2)) {
			gradi = -90;
		} else if ((dx > 0) && (dy > 0)) {
			gradi = 90 - angolo;
		} else if ((dx < 0) && (dy > 0)) {
			gradi = -(90 - angolo);
		} else if ((dx > 0) && (dy < 0)) {
			gradi = 90 + angolo;
		} else if (angle == 1000) {
			gradi = 0;
		} else if (angle == -1000) {
			gradi = 180;
		} else if ((dx < 0) && (dy < 0)) {
			gradi = 270 - angolo;
		} else {
			gradi = 0;
		}

		LatLng posizione = new LatLng(punto2.getLatitudine(),
				punto2.getLongitudine());

		// Centres on the destination rather than the start, at zoom 18.1 with no tilt, rotated so
		// the travel direction is at the top of the screen.
		CameraPosition c = new CameraPosition.Builder().target(posizione)
				.zoom(18.1f).bearing(gradi).tilt(0).build();

		mMap.getUiSettings().setCompassEnabled(true);
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c));
		CameraPosition c1 = new CameraPosition.Builder().target(posizione)
				.zoom(18.1f).bearing(gradi).tilt(0).build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(c1));

	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// The map comes from the fragment with id map, and the zoom controls and compass are
			// switched on once.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rotazione, menu);
		return true;
	}

}
