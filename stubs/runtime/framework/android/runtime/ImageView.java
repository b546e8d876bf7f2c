// Stand-in for the missing runtime library: another name for the image (ImageBox).
package framework.android.runtime;

import android.content.Context;

public class ImageView extends ImageBox {
    public ImageView(Context context) {
        super(context);
    }
}
