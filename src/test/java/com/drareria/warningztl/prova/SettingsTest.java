/*
 * Checks how impostazioni.txt steers the screens. ImpostazioniApp shows and saves the choices,
 * NavigationDrawerMenu launches the online map screen and extras they select, and a reopened
 * ImpostazioniApp shows them again with the map type applied. A second test walks Inizio's terms
 * dialogs, whose "Non mostrare più" writes the default line so later starts go straight to
 * Settings. It then opens each Settings button's screen. A third test checks Rotazione's camera.
 * Saved lines are compared as exact text, so field order and the trailing semicolon matter.
 */
package com.drareria.warningztl.prova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static String prossima(Activity activity) {
        // Pops the oldest started activity not yet read; throws if none is queued.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static GoogleMap mappa(ImpostazioniApp activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapImpostazioni)).getMap();
    }

    /** The settings file as the screens read it: its first line is the settings line. */
    static String fileImpostazioni() throws IOException {
        // The same app-private file that the tests write with openFileOutput or getFileStreamPath.
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("impostazioni.txt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void savedSettingsAreShownAgainAndSteerTheOtherScreens() throws IOException {
        // An empty settings file leaves the menu on its default settings.
        new FileOutputStream(RuntimeEnvironment.getApplication().getFileStreamPath("impostazioni.txt")).close();
        // The file was truncated to zero bytes above, so the menu sees a settings file with no
        // line.
        NavigationDrawerMenu vuoto = Robolectric.buildActivity(NavigationDrawerMenu.class).setup().get();
        vuoto.findViewById(R.id.warngingztlonline).performClick();
        assertEquals(NuovaMappa.class.getName(), prossima(vuoto));

        ImpostazioniApp impostazioni = Robolectric.buildActivity(ImpostazioniApp.class).setup().get();
        assertTrue(((CheckBox) impostazioni.findViewById(R.id.normal)).isChecked());
        assertTrue(((CheckBox) impostazioni.findViewById(R.id.m500)).isChecked());
        impostazioni.findViewById(R.id.satellite).performClick();
        impostazioni.findViewById(R.id.km2).performClick();
        impostazioni.findViewById(R.id.onlineOrrizzontale).performClick();
        // Salva shows a toast and starts NavigationDrawerMenu, both checked below.
        impostazioni.findViewById(R.id.Salva).performClick();
        assertEquals("Salvataggio delle impostazioni avvenuto correttamente :)", ShadowToast.getTextOfLatestToast());
        assertEquals(NavigationDrawerMenu.class.getName(), prossima(impostazioni));
        // Against the default line, field 2 went no→si, field 3 normale→satellite, field 5 500 m→2
        // km and field 6 left verticale; there are 16 fields and a trailing semicolon.
        assertEquals("d;si;satellite;no;2 km;orrizontale;verticale;normale;no;no;no;no;no;no;no;no;", fileImpostazioni());

        ImpostazioniApp riaperta = Robolectric.buildActivity(ImpostazioniApp.class).setup().get();
        assertTrue(((CheckBox) riaperta.findViewById(R.id.satellite)).isChecked());
        assertFalse(((CheckBox) riaperta.findViewById(R.id.normal)).isChecked());
        assertTrue(((CheckBox) riaperta.findViewById(R.id.km2)).isChecked());
        assertTrue(((CheckBox) riaperta.findViewById(R.id.onlineOrrizzontale)).isChecked());
        // The saved map type is applied to the map: MAP_TYPE_SATELLITE is 2.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mappa(riaperta).getMapType());

        NavigationDrawerMenu menu = Robolectric.buildActivity(NavigationDrawerMenu.class).setup().get();
        menu.findViewById(R.id.warngingztlonline).performClick();
        Intent online = shadowOf(menu).getNextStartedActivity();
        // The saved line now picks MappaOrizzontale instead of NuovaMappa, with the map type and
        // distance passed as extras.
        assertEquals(MappaOrizzontale.class.getName(), online.getComponent().getClassName());
        assertEquals("satellite", online.getStringExtra("mappa"));
        assertEquals("2 km", online.getStringExtra("distanza"));
    }

    @Test
    public void termsAreShownUntilNotWantedThenSettingsOpensEachScreen() throws IOException {
        NavigationDrawerMenu menu = Robolectric.buildActivity(NavigationDrawerMenu.class).setup().get();
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        assertEquals(Inizio.class.getName(), prossima(menu));

        Inizio inizio = Robolectric.buildActivity(Inizio.class).setup().get();
        AlertDialog termini = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Termini e Condizioni di Utilizzo", shadowOf(termini).getTitle());
        termini.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second dialog only appears after the main looper runs the first one's click.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog scelta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Non mostrare più", scelta.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        scelta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.class.getName(), prossima(inizio));
        // The same 16-field line as the defaults in the first test, written although no setting
        // was chosen.
        assertEquals("d;no;normale;no;500 m;verticale;verticale;normale;no;no;no;no;no;no;no;no;", fileImpostazioni());

        Inizio ancora = Robolectric.buildActivity(Inizio.class).setup().get();
        // No new dialog: the latest is still the earlier one, so the terms are skipped.
        assertEquals(scelta, ShadowAlertDialog.getLatestDialog());
        assertEquals(Settings.class.getName(), prossima(ancora));

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        int[] pulsanti = {R.id.mappa, R.id.no_mappa, R.id.leZTL, R.id.percorso, R.id.impostazioni, R.id.informazioni};
        Class<?>[] schermate = {Mappa.class, NoMappa.class, ListaZTL.class, PercorsoPartenzaDestinazione.class, ImpostazioniApp.class, Tutorial.class};
        // pulsanti[i] must open schermate[i]; prossima pops one intent per click, so order
        // matters.
        for (int i = 0; i < pulsanti.length; i++) {
            settings.findViewById(pulsanti[i]).performClick();
            assertEquals(schermate[i].getName(), prossima(settings));
        }

        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        // Assumes the content frame's first child is a ViewGroup whose first child is the text;
        // the casts fail if that layout changes.
        ViewGroup scorrimento = (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
        TextView testo = (TextView) scorrimento.getChildAt(0);
        assertTrue(testo.getText().toString().contains("Percorso"));
        tutorial.onBackPressed();
        // Back is handled by starting Settings, not only by finishing.
        assertEquals(Settings.class.getName(), prossima(tutorial));
    }

    @Test
    public void rotazioneTurnsTheMapTowardTheDestination() {
        Rotazione rotazione = Robolectric.buildActivity(Rotazione.class).setup().get();
        GoogleMap map = ((SupportMapFragment) rotazione.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Exactly two markers.
        assertEquals(2, map.getMarkers().size());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(new LatLng(45.069340, 7.671851), camera.target);
        // Compared with zero tolerance. In this stub a bounds update builds a position from the
        // target alone, so a bearing of 90 must come from a full camera position. moveCamera
        // replaces the position, so the last update wins.
        assertEquals(90f, camera.bearing, 0);
    }
}
