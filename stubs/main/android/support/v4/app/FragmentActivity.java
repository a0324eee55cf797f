// Stand-in for the support library's FragmentActivity: a platform Activity (which inflates the
// <fragment> tags of its layouts) that hands out its fragments through getSupportFragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper each call; the support library returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
