/*
 * Runs the four live warning screens under Robolectric. It answers their text-to-speech data
 * check, feeds GPS fixes 5 s apart toward a gate, and checks the spoken text, the written text,
 * the marker or circle drawn and what Back opens. The gate comes ahead when the fixes approach it
 * along the direction it fines. It also checks the screens without voice data and that no GPS
 * request is left once every screen is closed.
 */
package com.drareria.warningztl.prova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveWarningTest {
    /**
     * Colour of the top-left pixel of a marker drawn as the dangerous gate ahead.
     */
    static final int PERICOLOSO = Color.rgb(120, 0, 60);
    // Three fixes 350, 230 and 115 m before gate 1 (Via del Corso, always on), moving along the
    // direction it fines.
    static final double[][] VERSO_CORSO = {{41.89727, 12.48203}, {41.89827, 12.48164}, {41.89927, 12.48125}};

    /**
     * Extras the map screens read: map type, warning distance text, zoom as a float and tilt as an
     * int.
     */
    static Intent extras(Intent intent) {
        return intent.putExtra("mappa", "normale").putExtra("distanza", "500 m").putExtra("zoom", 15f).putExtra("inclinazione", 0);
    }

    /** Starts the screen and answers its TTS data check as the host does. */
    static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
        // Each screen first starts the TTS data check for a result, which is asserted and answered
        // with CHECK_VOICE_DATA_PASS. The last TextToSpeech made is then told it initialised with
        // SUCCESS, so later speech is recorded.
        T activity = Robolectric.buildActivity(classe, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent check = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadow.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    /** Feeds the fixes 5 s apart: the screens handle at most one fix every 5 s. */
    static void percorri(Activity activity, double[][] punti) throws InterruptedException {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        for (int i = 0; i < punti.length; i++) {
            // 5.1 s keeps each fix past the 5 s gap the screens need.
            if (i > 0) {
                Thread.sleep(5100);
            }
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(punti[i][0]);
            fix.setLongitude(punti[i][1]);
            // A 5 m accuracy, the current time and elapsed times of 10, 20 and 30 s make each fix
            // newer than the one before.
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos((i + 1) * 10_000_000_000L);
            shadowOf(manager).simulateLocation(fix);
            // Runs the location callbacks on the main looper before the next fix is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String parlato() {
        // Last text spoken by the newest TextToSpeech, or null if it has spoken nothing.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    static GoogleMap mappa(FragmentActivity activity, int id) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    /**
     * Gate 1 is found by its exact position and the dangerous colour, so a plain marker in the
     * same place does not count.
     */
    static Marker disegnatoPericoloso(GoogleMap map) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(new LatLng(41.90027, 12.48086)) && m.getIcon().getBitmap().getPixel(0, 0) == PERICOLOSO) {
                return m;
            }
        }
        throw new AssertionError("gate 1 not drawn as dangerous");
    }

    @Test
    public void nuovaMappaWarnsOfTheGateAhead() throws Exception {
        NuovaMappa activity = avvia(NuovaMappa.class, extras(new Intent()));
        percorri(activity, VERSO_CORSO);
        // The spoken text is passed as the failure message, so a mismatch shows what was said.
        assertTrue(parlato(), parlato().contains("davanti a te in Via del Corso"));
        disegnatoPericoloso(mappa(activity, R.id.mapNuova));
    }

    @Test
    public void mappaOrizzontaleWarnsOfTheGateAhead() throws Exception {
        MappaOrizzontale activity = avvia(MappaOrizzontale.class, extras(new Intent()));
        percorri(activity, VERSO_CORSO);
        assertTrue(parlato(), parlato().contains("in Via del Corso"));
        GoogleMap map = mappa(activity, R.id.mapNuovaOrr);
        // Clicking the marker opens a dialog whose neutral button starts Street View. The loop
        // skips other started activities until an ACTION_VIEW one, whose cbll uses the gate's
        // coordinates.
        map.clickMarker(disegnatoPericoloso(map));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent streetView;
        while (!Intent.ACTION_VIEW.equals((streetView = shadowOf(activity).getNextStartedActivity()).getAction())) {
        }
        assertTrue(streetView.getDataString().startsWith("google.streetview:cbll=41.90027,12.48086"));
    }

    @Test
    public void noMappaWritesTheWarningAndFarFixesFindNoGate() throws Exception {
        // The no-map button of Settings builds the intent that both NoMappa screens below reuse.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.no_mappa).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        NoMappa activity = avvia(NoMappa.class, intent);
        percorri(activity, VERSO_CORSO);
        assertTrue(((EditText) activity.findViewById(R.id.Testo)).getText().toString().contains("Via del Corso"));
        assertTrue(parlato().contains("Via del Corso"));

        NoMappa lontano = avvia(NoMappa.class, intent);
        // Points far from every gate, 0.001° of latitude apart, which is about 111 m on the
        // 6360000 m sphere.
        percorri(lontano, new double[][] {{41.70000, 12.30000}, {41.70100, 12.30000}, {41.70200, 12.30000}});
        assertEquals("Nessun varco nelle vicinanze!!", ((EditText) lontano.findViewById(R.id.Testo)).getText().toString());
        // The newest TextToSpeech belongs to this second screen, which must have said nothing.
        assertNull(parlato());
    }

    @Test
    public void mappaFromSettingsWarnsAndDrawsTheBusLaneGateAhead() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.mappa).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Mappa.class.getName(), intent.getComponent().getClassName());
        // Settings passes the warning distance as text.
        assertEquals("500 m", intent.getStringExtra("distanza"));
        Mappa activity = avvia(Mappa.class, intent);
        // Gate 9, a bus lane always on, approached along the direction it fines.
        percorri(activity, new double[][] {{43.77300, 11.25583}, {43.77400, 11.25622}, {43.77500, 11.25661}});
        assertTrue(parlato(), parlato().contains("in Via Cavour"));
        boolean rosso = false;
        for (Circle c : mappa(activity, R.id.map).getCircles()) {
            // Gate 9 sits about 115 m beyond the last fix, and its circle must be filled red.
            rosso |= c.getCenter().equals(new LatLng(43.77600, 11.25700)) && c.getFillColor() == Color.RED;
        }
        assertTrue(rosso);
    }

    /** Starts the screen and answers its TTS data check as a device without voice data does. */
    static <T extends Activity> T senzaVoce(Class<T> classe, Intent intent) {
        T activity = Robolectric.buildActivity(classe, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The check fails, so no init listener is fired and the screens have to warn without
        // voice.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        return activity;
    }

    @Test
    public void withoutVoiceDataTheScreensStillWarnAndNoneKeepsTheGpsOnceClosed() throws Exception {
        Intent intent = extras(new Intent());
        NuovaMappa nuova = senzaVoce(NuovaMappa.class, intent);
        MappaOrizzontale orizzontale = senzaVoce(MappaOrizzontale.class, intent);
        NoMappa noMappa = senzaVoce(NoMappa.class, intent);
        Mappa mappa = senzaVoce(Mappa.class, intent);
        // One drive reaches the four screens at once.
        percorri(nuova, VERSO_CORSO);
        disegnatoPericoloso(mappa(nuova, R.id.mapNuova));
        disegnatoPericoloso(mappa(orizzontale, R.id.mapNuovaOrr));
        assertTrue(((EditText) noMappa.findViewById(R.id.Testo)).getText().toString().contains("Via del Corso"));
        boolean nazionale = false;
        for (Circle c : mappa(mappa, R.id.map).getCircles()) {
            // Mappa draws a circle at gate 3's position on Via Nazionale during this drive.
            nazionale |= c.getCenter().equals(new LatLng(41.90080, 12.49350));
        }
        assertTrue(nazionale);
        assertFalse(mappa.isFinishing());

        // Speech buttons are pressed on the three screens that have them, with no voice data,
        // before Back is tried.
        nuova.findViewById(R.id.parla).performClick();
        orizzontale.findViewById(R.id.parlaOrr).performClick();
        mappa.findViewById(R.id.speech).performClick();
        // Back from the two new map screens opens NavigationDrawerMenu, while NoMappa and Mappa
        // open Settings; the started screen is compared by class name.
        Activity[] schermate = {nuova, orizzontale, noMappa, mappa};
        Class<?>[] dopo = {NavigationDrawerMenu.class, NavigationDrawerMenu.class, Settings.class, Settings.class};
        for (int i = 0; i < schermate.length; i++) {
            schermate[i].onBackPressed();
            assertEquals(dopo[i].getName(), SettingsTest.prossima(schermate[i]));
        }

        // Closed by the system rather than by Back, a screen lets go of the GPS too.
        for (Class<? extends Activity> classe : Arrays.asList(NuovaMappa.class, MappaOrizzontale.class, NoMappa.class, Mappa.class)) {
            // Each screen is built and then destroyed without Back, the way the system closes it.
            Robolectric.buildActivity(classe, intent).setup().destroy();
        }
        // The GPS request list, read through the first screen's LocationManager, must be empty
        // once every screen is closed.
        assertTrue(shadowOf(nuova.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
