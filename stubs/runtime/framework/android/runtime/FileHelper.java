// Stand-in for the missing runtime library: file helpers. A missing file reads as ""; writing
// creates the folders.
package framework.android.runtime;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {

    public static String readFile(String path, String charset) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
        } catch (Exception e) {
            return "";
        }
    }
    public static String readText(String path, String charset) { return readFile(path, charset); }
    public static String read(String path, String charset) { return readFile(path, charset); }

    public static void writeFile(String path, String text) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            android.util.Log.w("FileHelper", "cannot write " + path, e);
        }
    }
    public static void writeText(String path, String text) { writeFile(path, text); }
    public static void write(String path, String text) { writeFile(path, text); }

    /** The paths of the entries of a folder, sorted by name (numbers by value); none for a missing folder. */
    public static String[] listFilePaths(String folder) {
        String[] names = new File(folder).list();
        if (names == null) return new String[0];
        java.util.Arrays.sort(names, java.util.Comparator.comparing((String name) -> name.matches("\\d{1,9}") ? Integer.parseInt(name) : Integer.MAX_VALUE)
                .thenComparing(java.util.Comparator.naturalOrder()));
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) paths[i] = new File(folder, names[i]).getPath();
        return paths;
    }
}
