// Stand-in for the missing runtime library: another name for ConfigKeys.
package addon.ui.widget;

public class DownloadSource extends ConfigKeys {
    public static final int DEFAULT_SOURCE = OPTION_DEFAULT;
}
