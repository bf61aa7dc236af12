// Stand-in for the support library's Fragment (the library is not served by the registries here): the platform Fragment, so hosts use getFragmentManager().
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
