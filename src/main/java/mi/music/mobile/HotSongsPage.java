/*
 * Shows a hot-songs chart page. Its field initializers read a config file on storage that gives
 * the request URL parts and the JSON keys used to parse the response. onPageStart wires the
 * callbacks and downloads the chart; parseSongList fills the parallel per-row lists and writes one
 * text file per song into a playlist folder. createSongRow builds each row from those lists and
 * gives it a menu to download or share the song. openPlayer hands the chosen song to
 * PlayerActivity2 through its static fields, and pull-to-refresh runs resetSongList, which repeats
 * the clear-and-download steps.
 */
package mi.music.mobile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import addon.ui.widget.BannerView;
import addon.ui.widget.AppConfig;
import addon.ui.widget.ConfigKeys;
import addon.ui.widget.ListDialog;
import addon.ui.widget.ToastHelper;
import addon.ui.widget.ProgressDialog;

import framework.android.runtime.ShareHelper;
import framework.android.runtime.BasePage;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.JsonHelper;
import framework.android.runtime.JsonArrayHelper;
import framework.android.runtime.BaseView;
import framework.android.runtime.ItemClickListener;
import framework.android.runtime.ChartListView;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.PathUtils;
import framework.android.runtime.FileHelper;

import support.data.helper.ListHelper;

import lib.util.text.TextCodec;
import lib.util.text.StringUtils;
import lib.util.text.NumberUtils;

public class HotSongsPage extends BasePage {
	public LayoutBox rootLayout,listLayout,firstRow,secondRow,playerRow;public TextLabel chartTitle;public BannerView refreshView;public ChartListView songList;public CarouselView bottomPanel;public ImageBox firstCover;public ImageBox secondCover;
	/**
	 * Element i of songNames, artistNames, songIds, songPositions and songCovers all describe row
	 * i; parseSongList appends to each one once per song, which keeps them aligned.
	 */
	public ArrayList<Object> songNames = new ArrayList<Object>();
	public ArrayList<Object> artistNames = new ArrayList<Object>();
	public ArrayList<Object> songIds = new ArrayList<Object>();
	public ArrayList<Object> songPositions = new ArrayList<Object>();
	public ArrayList<Object> songCovers = new ArrayList<Object>();
	public ArrayList<Object> extraLists = new ArrayList<Object>();
	public DownloadManager downloader = new DownloadManager();
	/**
	 * Running count of parsed songs, stored as each row's 1-based position; it is reset to 0
	 * before every download.
	 */
	public int songCount = 0;
	/**
	 * The value of 采集音乐="..." names the element that holds all other settings. For example,
	 * 采集音乐="A" makes the later fields read from between <A> and </A>.
	 */
	public String configRootTag = StringUtils.substringBetween(FileHelper.readFile(PathUtils.getStoragePath() +"/.blueberry/music/配置文件", "UTF-8"), "采集音乐=\"", "\"", false);
	public String configXml;
	/**
	 * configXml is assigned inside this initializer, and field initializers run in textual order,
	 * so this line must stay above playlistHead and every other field that reads configXml.
	 */
	public String downloadBaseUrl = StringUtils.substringBetween(configXml = StringUtils.substringBetween(FileHelper.readFile(PathUtils.getStoragePath() +"/.blueberry/music/配置文件", "UTF-8"), "<" +configRootTag+ ">","</" +configRootTag+ ">", false), "音乐播放=\"", "\"", false);
	/**
	 * The request URL is playlistHead + hotChartParam + playlistTail, joined in onPageStart and
	 * resetSongList.
	 */
	public String playlistHead = StringUtils.substringBetween(configXml, "歌单参数头=\"", "\"", false);
	public String playlistTail = StringUtils.substringBetween(configXml, "歌单参数尾=\"", "\"", false);
	public String hotChartParam = StringUtils.substringBetween(configXml, "热歌榜参数=\"", "\"", false);
	/**
	 * The song array is found at response[playlistObjectKey][playlistArrayKey].
	 */
	public String playlistObjectKey = StringUtils.substringBetween(configXml, "歌单对象=\"", "\"", false);
	public String playlistArrayKey = StringUtils.substringBetween(configXml, "歌单数组=\"", "\"", false);
	/**
	 * artistObjectKey names each song's artist array, and imageObjectKey names the object that
	 * holds its cover; the *Param keys name the string fields read from those objects.
	 */
	public String artistObjectKey = StringUtils.substringBetween(configXml, "歌手对象=\"", "\"", false);
	public String imageObjectKey = StringUtils.substringBetween(configXml, "图片对象=\"", "\"", false);
	public String artistParam = StringUtils.substringBetween(configXml, "歌手参数=\"", "\"", false);
	public String titleParam = StringUtils.substringBetween(configXml, "标题参数=\"", "\"", false);
	public String linkParam = StringUtils.substringBetween(configXml, "链接参数=\"", "\"", false);
	public String imageParam = StringUtils.substringBetween(configXml, "图片参数=\"", "\"", false);
	public String lastQuery = "";
	/**
	 * Rank icons shown on the first three rows only.
	 */
	public int rankIconFirst = R.drawable.rn_6828;
	public int rankIconSecond = R.drawable.rn_6829;
	public int rankIconThird = R.drawable.rn_6830;
	/**
	 * Builds the view tree: rootLayout holds a header (the title and two image rows) and
	 * bottomPanel. bottomPanel nests playerRow, then refreshView, then songList, so the song list
	 * sits inside the pull-to-refresh view.
	 */
	@Override
	public void onInit() {
		setLayout(rootLayout = new LayoutBox(this));
		listLayout = new LayoutBox(this);
		chartTitle = new TextLabel(this);
		firstRow = new LayoutBox(this);
		firstCover = new ImageBox(this);
		secondRow = new LayoutBox(this);
		secondCover = new ImageBox(this);
		bottomPanel = new CarouselView(this);
		playerRow = new LayoutBox(this);
		refreshView = new BannerView(this);
		songList = new ChartListView(this);
		rootLayout.setWidth(-1);rootLayout.setHeight(-1);rootLayout.setBackgroundColor(-450014);
		rootLayout.addComponent(listLayout);
		listLayout.setWidth(-1);listLayout.setHeight(250);listLayout.setPadding(10);
		listLayout.addComponent(chartTitle); chartTitle.setText("热歌榜"); chartTitle.setTextSize(20); chartTitle.setBold(true); chartTitle.setTextColor(-1);listLayout.setFillChild(chartTitle, true); chartTitle.setPadding(55);
		listLayout.addComponent(firstRow);firstRow.setWidth(100);firstRow.setHeight(-1);listLayout.setChildLeftMargin(firstRow, 55);firstRow.addComponent(firstCover);
		firstCover.setWidth(80);firstCover.setHeight(80);firstRow.setChildLeftMargin(firstCover, 0); firstCover.setImageResource(R.drawable.rn_6862);firstRow.setFillChild(firstCover, true);
		listLayout.addComponent(secondRow);secondRow.setWidth(100);secondRow.setHeight(-1);listLayout.setChildRightMargin(secondRow, 55);
		secondRow.addComponent(secondCover);
		secondCover.setWidth(80);secondCover.setHeight(80); secondCover.setImageResource(R.drawable.rn_6863);secondRow.setFillChild(secondCover, true);
		rootLayout.addComponent(bottomPanel);bottomPanel.setWidth(-1);bottomPanel.setHeight(-1);bottomPanel.setBackgroundColor(-1); rootLayout.setChildTopMargin(bottomPanel, 10); bottomPanel.setItemHeight(45);bottomPanel.setInterval(4);rootLayout.setChildBottomMargin(bottomPanel, -80);bottomPanel.setIndicatorSize(30);
		bottomPanel.addComponent(playerRow);playerRow.setWidth(-1);playerRow.setHeight(-1);
		playerRow.addComponent(refreshView);refreshView.setWidth(-1);refreshView.setHeight(-1); refreshView.setAutoScroll(true); refreshView.setLoop(false);playerRow.setChildBottomMargin(refreshView, 80);
		refreshView.addComponent(songList);songList.setWidth(-1);songList.setHeight(-1);songList.setHeaderVisible(false);songList.setFooterVisible(false);songList.setBackgroundColor(-1);songList.setSelectedPosition(0);songList.setDividerHeight(-1);
	}
	
	@Override
	public void onPageStart() {
		// The download callback is set before the download is started at the end of this method,
		// so the response is always handled by parseSongList.
		downloader.setDataCallback(new DownloadManager.DataCallback() {
			@Override public void dispatch(String content, byte[] data, String encoding) {
				// parseSongList uses only the decoded text.
				parseSongList(content, data, encoding);
			}
		});
		songList.setItemCreator(new ChartListView.ItemCreator() {
			@Override public BaseView dispatch(final int index, BaseView view) {
				return createSongRow(index, view);
			}
		});
		songList.setItemClickCallback(new ItemClickListener.ItemClickCallback() {
			@Override public void dispatch(ActionItem actionItem, final int index) {
				openPlayer(actionItem, index);
			}
		});
		songList.setItemCreator(new ChartListView.ItemCreator() {
			@Override public BaseView dispatch(final int index, BaseView view) {
				return createSongRow(index, view);
			}
		});
		songList.setItemClickCallback(new ItemClickListener.ItemClickCallback() {
			@Override public void dispatch(ActionItem actionItem, final int index) {
				openPlayer(actionItem, index);
			}
		});
		// Pull-to-refresh clears the rows and downloads the chart again through the same
		// downloader and data callback.
		refreshView.setRefreshCallback(new BannerView.RefreshCallback() {
			@Override public void dispatch() {
				resetSongList();
			}
		});
		ShareHelper.setTitleBarVisible(this, false);
		ShareHelper.setNavBarVisible(this, false);
		ShareHelper.setStatusBarColor(this, -450014);
		ShareHelper.setNavBarColor(this, -1);
		this.getWindow().setSoftInputMode(48);
		// Clearing here keeps a restarted page from appending a second copy of the chart to the
		// lists.
		ListHelper.clear(songNames);
		ListHelper.clear(artistNames);
		ListHelper.clear(songIds);
		ListHelper.clear(songPositions);
		ListHelper.clear(songCovers);
		ListHelper.clear(extraLists);
		songCount = 0; 
		// The row count is zeroed while the lists are empty, so the list does not ask for rows
		// that no longer exist.
		songList.setItemCount(0);
		// Example: head "q?id=", param "7" and tail "&n=50" give "q?id=7&n=50".
		lastQuery = playlistHead + hotChartParam + playlistTail;
		downloader.downloadAsync(lastQuery, null, 6000,"UTF-8");
	}
	
	
	// 歌单解析服务，将下载的网络内容解析为本地数据
	private void parseSongList(String content, byte[] data, String encoding) {
		// The refresh indicator is hidden as soon as a response arrives, before parsing starts.
		refreshView.hideProgress();
		JSONObject json = JsonHelper.parse(content);
		JSONObject dataObj = JsonHelper.getObject(json, playlistObjectKey);
		JSONArray songArray = JsonHelper.getArray(dataObj, playlistArrayKey);
		JSONObject song = new JSONObject();
		JSONArray artists = new JSONArray();
		JSONObject artist = new JSONObject();
		JSONObject album = new JSONObject();
		for (int i = 0; i < JsonArrayHelper.length(songArray); i++) {
			song = (JSONObject) JsonArrayHelper.get(songArray, i);
			// songCount is incremented before it is stored, so the first song gets position 1. It
			// keeps counting across calls until a reset sets it back to 0.
			songCount++;
			ListHelper.add(songNames, JsonHelper.getString(song, titleParam));
			ListHelper.add(songIds, JsonHelper.getString(song, linkParam));
			artists = JsonHelper.getArray(song, artistObjectKey);
			// Only the first artist of each song is kept.
			artist = JsonArrayHelper.getObject(artists, 0);
			ListHelper.add(artistNames, JsonHelper.getString(artist, artistParam));
			album = JsonHelper.getObject(song, imageObjectKey);
			ListHelper.add(songCovers, JsonHelper.getString(album, imageParam));
			ListHelper.add(songPositions, songCount);
			// One file per song, named by the loop index (0, 1, 2, ...), holding key="value"
			// lines. The 链接 line is downloadBaseUrl + id + ".mp3"; for example, base "B" and id
			// "42" give "B42.mp3". Each load writes its files again, starting from 0.
			FileHelper.writeFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/热歌榜音乐/" + i, 
			"歌名=\"" + JsonHelper.getString(song, titleParam) + "\"\n" 
			+ "歌手=\"" + JsonHelper.getString(artist, artistParam) + "\"\n" 
			+ "图片=\"" + JsonHelper.getString(album, imageParam) + "\"\n" 
			+ "链接=\"" + downloadBaseUrl + JsonHelper.getString(song, linkParam) + ".mp3\"" + "\n" 
			+ "视频=" + "\"http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(song, linkParam) + "&type=mp4\"");
		}
		// The item count is set only after every list is filled, so createSongRow never reads
		// past their ends.
		songList.setItemCount(ListHelper.size(songNames));
	}
	
	// 创建歌曲视图
	private BaseView createSongRow(final int index, BaseView view) {
		// The save folder is re-read each time a row is built and is treated as relative to the
		// storage root.
		final String savePath = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/音乐保存路径", "UTF-8");
		SongItemView4 songView = new SongItemView4(this);
		AppConfig.setCategory(0);AppConfig.setKey(ConfigKeys.DEFAULT_KEY);
		final ListDialog dialog = new ListDialog();
		final ProgressDialog progress = new ProgressDialog();
		// The row's own downloader: another row's download cannot replace its listeners.
		final DownloadManager downloader = new DownloadManager();
		// The menu order gives which = 0, 1 and 2 in the switch below.
		dialog.setItems(new String[] {"下载音乐", "下载无损", "分享音乐"});
		songView.actionImage.setVisible(true);
		songView.actionImage.setClickCallback(new ActionItem.ClickCallback() {
			@Override public void dispatch() {
				runOnUiThread(new Runnable() {
				@Override public void run() {
				// index is captured as final, so the dialog always acts on the row that was
				// tapped.
				dialog.setTitle(TextCodec.encodeName(ListHelper.get(songNames, index)));
				dialog.show();
				dialog.setSelectCallback(new ListDialog.SelectCallback() {
				@Override public boolean dispatch(int which, String value) {
				dialog.dismiss();
				switch (which) {
				case 0:
					progress.setMessage("正在下载");
					progress.show();
					// Saved as storage root + "/" + savePath + "/" + songFileName(index) + ".mp3".
					downloader.downloadFileAsync(downloadBaseUrl + TextCodec.encodeName(ListHelper.get(songIds, index))+".mp3", PathUtils.getStoragePath() + "/" + savePath + "/" + songFileName(index) + ".mp3",null,6000,"UTF-8");
					break;
				case 1:
					progress.setMessage("正在下载");
					progress.show();
					downloader.downloadFileAsync(downloadBaseUrl + TextCodec.encodeName(ListHelper.get(songIds, index))+".mp3", PathUtils.getStoragePath() + "/" + savePath + "/" + songFileName(index) + ".mp3",null,6000,"UTF-8");
					break;
				case 2:
					// Shares text of the form "name(url)", with the same URL used for downloads.
					ShareHelper.shareText(PlaceholderView.homeActivity, TextCodec.encodeName(ListHelper.get(songNames, index)) + "(" + downloadBaseUrl + TextCodec.encodeName(ListHelper.get(songIds, index)) + ".mp3)", null);
					break;
				default:
					break;
				}
				// The progress and completion listeners are attached again on every menu choice
				// and replace the previous ones on this row's downloader.
				downloader.setProgressCallback(new DownloadManager.ProgressCallback() {
					@Override public void dispatch(double progresValue) {
						progress.setProgress(progresValue);
					}
				});
				// On completion, the progress dialog is closed and a two-second toast is shown.
				downloader.setCompleteCallback(new DownloadManager.CompleteCallback() {
					@Override public void dispatch(String absolutePath) {
						progress.setStyle(1); 
						progress.setMessage("下载完成");
						progress.dismiss();
						ToastHelper.show("下载完成", 2000);
					}
				});
			    return false;
				}
				});
				}
				});
		}
		});
		// Only rows 0 to 2 get a rank icon; other rows keep the default image of SongItemView4.
		switch (index) {
		case 0:
			songView.coverImage.setImageResource(rankIconFirst);
			break;
		case 1:
			songView.coverImage.setImageResource(rankIconSecond);
			break;
		case 2:
			songView.coverImage.setImageResource(rankIconThird);
			break;
		default:
			break;
		}
		// Shows the 1-based position stored by parseSongList, so row 0 displays 1.
		songView.indexText.setText(TextCodec.encodeName(ListHelper.get(songPositions, index)));
		songView.songNameText.setText((String) ListHelper.get(songNames, index));
		songView.artistText.setText((String) ListHelper.get(artistNames, index));
		return songView;
	}
				
	// 歌名作为保存文件名，去除路径分隔符
	private String songFileName(int index) {
		// Path separators are replaced so the name cannot create subfolders; for example, "AC/DC"
		// becomes "AC_DC".
		return String.valueOf(TextCodec.encodeName(ListHelper.get(songNames, index))).replace('/', '_').replace('\\', '_');
	}
	
	// 打开播放页面播放所选歌曲
	private void openPlayer(ActionItem actionItem, final int index) {
		// PlayerActivity2 reads these static fields, so they must be set before the activity is
		// started.
		PlayerActivity2.hasPendingSong = true;
		PlayerActivity2.playlistName = "热歌榜音乐";
		PlayerActivity2.songIndex = index;
		// Loads the song's text file from the folder filled by parseSongList; the file name is
		// built by NumberUtils.formatIndex(index).
		PlayerActivity2.currentSongInfo = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/热歌榜音乐/" + NumberUtils.formatIndex(index), "UTF-8");
		ShareHelper.newActivity(this, PlayerActivity2.class);
	}
	
	// 刷新歌单列表
	private void resetSongList() {
		// Repeats the reload steps of onPageStart but leaves the callbacks and window bars as they
		// are.
		ListHelper.clear(songNames);
		ListHelper.clear(artistNames);
		ListHelper.clear(songIds);
		ListHelper.clear(songPositions);
		ListHelper.clear(songCovers);
		ListHelper.clear(extraLists);
		songCount = 0; 
		songList.setItemCount(0);
		lastQuery = playlistHead + hotChartParam + playlistTail;
		// The response goes to the data callback registered in onPageStart, which always runs
		// before this refresh callback can be set.
		downloader.downloadAsync(lastQuery, null, 6000,"UTF-8");
	}
	
	// 返回键跳转到播放页面
	@Override
	public void onBackPressed() {
		// Super is not called, so the base back handling does not run; back opens the home page
		// instead.
		ShareHelper.newActivity(this, PlayerActivity2.class);
	}
}
