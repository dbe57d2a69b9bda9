package android.support.v4.preference;

/**
 * Stand-in for the support preference fragment, which no registry serves under this name: it
 * hands findPreference on to the platform's PreferenceFragment.
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {
}
