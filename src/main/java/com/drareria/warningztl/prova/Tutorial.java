/*
 * Shows the tutorial layout with its options menu and sends Back to the Settings screen instead of
 * returning to the screen before.
 */
package com.drareria.warningztl.prova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

/**
 * Explains the screens of the app. Back returns to Settings.
 */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tutorial, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent settings = new Intent(Tutorial.this, Settings.class);
		// Once finished, this screen leaves the back stack, so Back pressed on Settings does not
		// lead here again.
		finish();
		startActivity(settings);
	}
}
