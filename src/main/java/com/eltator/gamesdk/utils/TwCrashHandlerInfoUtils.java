/*
 * Reads the crash log from the internal files directory as one UTF-8 string, or returns "" when
 * the file is absent or unreadable, and deletes it on request.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads and deletes the crash log that com.zeda.crash.ZDCrash writes. */
public class TwCrashHandlerInfoUtils {

    private static File file(Context ctx) {
        return new File(ctx.getFilesDir(), "eltator_crash/crash.log");
    }

    public static String getCrashHandlerInfo(Context ctx) {
        File f = file(ctx);
        if (!f.isFile()) return "";
        // The buffer is sized from the file length, so readFully must fill it exactly. If the file
        // shrinks meanwhile, the EOFException falls into the IOException branch and gives "".
        byte[] b = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(b);
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void delCrashHandlerInfo(Context ctx) {
        // The result of delete is ignored, so a missing file is not an error.
        file(ctx).delete();
    }
}
