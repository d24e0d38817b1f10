/*
 * Loads a bitmap for a URL through three layers: an in-memory LruCache keyed by URL, a file in the
 * app cache directory named by the URL's MD5, and a network download into that file. loadImage()
 * checks memory on the caller's thread, then queues the disk lookup, the download and the decode
 * on a fixed-size pool. A result reaches the view on the main looper only if the view's tag still
 * equals the URL, so a reused view does not get a stale image. One instance is shared, created by
 * the first getInstance call.
 */
package com.eltator.gamesdk.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.utils.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Image loader: memory LruCache, then the disk cache file (md5 of the URL), then a download on the
 * pool (saved to disk). A null view only fills the disk cache.
 */
public class ImageLoader {
    public enum Type {FIFO, LIFO}

    private static ImageLoader sInstance;
    private final ThreadPoolExecutor mPool;
    /**
     * The budget is one eighth of the max heap in bytes, and sizeOf charges each bitmap its byte
     * count; for example, a 256 MB heap allows 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader(int threadCount, Type type) {
        // For LIFO, offer, which ThreadPoolExecutor uses to queue work, inserts at the head, so
        // the newest request runs first when every thread is busy.
        BlockingQueue<Runnable> queue = type == Type.LIFO ? new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                return offerFirst(r);
            }
        } : new LinkedBlockingQueue<Runnable>();
        // Core and max size are both threadCount, and the queue is unbounded, so extra tasks wait
        // rather than start threads. Idle threads end after 30 s because core timeout is allowed.
        mPool = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS, queue);
        mPool.allowCoreThreadTimeOut(true);
    }

    public static ImageLoader getInstance() {
        return getInstance(3, Type.LIFO);
    }

    /**
     * Only the first call's arguments take effect; later calls return the same instance whatever
     * they pass.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) sInstance = new ImageLoader(threadCount, type);
        return sInstance;
    }

    public void loadImage(final String url, final ImageView view, final boolean isFromNet) {
        if (view != null) {
            // The tag is set before the cache check, marking the latest URL this view wants.
            view.setTag(url);
            Bitmap bm = mCache.get(url);
            if (bm != null) {
                view.setImageBitmap(bm);
                return;
            }
        }
        // Without a view, the Application from ContextHolder supplies the cache directory.
        final Context ctx = view != null ? view.getContext() : ContextHolder.getContext();
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = getDiskCacheDir(ctx, md5(url));
                // An existing file is reused as it is; with isFromNet false, only the disk is
                // tried.
                if (!file.exists() && isFromNet) download(url, file);
                if (view == null) return;
                final Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                // Decoding yields null when the file is missing or not an image; then nothing is
                // cached or shown.
                if (bm == null) return;
                mCache.put(url, bm);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may since have been asked for another URL; in that case the tag
                        // check drops this result.
                        if (url.equals(view.getTag())) view.setImageBitmap(bm);
                    }
                });
            }
        });
    }

    private static void download(String url, File file) {
        // mkdirs returns false when the directory already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        try {
            URLConnection c = new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            out.close();
            in.close();
        } catch (Exception e) {
            // Deleting a partly written file keeps a broken download from counting as a disk hit
            // later.
            file.delete();
            Log.e("ImageLoader download " + url + ": " + e);
        }
    }

    public File getDiskCacheDir(Context ctx, String name) {
        // The result is <cacheDir>/eltator_image/<32 hex digits>.
        return new File(ctx.getCacheDir(), "eltator_image/" + name);
    }

    public String md5(String s) {
        return MD5.getMD5String(s);
    }
}
