// Stand-in for the support library's Fragment (not served in a usable version): a platform
// Fragment, so that the platform inflates <fragment> tags that name one.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
