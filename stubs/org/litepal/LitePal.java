// Stand-in for LitePal (no registry serves it here): keeps the context, the only member called.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context;
    }
}
