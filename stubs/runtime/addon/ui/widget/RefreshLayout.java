// Stand-in for the missing runtime library: another name for BannerView.
package addon.ui.widget;

import android.content.Context;

public class RefreshLayout extends BannerView {
    public RefreshLayout(Context context) {
        super(context);
    }
}
