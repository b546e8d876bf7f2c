// Stand-in for the missing runtime library: another name for PathUtils.
package framework.android.runtime;

public class StorageUtil extends PathUtils {}
