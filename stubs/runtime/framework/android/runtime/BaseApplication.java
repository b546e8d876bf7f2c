// Stand-in for the missing runtime library: the application, whose onInit runs as it is created.
package framework.android.runtime;

import android.app.Application;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        onInit();
    }

    public void onInit() {}
}
