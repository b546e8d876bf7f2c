// Stand-in for the missing runtime library: the app's own version and folder.
package framework.android.runtime;

import android.content.Context;

public class AppUtils extends PathUtils {
    public static int getVersionCode(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
