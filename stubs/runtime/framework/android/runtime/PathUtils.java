// Stand-in for the missing runtime library: paths from Android (shared storage, the app's own
// files folder).
package framework.android.runtime;

import android.content.Context;
import android.os.Environment;

public class PathUtils {
    public static String getSdCardPath() { return Environment.getExternalStorageDirectory().getAbsolutePath(); }
    public static String getStoragePath() { return getSdCardPath(); }
    public static String getExternalDir() { return getSdCardPath(); }
    public static String getRootPath() { return getSdCardPath(); }
    public static String getSdcardPath() { return getSdCardPath(); }
    public static String getStorageRoot() { return getSdCardPath(); }

    public static String getAppDirectory(Context context) { return context.getFilesDir().getAbsolutePath(); }
    public static String getDir(Context context) { return getAppDirectory(context); }
    public static String getDataPath(Context context) { return getAppDirectory(context); }
}
