// Stand-in for the missing runtime library: another name for FileHelper.
package framework.android.runtime;

public class FileUtil extends FileHelper {}
