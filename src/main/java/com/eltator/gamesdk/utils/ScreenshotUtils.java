/*
 * Draws the Activity's decor view into an ARGB_8888 bitmap and writes it as a PNG file named with
 * the current millisecond time. The file goes into the app-specific external Pictures directory,
 * and the method throws IOException when that directory cannot be had.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a PNG of the Activity's window under the app's external Pictures folder. */
public class ScreenshotUtils {

    public static void copytocustompicturelib(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap rejects a zero
        // width or height, as before the first layout.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Fails in three cases: no external directory, a path that is a plain file, or a directory
        // that mkdirs cannot create.
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) throw new IOException("no picture dir");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "eltator_" + System.currentTimeMillis() + ".png"))) {
            // PNG is lossless, so the quality value has no effect; try-with-resources closes the
            // stream even if compress throws.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
