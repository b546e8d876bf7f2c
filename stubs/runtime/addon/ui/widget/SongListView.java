// Stand-in for the missing runtime library: another name for BannerView.
package addon.ui.widget;

import android.content.Context;

public class SongListView extends BannerView {
    public SongListView(Context context) {
        super(context);
    }
}
