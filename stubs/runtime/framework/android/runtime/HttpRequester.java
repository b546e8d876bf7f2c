// Stand-in for the missing runtime library: another name for DownloadManager.
package framework.android.runtime;

public class HttpRequester extends DownloadManager {}
