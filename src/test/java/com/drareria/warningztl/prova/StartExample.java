package com.drareria.warningztl.prova;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's example (not part of the default test run): starts MainActivity as Android does,
 * ticks the box, presses Continua and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // ACTION_MAIN, as the launcher sends it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("MainActivity dialog: " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
        // Intents come out in the order they were started: first the permission request from
        // setup, then the menu.
        main.findViewById(R.id.tutorial).performClick();
        shadowOf(main).getNextStartedActivity(); // the location permission request
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        NavigationDrawerMenu menu = Robolectric.buildActivity(NavigationDrawerMenu.class, menuIntent).setup().get();
        System.out.println("Main menu buttons: " + ((Button) menu.findViewById(R.id.ztl)).getText()
                + " | " + ((Button) menu.findViewById(R.id.warngingztlonline)).getText());
    }
}
