// Stand-in for the old support library's Fragment, which no registry here serves. Glide 3 names it
// in one of its with(...) overloads, so calls to Glide.with need the type to compile.
package android.support.v4.app;

public class Fragment {
}
