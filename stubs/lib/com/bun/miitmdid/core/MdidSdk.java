// Stand-in for the MSA device-identifier service: answers at once with identifiers derived from
// Settings.Secure.ANDROID_ID (a stable UUID kept in preferences when it is empty); returns 0.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdk {
    public int InitSdk(Context context, IIdentifierListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("mdid", Context.MODE_PRIVATE);
            id = sp.getString("uuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("uuid", id).apply();
            }
        }
        final String base = id;
        // Always reports support and returns 0, unlike the real SDK, which reports false or an
        // error code on devices lacking an identifier service.
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return derive("oaid");
            }

            public String getVAID() {
                return derive("vaid" + context.getPackageName());
            }

            public String getAAID() {
                return derive("aaid" + context.getPackageName());
            }

            private String derive(String kind) {
                return UUID.nameUUIDFromBytes((kind + base).getBytes(StandardCharsets.UTF_8)).toString();
            }
        });
        return 0;
    }
}
