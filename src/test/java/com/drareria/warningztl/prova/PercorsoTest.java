/*
 * Checks the route screen end to end. cerca fills the start and destination form, follows the
 * intent it starts into Percorso and waits for a polyline. Geocoding comes from the Places table
 * and directions from DirectionsServer. Markers are told apart by the first pixel of their icon,
 * compared with the four colour constants. The tests cover a gate passed in each direction and
 * addresses or a service that cannot be had.
 */
package com.drareria.warningztl.prova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import host.DirectionsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PercorsoTest {
    /**
     * Color.rgb gives opaque ARGB ints, and colore compares with exact equality, so icon pixels
     * must match these to the bit.
     */
    static final int PERICOLOSO_ACCESO = Color.rgb(120, 0, 60);
    static final int CONTRARIO = Color.rgb(140, 60, 210);
    static final int SPENTO = Color.rgb(30, 160, 60);
    static final int DORMIRE = Color.rgb(140, 90, 40);

    @Before
    public void avviaIndicazioni() throws Exception {
        // start() creates the server only once but always resets http.proxyPort, which undoes the
        // closed port set by the failure test.
        DirectionsServer.start();
    }

    /** Fills the form as a user would and starts the route screen it asks for. */
    static Percorso cerca(String pCitta, String pVia, String dVia) throws Exception {
        PercorsoPartenzaDestinazione form = Robolectric.buildActivity(PercorsoPartenzaDestinazione.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextPercorsoPartenzaCitta)).setText(pCitta);
        ((EditText) form.findViewById(R.id.editTextPercorsoPartenzaVia)).setText(pVia);
        ((EditText) form.findViewById(R.id.editTextPercorsoDestinazioneCitta)).setText("Roma");
        ((EditText) form.findViewById(R.id.editTextPercorsoDestinazioneVia)).setText(dVia);
        // The click must start Percorso, and the route screen is then built from that same intent.
        form.findViewById(R.id.cercaPercorso).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(Percorso.class.getName(), intent.getComponent().getClassName());
        Percorso percorso = Robolectric.buildActivity(Percorso.class, intent).setup().get();
        GoogleMap map = mappa(percorso);
        // Sleeps and idles the main looper in turn, up to 250 rounds of 20 ms (about 5 s), until a
        // polyline exists and the latest dialog has closed. When no route can come, the loop runs
        // all its rounds and returns without failing, leaving the caller to check the dialog.
        for (int i = 0; i < 250 && (map.getPolylines().isEmpty() || ShadowAlertDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return percorso;
    }

    static GoogleMap mappa(Percorso percorso) {
        return ((SupportMapFragment) percorso.getSupportFragmentManager().findFragmentById(R.id.mapPercorso)).getMap();
    }

    static int colore(GoogleMap map, double latitudine, double longitudine) {
        for (Marker m : map.getMarkers()) {
            // Needs a marker at exactly this LatLng that has an icon; markers without an icon are
            // skipped, and no match fails the test.
            if (m.getPosition().equals(new LatLng(latitudine, longitudine)) && m.getIcon() != null) {
                return m.getIcon().getBitmap().getPixel(0, 0);
            }
        }
        throw new AssertionError("no marker at " + latitudine + "," + longitudine);
    }

    @Test
    public void routeIsDrawnAndTheGateOnItInTheFinedWayIsDangerous() throws Exception {
        // Only the application context is needed, so Settings is built but never set up.
        Context context = Robolectric.buildActivity(Settings.class).get().getApplicationContext();
        try (FileOutputStream out = context.openFileOutput("impostazioni.txt", Context.MODE_PRIVATE)) {
            // Differs from the default line SettingsTest saves only in the 13th field, si, and in
            // having no trailing semicolon.
            out.write("d;no;normale;no;500 m;verticale;verticale;normale;no;no;no;no;si;no;no;no".getBytes());
        }
        Percorso percorso = cerca("Roma", "Piazza Venezia", "Piazza del Popolo");
        GoogleMap map = mappa(percorso);
        List<LatLng> punti = map.getPolylines().get(0).getPoints();
        // The stub server puts a point about every 30 m along the straight line. About 1722 m from
        // Piazza Venezia to Piazza del Popolo gives ceil(1722/30)=58 steps, so 59 points.
        assertTrue(punti.size() > 40);
        assertEquals(new LatLng(41.8958, 12.4826), punti.get(0));
        assertEquals(new LatLng(41.9107, 12.4768), punti.get(punti.size() - 1));
        // The gate lies on the line at 30% of the way: 41.8958+0.0149·0.3=41.90027 and
        // 12.4826−0.0058·0.3=12.48086.
        assertEquals(PERICOLOSO_ACCESO, colore(map, 41.90027, 12.48086));
        // This point and the next are off the route line; at latitude 41.8992 the route runs at
        // longitude about 12.4813.
        assertEquals(SPENTO, colore(map, 41.89920, 12.47300));
        assertEquals(DORMIRE, colore(map, 41.90200, 12.48300));

        percorso.findViewById(R.id.varchi).performClick();
        AlertDialog lista = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Exactly one gate is listed, labelled as city: street.
        assertEquals(1, shadowOf(lista).getItems().length);
        assertEquals("Roma: Via del Corso", shadowOf(lista).getItems()[0].toString());
        shadowOf(lista).clickOnItem(0);
        AlertDialog varco = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(varco).getMessage().toString().startsWith("VARCO ACCESO!!"));
        varco.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's follow-up run before the parking list is read.
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence[] parcheggi = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems();
        // Only the first two items are compared, so more may follow.
        assertArrayEquals(new String[] {"Roma: Parcheggio Piazza Cavour", "Roma: Parcheggio Villa Borghese"},
                new String[] {parcheggi[0].toString(), parcheggi[1].toString()});
    }

    @Test
    public void theSameGateTravelledTheOtherWayIsContraryAndOnTheLastStretchDangerous() throws Exception {
        GoogleMap map = mappa(cerca("Roma", "Piazza del Popolo", "Piazza Venezia"));
        // Reversed, the same point falls at 70% of the way: (41.9107−41.90027)/0.0149=0.7.
        assertEquals(CONTRARIO, colore(map, 41.90027, 12.48086));
        // The route ends a few metres past the gate, on its last segment.
        map = mappa(cerca("Roma", "Piazza Venezia", "Via del Corso"));
        // Piazza Venezia to Via del Corso is about 522 m, or 18 steps. The gate at 41.90027 sits
        // at (0.00447/0.00452)≈98.9% of the way, inside the last segment.
        assertEquals(PERICOLOSO_ACCESO, colore(map, 41.90027, 12.48086));
    }

    static String messaggio() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void addressesAndRoutesThatCannotBeHadAreToldToTheUser() throws Exception {
        cerca("Roma", "Via Inesistente", "Piazza Venezia");
        // No entry in the Places table matches Via Inesistente, so geocoding the start gives
        // nothing.
        assertEquals("Ridigita Correttamente l'indirizzo di partenza", messaggio());

        // A road outside any town has no locality: the user is asked to check it, and the route
        // goes on behind the question.
        Percorso campagna = cerca("", "Strada di Campagna", "Piazza del Popolo");
        assertTrue(messaggio().startsWith("Google non riesce a trovare la via di partenza"));
        // With a blank city the start still matches, because Places.find accepts a query that
        // holds only the street.
        assertFalse(mappa(campagna).getPolylines().isEmpty());

        // A directions service that cannot be reached gives no route.
        int chiusa;
        // Port 0 binds a free loopback port. Closing the socket leaves that port refusing
        // connections, so the directions request through the proxy fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            chiusa = socket.getLocalPort();
        }
        // Only the port changes; http.proxyHost still names localhost from DirectionsServer.start.
        System.setProperty("http.proxyPort", String.valueOf(chiusa));
        try {
            cerca("Roma", "Piazza Venezia", "Piazza del Popolo");
            assertTrue(messaggio().startsWith("Il Servizio di google non risulta disponibile"));
        } finally {
            // Restores the proxy port even when the assertion fails, so later tests in the same
            // JVM reach the server.
            DirectionsServer.start();
        }
    }
}
