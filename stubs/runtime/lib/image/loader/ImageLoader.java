// Stand-in for the missing runtime library: fetches an image on a worker thread and shows it.
package lib.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /** Shows the image at url in view; the placeholder and error images, when given, are resources. */
    public static void load(ImageView view, String url, Integer placeholder, Integer error) {
        if (placeholder != null) view.setImageResource(placeholder);
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                android.util.Log.w("ImageLoader", "cannot load " + url, e);
            }
            Bitmap image = bitmap;
            UI.post(() -> {
                if (image != null) view.setImageBitmap(image);
                else if (error != null) view.setImageResource(error);
            });
        }).start();
    }
}
