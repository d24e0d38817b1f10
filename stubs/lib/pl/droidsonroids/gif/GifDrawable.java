// Stand-in for android-gif-drawable's GifDrawable (its native decoder cannot load on a JVM): shows the first frame.
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

/**
 * Unlike the library class, which extends Drawable, this one passes instanceof BitmapDrawable
 * checks and never animates.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(File file) throws IOException {
        super(null, BitmapFactory.decodeFile(file.getPath()));
        if (getBitmap() == null) throw new IOException("cannot decode " + file);
    }
}
