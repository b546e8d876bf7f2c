/*
 * Walks a directory tree on a background thread and collects the paths of files whose names
 * contain a keyword, plus matching directories when asked. startScan starts the thread, which runs
 * scanDirectory; each entry visited posts a progress notice to the UI thread, and the finished
 * list is posted once to the result listener. Listeners are read only when a notice runs on the UI
 * thread, so set them before startScan. matchDirectories and activity are single fields, so a
 * second startScan while one is running changes them for both walks.
 */
package mi.music.mobile;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import framework.android.runtime.FileHelper;

import support.data.helper.CollectionHelper;
import support.data.helper.FileMeta;

import lib.util.text.StringUtils;

/**
 * 文件/目录扫描器类
 * 对指定目录执行树形递归搜索，支持关键字过滤和扫描结果回调
 * 扫描过程通过进度监听器向调用方汇报进程位置，扫描完成后通过结果监听器返回结果
 */
public class FileScanner {
	private ArrayList<String> foundFiles = new ArrayList<String>();  // 保存当前扫描到的符合条件的文件
	private ProgressCallback progressListener;  // 进度回调函数
	private ResultCallback resultListener;  // 结果回调函数
	private boolean matchDirectories = false; // 是否匹配目录
	private Activity activity;
	
	/*
	 * 开始扫描目录
	 */
	public final void startScan(String targetFolder, String keyword, Activity activity, boolean matchDirectories) {
		// Each scan fills a new list, which is later passed to the result listener; a list handed
		// out by an earlier scan is left as it was.
		final ArrayList<String> foundFiles = this.foundFiles = new ArrayList<String>(); // 新的列表
		this.matchDirectories = matchDirectories;
		final File root = new File(targetFolder);  // 在匿名内部类中使用，需要声明为final
		this.activity = activity;
		// 新建线程执行扫描
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The walk finishes completely before any result is posted, so the listener always
				// gets the full list and never a partial one.
				scanDirectory(keyword, root, foundFiles);  // 执行逐级扫描
				// 结果回调，需要回到UI线程
				FileScanner.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyResult(foundFiles);  // 通知给观察者
					}
				});
			}
		}).start();
	}
	
	/*
	 * 执行目录逐级扫描
	 */
	private final void scanDirectory(String keyword, File targetFolder, ArrayList<String> foundFiles) {
		// If the path is missing or is not a directory, nothing is added, and the result listener
		// gets an empty list.
		if (FileMeta.isDirectory(targetFolder)) {  // 判断是否为有效的目录
			for (String path : FileHelper.listFilePaths(FileMeta.getPath(targetFolder))) {  // 获取文件路径列表信息
				File file = new File(path);
				// 进度回调，需要回到UI线程
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyProgress(FileMeta.getPath(file), CollectionHelper.size(foundFiles));  // 通知给观察者
					}
				});
				// 执行单级扫描
				if (FileMeta.isFile(file)) { // 简单判断是否为文件
					// Example: keyword "mp3" matches "song.mp3", because any substring of the name
					// counts.
					if (StringUtils.contains(FileMeta.getName(file), keyword))  // 如果符合筛选关键字，则保存到保存列表
						CollectionHelper.add(foundFiles, path);
				} else { // 其他情况统一认为是目录
					// A matching directory is added before its contents, so it appears ahead of
					// the files inside it.
					if (StringUtils.contains(FileMeta.getName(file), keyword) && matchDirectories)  // 如果符合筛选关键字，则保存到保存列表
						CollectionHelper.add(foundFiles, path);
					scanDirectory(keyword, file, foundFiles);  // 目录则递归
				}
			}
		}
	}
	
	/*
	 * 设置进度回调函数
	 */
	public final void setProgressListener(ProgressCallback listener) {
		progressListener = listener;
	}
	
	/*
	 * 通知进度回调
	 */
	public final void notifyProgress(String processingPath, int progress) {
		if (progressListener != null)
			progressListener.dispatch(processingPath, progress);
	}
	
	/*
	 * 设置结果回调函数
	 */
	public final void setResultListener(ResultCallback listener) {
		resultListener = listener;
	}

	/*
	 * 通知结果回调
	 */
	public final void notifyResult(ArrayList<String> foundFiles) {
		if (resultListener != null)
			resultListener.dispatch(foundFiles);
	}
	
	/*
	 * 进度回调接口
	 */
	public static interface ProgressCallback {
		public abstract void dispatch(String processingPath, int progress);
	}
	
	/*
	 * 结果回调接口
	 */
	public static interface ResultCallback {
		public abstract void dispatch(ArrayList<String> foundFiles);
	}
}
