/*
 * Builds a music home screen: a banner, a tab row, a horizontal playlist strip and a song chart,
 * with all tuning read from a local config file. Field initializers run before any method and pull
 * the active config section and the JSON field names used to read a song-list response. onInit
 * builds the view tree. loadData then wires item factories and the download callback, clears the
 * song lists and requests one category. parseSongList fills parallel lists that createSongMenu
 * reads by row index. Each row's menu can download a song to storage or share its link.
 */
package mi.music.mobile;

import android.content.Context;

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
import framework.android.runtime.FrameView;
import framework.android.runtime.ScrollGroup;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.PanelView;
import framework.android.runtime.PagerView;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.JsonHelper;
import framework.android.runtime.JsonArrayHelper;
import framework.android.runtime.BaseView;
import framework.android.runtime.ChartListView;
import framework.android.runtime.SongListView;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.RandomHelper;
import framework.android.runtime.PathUtils;
import framework.android.runtime.FileHelper;

import support.data.helper.ListHelper;

import lib.util.text.TextCodec;
import lib.util.text.StringUtils;

public class MusicHomeView extends BaseView
{

	public LayoutBox rootLayout;
	public BannerView topBanner;
	public PanelView contentPanel;
	public ScrollGroup scrollPanel;
	public LayoutBox listSection;
	public CarouselView carousel;
	public FrameView carouselFrame;
	public ImageBox carouselImage;
	public LayoutBox menuRow;

	public LayoutBox tabRow;
	public ImageBox tabSongIcon;
	public ImageBox tabSingerIcon;
	public ImageBox tabHotIcon;
	public TextLabel tabLightText;
	public TextLabel tabRadioText;
	public TextLabel tabHotText;
	public ImageBox tabPureIcon;
	public TextLabel tabPureText;

	public LayoutBox songListSection;
	public TextLabel songListTitle;
	public ImageBox songListIcon;
	public PagerView songListPager;
	public ScrollGroup songListContainer;
	public SongListView songList;
	public LayoutBox musicSection;
	public TextLabel musicTitle;
	public ImageBox musicIcon;
	public ChartListView musicGrid;

	/**
	 * Activity handed to the share call in the row menu; a share click passes it on as it is.
	 */
	public PlayerActivity2 host;
	public MusicHomeView(Context context)
	{
		super(context);
	}

	/**
	 * Category keywords; only the entries selected by the random index below are ever requested.
	 */
	public String[] categoryNames = StringUtils.split("抖音,快手,新歌,流行,最火,古风,情歌推荐", ",");
	/**
	 * Picks the category appended to the request URL, using the index RandomHelper returns for the
	 * bounds 0 and 2, so only the leading categories can be chosen.
	 */
	public String defaultCategory = TextCodec.decode(categoryNames[RandomHelper.randomInt(0, 2)]);
	// Scraping settings come from the config file section named by the collect tag
	public String configTag = StringUtils.extractBetween(FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"), "采集音乐=\"", "\"", false);
	/**
	 * The config file is read a second time and the text between the opening and closing tags
	 * named by configTag is kept; every attribute below is pulled from this section only.
	 */
	public String configText = StringUtils.extractBetween(FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"), "<" + configTag + ">", "</" + configTag + ">", false);
	/**
	 * Prefix joined to a song's link id and ".mp3" to form the audio URL, used for playlist files,
	 * downloads and shares.
	 */
	public String mp3UrlPrefix = StringUtils.extractBetween(configText, "音乐播放=\"", "\"", false);
	/**
	 * Base of the song-list request; loadData appends the category keyword to it.
	 */
	public String collectParamAttr = StringUtils.extractBetween(configText, "采集参数=\"", "\"", false);
	/**
	 * The next four attributes are JSON keys: the object holding the song array, the array itself,
	 * each song's singer array and its picture object.
	 */
	public String collectObjectAttr = StringUtils.extractBetween(configText, "采集对象=\"", "\"", false);
	public String collectArrayAttr = StringUtils.extractBetween(configText, "采集数组=\"", "\"", false);
	public String singerObjectAttr = StringUtils.extractBetween(configText, "歌手对象=\"", "\"", false);
	public String picObjectAttr = StringUtils.extractBetween(configText, "图片对象=\"", "\"", false);
	/**
	 * Keys read inside a singer object, a song object and a picture object to get the artist,
	 * title, link id and picture text.
	 */
	public String singerParamAttr = StringUtils.extractBetween(configText, "歌手参数=\"", "\"", false);
	public String titleParamAttr = StringUtils.extractBetween(configText, "标题参数=\"", "\"", false);
	public String linkParamAttr = StringUtils.extractBetween(configText, "链接参数=\"", "\"", false);
	public String picParamAttr = StringUtils.extractBetween(configText, "图片参数=\"", "\"", false);

	public String requestUrl = "";
	/**
	 * The five song lists are parallel: parseSongList adds one entry to each per song, so the same
	 * index names one song in all of them.
	 */
	public ArrayList<Object> songTitles = new ArrayList<Object>();
	public ArrayList<Object> songSingers = new ArrayList<Object>();
	public ArrayList<Object> songLinkIds = new ArrayList<Object>();
	/**
	 * Holds the 1-based running count for each song, shown as the row's rank number.
	 */
	public ArrayList<Object> songIndexes = new ArrayList<Object>();
	public ArrayList<Object> songPics = new ArrayList<Object>();
	public ArrayList<Object> extraList = new ArrayList<Object>();
	/**
	 * Title and picture per playlist cover, filled in loadData from the config's JSON block.
	 */
	public ArrayList<Object> displayTitles = new ArrayList<Object>();
	public ArrayList<Object> displayPics = new ArrayList<Object>();
	/**
	 * Shared downloader used only for the song-list request; its data callback is set in loadData.
	 */
	public DownloadManager downloader = new DownloadManager();
	/**
	 * Songs parsed since the last loadData; it drives both the rank numbers and the grid size.
	 */
	public int songCount = 0;

	/**
	 * Badge images for the first three chart rows; later rows keep the item view's default thumb.
	 */
	public int rankIconFirst = R.drawable.rn_6818;
	public int rankIconSecond = R.drawable.rn_6819;
	public int rankIconThird = R.drawable.rn_6820;
	@Override
	public void onInit()
	{

		rootLayout = new LayoutBox(context);
		setLayout(rootLayout);

		topBanner = new BannerView(context);
		contentPanel = new PanelView(context);
		scrollPanel = new ScrollGroup(context);
		listSection = new LayoutBox(context);
		carousel = new CarouselView(context);
		carouselFrame = new FrameView(context);
		carouselImage = new ImageBox(context);
		menuRow = new LayoutBox(context);

		tabRow = new LayoutBox(context);
		tabSongIcon = new ImageBox(context);
		tabSingerIcon = new ImageBox(context);
		tabHotIcon = new ImageBox(context);
		tabLightText = new TextLabel(context);
		tabRadioText = new TextLabel(context);
		tabHotText = new TextLabel(context);
		tabPureIcon = new ImageBox(context);
		tabPureText = new TextLabel(context);

		songListSection = new LayoutBox(context);
		songListTitle = new TextLabel(context);
		songListIcon = new ImageBox(context);

		songListPager = new PagerView(context);
		songListContainer = new ScrollGroup(context);
		songList = new SongListView(context);
		musicSection = new LayoutBox(context);
		musicTitle = new TextLabel(context);
		musicIcon = new ImageBox(context);
		musicGrid = new ChartListView(context);

		rootLayout.setWidth(-1);
		rootLayout.setHeight(-1);
		rootLayout.setGravity(-1);
		rootLayout.addComponent(topBanner);
		topBanner.setWidth(-1);
		// The banner and the content panel below it share the same fixed height, so the panel
		// fills the banner exactly.
		topBanner.setHeight(1745);
		topBanner.setZIndex(2);
		rootLayout.setColumnIndex(topBanner, 1);
		topBanner.setTouchEnabled(false);
		topBanner.setAutoScroll(false);
		topBanner.setLooping(true);
		topBanner.setShowIndicator(false);
		topBanner.addComponent(contentPanel);
		contentPanel.setWidth(-1);
		contentPanel.setHeight(1745);
		contentPanel.setGravity(-1);
		contentPanel.setZIndex(2);
		contentPanel.setScrollable(false);
		contentPanel.addComponent(scrollPanel);
		scrollPanel.setWidth(-1);
		scrollPanel.setHeight(-1);
		scrollPanel.setFillViewport(true);
		scrollPanel.addComponent(listSection);
		listSection.setWidth(-1);
		listSection.setHeight(500);
		listSection.addComponent(carousel);
		carousel.setWidth(1000);
		carousel.setHeight(450);
		listSection.setStretch(carousel, true);
		carousel.setPageSpacing(25);
		carousel.setDotSize(20);
		carousel.setZIndex(52);
		carousel.addComponent(carouselFrame);
		carouselFrame.setWidth(-1);
		carouselFrame.setHeight(-1);
		carouselFrame.addComponent(carouselImage);
		carouselImage.setImageResource(R.drawable.rn_6893);
		carouselImage.setCornerRadius(6);
		carouselImage.setWidth(1000);
		carouselImage.setHeight(450);
		carouselImage.setRounded(true);
		carouselImage.setScaleEnabled(false);
		carouselImage.setShadowEnabled(false);
		carouselFrame.setLeftPercent(carouselImage, 0.0);
		carouselFrame.setTopPercent(carouselImage, 0.0);
		scrollPanel.addComponent(menuRow);
		menuRow.setWidth(-1);
		menuRow.setHeight(350);
		menuRow.addComponent(tabRow);
		tabRow.setWidth(1000);
		tabRow.setHeight(280);
		menuRow.setStretch(tabRow, true);
		tabRow.addComponent(tabSongIcon);
		tabSongIcon.setWidth(190);
		tabSongIcon.setHeight(190);
		tabRow.setStretch(tabSongIcon, true);
		tabRow.setAlignParentLeft(tabSongIcon, true);
		tabRow.setAlignParentRight(tabSongIcon, true);
		tabSongIcon.setZIndex(1);
		tabSongIcon.setGravity(-1);
		tabSongIcon.setImageResource(R.drawable.rn_6894);
		tabRow.setMarginTop(tabSongIcon, 30);
		tabSongIcon.setClickable(true);
		tabRow.addComponent(tabSingerIcon);
		tabRow.setStretch(tabSingerIcon, true);
		tabSingerIcon.setWidth(190);
		tabSingerIcon.setHeight(190);
		tabRow.setAlignParentRight(tabSingerIcon, true);
		tabSingerIcon.setZIndex(2);
		tabSingerIcon.setGravity(-1);
		tabRow.setOrder(tabSingerIcon, 1);
		tabRow.setMarginTop(tabSingerIcon, 60);
		tabSingerIcon.setImageResource(R.drawable.rn_6895);
		tabSingerIcon.setClickable(true);
		tabRow.addComponent(tabHotIcon);
		tabHotIcon.setWidth(190);
		tabHotIcon.setHeight(190);
		tabRow.setStretch(tabHotIcon, false);
		tabRow.setWrap(tabHotIcon, false);
		tabRow.setAlignParentRight(tabHotIcon, true);
		tabHotIcon.setGravity(-1);
		tabHotIcon.setZIndex(3);
		tabRow.setMarginTop(tabHotIcon, 60);
		tabRow.setOrder(tabHotIcon, 2);
		tabHotIcon.setImageResource(R.drawable.rn_6896);
		tabHotIcon.setClickable(true);
		tabRow.addComponent(tabLightText);
		tabLightText.setWidth(190);
		tabRow.setAlignParentLeft(tabLightText, false);
		tabRow.setColumnIndex(tabLightText, 1);
		tabLightText.setMaxLines(1);
		tabLightText.setTextSize(18);
		tabLightText.setTextColor(0xff050505);
		tabLightText.setText("轻音");
		tabRow.setSlotSpan(tabLightText, 1);
		tabRow.addComponent(tabRadioText);
		tabRow.setColumnIndex(tabRadioText, 2);
		tabRow.setStretch(tabRadioText, true);
		tabRadioText.setWidth(190);
		tabRadioText.setMaxLines(1);
		tabRadioText.setTextSize(18);
		tabRadioText.setTextColor(0xff080707);
		tabRadioText.setText("电台");
		tabRow.setSlotSpan(tabRadioText, 2);
		tabRow.addComponent(tabHotText);
		tabHotText.setText("热门");
		tabHotText.setMaxLines(1);
		tabHotText.setTextSize(18);
		tabHotText.setTextColor(0xff040303);
		tabRow.setColumnIndex(tabHotText, 3);
		tabRow.setWrap(tabHotText, false);
		tabHotText.setWidth(190);
		tabRow.setSlotSpan(tabHotText, 3);
		tabRow.setStretch(tabHotText, false);
		tabRow.addComponent(tabPureIcon);
		tabPureIcon.setWidth(190);
		tabPureIcon.setHeight(190);
		tabPureIcon.setGravity(-1);
		tabPureIcon.setZIndex(4);
		tabRow.setOrder(tabPureIcon, 3);
		tabRow.setMarginTop(tabPureIcon, 60);
		tabPureIcon.setImageResource(R.drawable.rn_6897);
		tabPureIcon.setClickable(true);
		tabRow.addComponent(tabPureText);
		tabPureText.setText("纯粹");
		tabPureText.setMaxLines(1);
		tabPureText.setTextSize(18);
		tabPureText.setTextColor(0xff040303);
		tabRow.setColumnIndex(tabPureText, 4);
		tabPureText.setWidth(190);
		tabRow.setSlotSpan(tabPureText, 4);
		scrollPanel.addComponent(songListSection);
		songListSection.setWidth(-1);
		songListSection.setHeight(580);
		songListSection.setGravity(-1);
		songListSection.addComponent(songListTitle);
		songListTitle.setBold(false);
		songListTitle.setTextSize(20);
		songListTitle.setTextColor(0xff0c0b0b);
		songListTitle.setText("歌单");
		songListSection.setMarginLeft(songListTitle, 40);
		songListSection.setMarginTop(songListTitle, 45);
		songListTitle.setZIndex(1);
		songListSection.addComponent(songListIcon);
		songListIcon.setWidth(150);
		songListIcon.setHeight(100);
		songListSection.setWrap(songListIcon, true);
		songListSection.setSlot(songListIcon, 1);
		songListIcon.setImageResource(R.drawable.rn_6898);
		songListSection.setSlotAlign(songListIcon, 1);
		songListSection.setMarginRight(songListIcon, 45);
		songListSection.addComponent(songListPager);
		songListPager.setWidth(1000);
		songListPager.setHeight(580);
		songListSection.setColumnIndex(songListPager, 1);
		songListSection.setMarginLeft(songListPager, 25);
		songListSection.setStretch(songListPager, true);
		songListPager.setScrollable(false);
		songListPager.setGravity(-1);
		songListPager.addComponent(songListContainer);
		songListContainer.setWidth(-1);
		songListContainer.setHeight(-1);
		songListContainer.setGravity(-1);
		songListContainer.addComponent(songList);
		songList.setHeight(530);
		songList.setScrollEnabled(false);
		songList.setGravity(-1);
		scrollPanel.addComponent(musicSection);
		musicSection.setWidth(-1);
		// The music section and the grid are both given a fixed height of 3000, and the grid's own
		// scrolling is turned off, so the outer scroll panel scrolls the whole page.
		musicSection.setHeight(3000);
		musicSection.setGravity(-1);
		musicSection.addComponent(musicTitle);
		musicTitle.setBold(false);
		musicTitle.setTextSize(20);
		musicTitle.setTextColor(0xff0c0b0b);
		musicTitle.setText("音乐");
		musicSection.setMarginLeft(musicTitle, 40);
		musicSection.setMarginTop(musicTitle, 45);
		musicTitle.setZIndex(1);
		musicSection.addComponent(musicIcon);
		musicIcon.setWidth(150);
		musicIcon.setHeight(100);
		musicSection.setWrap(musicIcon, true);
		musicSection.setSlot(musicIcon, 1);
		musicIcon.setImageResource(R.drawable.rn_6899);
		musicSection.setSlotAlign(musicIcon, 1);
		musicSection.setMarginRight(musicIcon, 45);
		musicIcon.setRounded(true);
		musicSection.addComponent(musicGrid);
		musicGrid.setWidth(1000);
		musicGrid.setHeight(3000);
		musicSection.setColumnIndex(musicGrid, 1);
		musicSection.setMarginLeft(musicGrid, 25);
		musicSection.setStretch(musicGrid, true);
		musicGrid.setZIndex(2);
		musicGrid.setScrollEnabled(false);
		musicGrid.setFocusable(false);
		musicGrid.setGravity(-1);
		musicGrid.setOffset(0);
		musicGrid.setSelection(-1);
		musicGrid.setCurrentPage(0);
	}

	/**
	 * Call after onInit, because it configures songList and musicGrid, which onInit creates.
	 */
	@Override
	public void loadData()
	{

     	// Registered before the request is started below, so the response always reaches
     	// parseSongList.
     	downloader.setOnDataListener(new DownloadManager.OnDataListener(){
				@Override
				public void dispatch(String content, byte[] data, String error)
				{
					parseSongList(content, data, error);
				}
			});
     	// Each playlist cell is built by createPlaylistCover, and each chart row by createSongMenu
     	// just below.
     	songList.setItemFactory(new SongListView.ItemFactory(){
				@Override
				public BaseView dispatch(int pos, BaseView convertView)
				{
					return createPlaylistCover(pos, convertView);
				}
			});
     	musicGrid.setItemFactory(new ChartListView.ItemFactory(){
				@Override
				public BaseView dispatch(int pos, BaseView convertView)
				{
					return createSongMenu(pos, convertView);
				}
			});
     	songList.setColumns(7);
     	songList.setItemHeight(320);
     	// Strip width is columns times item height: 7 × 320 = 2240, so seven cells sit side by
     	// side.
     	songList.setWidth(7 * 320);
     	// All parallel lists and the counter are reset before the request goes out, so indexes
     	// restart at 0 and ranks restart at 1.
     	ListHelper.clear(songTitles);
     	ListHelper.clear(songSingers);
     	ListHelper.clear(songLinkIds);
     	ListHelper.clear(songIndexes);
     	ListHelper.clear(songPics);
     	ListHelper.clear(extraList);
     	songCount = 0;
     	// Keeps the grid empty until the response sets the real count.
     	musicGrid.setItemCount(0);
     	requestUrl = collectParamAttr + defaultCategory;
     	// Asynchronous with a timeout argument of 6000; parsing happens later in the listener,
     	// while the lines below run at once.
     	downloader.downloadAsync(requestUrl, null, 6000, "UTF-8");
     	ListHelper.clear(displayTitles);
     	ListHelper.clear(displayPics);
     	// Reads the array between the JSON tags of the config section; each element gives one
     	// cover title and one picture.
     	JSONArray exploreCategories = JsonArrayHelper.parse(StringUtils.extractBetween(configText, "<JSON>", "</JSON>", false));
     	for ( int index = 0; index < JsonArrayHelper.length(exploreCategories); index++ ) {
			JSONObject categoryObj = (JSONObject)JsonArrayHelper.get(exploreCategories, index);
			ListHelper.add(displayTitles, JsonHelper.getString(categoryObj, "标题"));
			ListHelper.add(displayPics, JsonHelper.getString(categoryObj, "图片"));
		}
     	// The strip shows seven covers, matching the seven columns set above.
     	songList.setDisplayCount(7);
	}

	/**
	 * Callback of the shared downloader; only the response text is used, and the byte data and
	 * error argument are ignored.
	 */
	private void parseSongList(String content, byte[] data, String error){
			JSONObject responseJson = JsonHelper.parse(content);
			// Navigates response → collect object → collect array, with both key names coming from
			// the config section.
			JSONArray songsArray = JsonHelper.getArray(JsonHelper.getObject(responseJson, collectObjectAttr), collectArrayAttr);
			int i;
			JSONObject musicItem = new JSONObject();
			JSONArray singerArray = new JSONArray();
			JSONObject picObject = new JSONObject();
			JSONObject singerInfo = new JSONObject();
			for ( i = 0; i < JsonArrayHelper.length(songsArray); i++ ) {
				// songCount is incremented before it is stored, so the first song gets rank 1
				// while its index i is 0.
				musicItem = (JSONObject)JsonArrayHelper.get(songsArray, i);songCount++;
				ListHelper.add(songTitles, JsonHelper.getString(musicItem, titleParamAttr));
				ListHelper.add(songLinkIds, JsonHelper.getString(musicItem, linkParamAttr));
				singerArray = JsonHelper.getArray(musicItem, singerObjectAttr);
				// Only the first singer in each song's singer array is kept.
				singerInfo = JsonArrayHelper.getObject(singerArray, 0);
				ListHelper.add(songSingers, JsonHelper.getString(singerInfo, singerParamAttr));
				picObject = JsonHelper.getObject(musicItem, picObjectAttr);
				ListHelper.add(songPics, JsonHelper.getString(picObject, picParamAttr));
				ListHelper.add(songIndexes, songCount);
				// Store each song as an entry of the recommended playlist
				FileHelper.writeFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/推荐音乐/" + i, 
					"歌名=\"" + JsonHelper.getString(musicItem, titleParamAttr) +
					"\"\n歌手=\"" + JsonHelper.getString(singerInfo, singerParamAttr) +
					"\"\n图片=\"" + JsonHelper.getString(picObject, picParamAttr) +
					"\"\n链接=\"" + mp3UrlPrefix + JsonHelper.getString(musicItem, linkParamAttr) + ".mp3\"" +
					"\n视频=\"http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(musicItem, linkParamAttr) + "&type=mp4\""
				);
			}
			// At most 20 rows, and no more than the songs that arrived.
			musicGrid.setItemCount(Math.min(songCount, 20));
	}
    /**
     * Returns null for null; otherwise replaces each forward and back slash with '_', so "A/B"
     * becomes "A_B" and the title stays a single path segment.
     */
    private static String toFileName(String title){
		if (title == null) {
			return null;
		}
		return title.replace('/', '_').replace('\\', '_');
	}
    /**
     * Reuses convertView when the list passes one back; either way the cell's title comes from
     * displayTitles at the same position.
     */
    private BaseView createPlaylistCover(int pos, BaseView convertView){
		PlaylistCoverView itemView = new PlaylistCoverView(context);
		if (convertView == null) {
			itemView = new PlaylistCoverView(context);
		} else {
			itemView = (PlaylistCoverView)convertView;
		}
		itemView.title.setText((String) ListHelper.get(displayTitles, pos));
		return itemView;
	}
    /**
     * Builds one chart row; convertView is not used, so a new SongItemView2 with its own menu
     * objects is created on every call.
     */
    private BaseView createSongMenu(final int index, BaseView convertView){
        // The save folder is read from its own config file on each row build and joined under the
        // storage path when a download starts.
        String musicSavePath = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/音乐保存路径", "UTF-8");
        final SongItemView2 itemView = new SongItemView2(context);
        AppConfig.setFlag(0);
        AppConfig.setKey(ConfigKeys.KEY_MAIN);
        final ListDialog dialog = new ListDialog();
        final ProgressDialog progressDialog = new ProgressDialog();
        final DownloadManager downloader = new DownloadManager();
        // The three entries match switch cases 0, 1 and 2 below; any other position falls through
        // to default.
        dialog.setItems(new String[]{"下载音乐", "下载无损", "分享音乐"});
        itemView.moreIcon.setEnabled(true);
        // Each row gets its own dialog, progress dialog and downloader; the song-list request has
        // the shared one.
        itemView.moreIcon.setOnClickListener(new ActionItem.OnClickListener(){
		@Override
		public void dispatch()
		{
			// The title is read at click time by the row index that was captured, so it reflects
			// the lists as they are then.
			dialog.setTitle(TextCodec.decode(ListHelper.get(songTitles, index)));
			dialog.show();
			dialog.setOnItemClickListener(new ListDialog.OnItemClickListener(){
				@Override
				public boolean dispatch(int position, String id)
				{
					dialog.dismiss();
					switch ( position ) {
						case 0:
							progressDialog.setMessage("正在下载");
							progressDialog.show();
							// Target is storage path / save folder / cleaned title + ".mp3"; a
							// title "A/B" is saved as "A_B.mp3".
							downloader.downloadToFileAsync(mp3UrlPrefix + TextCodec.decode(ListHelper.get(songLinkIds, index)) + ".mp3",
								PathUtils.getStoragePath() + "/" + musicSavePath + "/" + toFileName(TextCodec.decode(ListHelper.get(songTitles, index))) + ".mp3", null, 6000, "UTF-8");
							break;
						case 1:
							progressDialog.setMessage("正在下载");
							progressDialog.show();
							downloader.downloadToFileAsync(mp3UrlPrefix + TextCodec.decode(ListHelper.get(songLinkIds, index)) + ".mp3",
								PathUtils.getStoragePath() + "/" + musicSavePath + "/" + toFileName(TextCodec.decode(ListHelper.get(songTitles, index))) + ".mp3", null, 6000, "UTF-8");
							break;
						case 2:
							// Shares text of the form title(URL), with the same URL a download
							// would use.
							ShareHelper.shareText(host, TextCodec.decode(ListHelper.get(songTitles, index)) + "(" + mp3UrlPrefix + TextCodec.decode(ListHelper.get(songLinkIds, index)) + ".mp3)", null);
							break;
						default:
							break;
					}
	
					// These listeners are registered after the download call is issued, on the
					// row's downloader, before any progress or completion reaches the UI thread.
					downloader.setOnProgressListener(new DownloadManager.OnProgressListener(){
						@Override
						public void dispatch(double progress)
						{
							progressDialog.setProgress(progress);
						}
					}); 
					// On finish the dialog is given a maximum of 1, relabeled and closed, and a
					// toast with a duration of 2000 is shown.
					downloader.setOnFinishListener(new DownloadManager.OnFinishListener(){
							@Override
							public void dispatch(String savePath)
							{
								progressDialog.setMax(1);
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

        // Only rows 0 to 2 get a rank badge image; the list is already ordered by response
        // position.
        switch ( index ) {
			case 0:
				itemView.thumb.setImageResource(rankIconFirst);
				break;
			case 1:
				itemView.thumb.setImageResource(rankIconSecond);
				break;
			case 2:
				itemView.thumb.setImageResource(rankIconThird);
				break;
			default:
				break;
		}
        // Row 0 shows rank 1, since songIndexes holds the count taken after each increment.
        itemView.rank.setText(TextCodec.decode(ListHelper.get(songIndexes, index)));
        // Title and singer are cast to String because parseSongList stored them from
        // JsonHelper.getString.
        itemView.songName.setText((String)ListHelper.get(songTitles, index));
        itemView.artistName.setText((String)ListHelper.get(songSingers, index));
        return itemView;
	}
}
