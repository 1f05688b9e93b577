// Stand-in for the old support library's FragmentActivity, which no registry here serves. Glide 3
// names it in a with(...) overload and tests a Context against it when it picks a request manager;
// no activity of this app is one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
