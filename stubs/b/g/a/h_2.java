package b.g.a;

import android.content.Context;

/**
 * Stand-in for an unidentified SDK that the app starts with its context and package name. It
 * does nothing.
 */
public class h_2 {

    public static void a(Context context, String packageName) {
    }

    public static void a(Context context) {
    }
}
