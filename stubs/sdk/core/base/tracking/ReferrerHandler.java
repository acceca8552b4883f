package sdk.core.base.tracking;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the tracking SDK's referrer store: the install referrer is kept in the app's
 * preferences under "referrer".
 */
public class ReferrerHandler {

    public static class Store {

        public static void save(Context context, String referrer) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referrer", referrer).apply();
        }
    }
}
