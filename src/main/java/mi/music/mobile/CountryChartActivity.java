/*
 * Shows a country music chart: it reads a section of a text configuration file on external
 * storage, requests a JSON chart from a URL built from that section, and lists the songs. The
 * request's reply fills five parallel lists indexed by row position. It also writes one small info
 * file per song, which `openPlaylist` reads back when a row is tapped. Each row is a
 * `SongPopupView` built on demand, with an action dialog offering download or share for that song.
 * Pull-to-refresh clears the lists and repeats the same request.
 */
package mi.music.mobile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import addon.ui.widget.RefreshLayout;
import addon.ui.widget.DownloadSettings;
import addon.ui.widget.DownloadSource;
import addon.ui.widget.ListDialog;
import addon.ui.widget.ToastHelper;
import addon.ui.widget.ProgressPopup;

import framework.android.runtime.ShareHelper;
import framework.android.runtime.BaseActivity;
import framework.android.runtime.LayoutPanel;
import framework.android.runtime.CardPanel;
import framework.android.runtime.ViewComponent;
import framework.android.runtime.TextComponent;
import framework.android.runtime.ImageComponent;
import framework.android.runtime.JsonObjectHelper;
import framework.android.runtime.JsonArrayHelper;
import framework.android.runtime.CustomComponent;
import framework.android.runtime.ListComponent;
import framework.android.runtime.AdapterListComponent;
import framework.android.runtime.HttpRequester;
import framework.android.runtime.StorageHelper;
import framework.android.runtime.FileHelper;

import support.data.helper.ListHelper;

import lib.util.text.ConvertHelper;
import lib.util.text.TextHelper;
import lib.util.text.NumberHelper;

/**乡村音乐榜**/
public class CountryChartActivity extends BaseActivity {

	public LayoutPanel rootLayout;
	public LayoutPanel listLayout;
	public TextComponent titleText;
	public LayoutPanel coverRow;
	public ImageComponent coverImage;
	public LayoutPanel secondRow;
	public ImageComponent secondImage;
	public CardPanel chartListView;
	public LayoutPanel bottomLayout;
	public RefreshLayout refreshView;
	public AdapterListComponent songPager;

	/**
	 * Parallel lists: for the song at row position p, each list holds its value at index p, so all
	 * of them must be cleared and appended together.
	 */
	public ArrayList<Object> songTitles = new ArrayList<>();
	public ArrayList<Object> singers = new ArrayList<>();
	public ArrayList<Object> songIds = new ArrayList<>();
	public ArrayList<Object> songIndexes = new ArrayList<>();
	public ArrayList<Object> imageUrls = new ArrayList<>();
	public ArrayList<Object> pendingItems = new ArrayList<>();

	public HttpRequester downloader = new HttpRequester();

	public int itemCount = 0;

	/**
	 * Field initializers run when the activity object is constructed, so the configuration file is
	 * read before `onInit`; this value names the section between the quotes after `采集音乐="`.
	 */
	public String configSectionName = TextHelper.between(FileHelper.readText(
			new StringBuilder().append(StorageHelper.getSdcardPath()).append("/.blueberry/music/配置文件").toString(), "UTF-8"), "采集音乐=\"", "\"", false);

	/**
	 * Holds the text between `<name>` and `</name>`, where name is `configSectionName`; every key
	 * below is looked up only inside this section.
	 */
	public String configText = TextHelper.between(FileHelper.readText(
			new StringBuilder().append(StorageHelper.getSdcardPath()).append("/.blueberry/music/配置文件").toString(), "UTF-8"), new StringBuilder().append("<").append(configSectionName).append(">").toString(), new StringBuilder().append("</").append(configSectionName).append(">").toString(), false);
	/**
	 * Prepended to a song id and followed by ".mp3" to form its play and download URL.
	 */
	public String playUrlPrefix = TextHelper.between(configText, "音乐播放=\"", "\"", false);
	public String listHeader = TextHelper.between(configText, "歌单参数头=\"", "\"", false);
	public String listFooter = TextHelper.between(configText, "歌单参数尾=\"", "\"", false);
	/**
	 * The chart request URL is `listHeader + chartParam + listFooter`.
	 */
	public String chartParam = TextHelper.between(configText, "乡村音乐榜参数=\"", "\"", false);
	/**
	 * These keys give the JSON path through the reply: root[`playlistKey`][`playlistArrayKey`] is
	 * the song array; each song has `titleKey`, `linkKey`, an `artistKey` array and an
	 * `imageObjectKey` object.
	 */
	public String playlistKey = TextHelper.between(configText, "歌单对象=\"", "\"", false);
	public String playlistArrayKey = TextHelper.between(configText, "歌单数组=\"", "\"", false);
	public String artistKey = TextHelper.between(configText, "歌手对象=\"", "\"", false);
	public String imageObjectKey = TextHelper.between(configText, "图片对象=\"", "\"", false);
	public String artistParamKey = TextHelper.between(configText, "歌手参数=\"", "\"", false);
	public String titleKey = TextHelper.between(configText, "标题参数=\"", "\"", false);
	public String linkKey = TextHelper.between(configText, "链接参数=\"", "\"", false);
	public String imageKey = TextHelper.between(configText, "图片参数=\"", "\"", false);

	/**
	 * Records the URL of the most recent chart request; it is set just before each request is
	 * sent.
	 */
	public String lastRequestUrl = "";

	/**
	 * These are only used as badges for list positions 0, 1 and 2 in createSongRow, not for the
	 * dialog actions.
	 */
	public int rankIconFirst = R.drawable.rank_first;
	public int rankIconSecond = R.drawable.rank_second;
	public int rankIconThird = R.drawable.rank_third;

	@Override
	public void onInit() {
		// 布局加载
		setLayout(rootLayout = new LayoutPanel(this));
		listLayout = new LayoutPanel(this);
		titleText = new TextComponent(this);
		coverRow = new LayoutPanel(this);
		coverImage = new ImageComponent(this);
		secondRow = new LayoutPanel(this);
		secondImage = new ImageComponent(this);
		chartListView = new CardPanel(this);
		bottomLayout = new LayoutPanel(this);
		refreshView = new RefreshLayout(this);
		songPager = new AdapterListComponent(this);

		rootLayout.setWidth(-1);
		rootLayout.setHeight(-1);
		rootLayout.setBackgroundColor(0xfff92222);
		rootLayout.addComponent(listLayout);
		listLayout.setWidth(-1);
		listLayout.setHeight(250);
		listLayout.setPadding(10);
		listLayout.addComponent(titleText);
		titleText.setText("乡村音乐榜");
		titleText.setTextSize(20);
		titleText.setSingleLine(true);
		titleText.setTextColor(0xffffffff);
		listLayout.setCenterVertical(titleText, true);
		titleText.setPadding(55);
		listLayout.addComponent(coverRow);
		coverRow.setWidth(100);
		coverRow.setHeight(-1);
		listLayout.setBelow(coverRow, 55);
		coverRow.addComponent(coverImage);
		coverImage.setWidth(80);
		coverImage.setHeight(80);
		coverRow.setBelow(coverImage, 0);
		coverImage.setImageResource(R.drawable.header_left_icon);
		coverRow.setCenterVertical(coverImage, true);
		listLayout.addComponent(secondRow);
		secondRow.setWidth(100);
		secondRow.setHeight(-1);
		listLayout.setRightOf(secondRow, 55);
		secondRow.addComponent(secondImage);
		secondImage.setWidth(80);
		secondImage.setHeight(80);
		secondImage.setImageResource(R.drawable.header_right_icon);
		secondRow.setCenterVertical(secondImage, true);
		rootLayout.addComponent(chartListView);
		chartListView.setWidth(-1);
		chartListView.setHeight(-1);
		chartListView.setBackgroundColor(0xffffffff);
		rootLayout.setBelow(chartListView, 10);
		chartListView.setItemHeight(45);
		chartListView.setItemSpacing(4);
		// Pairs with the 80 bottom margin given to `refreshView` further down.
		rootLayout.setMarginBottom(chartListView, -80);
		chartListView.setScrollPadding(30);
		chartListView.addComponent(bottomLayout);
		bottomLayout.setWidth(-1);
		bottomLayout.setHeight(-1);
		bottomLayout.addComponent(refreshView);
		refreshView.setWidth(-1);
		refreshView.setHeight(-1);
		refreshView.setLoop(true);
		refreshView.setAutoPlay(false);
		bottomLayout.setMarginBottom(refreshView, 80);
		refreshView.addComponent(songPager);
		songPager.setWidth(-1);
		songPager.setHeight(-1);
		// The list does not scroll itself; scrolling is left to the enclosing card and refresh
		// layout.
		songPager.setScrollEnabled(false);
		songPager.setDividerVisible(false);
		songPager.setBackgroundColor(0xffffffff);
		songPager.setInitialIndex(0);
		songPager.setMaxCount(-1);
	}

	@Override
	public void onStartUp() {
		downloader.setResponseListener(new HttpRequester.ResponseListener() {
			@Override
			public void dispatch(String content, byte[] body, String error) {
				parseChartResponse(content, body, error);
			}
		});
		songPager.setOnCreateViewListener(new AdapterListComponent.CreateViewListener() {
			@Override
			public CustomComponent dispatch(int position, CustomComponent convertView) {
				return createSongRow(position, convertView);
			}
		});
		songPager.setOnItemClickListener(new ListComponent.ItemClickListener() {
			@Override
			public void dispatch(ViewComponent host, int position) {
				openPlaylist(host, position);
			}
		});
		songPager.setOnCreateViewListener(new AdapterListComponent.CreateViewListener() {
			@Override
			public CustomComponent dispatch(int position, CustomComponent convertView) {
				return createSongRow(position, convertView);
			}
		});
		songPager.setOnItemClickListener(new ListComponent.ItemClickListener() {
			@Override
			public void dispatch(ViewComponent host, int position) {
				openPlaylist(host, position);
			}
		});
		refreshView.setOnRefreshListener(new RefreshLayout.RefreshListener() {
			@Override
			public void dispatch() {
				reloadChart();
			}
		});
		ShareHelper.setTitleBarVisible(this, false);
		ShareHelper.setBottomBarVisible(this, false);
		ShareHelper.setStatusBarColor(this, 0xfff92222);
		ShareHelper.setNavigationBarColor(this, 0xffffffff);
		getWindow().setSoftInputMode(48);
		// Lists and counter are emptied before the request, so the reply appends to empty lists
		// and `songIndexes` starts again at 1.
		ListHelper.clear(songTitles);
		ListHelper.clear(singers);
		ListHelper.clear(songIds);
		ListHelper.clear(songIndexes);
		ListHelper.clear(imageUrls);
		ListHelper.clear(pendingItems);
		itemCount = 0;
		songPager.setItemCount(0);
		lastRequestUrl = new StringBuilder().append(listHeader).append(chartParam).append(listFooter).toString();
		// Asynchronous: this returns at once, and the rows appear only after `parseChartResponse`
		// sets the item count.
		downloader.requestAsync(new StringBuilder().append(listHeader).append(chartParam).append(listFooter).toString(), null, 6000, "UTF-8");
	}

	/**
	 * Walks root → `playlistKey` → `playlistArrayKey`. For each song it appends title, link id,
	 * first artist's name, image URL and a 1-based rank to the parallel lists, and writes that
	 * song's info file. Example: an array of three songs gives `songIndexes` 1, 2, 3, files named
	 * 0, 1, 2, and `setItemCount(3)`.
	 */
	private void parseChartResponse(String content, byte[] body, String error) {
		// Ends the refresh indicator whenever a reply arrives, before any parsing.
		refreshView.reset();
		JSONObject chartData = JsonObjectHelper.parseObject(content);
		JSONObject playlistObj = JsonObjectHelper.getObject(chartData, playlistKey);
		JSONArray playlistArray = JsonObjectHelper.getArray(playlistObj, playlistArrayKey);
		JSONObject songObj = new JSONObject();
		JSONArray artistArr = new JSONArray();
		JSONObject artistObj = new JSONObject();
		JSONObject imageObj = new JSONObject();
		for (int i = 0; i < JsonArrayHelper.length(playlistArray); i++) {
			songObj = (JSONObject) JsonArrayHelper.get(playlistArray, i);
			// `itemCount` is incremented before use, so the rank shown for loop index i is i + 1
			// when counting started from zero.
			itemCount++;
			ListHelper.add(songTitles, JsonObjectHelper.getString(songObj, titleKey));
			ListHelper.add(songIds, JsonObjectHelper.getString(songObj, linkKey));
			artistArr = JsonObjectHelper.getArray(songObj, artistKey);
			// Only the first artist in the song's artist array is used.
			artistObj = JsonArrayHelper.getJsonObject(artistArr, 0);
			ListHelper.add(singers, JsonObjectHelper.getString(artistObj, artistParamKey));
			imageObj = JsonObjectHelper.getObject(songObj, imageObjectKey);
			ListHelper.add(imageUrls, JsonObjectHelper.getString(imageObj, imageKey));
			ListHelper.add(songIndexes, itemCount);
			// The file is named by the 0-based loop index, and `openPlaylist` reads it back by row
			// index. It holds lines for title, artist, image, a link (`playUrlPrefix` + id +
			// ".mp3") and a fixed video-detail URL carrying the same id.
			FileHelper.writeText(new StringBuilder().append(StorageHelper.getSdcardPath()).append("/.blueberry/music/播放列表/乡村音乐榜音乐/").append(i).toString(), new StringBuilder().append("歌名=\"").append(JsonObjectHelper.getString(songObj, titleKey)).append("\"\n").append("歌手=\"").append(JsonObjectHelper.getString(artistObj, artistParamKey)).append("\"\n").append("图片=\"").append(JsonObjectHelper.getString(imageObj, imageKey)).append("\"\n").append("链接=\"").append(playUrlPrefix).append(JsonObjectHelper.getString(songObj, linkKey)).append(".mp3").append("\"\n").append("视频=\"").append("http://music.163.com/api/mv/detail?id=").append(JsonObjectHelper.getString(songObj, linkKey)).append("&type=mp4").append("\"").toString());
		}
		// Set only after all lists are filled, so every row position the list asks for has data.
		songPager.setItemCount(ListHelper.size(songTitles));
	}

	/**
	 * Builds a new row view each time; `convertView` is not reused. The save folder is read from a
	 * file on every call. Per-row dialog, progress popup and downloader objects are captured by
	 * the click handler, which reads the lists at `position` when clicked.
	 */
	private CustomComponent createSongRow(final int position, CustomComponent convertView) {
		final String savePath = FileHelper.readText(new StringBuilder().append(StorageHelper.getSdcardPath()).append("/.blueberry/music/音乐保存路径").toString(), "UTF-8");
		final SongPopupView popupView = new SongPopupView(this);
		DownloadSettings.setDownloadMode(0);
		DownloadSettings.setDownloadSource(DownloadSource.DEFAULT_SOURCE);
		final ListDialog dialog = new ListDialog();
		final ProgressPopup progressDialog = new ProgressPopup();
		// The row's own downloader: another row's download cannot replace its listeners.
		final HttpRequester downloader = new HttpRequester();
		// Dialog indexes 0, 1 and 2 map to the three cases of the switch below.
		dialog.setItems(new String[] { "下载音乐", "下载无损", "分享音乐" });
		popupView.actionIcon.setClickable(true);
		popupView.actionIcon.setOnClickListener(new ViewComponent.ClickListener() {
			@Override
			public void dispatch() {
				// Dialog work is posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.setTitle(ConvertHelper.toText(ListHelper.get(songTitles, position)));
						dialog.show();
						dialog.setOnSelectListener(new ListDialog.SelectListener() {
							@Override
							public boolean dispatch(int selectedIndex, String label) {
								dialog.dismiss();
								switch (selectedIndex) {
								case 0:
									progressDialog.setMessage("正在下载");
									progressDialog.show();
									// Example: prefix "P", id "42", save folder "Music" and title
									// "A/B" download P42.mp3 to `<sdcard>/Music/A_B.mp3`.
									downloader.downloadAsync(new StringBuilder().append(playUrlPrefix).append(ConvertHelper.toText(ListHelper.get(songIds, position))).append(".mp3").toString(), new StringBuilder().append(StorageHelper.getSdcardPath()).append("/").append(savePath).append("/").append(toFileName(ConvertHelper.toText(ListHelper.get(songTitles, position)))).append(".mp3").toString(), null, 6000, "UTF-8");
									break;
								case 1:
									progressDialog.setMessage("正在下载");
									progressDialog.show();
									downloader.downloadAsync(new StringBuilder().append(playUrlPrefix).append(ConvertHelper.toText(ListHelper.get(songIds, position))).append(".mp3").toString(), new StringBuilder().append(StorageHelper.getSdcardPath()).append("/").append(savePath).append("/").append(toFileName(ConvertHelper.toText(ListHelper.get(songTitles, position)))).append(".mp3").toString(), null, 6000, "UTF-8");
									break;
								case 2:
									// Shares the text "title(URL)", where URL is the same .mp3
									// link as the downloads.
									ShareHelper.share(PlaceholderView.homeActivity, new StringBuilder().append(ConvertHelper.toText(ListHelper.get(songTitles, position))).append("(").append(playUrlPrefix).append(ConvertHelper.toText(ListHelper.get(songIds, position))).append(".mp3").append(")").toString(), null);
									break;
								}
								// The progress callback drives the popup's bar; the finish
								// callback closes it and shows a toast.
								downloader.setProgressListener(new HttpRequester.ProgressListener() {
									@Override
									public void dispatch(double percent) {
										progressDialog.setProgress(percent);
									}
								});
								downloader.setFinishListener(new HttpRequester.FinishListener() {
									@Override
									public void dispatch(String response) {
										progressDialog.setState(1);
										progressDialog.setMessage("下载完成");
										progressDialog.dismiss();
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
		// Positions above 2 keep the default badge that `SongPopupView` sets.
		switch (position) {
		case 0:
			popupView.coverImage.setImageResource(rankIconFirst);
			break;
		case 1:
			popupView.coverImage.setImageResource(rankIconSecond);
			break;
		case 2:
			popupView.coverImage.setImageResource(rankIconThird);
			break;
		}
		// The index text shows the 1-based rank from `songIndexes`, not `position`.
		popupView.indexText.setText(ConvertHelper.toText(ListHelper.get(songIndexes, position)));
		popupView.songNameText.setText((String) ListHelper.get(songTitles, position));
		popupView.artistText.setText((String) ListHelper.get(singers, position));
		return popupView;
	}

	/**
	 * Replaces both slash kinds so a title cannot add folders to the save path. Example:
	 * "AC/DC\Live" becomes "AC_DC_Live"; null stays null.
	 */
	private static String toFileName(String title) {
		if (title == null) {
			return null;
		}
		return title.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Hands the selection to `PlayerActivity2` through its static fields, so they must all be
	 * assigned before the activity is started. The song info comes from the file that
	 * `parseChartResponse` wrote for this index.
	 */
	private void openPlaylist(ViewComponent host, int index) {
		PlayerActivity2.hasPendingSong = true;
		PlayerActivity2.playlistName = "乡村音乐榜音乐";
		PlayerActivity2.songIndex = index;
		PlayerActivity2.currentSongInfo = FileHelper.readText(
				new StringBuilder().append(StorageHelper.getSdcardPath()).append("/.blueberry/music/播放列表/乡村音乐榜音乐/").append(NumberHelper.format(index)).toString(), "UTF-8");
		ShareHelper.newActivity(this, PlayerActivity2.class);
	}

	/**
	 * Runs on pull-to-refresh and repeats the reset and request from `onStartUp`;
	 * `parseChartResponse` calls `refreshView.reset()` when the reply arrives.
	 */
	private void reloadChart() {
		ListHelper.clear(songTitles);
		ListHelper.clear(singers);
		ListHelper.clear(songIds);
		ListHelper.clear(songIndexes);
		ListHelper.clear(imageUrls);
		ListHelper.clear(pendingItems);
		itemCount = 0;
		songPager.setItemCount(0);
		lastRequestUrl = new StringBuilder().append(listHeader).append(chartParam).append(listFooter).toString();
		downloader.requestAsync(new StringBuilder().append(listHeader).append(chartParam).append(listFooter).toString(), null, 6000, "UTF-8");
	}

	@Override
	public void onBackPressed() {
		ShareHelper.newActivity(this, PlayerActivity2.class);
	}
}
