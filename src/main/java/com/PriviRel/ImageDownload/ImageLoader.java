package com.PriviRel.ImageDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images by their address: each download is kept in a file of the app's cache and read from there afterwards.
 * An address that is not a web one is taken as a file on the device.
 */
public class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /** Shows the image in the view as soon as it is at hand. */
    public void DisplayImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // A reused view shows no image of its earlier item, nor one still loading for it.
            imageView.setTag(null);
            imageView.setImageDrawable(null);
            return;
        }
        imageView.setTag(url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The image, downloaded first when it is not in the cache yet; null when it can't be had. */
    public Bitmap getBitmap(String url) {
        File file = getFile(url);
        if (file == null) {
            return null;
        }
        if (!file.exists() && !download(url, file)) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** The file that holds the image, downloaded or not. */
    public File getFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http")) {
            return new File(url);
        }
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public Uri getUri(String url) {
        File file = getFile(url);
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            download(url, file);
        }
        return Uri.fromFile(file);
    }

    private boolean download(String url, File file) {
        if (!url.startsWith("http")) {
            return false;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            in = connection.getInputStream();
            File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            connection.disconnect();
            return part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
