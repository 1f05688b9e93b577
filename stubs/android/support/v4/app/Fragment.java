package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which is not served here. Glide 3 names it in its
 * with() overloads; nothing in the app extends it.
 */
public class Fragment {
}
