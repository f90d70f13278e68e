/*
 * Static helpers with no shared state. They show toasts, format milliseconds as minutes and
 * seconds, convert dp to pixels, hide the keyboard, toggle the full-screen flag, split file
 * extensions, provide a cache directory, decode scaled bitmaps, read video frames and lengths
 * locally or from a JSON duration answer over HTTP, and save one text file. The media and network
 * helpers turn any exception into null and release their retriever or connection on every path.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * Toasts and the small view, media and file helpers the screens share.
 */
public class ToastUtils {

    public static void showToast(Context context, int resId) {
        // Resolves the resource id to text, then shows the same short toast as the text overload.
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Milliseconds as "mm:ss", e.g. 83500 gives "01:23".
     */
    public static String formatTime(int millis) {
        // Integer division drops the leftover milliseconds, so 59999 gives "00:59". Minutes are
        // not capped at 59, so 3600000 gives "60:00". Locale.US keeps the digits ASCII whatever
        // the device language.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 60 dp at density 2.625 is 157.5,
        // plus 0.5 makes 158.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void setFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void cancelFullScreen(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getFileExtension(String fileName) {
        // Only the last dot counts: "a.tar.gz" gives "gz", "name." gives "", and ".profile" gives
        // "profile".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "tmp");
        // The mkdirs result is ignored; a directory that already exists is returned as is.
        dir.mkdirs();
        return dir;
    }

    /**
     * Decodes the image at path no larger than about maxWidth x maxHeight, turned by orientation
     * degrees.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight, int orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles while halving once more would still leave either side at or
        // above its maximum. For example, 4000x3000 with a 1000x1000 maximum passes through 2 and
        // 4, stops at 4, and decodes at 1000x750, so each side ends up below twice its maximum.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded gives null, and orientation 0 skips the rotated copy.
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // The rotated copy is filtered for smoother edges; it is built from the whole decoded
        // bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The first frame of the video at url, scaled to width x height; null when it can't be read.
     */
    public static Bitmap getVideoFrame(String url, int height, int width) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map selects the URL form of setDataSource, which also accepts
            // remote addresses.
            retriever.setDataSource(url, new HashMap<String, String>());
            Bitmap frame = retriever.getFrameAtTime();
            // The size is taken height first here, but createScaledBitmap takes width first, so
            // the arguments are passed swapped to match.
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs whether the read returned or threw, so the retriever is always released.
            release(retriever);
        }
    }

    /**
     * The length of the video at url as "mm:ss"; null when it can't be read.
     */
    public static String getVideoDuration(Context context, String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds. A missing value gives null, and
            // text that doesn't parse throws and also ends as null.
            return duration == null ? null : formatTime(Integer.parseInt(duration));
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * Release is wrapped because it can throw, and a failure here must not replace the result
     * already chosen.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a Qiniu "?avinfo" answer and gives format.duration (seconds) as "mm:ss"; null on any
     * failure.
     */
    public static String getVideoInfo(String avinfoUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(avinfoUrl).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1, collecting the whole body before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            double seconds = new JSONObject(out.toString("UTF-8")).getJSONObject("format").getDouble("duration");
            // The duration is in seconds, and fractions are cut off after the conversion; for
            // example, 2.5 s becomes 2500 ms, which gives "00:02".
            return formatTime((int) (seconds * 1000));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Disconnects on success and on failure, once a connection was opened.
                connection.disconnect();
            }
        }
    }

    /**
     * The file of the signed-in user's saved data.
     */
    public static File getFile(Context context) {
        // A fixed file name in the app's private files directory, shared by save and any reader of
        // getFile.
        return new File(context.getFilesDir(), "user_data");
    }

    /**
     * Writes the text to getFile; null removes the file.
     */
    public static void save(Context context, String text) {
        File file = getFile(context);
        if (text == null) {
            file.delete();
            return;
        }
        try {
            // The stream overwrites the whole file each time; it is not appended to.
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
