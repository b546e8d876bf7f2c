// Stand-in for the missing runtime library: a page (a real Activity). onInit runs in onCreate, then
// the page's own set-up hook; the permission-result and resume hooks follow Android's callbacks.
package framework.android.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BasePage extends Activity {
    /** The page in front, where dialogs and toasts show. */
    public static Activity front;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        front = this;
        onInit();
        onLoaded();
        onPageStart();
        initListeners();
        onReady();
        onStartUp();
        onPageReady();
        loadSongList();
    }

    public void onInit() {}

    public void onLoaded() {}
    public void onPageStart() {}
    public void initListeners() {}
    public void onReady() {}
    public void onStartUp() {}
    public void onPageReady() {}
    public void loadSongList() {}

    public void onPageResume() {}

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void setLayout(View root) { setContentView(root); }

    @Override
    protected void onResume() {
        super.onResume();
        front = this;
        onPageResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionsResult(requestCode, permissions, grantResults);
    }
}
