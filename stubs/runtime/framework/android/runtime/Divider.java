// Stand-in for the missing runtime library: another name for the card (CarouselView).
package framework.android.runtime;

import android.content.Context;

public class Divider extends CarouselView {
    public Divider(Context context) {
        super(context);
    }
}
