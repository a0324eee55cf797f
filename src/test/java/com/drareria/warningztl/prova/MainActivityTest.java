/*
 * Drives the app's first screens in Robolectric. MainActivity shows a notice containing "il tempo
 * di prova è esaurito" and asks for fine location. It starts nothing while checkBox1 is unticked,
 * and starts NavigationDrawerMenu and finishes once the box is ticked. The test then builds the
 * menu from that very intent and checks which screens and extras two of its buttons launch.
 */
package com.drareria.warningztl.prova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Message of the most recent dialog shown anywhere in the test; throws if no dialog exists or
     * it has no message.
     */
    private static String ultimoMessaggio() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void startShowsTrialNoticeAndOpensTheMenuOnlyOnceAccepted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ultimoMessaggio().contains("il tempo di prova è esaurito"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the permission-request intent that setup queued, so later reads see only what
        // the clicks start.
        shadowOf(main).getNextStartedActivity();

        main.findViewById(R.id.tutorial).performClick();
        assertEquals("Selezionare Letto ed Accettato", ultimoMessaggio());
        // With the box unticked the click only shows the prompt, so nothing was queued.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
        main.findViewById(R.id.tutorial).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationDrawerMenu.class.getName(), menuIntent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Built from the captured intent, so the menu gets whatever extras MainActivity put in it.
        NavigationDrawerMenu menu = Robolectric.buildActivity(NavigationDrawerMenu.class, menuIntent).setup().get();
        assertTrue(menu.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentMenu);
        menu.findViewById(R.id.ztl).performClick();
        Intent lista = shadowOf(menu).getNextStartedActivity();
        assertEquals(ListaZTL.class.getName(), lista.getComponent().getClassName());
        // "verticale" here and "500 m" below are the values of the default settings line that
        // SettingsTest checks.
        assertEquals("verticale", lista.getStringExtra("orientazione"));
        ((Button) menu.findViewById(R.id.warngingztlonline)).performClick();
        Intent online = shadowOf(menu).getNextStartedActivity();
        assertEquals(NuovaMappa.class.getName(), online.getComponent().getClassName());
        assertEquals("500 m", online.getStringExtra("distanza"));
    }
}
