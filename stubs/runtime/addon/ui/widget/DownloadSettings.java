// Stand-in for the missing runtime library: another name for AppConfig.
package addon.ui.widget;

public class DownloadSettings extends AppConfig {
    public static void setDownloadMode(int value) { setMode(value); }
    public static void setDownloadSource(int value) { setOption(value); }
}
