// Stand-in for the missing runtime library: the debug-log reader of the development host. Here it
// only notes in the log that the app started for that host; there is no host to send logs to.
package tdr.util;

import android.content.Context;

public class TDRLogcatReader {
    public static void onContext(Context context, String hostPackage) {
        android.util.Log.i("TDRLogcatReader", context.getPackageName() + " started for " + hostPackage);
    }
}
