/*
 * Shows a ranked song chart. When the page object is built, it reads a section of a local config
 * file to get the request pieces and the JSON key names. onReady sends one async request, and the
 * response handler fills parallel lists and writes one info file per song before setting the
 * list's row count. The list then builds each row through createItemMenu, which fills a
 * ChartItemView2 from the lists at that position and attaches a download and share menu. Tapping a
 * row passes the position and that song's info file to PlayerActivity2 through static fields, and
 * pull-to-refresh clears the lists and repeats the request.
 */
package mi.music.mobile;

import android.view.WindowManager;

import java.io.File;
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

/**
  飙升榜页面：从配置文件的“采集音乐”段读取接口参数，加载榜单，
  支持播放、下载与分享。
 */
public class ChartActivity extends BasePage { 
    
	//***************************页面组件种类名*********************************
	public LayoutBox rootLayout;
	public LayoutBox chartPanel;
	public TextLabel chartTitle;
	public LayoutBox leftSlot;
	public ImageBox leftIcon;
	public LayoutBox rightSlot;
	public ImageBox rightIcon;
    public CarouselView songList;
	public LayoutBox refreshContainer;
	public BannerView refreshView;
	public ChartListView trackList;
	
	//******************************数组种类名*********************************
    public ArrayList<Object> songNames = new ArrayList<>();
    public ArrayList<Object> artistNames = new ArrayList<>();
    public ArrayList<Object> songIds = new ArrayList<>();
    public ArrayList<Object> rankNumbers = new ArrayList<>();
    public ArrayList<Object> coverUrls = new ArrayList<>();
    public ArrayList<Object> pendingItems = new ArrayList<>();
	
	//****************************其它种类名**********************************
	public DownloadManager downloader = new DownloadManager();
    /**
     * Running rank counter, incremented before each song is stored, so the first song of a
     * response gets rank 1; it must be reset together with the lists or ranks continue from the
     * previous load.
     */
    public int itemCount = 0;
    /**
     * Field initializers run when the page object is constructed, before onInit; this reads the
     * config file and takes the value of its 采集音乐 key, which names the section that every later
     * key is read from.
     */
    public String sectionTag = StringUtils.extract(FileHelper.read(PathUtils.getRootPath() + "/.blueberry/music/配置文件", "UTF-8"), "采集音乐=\"", "\"", false);
    /**
     * Keeps only the text between <tag> and </tag>, where tag is sectionTag, so the keys below are
     * looked up inside that section; the file is read again here rather than reused.
     */
    public String configSection = StringUtils.extract(FileHelper.read(PathUtils.getRootPath() + "/.blueberry/music/配置文件", "UTF-8"), "<" + sectionTag + ">", "</" + sectionTag + ">", false);
    /**
     * Prefix for song audio: the saved info-file link, the downloads and the shared text all use
     * this value plus the song id plus .mp3.
     */
    public String audioBaseUrl = StringUtils.extract(configSection, "音乐播放=\"", "\"", false);
    /**
     * Header, rank parameter and footer are joined in that order, with nothing between them, to
     * form the chart request.
     */
    public String playlistHeader = StringUtils.extract(configSection, "歌单参数头=\"", "\"", false);
    public String playlistFooter = StringUtils.extract(configSection, "歌单参数尾=\"", "\"", false);
    public String rankParam = StringUtils.extract(configSection, "飙升榜参数=\"", "\"", false);
    /**
     * Key names that parsePlaylist uses to walk the response: first this object, then the song
     * array inside it, then for each song its artist array, its image object and the title, link,
     * artist and image fields.
     */
    public String playlistObjectKey = StringUtils.extract(configSection, "歌单对象=\"", "\"", false);
    public String playlistArrayKey = StringUtils.extract(configSection, "歌单数组=\"", "\"", false);
    public String artistObjectKey = StringUtils.extract(configSection, "歌手对象=\"", "\"", false);
    public String imageObjectKey = StringUtils.extract(configSection, "图片对象=\"", "\"", false);
    public String artistParamKey = StringUtils.extract(configSection, "歌手参数=\"", "\"", false);
    public String titleKey = StringUtils.extract(configSection, "标题参数=\"", "\"", false);
    public String linkKey = StringUtils.extract(configSection, "链接参数=\"", "\"", false);
    public String imageKey = StringUtils.extract(configSection, "图片参数=\"", "\"", false);
	public String currentRequest = "";
	/**
	 * Drawables for rows 0, 1 and 2; every other row keeps the placeholder cover that
	 * ChartItemView2 sets.
	 */
	public int rankIconFirst = R.drawable.rank_icon_first;
	public int rankIconSecond = R.drawable.rank_icon_second;
	public int rankIconThird = R.drawable.rank_icon_third;


    @Override
    public void onInit() {
		//**********************************设计视图**********************************
		setLayout(rootLayout = new LayoutBox(this));
		chartPanel = new LayoutBox(this);
		chartTitle = new TextLabel(this);
		leftSlot = new LayoutBox(this);
		leftIcon = new ImageBox(this);
		rightSlot = new LayoutBox(this);
		rightIcon = new ImageBox(this);
	    songList = new CarouselView(this);
		refreshContainer = new LayoutBox(this);
		refreshView = new BannerView(this);
		trackList = new ChartListView(this);
		
		//**********************************组装视图**********************************
		rootLayout.setWidth(-1);
		rootLayout.setHeight(-1);
		rootLayout.setBackgroundColor(0xfff92222);
		rootLayout.addComponent(chartPanel);
		chartPanel.setWidth(-1);
		chartPanel.setHeight(250);
		chartPanel.setPadding(10);
		chartPanel.addComponent(chartTitle);
		chartTitle.setText("飙升榜");
		chartTitle.setTextSize(20);
		chartTitle.setBold(true);
		chartTitle.setTextColor(0xffffffff);
		chartPanel.setCenterVertical(chartTitle,true);
		chartTitle.setPadding(55);
		chartPanel.addComponent(leftSlot);
		leftSlot.setWidth(100);
		leftSlot.setHeight(-1);
		chartPanel.placeLeftOf(leftSlot,55);
		leftSlot.addComponent(leftIcon);
		leftIcon.setWidth(80);
		leftIcon.setHeight(80);
		leftSlot.placeLeftOf(leftIcon,0);
		leftIcon.setImageResource(R.drawable.left_icon);
		leftSlot.setCenterVertical(leftIcon,true);
		chartPanel.addComponent(rightSlot);
		rightSlot.setWidth(100);
		rightSlot.setHeight(-1);
		chartPanel.placeRightOf(rightSlot,55);
		rightSlot.addComponent(rightIcon);
		rightIcon.setWidth(80);
		rightIcon.setHeight(80);
		rightIcon.setImageResource(R.drawable.right_icon);
		rightSlot.setCenterVertical(rightIcon,true);
		rootLayout.addComponent(songList);
		songList.setWidth(-1);
		songList.setHeight(-1);
		songList.setBackgroundColor(0xffffffff);
		rootLayout.placeBelow(songList,10);
		songList.setTopMargin(45);
		songList.setThickness(4);
		rootLayout.setMarginBottom(songList,-80);
		songList.setRadius(30);
		songList.addComponent(refreshContainer);
		refreshContainer.setWidth(-1);
		refreshContainer.setHeight(-1);
		refreshContainer.addComponent(refreshView);
		refreshView.setWidth(-1);
		refreshView.setHeight(-1);
		// Only pull-to-refresh is enabled; load-more is off, so the whole chart comes from a
		// single response.
		refreshView.setRefreshEnabled(true);
		refreshView.setLoadMoreEnabled(false);
		refreshContainer.setMarginBottom(refreshView,80);
		refreshView.addComponent(trackList);
		trackList.setWidth(-1);
		trackList.setHeight(-1);
		trackList.setScrollEnabled(false);
		trackList.setShowDivider(false);
		trackList.setBackgroundColor(0xffffffff);
		trackList.setDividerHeight(0);
		trackList.setSpacing(-1);
    }

    @Override
    public void onReady() {
		//***********************************事件监听************************************
        downloader.setOnResponseListener(new DownloadManager.OnResponseListener(){
			@Override
			public void dispatch(String response,byte[] content,String encoding){
                parsePlaylist(response,content,encoding);
			};
	   });
		// Rows are built on demand by the list once setItemCount receives a count above zero,
		// which parsePlaylist does after filling the lists.
		trackList.setOnCreateItem(new ChartListView.OnCreateItem(){
			@Override
			public BaseView dispatch(final int position,BaseView item){
                return createItemMenu(position,item);
			};
		});
		trackList.setOnItemClickListener(new ItemClickListener.OnItemClick(){
			@Override
			public void dispatch(ActionItem item,final int position){
                openPlayer(item,position);
			}
		});
		trackList.setOnCreateItem(new ChartListView.OnCreateItem(){
			@Override
			public BaseView dispatch(final int position,BaseView item){
                return createItemMenu(position,item);
			};
		});
		trackList.setOnItemClickListener(new ItemClickListener.OnItemClick(){
			@Override
			public void dispatch(ActionItem item,final int position){
                openPlayer(item,position);
			}
		});
		refreshView.setOnRefreshListener(new BannerView.OnRefreshListener(){
			@Override
			public void dispatch(){
                reloadPlaylist();
			}
		});
	  //********************************辅助配置*************************************
        ShareHelper.setTitleVisible(this,false);
        ShareHelper.setFullScreen(this,false);
        ShareHelper.setStatusBarColor(this,0xfff92222);

        ShareHelper.setNavigationBarColor(this,0xffffffff);
        // Keeps the window from resizing when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		//****************************************初始化*******************************
		ListHelper.clear(songNames);
        ListHelper.clear(artistNames);
        ListHelper.clear(songIds);
        ListHelper.clear(rankNumbers);
        ListHelper.clear(coverUrls);
        ListHelper.clear(pendingItems);
        itemCount=0;
		trackList.setItemCount(0);
        currentRequest=playlistHeader+rankParam+playlistFooter;
        downloader.requestAsync(currentRequest,null,6000,"UTF-8");
    }

    private void parsePlaylist(String response,byte[] content,String encoding){
		// The refresh indicator is stopped first, so it ends even when the response yields no
		// songs.
		refreshView.finishRefresh();
        // Response path: the root object, then the object under playlistObjectKey, then the array
        // under playlistArrayKey; each element is one song, in chart order.
        JSONArray jsonContainer = JsonHelper.getJSONArray(JsonHelper.getJSONObject(JsonHelper.parse(response),playlistObjectKey),playlistArrayKey);
        JSONObject songObject = new JSONObject();
        JSONArray artistArray = new JSONArray();
        JSONObject artistObject = new JSONObject();
        JSONObject imageObject = new JSONObject();
        for(int i=0;i<JsonArrayHelper.length(jsonContainer);i++){
			songObject = (JSONObject) JsonArrayHelper.get(jsonContainer,i);
            //****************************获取列表信息到内存中*******************************
            itemCount++;
            ListHelper.add(songNames,JsonHelper.getString(songObject,titleKey));
            ListHelper.add(songIds,JsonHelper.getString(songObject,linkKey));
            artistArray = JsonHelper.getJSONArray(songObject,artistObjectKey);
            // Only the first artist of each song is kept.
            artistObject = JsonArrayHelper.getJSONObject(artistArray,0);
            ListHelper.add(artistNames,JsonHelper.getString(artistObject,artistParamKey));
            imageObject = JsonHelper.getJSONObject(songObject,imageObjectKey);
            ListHelper.add(coverUrls,JsonHelper.getString(imageObject,imageKey));
            ListHelper.add(rankNumbers,itemCount);
            //***********************保存每首歌曲的信息文件，供播放页读取***********************
            FileHelper.write(PathUtils.getRootPath() + "/.blueberry/music/播放列表/飙升榜音乐/" + i,
                         "歌名=\"" + JsonHelper.getString(songObject,titleKey) + "\"" + "\n" + "歌手=\"" + JsonHelper.getString(artistObject,artistParamKey) + "\"" + "\n" + "图片=\"" + JsonHelper.getString(imageObject,imageKey) + "\"" + "\n" + "链接=\"" + audioBaseUrl + JsonHelper.getString(songObject,linkKey) + ".mp3" + "\"" + "\n" 
			             +"视频=\"http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(songObject,linkKey) + "&type=mp4\"");
        }
		//****************************设置音乐列表视图*******************************
		trackList.setItemCount(ListHelper.size(songNames));
	}

    private BaseView createItemMenu(final int position,BaseView item) {
		// The save folder name is read from its own file each time a row is built, and that row's
		// menu uses the value read then.
		String savePath = FileHelper.read(PathUtils.getRootPath() + "/.blueberry/music/音乐保存路径","UTF-8");
        ChartItemView2 itemView = new ChartItemView2(this);
		AppConfig.setPlayerMode(0);
		AppConfig.setSavePathKey(ConfigKeys.KEY_SAVE_PATH);
        // Each row gets its own dialog and progress box, so menus of different rows do not share
        // state.
        final ListDialog dialog = new ListDialog();
		final ProgressDialog progress = new ProgressDialog();
		// The row's own downloader: another row's download cannot replace its listeners.
		final DownloadManager downloader = new DownloadManager();
		//*******************************选择框初始化************************************
		dialog.setItems(new String[]{"下载音乐","下载无损","分享音乐"});
		itemView.actionIcon.setEnabled(true);
		itemView.actionIcon.setOnClickListener(new ActionItem.OnClickListener(){
			@Override
			public void dispatch(){
				// The menu opens on the UI thread; the dialog's file name and confirm listener are
				// set again each time it is shown.
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
                        dialog.setFileName(TextCodec.encode(ListHelper.get(songNames,position)));
                        dialog.show();
						dialog.setOnConfirmListener(new ListDialog.OnConfirmListener(){
							@Override
							public boolean dispatch(int which,String text){
								dialog.dismiss();
								// Choices 0 and 1 both download the .mp3 to
								// root/savePath/name.mp3, and choice 2 shares text of the form
								// name(audio address). File.getName keeps only the last path
								// segment of the encoded name, so a name "A/B" saves as B.mp3.
								switch(which){
									case 0:{
									progress.setMessage("正在下载");
									progress.show(); 
                                    downloader.downloadAsync(audioBaseUrl + TextCodec.encode(ListHelper.get(songIds,position)) + ".mp3",PathUtils.getRootPath() + "/" + savePath + "/" + new File(TextCodec.encode(ListHelper.get(songNames,position))).getName() + ".mp3",null,6000,"UTF-8");
									break;
	    	    		    	    }
								case 1:{
									progress.setMessage("正在下载");
									progress.show();
                                    downloader.downloadAsync(audioBaseUrl + TextCodec.encode(ListHelper.get(songIds,position)) + ".mp3",PathUtils.getRootPath() + "/" + savePath + "/" + new File(TextCodec.encode(ListHelper.get(songNames,position))).getName() + ".mp3",null,6000,"UTF-8");
				                    break;
								}
								case 2:{
									ShareHelper.shareText(PlaceholderView.homeActivity,TextCodec.encode(ListHelper.get(songNames,position)) + "(" + audioBaseUrl + TextCodec.encode(ListHelper.get(songIds,position)) + ".mp3"+")",null);
								    break;
								}
								}
                                // Progress and completion listeners are attached on every confirm,
                                // after the chosen action; on completion the progress box gets max
                                // 1 and is dismissed, then a two-second toast is shown.
                                downloader.setOnProgressListener(new DownloadManager.OnProgressListener(){
									@Override
									public void dispatch(double percent){
										progress.setProgress(percent);
									};
								});
								downloader.setOnCompleteListener(new DownloadManager.OnCompleteListener(){
									@Override
									public void dispatch(String path){
										progress.setMax(1);
										progress.setMessage("下载完成");
										progress.dismiss();
										ToastHelper.show("下载完成",2000);
									};
								});
								return false;
							};
						});
					}
                });
		    }
		});
        // Rows 0 to 2 show rank icons in the cover slot; any other position keeps the placeholder.
        switch(position){
		case 0:{
			itemView.coverImage.setImageResource(rankIconFirst);
			break;
		}
		case 1:{
			itemView.coverImage.setImageResource(rankIconSecond);
			break;
		}
		case 2:{
			itemView.coverImage.setImageResource(rankIconThird);
			break;
		}
		}
		// rankNumbers starts at 1, so row 0 shows 1.
		itemView.rankLabel.setText(TextCodec.encode(ListHelper.get(rankNumbers,position)));
        itemView.songTitleLabel.setText((String)ListHelper.get(songNames,position));
        itemView.artistLabel.setText((String)ListHelper.get(artistNames,position));
        return itemView;
	}

    private void openPlayer(ActionItem item,final int position){
		//***************************播放列表名称******************************
		PlayerActivity2.hasPendingSong=true;
		PlayerActivity2.playlistName="飙升榜音乐";
		//***************************列表中要播放歌曲的索引********************************
		PlayerActivity2.songIndex=position; 
		//***************************读取该歌曲的信息文件********************************
		PlayerActivity2.currentSongInfo=FileHelper.read(PathUtils.getRootPath() + "/.blueberry/music/播放列表/飙升榜音乐/" + NumberUtils.format(position),"UTF-8"); 
		//**********************************播放目标页*************************************
		ShareHelper.newActivity(this,PlayerActivity2.class);
	}

	private void reloadPlaylist(){
		// Clearing before the new request keeps the response from being appended to the old
		// entries, which would duplicate rows and continue the ranks from the old count.
		ListHelper.clear(songNames);
        ListHelper.clear(artistNames);
        ListHelper.clear(songIds);
        ListHelper.clear(rankNumbers);
        ListHelper.clear(coverUrls);
        ListHelper.clear(pendingItems);
        itemCount=0;
		trackList.setItemCount(0);
        currentRequest=playlistHeader+rankParam+playlistFooter;
        downloader.requestAsync(currentRequest,null,6000,"UTF-8");
	}

    @Override
    public void onBackPressed(){
		// Back opens PlayerActivity2 instead of running the default back behaviour.
		ShareHelper.newActivity(this,PlayerActivity2.class);
    }
}
