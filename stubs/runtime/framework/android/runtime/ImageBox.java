// Stand-in for the missing runtime library: the image (a real ImageView).
package framework.android.runtime;

import android.content.Context;
import android.widget.ImageView;

import lib.image.loader.ImageLoader;

public class ImageBox extends ImageView implements ActionItem {
    public ImageBox(Context context) {
        super(context);
    }

    public void setImage(int resId) { setImageResource(resId); }

    public void setScaleType(int type) { setScaleType(ScaleType.values()[type]); }

    /** Shows the image at the URL once it has been fetched. */
    public void loadAsync(String url) { ImageLoader.load(this, url, null, null); }    public void loadImageAsync(String url) { loadAsync(url); }

    public void setCircular(boolean circle) { setCircle(circle); }

    /** The level of the image, as a progress drawable reads it. */
    public void setProgressBase(int level) { setImageLevel(level); }

    public void setScaleEnabled(boolean scale) { setAdjustViewBounds(scale); }

    public void setShadowEnabled(boolean shadow) { setElevation(shadow ? 4 : 0); }

    /** A ring around the image: the padding shows the background colour. */
    public void setBorderWidth(int width) { setPadding(width); }
    public void setBorderColor(int color) { setBackgroundColor(color); }

}
