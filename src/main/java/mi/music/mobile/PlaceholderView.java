/*
 * Builds a page-filling root layout that holds one ChartListView with a fixed height of 1800. The
 * public fields are assigned only in onInit, so they stay null until it runs.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.BaseView;
import framework.android.runtime.ChartListView;
import framework.android.runtime.LayoutBox;

public class PlaceholderView extends BaseView {
    // 首页Activity缓存
    public static PlayerActivity2 homeActivity;
    public LayoutBox rootLayout;
    public ChartListView innerView;
    
    public PlaceholderView(Context context) {
        super(context);
    }
    
    @Override
    public void onViewCreated() {
        
    }

    @Override
    public void onInit() {
        setLayout(rootLayout = new LayoutBox(context));
        innerView = new ChartListView(context);
        
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        {//rootLayout
            rootLayout.addComponent(innerView);
            innerView.setWidth(-1);
            innerView.setHeight(1800);
        }
    }
}
