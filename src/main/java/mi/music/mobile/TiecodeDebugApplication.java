/*
 * On start, installs the crash handler and hands this context and a package name to the logcat
 * reader.
 */
package mi.music.mobile;

import framework.android.runtime.BaseApplication;

import tdr.util.CrashHandler;
import tdr.util.TDRLogcatReader;

public class TiecodeDebugApplication extends BaseApplication {

    @Override
    public void onInit() {
        CrashHandler.getInstance().init();
        TDRLogcatReader.onContext(this,"com.tiecode.develop");
    }
}
