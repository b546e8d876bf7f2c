// Stand-in for the missing runtime library: a custom view. Its tree is built in onInit before the
// constructor returns; its load hook runs once it is attached, after the subclass's fields are set.
package framework.android.runtime;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BaseView extends FrameLayout implements ViewComponent {
    protected Context context;
    private boolean loaded;

    public BaseView(Context context) {
        super(context);
        this.context = context;
        onInit();
    }

    public void onInit() {}

    public void loadData() {}
    public void onViewCreated() {}
    public void onUpdate() {}

    public void setLayout(View root) { addView(root); }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            loadData();
            onViewCreated();
            onUpdate();
        }
    }
}
