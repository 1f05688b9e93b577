package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentActivity, which is not served here. Glide 3 names it
 * in its with() overloads and tests contexts against it; nothing in the app extends it.
 */
public class FragmentActivity extends android.app.Activity {
}
