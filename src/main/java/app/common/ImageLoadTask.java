package app.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This image load task will download the file from web url in background and will decode the bitmap
 */

public class ImageLoadTask extends AsyncTask {

    /**
     * saveToDisk is a Boolean. Leaving it null makes the unboxing in loadBitmap throw, which the
     * outer catch absorbs, and the listener then gets null.
     */
    String url;

    Boolean saveToDisk;

    Context context;

    String fileName;

    public OnBitmapLoadedListener listener;

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public ImageLoadTask(String url, OnBitmapLoadedListener listener, Boolean saveToDisk, Context context, String fileName) {
        this.url = url;
        this.saveToDisk = saveToDisk;
        this.context = context;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Loads a bitmap from a URL, optionally saving to disk.
     *
     * @param params Optional arguments.
     * @return The bitmap loaded.
     */

    protected Bitmap loadBitmap(Void... params) {
        // Any failure, including a stream that is not an image, leaves bitmap null. The listener
        // must handle null.
        URL link;
        Bitmap bitmap = null;

        try {
            link = new URL(this.url);
            InputStream inputStream = link.openStream();
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            if (this.saveToDisk && bitmap != null) {
                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                // Files go into the app-private imageDir directory, and an existing file with the
                // same name is overwritten.
                File file = new File(directory, fileName);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // JPEG quality ranges from 0 to 100; 20 trades image detail for a small file.
                    // The bitmap returned to the caller keeps its decoded quality.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fileOutputStream);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    //Release the stream.
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("Error", Log.getStackTraceString(ex));
        }

        return bitmap;
    }

    /**
     * After the image has been loaded, reports the result back to the supplied listener.
     *
     * @param bitmap The bitmap loaded.
     */

    protected void deliverResult(Bitmap bitmap) {
        // listener must be non-null. This runs on the UI thread after the background load.
        listener.onBitmapLoaded(bitmap);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBitmap();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Bitmap)o);
    }
}
