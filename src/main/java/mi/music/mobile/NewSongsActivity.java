/*
 * Shows a ranked new-songs chart built from a config file on storage. Field initializers read the
 * request parts and the JSON key names from that file. onStart resets the parallel song lists and
 * starts an async GET, and parseSongList fills the lists and writes one numbered info file per
 * song before telling songAdapter how many rows to build. createSongItem builds each row from the
 * lists at its position and wires a per-row menu for downloading and sharing. openChart hands the
 * row's saved info file to PlayerActivity2 through static fields, and pull-to-refresh goes through
 * reloadSongs, which repeats the reset and the request.
 */
package mi.music.mobile;

import java.util.ArrayList;

import android.view.ViewGroup;
import android.view.WindowManager;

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

public class NewSongsActivity extends BasePage {
	
	public LayoutBox rootLayout;
	public LayoutBox listLayout;
	public TextLabel chartTitle;
	public LayoutBox coverRow;
	public ImageBox coverImage;
	public LayoutBox secondRow;
	public ImageBox secondImage;
	public CarouselView bottomBar;
	public LayoutBox listContainer;
	public BannerView songListView;
	public ChartListView songAdapter;
	
	/**
	 * Parallel lists indexed by row position: entry i of each list belongs to the same song, so
	 * parseSongList appends to them together and both onStart and reloadSongs clear them together.
	 */
	public ArrayList<Object> songTitles = new ArrayList<Object>();
	public ArrayList<Object> songArtists = new ArrayList<Object>();
	public ArrayList<Object> songIds = new ArrayList<Object>();
	public ArrayList<Object> songIndexes = new ArrayList<Object>();
	public ArrayList<Object> songCovers = new ArrayList<Object>();
	public ArrayList<Object> songExtras = new ArrayList<Object>();
	public DownloadManager downloader = new DownloadManager();
	/**
	 * Running 1-based rank; parseSongList increments it before storing it in songIndexes, so the
	 * first song shows 1.
	 */
	public int songCount = 0;
	/**
	 * Field initializers run in textual order: configTag is read first, and songBaseUrl's
	 * initializer assigns configContent to the text between the tags named by configTag; every
	 * initializer below reads configContent and so depends on that earlier assignment.
	 */
	public String configTag = StringUtils.between(FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"), "采集音乐=\"", "\"", false);
	public String configContent;
	public String songBaseUrl = StringUtils.between(configContent = StringUtils.between(FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"), "<" + configTag+">", "</" + configTag+">", false), "音乐播放=\"", "\"", false);
	/**
	 * listHeader + newChartParam + listFooter forms the request URL, while the object, array and
	 * param names below are the JSON keys parseSongList walks.
	 */
	public String listHeader = StringUtils.between(configContent, "歌单参数头=\"", "\"", false);
	public String listFooter = StringUtils.between(configContent, "歌单参数尾=\"", "\"", false);
	public String newChartParam = StringUtils.between(configContent, "新歌榜参数=\"", "\"", false);
	public String playlistObject = StringUtils.between(configContent, "歌单对象=\"", "\"", false);
	public String playlistArray = StringUtils.between(configContent, "歌单数组=\"", "\"", false);
	public String singerObject = StringUtils.between(configContent, "歌手对象=\"", "\"", false);
	public String imageObject = StringUtils.between(configContent, "图片对象=\"", "\"", false);
	public String singerParam = StringUtils.between(configContent, "歌手参数=\"", "\"", false);
	public String titleParam = StringUtils.between(configContent, "标题参数=\"", "\"", false);
	public String linkParam = StringUtils.between(configContent, "链接参数=\"", "\"", false);
	public String imageParam = StringUtils.between(configContent, "图片参数=\"", "\"", false);
	public String lastRequestUrl = "";
	/**
	 * Drawables for rows 0 to 2 in createSongItem; later rows keep the default cover set in
	 * SongItemView5.
	 */
	public int rankIconFirst = R.drawable.rn_6840;
	public int rankIconSecond = R.drawable.rn_6841;
	public int rankIconThird = R.drawable.rn_6842;
	
	@Override
	public void onInit() {
		
		setLayout(rootLayout = new LayoutBox(this));
		
		listLayout = new LayoutBox(this);
		chartTitle = new TextLabel(this);
		coverRow = new LayoutBox(this);
		coverImage = new ImageBox(this);
		secondRow = new LayoutBox(this);
		secondImage = new ImageBox(this);
		bottomBar = new CarouselView(this);
		listContainer = new LayoutBox(this);
		songListView = new BannerView(this);
		songAdapter = new ChartListView(this);
		
		// 界面与控件结构开始
		rootLayout.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setBackgroundColor(0xfff92222);
		
				rootLayout.addComponent(listLayout);
				listLayout.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				listLayout.setHeight(250);
				listLayout.setId(10);
				
						listLayout.addComponent(chartTitle);
						chartTitle.setText("新歌榜");
						chartTitle.setTextSize(20);
						chartTitle.setBold(true);
						chartTitle.setTextColor(0xffffffff);
						listLayout.setCenterVertical(chartTitle,true);
						chartTitle.setId(55);
				listLayout.addComponent(coverRow);
				coverRow.setWidth(100);
				coverRow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				// coverRow and secondRow are placed left and right of id 55, which chartTitle
				// received just above, so the title stays centered between the two images.
				listLayout.setLeftOf(coverRow,55);
				
						coverRow.addComponent(coverImage);
						coverImage.setWidth(80);
						coverImage.setHeight(80);
						coverRow.setLeftOf(coverImage,0);
						coverImage.setImageResource(R.drawable.rn_6860);
						coverRow.setCenterVertical(coverImage,true);
				listLayout.addComponent(secondRow);
				secondRow.setWidth(100);
				secondRow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				listLayout.setRightOf(secondRow,55);
				
						secondRow.addComponent(secondImage);
						secondImage.setWidth(80);
						secondImage.setHeight(80);
						secondImage.setImageResource(R.drawable.rn_6861);
						secondRow.setCenterVertical(secondImage,true);
		rootLayout.addComponent(bottomBar);
		bottomBar.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		bottomBar.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		bottomBar.setBackgroundColor(0xffffffff);
		// Id 10 is listLayout, so the white card starts under the 250-high red header.
		rootLayout.setBelow(bottomBar,10);
		bottomBar.setCornerRadius(45);
		bottomBar.setCardElevation(4);
		// This -80 bottom margin on the card and the 80 bottom margin given to songListView below
		// offset each other.
		rootLayout.setBottomMargin(bottomBar,-80);
		bottomBar.setPadding(30);
		
				bottomBar.addComponent(listContainer);
				listContainer.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				listContainer.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				
						listContainer.addComponent(songListView);
						songListView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						songListView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
						// Pull-to-refresh calls reloadSongs through the listener set in onStart;
						// load-more is off, so rows come only from the request each refresh makes.
						songListView.setRefreshEnabled(true);
						songListView.setLoadMoreEnabled(false);
						listContainer.setBottomMargin(songListView,80);
						
								songListView.addComponent(songAdapter);
								songAdapter.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
								songAdapter.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
								songAdapter.setScrollBarEnabled(false);
								songAdapter.setOverScrollEnabled(false);
								songAdapter.setBackgroundColor(0xffffffff);
								songAdapter.setDividerHeight(0);
								songAdapter.setDividerColor(0xffffffff);
		// 界面与控件结构结束
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered before the getAsync call at the end of onStart, so the response reaches
		// parseSongList.
		downloader.setOnRequestCompleteListener(new DownloadManager.OnRequestCompleteListener() {
			
			@Override
			public void dispatch(String content, byte[] fileData, String errorMessage) {
				NewSongsActivity.this.parseSongList(content, fileData, errorMessage);
			}
				
		});
		
		songAdapter.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
			
			@Override
			public BaseView dispatch(int position, BaseView convertView) {
				return NewSongsActivity.this.createSongItem(position, convertView);				
			}
			
		});
		
		songAdapter.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
			
			@Override
			public void dispatch(ActionItem item, int position) {
				NewSongsActivity.this.openChart(item, position);
			}
			
		});
		
		songAdapter.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
			
			@Override
			public BaseView dispatch(int position, BaseView convertView) {
				return NewSongsActivity.this.createSongItem(position, convertView);				
			}
			
		});
		
		songAdapter.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
			
			@Override
			public void dispatch(ActionItem item, int position) {
				NewSongsActivity.this.openChart(item, position);
			}
			
		});
		
		songListView.setOnRefreshListener(new BannerView.OnRefreshListener() {
			
			@Override
			public void dispatch() {
				NewSongsActivity.this.reloadSongs();
			}
			
		});
		
		ShareHelper.setStatusBarLightMode(this, false);		
		ShareHelper.setNavigationBarLightMode(this, false);
		ShareHelper.setStatusBarColor(this, 0xfff92222);
		ShareHelper.setNavigationBarColor(this, 0xffffffff);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// parseSongList only appends, so without this reset each return to the page would list
		// every song again.
		ListHelper.clear(songTitles);
		ListHelper.clear(songArtists);
		ListHelper.clear(songIds);
		ListHelper.clear(songIndexes);
		ListHelper.clear(songCovers);
		ListHelper.clear(songExtras);
		songCount = 0;
		songAdapter.setItemCount(0);
		String url = lastRequestUrl = listHeader + newChartParam + listFooter;
		
		downloader.getAsync(url, null, 6000, "UTF-8");
		
	}
	
	/**
	 * Handles the GET response by reading the playlistObject and then the playlistArray key from
	 * it. For each element it appends the title, link id, first singer, cover and rank to the
	 * parallel lists.
	 */
	private void parseSongList(String content, byte[] fileData, String errorMessage) {
		
		// Ends the refresh indicator first, so it stops even when the response yields no songs.
		songListView.finishRefresh();
		JSONObject response = JsonHelper.parse(content);
		JSONObject rootObj = JsonHelper.getJSONObject(response, playlistObject);
		JSONArray songArray = JsonHelper.getJSONArray(rootObj, playlistArray);
		for (int c = 0;c < JsonArrayHelper.size(songArray); c++) {
			JSONObject songObj = (JSONObject)JsonArrayHelper.get(songArray, c);
			songCount += 1;
			ListHelper.add(songTitles, JsonHelper.getString(songObj, titleParam));
			ListHelper.add(songIds, JsonHelper.getString(songObj, linkParam));
			// Only entry 0 of the singer array is read, so a song with several singers shows one
			// name.
			ListHelper.add(songArtists, JsonHelper.getString(JsonArrayHelper.getJSONObject(JsonHelper.getJSONArray(songObj, singerObject), 0), singerParam));
			ListHelper.add(songCovers, JsonHelper.getString(JsonHelper.getJSONObject(songObj, imageObject), imageParam));
			ListHelper.add(songIndexes, songCount);
			
			// Each file is named by the 0-based loop index c, the same number openChart reads by
			// row position; e.g. the third song (c = 2, rank 3) is saved as file 2, with its link
			// built as songBaseUrl + link id + .mp3.
			FileHelper.writeText(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/新歌榜音乐/" + c, "歌名=\"" + JsonHelper.getString(songObj, titleParam) + "\"" + 
			"\n歌手=\"" + JsonHelper.getString(JsonArrayHelper.getJSONObject(JsonHelper.getJSONArray(songObj, singerObject), 0), singerParam) + "\"" + 
			"\n图片=\"" + JsonHelper.getString(JsonHelper.getJSONObject(songObj, imageObject), imageParam) + "\"" + 
			"\n链接=\"" + songBaseUrl + JsonHelper.getString(songObj, linkParam) +".mp3\"" + 
			"\n视频=\"http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(songObj, linkParam) +"&type=mp4\"");
		}
		
		// The count is set after the loop, so rows are built only once every list holds all
		// entries.
		songAdapter.setItemCount(ListHelper.size(songTitles));
		
	}
	
	/**
	 * Builds a new SongItemView5 for every position, without reusing convertView, and fills it
	 * from the parallel lists at that index.
	 */
	private BaseView createSongItem(int position, BaseView convertView) {
		
		// The save folder is read from storage on each row build, so a changed setting applies to
		// rows built afterwards.
		final String savePath = FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/音乐保存路径", "UTF-8");
		SongItemView5 songItem = new SongItemView5(this);
		AppConfig.setStyle(0);
		AppConfig.setTheme(ConfigKeys.THEME_DEFAULT);
		final ListDialog listDialog = new ListDialog();
		final ProgressDialog progressDialog = new ProgressDialog();
		// The row's own downloader: another row's download cannot replace its listeners.
		final DownloadManager downloader = new DownloadManager();
		listDialog.setItems(new String[]{"下载音乐", "下载无损", "分享音乐"});
		songItem.moreIcon.setClickable(true);
		songItem.moreIcon.setOnClickListener(new ActionItem.OnClickListener() {
			
			@Override
			public void dispatch() {
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() { 
						
						// position is captured from the enclosing call, so the title, the
						// downloads and the share all refer to the row that built this item.
						listDialog.setTitle(TextCodec.toText(ListHelper.get(songTitles, position)));
						listDialog.show();
						listDialog.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
							
							@Override
							public boolean dispatch(int which, String value) {
								listDialog.dismiss();
								// which is the index into the setItems array: 0 and 1 download the
								// same .mp3 URL into savePath under the cleaned title, and 2
								// shares the title and URL as text.
								switch(which) {
									case 0:
										progressDialog.setMessage("正在下载");
										progressDialog.showProgress();
										downloader.downloadAsync(songBaseUrl + TextCodec.toText(ListHelper.get(songIds, position)) + ".mp3", PathUtils.getStoragePath() + "/" + savePath + "/" + toFileName(TextCodec.toText(ListHelper.get(songTitles, position))) + ".mp3", null, 6000, "UTF-8");
										break;
									case 1:
										progressDialog.setMessage("正在下载");
										progressDialog.showProgress();
										downloader.downloadAsync(songBaseUrl + TextCodec.toText(ListHelper.get(songIds, position)) + ".mp3", PathUtils.getStoragePath() + "/" + savePath + "/" + toFileName(TextCodec.toText(ListHelper.get(songTitles, position))) + ".mp3", null, 6000, "UTF-8");
										break;
									case 2:
										ShareHelper.shareText(PlaceholderView.homeActivity, TextCodec.toText(ListHelper.get(songTitles, position)) + "(" + songBaseUrl + TextCodec.toText(ListHelper.get(songIds, position)) + ".mp3)", null);
										break;
								}
								// The progress listener feeds progressDialog, and the completion
								// listener switches it to its finished state and shows a toast.
								downloader.setOnDownloadProgressListener(new DownloadManager.OnDownloadProgressListener() {
									
									@Override
									public void dispatch(double progress) {
										progressDialog.setProgress(progress);
									}
									
								});
								downloader.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
									
									@Override
									public void dispatch(String filePath) {
										progressDialog.setStatus(1);
										progressDialog.setMessage("下载完成");
										progressDialog.hideProgress();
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
		
		// Only positions 0 to 2 get the rank drawables; any later position keeps the default image
		// from SongItemView5.
		switch (position) {
			case 0:
				songItem.coverImage.setImageResource(rankIconFirst);
				break;
			case 1:
				songItem.coverImage.setImageResource(rankIconSecond);
				break;
			case 2:
				songItem.coverImage.setImageResource(rankIconThird);
				break;
		}
		// songIndexes holds Integer ranks, so they pass through TextCodec.toText, while titles and
		// artists are cast straight to String.
		songItem.indexText.setText(TextCodec.toText(ListHelper.get(songIndexes, position)));
		songItem.songNameText.setText((String)ListHelper.get(songTitles, position));
		songItem.artistText.setText((String)ListHelper.get(songArtists, position));
		return songItem;
	}
	
	/**
	 * Hands the chosen song to PlayerActivity2 through static fields before starting it;
	 * currentSongInfo is the file parseSongList wrote for this position, e.g. row 0 reads file 0.
	 */
	private void openChart(ActionItem item, int position) {
		PlayerActivity2.hasPendingSong = true;
		PlayerActivity2.playlistName = "新歌榜音乐";
		PlayerActivity2.songIndex = position;
		PlayerActivity2.currentSongInfo = FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/新歌榜音乐/" + NumberUtils.intToText(position), "UTF-8");
		ShareHelper.newActivity(this, PlayerActivity2.class);
		
	}
	
	/**
	 * Runs the same reset and request as the end of onStart; parseSongList then refills the lists
	 * and the item count.
	 */
	private void reloadSongs() {
		
		ListHelper.clear(songTitles);
		ListHelper.clear(songArtists);
		ListHelper.clear(songIds);
		ListHelper.clear(songIndexes);
		ListHelper.clear(songCovers);
		ListHelper.clear(songExtras);
		songCount = 0;
		songAdapter.setItemCount(0);
		String url = lastRequestUrl = listHeader + newChartParam + listFooter;
		
		downloader.getAsync(url, null, 6000, "UTF-8");
		
	}
	
	/**
	 * Replaces both slash kinds with underscores so a title cannot add folders to the save path,
	 * e.g. AC/DC becomes AC_DC; null is returned unchanged.
	 */
	private static String toFileName(String title) {
		if (title == null) {
			return title;
		}
		return title.replace('/', '_').replace('\\', '_');
	}
	
	/**
	 * super.onBackPressed is not called, so Back opens PlayerActivity2 instead of the default back
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		ShareHelper.newActivity(this, PlayerActivity2.class);
	}
	
}
