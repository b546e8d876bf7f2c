// Stand-in for the missing runtime library: another name for BaseView.
package framework.android.runtime;

import android.content.Context;

public class CustomComponent extends BaseView {
    public CustomComponent(Context context) {
        super(context);
    }
}
