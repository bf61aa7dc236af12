// Stand-in for the support library's DialogFragment (the library is not served by the registries here): the platform DialogFragment, shown with the platform FragmentManager.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
