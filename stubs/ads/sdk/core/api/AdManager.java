package ads.sdk.core.api;

import android.app.Activity;

/**
 * Stand-in for the ad SDK, which can't be had here. It shows no ads: trigger and attach do
 * nothing, and handleBack closes the activity it is given, as the app does after its exit ad.
 */
public class AdManager {

    public static void trigger() {
    }

    public static void attach(Activity activity, Class<?> host) {
    }

    public static void handleBack(Activity activity) {
        activity.finish();
    }
}
