// Stand-in for the missing runtime library: another name for the text label (TextLabel).
package framework.android.runtime;

import android.content.Context;

public class TextComponent extends TextLabel {
    public TextComponent(Context context) {
        super(context);
    }
}
