// Stand-in for the missing runtime library: the values of the dialog settings.
package addon.ui.widget;

public class ConfigKeys {
    public static final int OPTION_DEFAULT = 0;
    public static final int DEFAULT = OPTION_DEFAULT;
    public static final int DEFAULT_KEY = OPTION_DEFAULT;
    public static final int DEFAULT_STYLE = OPTION_DEFAULT;
    public static final int THEME_DEFAULT = OPTION_DEFAULT;
    public static final int KEY_MAIN = OPTION_DEFAULT;
    public static final int KEY_SAVE_PATH = OPTION_DEFAULT;
    public static final int DOWNLOAD_DIR = OPTION_DEFAULT;
    public static final int DOWNLOAD_MODE = OPTION_DEFAULT;
}
