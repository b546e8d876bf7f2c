/*
 * Shows a single song chart. It fetches a JSON list from a URL built from a config file on
 * external storage, fills parallel lists per song, writes one record file per song, and renders
 * the rows with ChartRowView. The config is read during field initialization, so every key name
 * and URL part is fixed when the activity is constructed. loadSongList registers the response,
 * row, click and refresh listeners and starts the first request; each response goes through
 * parseChartResponse, and pull to refresh repeats the request through reloadChart. A row tap hands
 * that song's record file to PlayerActivity2 through its static fields, and each row's more menu
 * downloads or shares the song.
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

public class MusicChartActivity extends BasePage
{
  public LayoutBox rootLayout;
  public LayoutBox chartContainer;
  public TextLabel chartTitle;
  public LayoutBox coverFrame;
  public ImageBox coverImage;
  public LayoutBox sideFrame;
  public ImageBox sideImage;
  public CarouselView bottomBar;
  public LayoutBox playerArea;
  public BannerView songList;
  public ChartListView songAdapter;

  /**
   * Entry i of songTitles, songArtists, songIds, songRanks and songCovers describes the same song;
   * parseChartResponse appends to them together, and they are cleared together before each
   * request.
   */
  public ArrayList<Object> songTitles = new ArrayList<Object>();
  public ArrayList<Object> songArtists = new ArrayList<Object>();
  public ArrayList<Object> songIds = new ArrayList<Object>();
  public ArrayList<Object> songRanks = new ArrayList<Object>();
  public ArrayList<Object> songCovers = new ArrayList<Object>();
  public ArrayList<Object> extraList = new ArrayList<Object>();

  public DownloadManager downloader = new DownloadManager();

  /**
   * Running rank counter. It is incremented before a song's rank is stored, so the first song gets
   * 1, and it is reset to 0 before each request.
   */
  public int rowCount = 0;

  // The config file names the active source; its settings sit between <name> and </name>.
  public String configTagName = StringUtils.between(FileHelper.read(PathUtils.getSdcardPath() + "/.blueberry/music/配置文件", "UTF-8"), "采集音乐=\"", "\"", false);
  /**
   * Assigned as a side effect inside the initializer of downloadBaseUrl: it gets the text between
   * the active tag's opening and closing markers.
   */
  public String configContent;
  /**
   * Field initializers run in declaration order, so configTagName is read first and this line must
   * stay ahead of the fields below, which all search configContent; moved after them, they would
   * search it while still null. Example: if the config names tag X, configContent is the text
   * inside <X>…</X> and downloadBaseUrl is the value of its 音乐播放 key.
   */
  public String downloadBaseUrl = StringUtils.between(configContent = StringUtils.between(FileHelper.read(PathUtils.getSdcardPath() + "/.blueberry/music/配置文件", "UTF-8"), "<" + configTagName + ">", "</" + configTagName + ">", false), "音乐播放=\"", "\"", false);
  /**
   * loadSongList and reloadChart build the request URL as listHeaderParam + chartParam +
   * listTailParam, in that order.
   */
  public String listHeaderParam = StringUtils.between(configContent, "歌单参数头=\"", "\"", false);
  public String listTailParam = StringUtils.between(configContent, "歌单参数尾=\"", "\"", false);
  public String chartParam = StringUtils.between(configContent, "原创榜参数=\"", "\"", false);
  /**
   * These keys give the JSON path: response → songObjectKey object → songArrayKey array of songs;
   * within each song, the singerObjectKey array and the coverObjectKey object hold the artist and
   * cover fields.
   */
  public String songObjectKey = StringUtils.between(configContent, "歌单对象=\"", "\"", false);
  public String songArrayKey = StringUtils.between(configContent, "歌单数组=\"", "\"", false);
  public String singerObjectKey = StringUtils.between(configContent, "歌手对象=\"", "\"", false);
  public String coverObjectKey = StringUtils.between(configContent, "图片对象=\"", "\"", false);
  /**
   * parseChartResponse uses these names to read fields from each song, its first singer entry and
   * its cover object.
   */
  public String singerParamKey = StringUtils.between(configContent, "歌手参数=\"", "\"", false);
  public String titleParamKey = StringUtils.between(configContent, "标题参数=\"", "\"", false);
  public String linkParamKey = StringUtils.between(configContent, "链接参数=\"", "\"", false);
  public String coverParamKey = StringUtils.between(configContent, "图片参数=\"", "\"", false);

  public String requestUrl = "";

  /**
   * Only the first three rows get these images; every other row keeps the badge set by
   * ChartRowView.
   */
  public int rankIconFirst = R.drawable.rank_first;
  public int rankIconSecond = R.drawable.rank_second;
  public int rankIconThird = R.drawable.rank_third;

  @Override
  public void onInit()
  {
    this.rootLayout = new LayoutBox(this);
    setLayout(this.rootLayout);

    this.chartContainer = new LayoutBox(this);
    this.chartTitle = new TextLabel(this);
    this.coverFrame = new LayoutBox(this);
    this.coverImage = new ImageBox(this);
    this.sideFrame = new LayoutBox(this);
    this.sideImage = new ImageBox(this);
    this.bottomBar = new CarouselView(this);
    this.playerArea = new LayoutBox(this);
    this.songList = new BannerView(this);
    this.songAdapter = new ChartListView(this);

    rootLayout.setWidth(-1);
    rootLayout.setHeight(-1);
    rootLayout.setBackgroundColor(0xFFF92222);
    rootLayout.addComponent(chartContainer);

    chartContainer.setWidth(-1);
    chartContainer.setHeight(250);
    // Id 10 is the anchor for bottomBar's below(…, 10), so the white list card starts under this
    // header.
    chartContainer.setViewId(10);
    chartContainer.addComponent(chartTitle);

    chartTitle.setText("原创榜");
    chartTitle.setTextSize(20);
    chartTitle.setBold(true);
    chartTitle.setTextColor(-1);
    chartContainer.centerInParent(chartTitle, true);

    // coverFrame's leftOf and sideFrame's rightOf refer to id 55, which places the two images on
    // either side of the centered title.
    chartTitle.setViewId(55);
    chartContainer.addComponent(coverFrame);

    coverFrame.setWidth(100);
    coverFrame.setHeight(-1);
    chartContainer.leftOf(coverFrame, 55);
    coverFrame.addComponent(coverImage);

    coverImage.setWidth(80);
    coverImage.setHeight(80);
    coverFrame.leftOf(coverImage, 0);
    coverImage.setImageResource(R.drawable.chart_header_left);
    coverFrame.centerInParent(coverImage, true);

    chartContainer.addComponent(sideFrame);

    sideFrame.setWidth(100);
    sideFrame.setHeight(-1);
    chartContainer.rightOf(sideFrame, 55);
    sideFrame.addComponent(sideImage);

    sideImage.setWidth(80);
    sideImage.setHeight(80);
    sideImage.setImageResource(R.drawable.chart_header_right);
    sideFrame.centerInParent(sideImage, true);

    rootLayout.addComponent(bottomBar);
    bottomBar.setWidth(-1);
    bottomBar.setHeight(-1);
    bottomBar.setBackgroundColor(0xFFFFFFFF);
    rootLayout.below(bottomBar, 10);
    bottomBar.setRadius(45);
    bottomBar.setCardElevation(4);
    rootLayout.setMarginBottom(bottomBar, -80);
    bottomBar.setPadding(30);
    bottomBar.addComponent(playerArea);

    playerArea.setWidth(-1);
    playerArea.setHeight(-1);
    playerArea.addComponent(songList);

    songList.setWidth(-1);
    songList.setHeight(-1);
    // Pull to refresh is on and load-more is off. The refresh listener set in loadSongList calls
    // reloadChart, and parseChartResponse ends the refresh indicator.
    songList.setRefreshEnabled(true);
    songList.setLoadMoreEnabled(false);
    playerArea.setMarginBottom(songList, 80);
    songList.addComponent(songAdapter);

    songAdapter.setWidth(-1);
    songAdapter.setHeight(-1);
    songAdapter.setScrollBarEnabled(false);
    songAdapter.setOverScrollEnabled(false);
    songAdapter.setBackgroundColor(-1);
    songAdapter.setDividerHeight(0);
    songAdapter.setDividerColor(-1);
  }

  /**
   * Uses songAdapter, songList and downloader, so onInit must already have built the views. The
   * response listener is set before getAsync, so the first response already reaches
   * parseChartResponse.
   */
  @Override
  public void loadSongList()
  {
    downloader.setOnResponseListener(new DownloadManager.OnResponseListener() {
      public void dispatch(String content, byte[] bytes, String error)
      {
        parseChartResponse(content, bytes, error);
      }
    });

    // Rows are built on demand by createSongRow, and taps go to openChartPlayer with the row
    // index.
    songAdapter.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
      public BaseView dispatch(final int index, BaseView convertView) {
          return createSongRow(index, convertView);
        }
      });

    songAdapter.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
      public void dispatch(final ActionItem items, final int index) {
          openChartPlayer(items, index);
        }
      });

    songAdapter.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
      public BaseView dispatch(final int index, BaseView convertView) {
          return createSongRow(index, convertView);
        }
      });

    songAdapter.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
      public void dispatch(final ActionItem items, final int index) {
          openChartPlayer(items, index);
        }
      });

    songList.setOnRefreshListener(new BannerView.OnRefreshListener() {
      public void dispatch() {
          reloadChart();
        }
      });

    ShareHelper.setLightStatusBar(this, false);
    ShareHelper.setLightNavigationBar(this, false);
    // The status bar color equals the root background and the navigation bar color equals the
    // white list card.
    ShareHelper.setStatusBarColor(this, 0xFFF92222);
    ShareHelper.setNavigationBarColor(this, 0xFFFFFFFF);

    getWindow().setSoftInputMode(48);

    // The lists, rowCount and the item count are reset before the request, so ranks restart at 1
    // and the list never asks for rows whose entries were cleared.
    ListHelper.clear(songTitles);
    ListHelper.clear(songArtists);
    ListHelper.clear(songIds);
    ListHelper.clear(songRanks);
    ListHelper.clear(songCovers);
    ListHelper.clear(extraList);

    this.rowCount = 0;
    songAdapter.setItemCount(0);

    this.requestUrl = (this.listHeaderParam + this.chartParam + this.listTailParam);
    this.downloader.getAsync(this.requestUrl, null, 6000, "UTF-8");
  }

  private void parseChartResponse(String content, byte[] bytes, String error)
  {
    // The refresh indicator is ended first, before any parsing, whatever the response holds.
    this.songList.finishRefresh();

    JSONObject response = JsonHelper.parse(content);
    JSONObject playlistObject = JsonHelper.getObject(response, this.songObjectKey);
    JSONArray songArray = JsonHelper.getArray(playlistObject, this.songArrayKey);
    JSONObject singerObject = new JSONObject();
    JSONArray singerArray = new JSONArray();
    JSONObject songObject = new JSONObject();
    JSONObject coverObject = new JSONObject();

    // For each song i, the five lists each get one entry and a record file named i is written. For
    // example, three songs give ranks 1, 2, 3 and files 0, 1, 2 under 播放列表/原创榜音乐.
    for (int i = 0; i < JsonArrayHelper.length(songArray); ++i) {
      songObject = (JSONObject) JsonArrayHelper.get(songArray, i);
      ++this.rowCount;
      ListHelper.add(songTitles, JsonHelper.getString(songObject, this.titleParamKey));
      ListHelper.add(songIds, JsonHelper.getString(songObject, this.linkParamKey));
      // Only the first element of the song's singer array is used, both for the list and for the
      // record file.
      singerObject = JsonArrayHelper.getObject(singerArray = JsonHelper.getArray(songObject, this.singerObjectKey), 0);
      ListHelper.add(songArtists, JsonHelper.getString(singerObject, this.singerParamKey));
      coverObject = JsonHelper.getObject(songObject, this.coverObjectKey);
      ListHelper.add(songCovers, JsonHelper.getString(coverObject, this.coverParamKey));
      ListHelper.add(songRanks, this.rowCount);
      // Record lines have the form key="value": title, singer, cover, a play link of
      // downloadBaseUrl + id + ".mp3", and a video link built from the same id. openChartPlayer
      // passes this text to PlayerActivity2.
      FileHelper.write(PathUtils.getSdcardPath() + "/.blueberry/music/" + "播放列表/原创榜音乐/" + i, "歌名=\"" + JsonHelper.getString(songObject, this.titleParamKey) + "\"\n" + "歌手=\"" + JsonHelper.getString(singerObject, this.singerParamKey) + "\"\n" + "图片=\"" + JsonHelper.getString(coverObject, this.coverParamKey) + "\"\n" + "链接=\"" + this.downloadBaseUrl + JsonHelper.getString(songObject, this.linkParamKey) + ".mp3\"" + "\n" + "视频=\"http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(songObject, this.linkParamKey) + "&type=mp4\"");
    }

    // The item count is set only after every list is filled, so rows created for indexes 0 to
    // count-1 find an entry in each list.
    this.songAdapter.setItemCount(ListHelper.size(this.songTitles));
  }

  /**
   * convertView is not reused: each call builds a new ChartRowView and reads the save-folder file
   * again.
   */
  private BaseView createSongRow(final int index, BaseView baseview)
  {
     final String musicSavePath = FileHelper.read(PathUtils.getSdcardPath() + "/.blueberry/music/" + "音乐保存路径", "UTF-8");
     final ChartRowView chartRow = new ChartRowView(this);

     AppConfig.setStyle(0);

     AppConfig.setTheme(ConfigKeys.DEFAULT);

     final ListDialog dialog = new ListDialog();
     final ProgressDialog progress = new ProgressDialog();
     // The row's own downloader: another row's download cannot replace its listeners.
     final DownloadManager downloader = new DownloadManager();
     // The handler compares which against these positions: 0 and 1 start a download and 2 shares.
     dialog.setItems(new String[] { "下载音乐", "下载无损", "分享音乐" });
     chartRow.moreIcon.setClickable(true);
     chartRow.moreIcon.setOnClickListener(new ActionItem.OnClickListener() {
       public void dispatch() {
          runOnUiThread(new Runnable() {
              public void run() {
                 // The title is looked up by index when the icon is tapped, so it reflects the
                 // list content at tap time, not when the row was built.
                 dialog.setTitle(TextCodec.toText(ListHelper.get(MusicChartActivity.this.songTitles, index)));

                 dialog.show();
                 dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                   public boolean dispatch(int which, final String text) {
                     dialog.dismiss();
                     switch (which) {
                       case 0:
                       progress.setMessage("正在下载");

                       progress.show();
                       // The destination is sdcard path / musicSavePath / converted title + .mp3;
                       // for example, title A/B with save folder Music becomes
                       // <sdcard>/Music/A_B.mp3.
                       downloader.downloadAsync(MusicChartActivity.this.downloadBaseUrl + TextCodec.toText(ListHelper.get(MusicChartActivity.this.songIds, index)) + ".mp3", PathUtils.getSdcardPath() + "/" + musicSavePath + "/" + toFileName(TextCodec.toText(ListHelper.get(MusicChartActivity.this.songTitles, index))) + ".mp3", null, 6000, "UTF-8");

                       break;
                       case 1:
                       progress.setMessage("正在下载");

                       progress.show();
                       downloader.downloadAsync(MusicChartActivity.this.downloadBaseUrl + TextCodec.toText(ListHelper.get(MusicChartActivity.this.songIds, index)) + ".mp3", PathUtils.getSdcardPath() + "/" + musicSavePath + "/" + toFileName(TextCodec.toText(ListHelper.get(MusicChartActivity.this.songTitles, index))) + ".mp3", null, 6000, "UTF-8");

                       break;
                       case 2:
                       // The shared text is the title followed by the mp3 link in parentheses,
                       // with PlaceholderView.homeActivity passed as the context.
                       ShareHelper.shareText(PlaceholderView.homeActivity, TextCodec.toText(ListHelper.get(MusicChartActivity.this.songTitles, index)) + "(" + MusicChartActivity.this.downloadBaseUrl + TextCodec.toText(ListHelper.get(MusicChartActivity.this.songIds, index)) + ".mp3)", null);
                       break;
                       default:
                       break;
                     }
                     // Progress and completion listeners are set on this row's downloader after
                     // the switch, for every menu choice. On completion the progress status
                     // becomes 1, the progress dialog is dismissed and a toast shows for 2000.
                     downloader.setOnProgressListener(new DownloadManager.OnProgressListener() {
                       public void dispatch(double rate) {
                        progress.setProgress(rate);

                      }
                   });
                     downloader.setOnCompleteListener(new DownloadManager.OnCompleteListener() {
                       public void dispatch(String filepath) {
                          progress.setStatus(1);
                          progress.setMessage("下载完成");

                          progress.dismiss();

                       ToastHelper.show("下载完成", 2000);
                       }
                     });
                     return false;
                   } } );
              }
        });
         }
       });
        // The first three rows get their own rank image.
        switch (index) {
        case 0:
        chartRow.rankImage.setImageResource(rankIconFirst);
        break;
        case 1:
        chartRow.rankImage.setImageResource(rankIconSecond);
        break;
        case 2:
        chartRow.rankImage.setImageResource(rankIconThird);
        break;
        default:
        break;
        }

        // rankText shows the stored rank, so row index 0 shows 1.
        chartRow.rankText.setText(TextCodec.toText(
          ListHelper.get(songRanks, index)));

    // The cast to String holds because the titles and artists come from JsonHelper.getString.
    chartRow.titleText.setText((String)
        ListHelper.get(songTitles, index));
    chartRow.artistText.setText((String)
        ListHelper.get(songArtists, index));

        return chartRow;
      }

      /**
       * Sets PlayerActivity2's static fields before starting it, so the new activity finds
       * hasPendingSong, the playlist name, the index and the record text already in place. The
       * record is the file that parseChartResponse wrote for this index.
       */
      private void openChartPlayer(final ActionItem songs, final int index)
      {
        PlayerActivity2.hasPendingSong = true;
        PlayerActivity2.playlistName = "原创榜音乐";
        PlayerActivity2.songIndex = index;
        PlayerActivity2.currentSongInfo = FileHelper.read(PathUtils.getSdcardPath() + "/.blueberry/music/" + "播放列表/原创榜音乐/" + NumberUtils.format(index), "UTF-8");
        ShareHelper.newActivity(this, PlayerActivity2.class);
      }

      /**
       * Replaces both slash kinds with underscores so the title stays a single path segment;
       * "A/B\C" becomes "A_B_C". A null title returns null, which the caller's string
       * concatenation turns into the text "null".
       */
      private static String toFileName(String title)
      {
        if (title == null) {
          return null;
        }
        return title.replace('/', '_').replace('\\', '_');
      }

      /**
       * Repeats the reset and request at the end of loadSongList without registering the listeners
       * again, so it depends on the ones loadSongList set.
       */
      private void reloadChart()
      {
        ListHelper.clear(songTitles);
        ListHelper.clear(songArtists);
        ListHelper.clear(songIds);
        ListHelper.clear(songRanks);
        ListHelper.clear(songCovers);
        ListHelper.clear(extraList);

        this.rowCount = 0;
        songAdapter.setItemCount(0);
        this.requestUrl = (this.listHeaderParam + this.chartParam + this.listTailParam);
        this.downloader.getAsync(this.requestUrl, null, 6000, "UTF-8");
      }

      /**
       * super is not called, so the default back handling does not run; pressing back starts
       * PlayerActivity2 instead.
       */
      @Override
      public void onBackPressed()
      {
        ShareHelper.newActivity(this, PlayerActivity2.class);
      }
}
