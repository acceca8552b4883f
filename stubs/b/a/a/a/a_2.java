package b.a.a.a;

import android.content.Context;

/**
 * Stand-in for an unidentified SDK that the app starts with an app key and calls again when the
 * call-theme screen opens. It does nothing.
 */
public class a_2 {

    public static void a(Context context, boolean first, boolean second, String appKey, String channel) {
    }

    public static void a() {
    }
}
