// Stand-in for the missing runtime library: the seek bar (a real android.widget.SeekBar).
package framework.android.runtime;

import android.content.Context;

public class SeekBar extends android.widget.SeekBar implements ActionItem {
    public SeekBar(Context context) {
        super(context);
    }
}
