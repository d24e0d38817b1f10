// Stand-in for the MSA device-identifier service's static entry: same answer as MdidSdk.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
