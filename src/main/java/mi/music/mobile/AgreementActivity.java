/*
 * Shows a usage-agreement page with a header (logo and title), a body whose text is read from a
 * config file under the storage root, and a bar with exit and agree buttons. onInit builds the
 * whole view tree and keeps each piece in a public field. onLoaded then attaches click handlers to
 * two of those fields, sets the window and system-bar options and replaces the placeholder body
 * text. Agreeing writes a marker file into the app directory and opens the player page; exiting or
 * pressing back only finishes this page.
 */
package mi.music.mobile;

import android.view.WindowManager;

import framework.android.runtime.ActivityUtil;
import framework.android.runtime.BasePage;
import framework.android.runtime.ScrollGroup;
import framework.android.runtime.BoxLayout;
import framework.android.runtime.Divider;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextView;
import framework.android.runtime.ImageView;
import framework.android.runtime.PathHelper;
import framework.android.runtime.StorageUtil;
import framework.android.runtime.FileUtil;

import lib.util.text.StringUtils;

public class AgreementActivity extends BasePage {

	/**
	 * Each of these references stays null until onInit assigns it; onLoaded and the click handlers
	 * use agreeButton, exitButton and contentText, so they need onInit to have run first.
	 */
	public BoxLayout rootLayout;
	public BoxLayout contentLayout;
	public ScrollGroup imagePanel;
	public ImageView logoImage;
	public ScrollGroup textPanel;
	public TextView agreementTitle;
	public Divider divider;
	public BoxLayout bodyLayout;
	public ScrollGroup contentPanel;
	public TextView contentText;
	public BoxLayout buttonBar;
	public ScrollGroup buttonPanel;
	public ScrollGroup exitPanel;
	public Divider exitButton;
	public ScrollGroup exitTextPanel;
	public TextView exitText;
	public ScrollGroup agreePanel;
	public Divider agreeButton;
	public ScrollGroup agreeTextPanel;
	public TextView agreeText;

	/**
	 * Builds the tree top-down: rootLayout gets three rows in order (header contentLayout, body
	 * bodyLayout, and buttonBar), and each child is created, attached and then sized. Only layout
	 * and static text are set here; listeners and the file read wait for onLoaded.
	 */
	@Override
	public void onInit() {
		// The root is created and handed to setLayout before any child exists, and every other
		// view is attached beneath it below.
		setLayout(rootLayout = new BoxLayout(this));

		contentLayout = new BoxLayout(this);
		imagePanel = new ScrollGroup(this);
		logoImage = new ImageView(this);
		textPanel = new ScrollGroup(this);
		agreementTitle = new TextView(this);
		divider = new Divider(this);
		bodyLayout = new BoxLayout(this);
		contentPanel = new ScrollGroup(this);
		contentText = new TextView(this);
		buttonBar = new BoxLayout(this);
		buttonPanel = new ScrollGroup(this);
		exitPanel = new ScrollGroup(this);
		exitButton = new Divider(this);
		exitTextPanel = new ScrollGroup(this);
		exitText = new TextView(this);
		agreePanel = new ScrollGroup(this);
		agreeButton = new Divider(this);
		agreeTextPanel = new ScrollGroup(this);
		agreeText = new TextView(this);
		rootLayout.setWidth(-1);
		rootLayout.setHeight(-1);
		rootLayout.setBackgroundColor(-851970);
		rootLayout.addComponent(contentLayout);
		contentLayout.setWidth(-1);
		contentLayout.setHeight(200);
		contentLayout.setPadding(5);
		contentLayout.addComponent(imagePanel);
		imagePanel.setWidth(200);
		imagePanel.setHeight(-1);
		imagePanel.setGravity(17);
		imagePanel.setPadding(1);
		imagePanel.addComponent(logoImage);
		logoImage.setWidth(100);
		logoImage.setHeight(100);
		logoImage.setImageResource(R.drawable.agreement_logo);
		logoImage.setAlpha(0.0);
		contentLayout.addComponent(textPanel);
		textPanel.setWidth(-1);
		textPanel.setHeight(-1);
		textPanel.setGravity(16);
		contentLayout.setFill(textPanel, false);
		contentLayout.setWeight(textPanel, 1);
		textPanel.addComponent(agreementTitle);
		textPanel.setMarginTop(agreementTitle, 16);
		// The title text 使用协议 is the same word used as the key prefix in the config file and as
		// the marker file name written on agreement.
		agreementTitle.setText("使用协议");
		agreementTitle.setBold(true);
		agreementTitle.setGravity(16);
		agreementTitle.setTextSize(20);
		contentLayout.addComponent(divider);
		contentLayout.setExpand(divider, true);
		divider.setWidth(-1);
		divider.setHeight(1);
		divider.setBackgroundColor(-1);
		divider.setSpacing(3);
		rootLayout.addComponent(bodyLayout);
		bodyLayout.setWidth(-1);
		bodyLayout.setHeight(-1);
		rootLayout.setMarginBottom(bodyLayout, 5);
		bodyLayout.addComponent(contentPanel);
		contentPanel.setWidth(1000);
		contentPanel.setHeight(-1);
		bodyLayout.setFillWidth(contentPanel, true);
		contentPanel.setGravity(16);
		contentPanel.addComponent(contentText);
		contentText.setWidth(-1);
		contentText.setHeight(-1);
		// Placeholder body text; onLoaded overwrites it with whatever the config-file lookup
		// returns.
		contentText.setText("没有内容");
		rootLayout.addComponent(buttonBar);
		buttonBar.setWidth(-1);
		buttonBar.setHeight(300);
		buttonBar.setPadding(8);
		rootLayout.setExpand(buttonBar, true);
		buttonBar.addComponent(buttonPanel);
		buttonPanel.setHeight(300);
		buttonPanel.setWidth(1000);
		buttonBar.setFillWidth(buttonPanel, true);
		buttonPanel.setGravity(17);
		// Exit is added to buttonPanel before agree, so the two buttons sit in that order within
		// the row.
		buttonPanel.addComponent(exitPanel);
		exitPanel.setWidth(400);
		exitPanel.setHeight(200);
		exitPanel.setPadding(25);
		exitPanel.setGravity(17);
		// A Divider serves as the tappable button body here; its label sits in a ScrollGroup
		// child, and onLoaded is what makes it clickable.
		exitPanel.addComponent(exitButton);
		exitButton.setWidth(300);
		exitButton.setHeight(100);
		exitButton.setCorner(120);
		exitButton.setSpacing(10);
		exitButton.setBackgroundColor(-11163683);
		exitButton.setPadding(22);
		exitButton.addComponent(exitTextPanel);
		exitTextPanel.setWidth(-1);
		exitTextPanel.setHeight(-1);
		exitTextPanel.addComponent(exitText);
		exitText.setWidth(-1);
		exitText.setHeight(-1);
		exitText.setBold(true);
		exitText.setText("退出");
		exitText.setGravity(17);
		exitText.setTextSize(16);
		exitText.setTextColor(-1);
		buttonPanel.addComponent(agreePanel);
		agreePanel.setWidth(400);
		agreePanel.setHeight(200);
		agreePanel.setGravity(17);
		agreePanel.addComponent(agreeButton);
		agreeButton.setWidth(300);
		agreeButton.setHeight(100);
		agreeButton.setCorner(120);
		agreeButton.setSpacing(10);
		agreeButton.setBackgroundColor(-11163683);
		agreeButton.addComponent(agreeTextPanel);
		agreeTextPanel.setWidth(-1);
		agreeTextPanel.setHeight(-1);
		agreeTextPanel.addComponent(agreeText);
		agreeText.setWidth(-1);
		agreeText.setHeight(-1);
		agreeText.setBold(true);
		agreeText.setText("同意");
		agreeText.setGravity(17);
		agreeText.setTextSize(16);
		agreeText.setTextColor(-1);
	}

	/**
	 * Runs the setup that depends on views built by onInit: click handlers, window options and the
	 * agreement text.
	 */
	@Override
	public void onLoaded() {

		// Each anonymous listener only forwards to a private method on the outer page, so button
		// behaviour lives in onAgreeClicked and onExitClicked.
		agreeButton.setClickable(true);
		agreeButton.setClickListener(new ActionItem.ClickListener(){

				@Override
				public void dispatch() {
					AgreementActivity.this.onAgreeClicked();
				}

			});

		exitButton.setClickable(true);
		exitButton.setClickListener(new ActionItem.ClickListener(){

				@Override
				public void dispatch() {
					AgreementActivity.this.onExitClicked();
				}

			});

		// Keeps the page out of full-screen mode and gives the status bar and navigation bar the
		// same colour value.
		ActivityUtil.setFullScreen(this,false);
		ActivityUtil.setLightStatusBar(this,true);
		ActivityUtil.setStatusBarColor(this,0xFFF2FFFE);
		ActivityUtil.setNavigationBarColor(this,0xFFF2FFFE);

		// The window neither resizes nor pans when a soft keyboard appears, so the layout stays as
		// built.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		// Shows the agreement text stored in the config file between the quotes after the key
		contentText.setText(StringUtils.extractBetween(FileUtil.readText(StorageUtil.getStorageRoot() + "/.blueberry/music/配置文件","UTF-8"),"使用协议=\"","\"",false));
	}

	/**
	 * The agreement marker file is written before the home page is opened, so it already exists
	 * when that page starts. This method does not close the current page.
	 */
	private void onAgreeClicked() {
		// The marker holds the word 同意 and goes under the app's own directory, apart from the
		// storage-root config file read in onLoaded.
		FileUtil.writeText(PathHelper.getAppDirectory(this) + "/使用协议","同意");
		ActivityUtil.newActivity(this,PlayerActivity2.class);

	}

	/**
	 * Closes this page without writing the marker file.
	 */
	private void onExitClicked() {
		ActivityUtil.finishActivity(this);

	}

	/**
	 * Back acts exactly like the exit button: the page is finished and no marker is written.
	 */
	@Override
	public void onBackPressed() {
		ActivityUtil.finishActivity(this);

	}

	
}
