// Stand-in for the MSA device-identifier service's native loader: nothing native to load here.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static void InitEntry(Context context) {
        Log.i("eltator", "mdid InitEntry");
    }
}
