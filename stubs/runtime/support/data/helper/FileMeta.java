// Stand-in for the missing runtime library: facts about a file.
package support.data.helper;

import java.io.File;

public class FileMeta {
    public static boolean isDirectory(File file) { return file.isDirectory(); }
    public static boolean isFile(File file) { return file.isFile(); }
    public static String getName(File file) { return file.getName(); }
    public static String getPath(File file) { return file.getPath(); }
}
