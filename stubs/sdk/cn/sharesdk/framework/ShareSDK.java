// Stand-in for the sharing SDK, which can't be had here: it only records that it was initialised.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static boolean initialized;

    public static void initSDK(Context context) {
        initialized = true;
    }
}
