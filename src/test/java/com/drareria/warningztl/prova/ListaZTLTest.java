/*
 * Drives the city list and the gate maps under Robolectric. Typing filters the cities, and
 * choosing one starts the vertical or horizontal ZTL map with the city's centre and zoom. On that
 * map each gate's marker colour is checked against Controller_2's on or off answer for the current
 * minute, and clicking markers and searching addresses are checked too. The search answers arrive
 * off the main thread, so the test polls the main looper until they show.
 */
package com.drareria.warningztl.prova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import Controller.Controller_2;
import Model.Varco;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListaZTLTest {
    /**
     * Marker colours read back from the icons: red for a gate that is on, green for one that is
     * off.
     */
    static final int ACCESO = Color.rgb(220, 30, 30);
    static final int SPENTO = Color.rgb(30, 160, 60);

    /**
     * Message of the most recent AlertDialog, which the screens use for their notices.
     */
    static String ultimoMessaggio() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * The colour is taken from the top-left pixel of the marker's icon bitmap.
     */
    static int colore(Marker marker) {
        return marker.getIcon().getBitmap().getPixel(0, 0);
    }

    /**
     * Needs an exact LatLng match and throws when none is found, so a call on its own works as an
     * assertion.
     */
    static Marker markerIn(GoogleMap map, double latitudine, double longitudine) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(new LatLng(latitudine, longitudine))) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + latitudine + "," + longitudine);
    }

    @Test
    public void chosenCityOpensItsMapOfGatesOnAndOffWithSearch() throws Exception {
        Intent lista = new Intent().putExtra("orientazione", "verticale");
        ListaZTL activity = Robolectric.buildActivity(ListaZTL.class, lista).setup().get();
        // Pressing the button before any city is chosen only shows a dialog asking for one.
        activity.findViewById(R.id.tutorial).performClick();
        assertEquals("Selezionare un comune", ultimoMessaggio());

        ((EditText) activity.findViewById(R.id.editText1)).setText("ro");
        LinearLayout comuni = activity.findViewById(R.id.linearlayout);
        // "ro" leaves exactly one city row, which the next line selects.
        assertEquals(1, comuni.getChildCount());
        comuni.getChildAt(0).performClick();
        activity.findViewById(R.id.tutorial).performClick();
        // Confirming starts MappaZTL with the city's name, centre and zoom as extras.
        Intent mappa = shadowOf(activity).getNextStartedActivity();
        assertEquals(MappaZTL.class.getName(), mappa.getComponent().getClassName());
        assertEquals("Roma", mappa.getStringExtra("comune"));
        assertEquals(41.9028, mappa.getDoubleExtra("latitudine", 0), 1e-9);
        assertEquals(12.4964, mappa.getDoubleExtra("longitudine", 0), 1e-9);
        assertEquals(7, mappa.getIntExtra("zoom", 0));

        // Written before MappaZTL is built, so the screen reads this settings line; its third
        // field, "satellite", sets the map type.
        try (FileOutputStream out = activity.openFileOutput("impostazioni.txt", Context.MODE_PRIVATE)) {
            out.write("d;si;satellite;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no".getBytes());
        }
        MappaZTL ztl = Robolectric.buildActivity(MappaZTL.class, mappa).setup().get();
        GoogleMap map = ((SupportMapFragment) ztl.getSupportFragmentManager().findFragmentById(R.id.mapZTL)).getMap();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        Controller_2 controller = new Controller_2();
        controller.readFile(ztl);
        // Gives the same day and minute the screen uses: months are 0-based in GregorianCalendar,
        // hence the +1, and minutes count from midnight, so 14:30 gives 870.
        GregorianCalendar cal = new GregorianCalendar();
        List<Varco> roma = new ArrayList<Varco>();
        for (Varco v : controller.getAllVarchi(ztl)) {
            if (v.getCitta().equals("Roma")) {
                roma.add(v);
                String accesa = controller.accensione(cal.get(GregorianCalendar.DAY_OF_MONTH), cal.get(GregorianCalendar.MONTH) + 1,
                        cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.HOUR_OF_DAY) * 60 + cal.get(GregorianCalendar.MINUTE), v);
                Marker m = markerIn(map, v.getCoordinata().getLatitudine(), v.getCoordinata().getLongitudine());
                assertEquals(v.getVia(), accesa.equals("Acceso") ? ACCESO : SPENTO, colore(m));
            }
        }
        // Exactly one marker per Roman gate and no others.
        assertEquals(roma.size(), map.getMarkers().size());

        // These two gates are expected on and off whatever the time the test runs.
        map.clickMarker(markerIn(map, 41.90027, 12.48086));
        assertTrue(ultimoMessaggio().startsWith("VARCO ACCESO!!"));
        map.clickMarker(markerIn(map, 41.89920, 12.47300));
        assertTrue(ultimoMessaggio().startsWith("VARCO SPENTO!!"));

        ((EditText) ztl.findViewById(R.id.editTextCerca)).setText("Via Inesistente");
        ztl.findViewById(R.id.buttonCerca).performClick();
        // The search works off the main thread: this waits up to 100 × 20 ms for work to be
        // posted, then runs it. An unknown street adds no marker and keeps the screen open.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(roma.size(), map.getMarkers().size());
        assertFalse(ztl.isFinishing());

        ((EditText) ztl.findViewById(R.id.editTextCerca)).setText("Piazza Venezia");
        ztl.findViewById(R.id.buttonCerca).performClick();
        // Waits, about 2 s at most, until the marker count changes, running the main looper on
        // each pass.
        for (int i = 0; i < 100 && map.getMarkers().size() == roma.size(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The found place gets a marker titled with the street and the city.
        assertEquals("Piazza Venezia, Roma", markerIn(map, 41.89580, 12.48260).getTitle());
    }

    @Test
    public void horizontalOrientationOpensTheHorizontalMapWithItsSearch() throws Exception {
        // "orrizontale" is the value that selects the horizontal map screen.
        ListaZTL activity = Robolectric.buildActivity(ListaZTL.class, new Intent().putExtra("orientazione", "orrizontale")).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText("fi");
        ((LinearLayout) activity.findViewById(R.id.linearlayout)).getChildAt(0).performClick();
        activity.findViewById(R.id.tutorial).performClick();
        Intent mappa = shadowOf(activity).getNextStartedActivity();
        assertEquals(MappaZTLOrrizontale.class.getName(), mappa.getComponent().getClassName());

        MappaZTLOrrizontale ztl = Robolectric.buildActivity(MappaZTLOrrizontale.class, mappa).setup().get();
        GoogleMap map = ((SupportMapFragment) ztl.getSupportFragmentManager().findFragmentById(R.id.mapZTLOrr)).getMap();
        // Florence's map starts with three gate markers, and the wait below counts on that number.
        assertEquals(3, map.getMarkers().size());
        ((EditText) ztl.findViewById(R.id.editTextCerca)).setText("Piazza della Signoria");
        ztl.findViewById(R.id.buttonCerca).performClick();
        for (int i = 0; i < 100 && map.getMarkers().size() == 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Throws if the search result marker is missing.
        markerIn(map, 43.76960, 11.25560);
    }
}
