// Stand-in for the missing runtime library: the dialog settings. The style picks the dialogs' theme
// (0 light, else dark); with the default option a dialog closes when touched outside.
package addon.ui.widget;

import android.app.Activity;

import framework.android.runtime.BasePage;

public class AppConfig {
    static int style;
    static int option;

    /** Makes the page the host of the dialogs that follow. */
    public static void init(Activity page) { BasePage.front = page; }

    public static void setMode(int value) { style = value; }
    public static void setFlag(int value) { setMode(value); }
    public static void setTheme(int value) { setMode(value); }
    public static void setThemeMode(int value) { setMode(value); }
    public static void setStyle(int value) { setMode(value); }
    public static void setDownloadState(int value) { setMode(value); }
    public static void setPlayerMode(int value) { setMode(value); }
    public static void setCategory(int value) { setMode(value); }
    public static void setSortOrder(int value) { setMode(value); }

    public static void setOption(int value) { option = value; }
    public static void setKey(int value) { setOption(value); }
    public static void setDownloadDir(int value) { setOption(value); }
    public static void setSavePathKey(int value) { setOption(value); }
    public static void setDialogStyle(int value) { setOption(value); }
    public static void setType(int value) { setOption(value); }

    static int theme() {
        return style == 0 ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : android.R.style.Theme_DeviceDefault_Dialog_Alert;
    }

    static boolean cancelOnOutside() { return option == ConfigKeys.OPTION_DEFAULT; }
}
