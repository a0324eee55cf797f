package com.drareria.warningztl.prova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main menu. It shows FragmentMenu in the container; the settings action opens Inizio, the way
 * into the Settings menu of the other screens.
 */
public class NavigationDrawerMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_drawer_menu);
		// After a recreation the fragment manager has restored FragmentMenu already. Replacing it
		// then would throw away that instance and its state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, new FragmentMenu()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.navigation_drawer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, Inizio.class));
			// Returning true marks the item as handled, so it is not passed on to the superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
