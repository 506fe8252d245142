/*
 * Displays a game download page in a WebView and ties what the user downloads there to a game
 * record received from the server. Reading the intent in onCreate must come first, because
 * initActionBar loads webUrl right away. The first page that finishes or times out consumes the
 * shouldFetchItems flag and posts a search request. GameListCallback stores the returned GameInfo
 * array in downloadItems, fills the slide-in list panel and copies the first item's file details
 * into game. When the page starts a download, DownloadStartListener matches the URL against
 * downloadItems and either calls startDownload, which checks storage and hands game to
 * KoGameManager, or reopens the list panel.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.common.ResourceLoader;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.adapter.DownloadListAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.vo.GameInfo;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.app.KoCoreBaseActivity$2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity$3;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.DownloadLayoutWebView2;
import cn.elreza.widgets.DownloadListBottomTitle;
import cn.elreza.widgets.DownloadListResultTitle;
import cn.elreza.widgets.DownloadWebChromeClient;

import java.util.Calendar;

/**
 * Serves as the click listener for the panel background, the list container, the bottom bar
 * buttons, the result title and the empty-view buttons, and onClick tells them apart by view
 * identity.
 */
public class DownLoadWebActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private final Logger logger = Logger.getLogger(DownLoadWebActivity.class);

    /**
     * Starts as an empty array, so the "no items" checks (null or length zero) hold before any
     * reply; a successful reply replaces it with whatever response.data holds, which may be null.
     */
    GameInfo[] downloadItems = new GameInfo[0];

    private String downloadTitle;
    public DownloadLayoutWebView2 webView;
    private String webUrl;
    /**
     * Set when the intent is missing or incomplete, so onCreate skips all view setup after calling
     * finish().
     */
    private boolean hasError;
    private View emptyView;
    /**
     * Deserialized from the intent and then changed in place by GameListCallback,
     * DownloadStartListener and startDownload before it is handed to KoGameManager.
     */
    private Game game;

    /**
     * Uses INVISIBLE, so the result title keeps its layout space, while hideBottomTitle uses GONE
     * and frees it.
     */
    private void hideResultTitle() {
        if (resultTitle != null && resultTitle.getVisibility() != View.INVISIBLE) {
            resultTitle.setVisibility(View.INVISIBLE);
        }
    }

    private void hideBottomTitle() {
        if (bottomTitle != null && bottomTitle.getVisibility() != View.GONE) {
            bottomTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private so the animation listener in hideDefaultList can call it when the slide-out
     * ends.
     */
    final void showBottomTitle() {
        if (bottomTitle != null && bottomTitle.getVisibility() != View.VISIBLE) {
            bottomTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the list panel: it hides both title bars, then slides the list in from the bottom and
     * fades in its backdrop. It relies on defaultBgView and downloadListView having been assigned
     * in initActionBar.
     */
    private void showDefaultList() {
        hideResultTitle();
        hideBottomTitle();
        if (defaultBgView != null) {
            Animation topInAnimation = AnimationUtils.loadAnimation(this, R.anim.ko_bottom_in);
            downloadListView.clearAnimation();
            downloadListView.setAnimation(topInAnimation);
            defaultBgView.setVisibility(View.VISIBLE);

            Animation alphaInAnimation = AnimationUtils.loadAnimation(this, R.anim.ko_alpha_in);
            findViewById(R.id.download_default_downlist_bg).clearAnimation();
            findViewById(R.id.download_default_downlist_bg).setAnimation(alphaInAnimation);
        }
    }

    private ActionBarView actionBarView2;
    private EditText titleEdit;
    /**
     * Kept up to date by PageLoadClient and shown in titleEdit while it has focus; pageTitle comes
     * from TitleChromeClient and is shown otherwise.
     */
    private String currentUrl;
    private String pageTitle;
    private Button refreshButton2;
    private Button settingsButton;

    /**
     * Shows the empty view only when the connection drops and no items have been loaded; a list
     * that is already loaded stays visible.
     */
    @Override
    protected final void onNetworkStateChanged(boolean isNetworkConnected) {
        super.onNetworkStateChanged(isNetworkConnected);
        if (!isNetworkConnected && !emptyView.isShown()) {
            if (downloadItems == null || downloadItems.length == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires every view and listener and then starts loading webUrl, so downloadTitle and webUrl
     * must already be read from the intent; onCreate calls it only when hasError is false.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        updateActionBarTitle(downloadTitle);
        Button backButton = (Button) findViewById(R.id.ko_actionbar_iv_back);
        emptyView = findViewById(R.id.ko_center_pager_empty_lyt);
        settingsButton = (Button) findViewById(R.id.ko_home_empyt_btn_settings);
        refreshButton2 = (Button) findViewById(R.id.ko_center_pager_empyt_btn_refresh);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeActivity();
            }
        });
        // Dims the button to half opacity while it is pressed and restores it on release or
        // cancel; returning false lets the click still reach onClick.
        refreshButton2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        refreshButton2.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        refreshButton2.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        titleEdit = (EditText) findViewById(R.id.download_et_title);
        // Input type 0 means no soft keyboard opens, so the field only displays the page title or
        // URL.
        titleEdit.setInputType(0);
        titleEdit.setText(downloadTitle);
        // Tapping or focusing the field shows the full current URL, and losing focus puts back the
        // page title.
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEdit.setText(currentUrl);
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleEdit.setText(currentUrl);
                } else {
                    titleEdit.setText(pageTitle);
                }
            }
        });
        actionBarView2 = (ActionBarView) findViewById(R.id.ko_web_actionbar);
        webView = (DownloadLayoutWebView2) findViewById(R.id.download_layout_webview);
        // The clients and the download listener are attached before loadUrl, so the first page's
        // finish or timeout already reaches PageLoadClient and starts the item search.
        webView.setWebViewClient(new PageLoadClient());
        webView.setDownloadListener(new DownloadStartListener());
        webView.setWebChromeClient(new TitleChromeClient(this, webView));
        webView.loadUrl(webUrl);
        defaultBgView = findViewById(R.id.download_default_bg);
        defaultBgView.setOnClickListener(this);

        downloadListView = findViewById(R.id.download_default_downlist);

        // Clicks on the list container are swallowed in onClick, while clicks on defaultBgView
        // close the panel.
        downloadListView.setOnClickListener(this);
        resultTitle = (DownloadListResultTitle) findViewById(R.id.download_layout_result_title);
        // The count starts at 0 and is updated once GameListCallback receives a reply.
        resultTitle.updataDownloadTitleShow(0);
        resultTitle.setOnClickListener(this);
        bottomTitle = (DownloadListBottomTitle) findViewById(R.id.download_layout_bottom_title);
        bottomTitle.setBackClickListener(this);
        bottomTitle.setNextClickListener(this);
        bottomTitle.setRefreshClickListener(this);

        // The action bar shows a loading title until GameListCallback replaces it with the item
        // count.
        String bottomTitle = getResources().getString(R.string.ko_download_title_load);
        actionBarView2.setActionBarTitle(bottomTitle);
        actionBarView2.setBackButtonListener(false, this);
        refreshButton2.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    /**
     * Checks free space on the selected storage first. When space is short, a prompt to change the
     * download path appears if more than one external storage exists; with only one, a toast is
     * shown and the activity closes. Otherwise the ROM path for the game type is set and the game
     * is queued with KoGameManager.
     */
    public final void startDownload() {
        boolean lessSpace = false;
        // Both sizes are summed: a 300 MB source plus a 200 MB file gives 500 MB, so at least 600
        // MB of free space is needed.
        long fileSize = game.getSourceFileSize() + game.getFileSize();
        StoragePathManager storagePathManager = StoragePathManager.getInstance(this);
        // Require 20% more free space than the file needs
        if (storagePathManager.getSelectedStorage(this).freeSpace < fileSize * 1.2) {
            lessSpace = true;
        }
        if (lessSpace) {
            if (FileSystemUtils.getExternalStorageList(this).size() > 1) {
                final PromptDialog dialog = new PromptDialog(this, R.style.PromptDialog);
                dialog.setMessage(getString(R.string.ko_no_memery));
                dialog.addCancelButton(R.string.ko_modif_download_path, new KoCoreBaseActivity$2(this));
                dialog.addConfirmButton(R.string.ko_confirm, new KoCoreBaseActivity$3(this, dialog, this));
                dialog.show();
                dialog.initView();
            } else {
                ToastUtils.showToast(this, R.string.ko_toast_space_not_enough);
                finish();
            }
        } else {
            // The path depends on game.getType(), so each type is saved under its own ROM
            // directory.
            String path = StoragePathManager.getInstance(this).getRomsPath(this, game.getType());
            game.setFilePath(path);
            KoGameManager.getInstance().downloadGame(game, "download_web");
            // For type 5, ResourceLoader.reset() is called when the library for that type is not
            // yet loaded.
            if (game.getType() == 5) {
                ResourceLoader resLoader = ResourceLoader.getInstance();
                final boolean libLoaded = resLoader.isLibraryLoaded(game.getType());
                if (!libLoaded) {
                    ResourceLoader.getInstance();
                    getApplicationContext();
                    ResourceLoader.reset();
                }
            }
            // When isNetworkAllowed() returns true, the 3G download prompt is shown; otherwise the
            // activity closes straight after queuing the download.
            if (isNetworkAllowed()) {
                showDownloadPromptOn3G(game, true);
            } else {
                finish();
            }
        }
    }

    /**
     * Closes the list panel only when it is still showing. The backdrop fades out and the list
     * slides down, and the backdrop is set to GONE only in onAnimationEnd so the out animations
     * can play on visible views. After that the bottom bar and result title come back.
     */
    public final void hideDefaultList() {
        if (defaultBgView != null && defaultBgView.getVisibility() != View.GONE) {
            Animation alphaout = AnimationUtils.loadAnimation(this, R.anim.ko_alpha_out);
            findViewById(R.id.download_default_downlist_bg).clearAnimation();
            findViewById(R.id.download_default_downlist_bg).setAnimation(alphaout);
            Animation topout = AnimationUtils.loadAnimation(this, R.anim.ko_bottom_out);
            downloadListView.clearAnimation();
            downloadListView.setAnimation(topout);
            topout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    defaultBgView.setVisibility(View.GONE);
                    boolean isWrapContent = false;
                    if (isWrapContent) {
                        finish();
                    } else {
                        showBottomTitle();
                        if (resultTitle != null && resultTitle.getVisibility() != View.VISIBLE) {
                            resultTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    View defaultBgView;

    /**
     * Next, refresh, result-title and empty-view refresh clicks are ignored unless more than
     * timeoutMillis has passed since lastActionTime, which blocks quick repeated taps.
     */
    @Override
    public void onClick(View v) {
        if (v == this.downloadListView) {
            return;
        } else if (defaultBgView == v) {
            hideDefaultList();
        } else if (this.bottomTitle.getBackClickView() == v) {
            // 更新点击时间.
            final Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if (currentTimeMillis - lastActionTime > timeoutMillis) {
                lastActionTime = currentTimeMillis;
            }
            // Back navigation is not gated by the interval; only the timestamp moves forward when
            // the interval has passed.
            if (webView != null) {
                // With no items loaded yet, the flag is set so the next onPageFinished or
                // onPageTimeOut repeats the server search.
                if (downloadItems == null || downloadItems.length <= 0) {
                    shouldFetchItems = true;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        } else if (this.bottomTitle.getNextClickView() == v) {
            // 更新点击时间.
            final Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if (currentTimeMillis - lastActionTime > timeoutMillis) {
                lastActionTime = currentTimeMillis;
                if (webView != null) {
                    if (downloadItems == null || downloadItems.length <= 0) {
                        shouldFetchItems = true;
                    }
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }
        } else if (this.bottomTitle.getRefreshClickView() == v) {
            // 更新点击时间.
            final Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if (currentTimeMillis - lastActionTime > timeoutMillis) {
                lastActionTime = currentTimeMillis;

                if (webView != null) {
                    if (downloadItems == null || downloadItems.length <= 0) {
                        shouldFetchItems = true;
                    }
                    webView.reload();
                }
            }
        } else if (resultTitle == v) {
            // 更新点击时间.
            final Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if (currentTimeMillis - lastActionTime > timeoutMillis) {
                lastActionTime = currentTimeMillis;
                showListPanel();
            }
        } else if (v == refreshButton2) {
            // 更新点击时间.
            final Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if (currentTimeMillis - lastActionTime > timeoutMillis) {
                lastActionTime = currentTimeMillis;
                // lastActionTime is already updated at this point, so a second tap within
                // timeoutMillis is ignored even if the network has come back.
                if (!NetWorkManager.getInstance().hasNetwork()) {
                    ToastUtils.showToast(this, R.string.ko_network_not_available);
                    return;
                }
                hideDefaultList();
                // The reload runs 200 ms after the panel starts closing, is skipped if the
                // activity is finishing, and always sets the fetch flag again.
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  if (!isFinishing()) {
                                                      shouldFetchItems = true;
                                                      webView.loadUrl(webUrl);
                                                  }
                                              }
                                          },
                        200L
                );

            }
        } else if (v == settingsButton) {
            // openWifiSettings is not defined in this class and comes from KoCoreBaseActivity.
            openWifiSettings();
        }
    }

    /**
     * A one-shot request to search the server: it is set in onCreate and by navigation or refresh
     * while no items are loaded, and it is cleared by the first onPageFinished or onPageTimeOut
     * that sends the request.
     */
    private boolean shouldFetchItems;

    /**
     * The intent must carry a non-empty title, a non-empty URL and a Game; if any is missing the
     * user sees a toast and the activity finishes. Since finish() does not stop this method,
     * hasError decides whether the rest runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_download_layout);
        Intent intent = getIntent();
        if (intent == null) {
            logger.w("processIntent intent = null");
            ToastUtils.showToast(this, R.string.ko_download_error_eixt);
            hasError = true;
            finish();
        } else {
            downloadTitle = intent.getStringExtra("INTENT_DOWNLOAD_TITLENAME");
            webUrl = intent.getStringExtra("INTENT_DOWNLOAD_WEBVIEW_URL");
            game = (Game) getIntent().getSerializableExtra(IntentKeys.KEY_GAME);
            if (TextUtils.isEmpty(downloadTitle) || TextUtils.isEmpty(webUrl) || game == null) {
                ToastUtils.showToast(this, R.string.ko_download_error_eixt);
                hasError = true;
                finish();
            }
        }
        if (!hasError) {
            this.initActionBar();
            shouldFetchItems = true;
            // The loading indicator stays until a GameListCallback result calls hideShankLoading.
            showShankLoading(false, null);
            // The page opens with the list panel hidden and the navigation bar shown; the result
            // title appears only after the panel has been closed once.
            defaultBgView.setVisibility(View.GONE);
            this.showBottomTitle();
            hideResultTitle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Used by result-title clicks and by the confirm button of the download-mismatch dialog to
     * open the list so the user can pick a listed file.
     */
    final void showListPanel() {
        hideResultTitle();
        hideBottomTitle();
        showDefaultList();
    }

    private View downloadListView;
    DownloadListResultTitle resultTitle;
    private DownloadListBottomTitle bottomTitle;

    /**
     * Lets a WebView download proceed only when its URL exactly equals the fileUrl of a fetched
     * item; the first match wins.
     */
    private final class DownloadStartListener implements DownloadListener {
        private DownloadStartListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            final String requestUrl = url;
            boolean valid = false;
            if (!TextUtils.isEmpty(requestUrl)) {
                if (downloadItems != null && downloadItems.length > 0) {
                    for (GameInfo gameInfo : downloadItems) {
                        if (gameInfo != null && requestUrl.equals(gameInfo.fileUrl)) {
                            valid = true;
                            // For types up to 7 the matched item's cid, size and names overwrite
                            // game. Long.parseLong throws NumberFormatException if fileSize is not
                            // a decimal number.
                            if (game.getType() <= 7) {
                                game.setFileCid(gameInfo.fileCid);
                                game.setFileSize(Long.parseLong(gameInfo.fileSize));
                                game.setName(gameInfo.gameName);
                                game.setNameEn(gameInfo.gameNameEn);
                            }
                            break;
                        }
                    }
                }
            }
            // Unmatched URLs, empty URLs and downloads before any items are loaded all end here.
            // The dialog blocks the back key and has only a confirm button, which opens the list
            // panel.
            if (valid) {
                startDownload();
            } else {
                if (!isFinishing()) {
                    final PromptDialog dialog = new PromptDialog(DownLoadWebActivity.this);
                    dialog.setInterruptBackKey(true);
                    dialog.setTitle(R.string.ko_prompt);
                    dialog.setMessage(R.string.ko_download_dialog_message);
                    dialog.addConfirmButton(R.string.ko_tip_show_dialog_sure, new SafeClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            dialog.dismiss();
                            showListPanel();
                        }
                    });
                    dialog.hideCancelButton();
                    dialog.show();
                    dialog.initView();
                }
            }
        }
    }

    /**
     * Stores each page title and writes it into titleEdit right away, even while the field has
     * focus and is showing the URL.
     */
    private final class TitleChromeClient extends DownloadWebChromeClient {


        public TitleChromeClient(Context context, DownloadLayoutWebView2 downloadWebView) {
            super(context, downloadWebView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            pageTitle = title;
            titleEdit.setText(pageTitle);
        }
    }

    /**
     * onPageFinished and onPageTimeOut run the same steps: consume shouldFetchItems and send the
     * search, then re-enable the navigation buttons that onPageStarted disabled.
     */
    private final class PageLoadClient extends DownloadLayoutWebView2.DownloadWebViewClient {

        @Override
        public void onPageFinished(String url) {
            if (shouldFetchItems) {
                shouldFetchItems = false;
                // The search is posted without encrypting parameters, and the reply is read
                // unencrypted and parsed as a GameInfo array into GameListCallback.
                String urlPath = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/searchSooRom.do";
                RawRequest request = new RawRequest(urlPath);
                request.isParamRequireEncrypt = false;
                // 参数.pid
                request.put("pid", 13);
                // 包号
                request.put("channel", AppUtils.getKOChannel(DownLoadWebActivity.this));
                // 版本号
                request.put("version", AppUtils.getVersionCode(DownLoadWebActivity.this));
                // 版本名称.
                request.put("versionName", AppUtils.getVersionName(DownLoadWebActivity.this));
                // Appending "" turns the ID into a string; a null name would be sent as the text
                // "null".
                request.put("gameID", game.getID() + "");
                // 游戏名称.
                request.put("gameName", game.getName() + "");
                ResultWorker gameListWorker = new ResultWorker<>();
                gameListWorker.isResponseEncrypted = false;
                GameListCallback callback = new GameListCallback();
                gameListWorker.doPostRequest(DownLoadWebActivity.this, request, GameInfo[].class, callback);
            }
            // Back and next are only enabled here and never disabled, so a button turned off in
            // onPageStarted stays off if the WebView cannot navigate that way.
            if (bottomTitle != null && webView != null) {
                if (webView.canGoBack()) {
                    bottomTitle.setBackEnabled(true);
                }
                if (webView.canGoForward()) {
                    bottomTitle.setNextEnabled(true);
                }
                bottomTitle.setRefreshEnabled(true);
                currentUrl = url;
            }
        }

        /**
         * "http" also matches "https"; other schemes leave the buttons and currentUrl as they are.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.startsWith("http")) {
                if (bottomTitle != null) {
                    bottomTitle.setBackEnabled(false);
                    bottomTitle.setNextEnabled(false);
                    bottomTitle.setRefreshEnabled(false);
                    currentUrl = url;
                }
            }
        }

        @Override
        public void onPageTimeOut(String failingUrl) {
            if (shouldFetchItems) {
                shouldFetchItems = false;
                String urlPath = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/searchSooRom.do";
                RawRequest request = new RawRequest(urlPath);
                request.isParamRequireEncrypt = false;
                // 参数.pid
                request.put("pid", 13);
                // 包号
                request.put("channel", AppUtils.getKOChannel(DownLoadWebActivity.this));
                // 版本号
                request.put("version", AppUtils.getVersionCode(DownLoadWebActivity.this));
                // 版本名称.
                request.put("versionName", AppUtils.getVersionName(DownLoadWebActivity.this));
                request.put("gameID", game.getID() + "");
                // 游戏名称.
                request.put("gameName", game.getName() + "");
                ResultWorker gameListWorker = new ResultWorker<>();
                gameListWorker.isResponseEncrypted = false;
                GameListCallback callback = new GameListCallback();
                gameListWorker.doPostRequest(DownLoadWebActivity.this, request, GameInfo[].class, callback);
            }
            if (bottomTitle != null && webView != null) {
                if (webView.canGoBack()) {
                    bottomTitle.setBackEnabled(true);
                }
                if (webView.canGoForward()) {
                    bottomTitle.setNextEnabled(true);
                }
                bottomTitle.setRefreshEnabled(true);
                // After a timeout the failing URL becomes the current URL, so focusing titleEdit
                // shows the address that did not load.
                currentUrl = failingUrl;
            }
        }


        /**
         * A load error clicks the refresh button in code, which goes through the refresh branch of
         * onClick: it reloads only if timeoutMillis has passed, and sets the fetch flag again when
         * no items are loaded.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            bottomTitle.getRefreshClickView().performClick();
        }
    }

    /**
     * Every outcome rebinds the list adapter, updates the counts and the empty view, and opens the
     * list panel; only a success replaces downloadItems.
     */
    private final class GameListCallback extends SimpleRequestCallback<Response> {


        @Override
        public void onResponseSucceed(Response response) {
            // response.data replaces the array, so a reply with no data leaves downloadItems null,
            // and the null checks below treat that as zero items.
            downloadItems = null;
            downloadItems = (GameInfo[]) response.data;

            emptyView.setVisibility(View.GONE);
            DownloadListAdapter adapter = new DownloadListAdapter(DownLoadWebActivity.this, downloadItems);
            ((ListView) findViewById(R.id.download_layout_listview)).setAdapter(adapter);
            // 展示数量.
            if (downloadItems != null) {
                resultTitle.updataDownloadTitleShow(downloadItems.length);
            }

            if (downloadItems == null || downloadItems.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The count is passed as a string into the format, for example "3" for three items or
            // "0" when the data is null.
            String actionbarContent = getResources().getString(R.string.ko_download_title_show, (downloadItems == null ? 0 : downloadItems.length) + "");
            actionBarView2.setActionBarTitle(actionbarContent);
            // The first returned item fills in the game's file details until a download picks its
            // matching item.
            GameInfo downloadInfo = downloadItems != null && downloadItems.length > 0 ? downloadItems[0] : null;
            String path;
            if (downloadInfo != null) {
                int gameType = game.getType();
                // Types above 7 are reported as unsupported, and game keeps its intent values.
                if (gameType > 7) {
                    ToastUtils.showToast(DownLoadWebActivity.this, getString(R.string.ko_unsurport_file), 1);
                } else {
                    path = StoragePathManager.getInstance(DownLoadWebActivity.this).getRomsPath(DownLoadWebActivity.this, gameType);
                    game.setFileCid(downloadInfo.fileCid);
                    game.setFileSize(Long.parseLong(downloadInfo.fileSize));
                    game.setName(downloadInfo.gameName);
                    game.setNameEn(downloadInfo.gameNameEn);
                    game.setFilePath(path);
                }
            }

            // On success the bottom bar is hidden again after the panel opens, so navigation is
            // reached only after the panel has been closed.
            hideShankLoading();
            showDefaultList();
            hideBottomTitle();
        }

        /**
         * A failure keeps the previous downloadItems, so the list shows the last successful
         * result, or nothing with the empty view if there was none.
         */
        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            hideShankLoading();
            emptyView.setVisibility(View.GONE);
            DownloadListAdapter adapter = new DownloadListAdapter(DownLoadWebActivity.this, downloadItems);
            ((ListView) findViewById(R.id.download_layout_listview)).setAdapter(adapter);
            // 展示数量.
            if (downloadItems != null) {
                resultTitle.updataDownloadTitleShow(downloadItems.length);
            }

            if (downloadItems == null || downloadItems.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            String actionbarContent = getResources().getString(R.string.ko_download_title_show, (downloadItems == null ? 0 : downloadItems.length) + "");
            actionBarView2.setActionBarTitle(actionbarContent);
            showDefaultList();
        }

        /**
         * Transport errors are handled the same way as a failed response: earlier items stay, and
         * the panel opens with whatever is loaded.
         */
        @Override
        public void onRequestError(int errCode, String errMsg) {
            super.onRequestError(errCode, errMsg);
            hideShankLoading();
            emptyView.setVisibility(View.GONE);
            DownloadListAdapter adapter = new DownloadListAdapter(DownLoadWebActivity.this, downloadItems);
            ((ListView) findViewById(R.id.download_layout_listview)).setAdapter(adapter);
            // 展示数量.
            if (downloadItems != null) {
                resultTitle.updataDownloadTitleShow(downloadItems.length);
            }

            if (downloadItems == null || downloadItems.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);

            }
            String actionbarContent = getResources().getString(R.string.ko_download_title_show, (downloadItems == null ? 0 : downloadItems.length) + "");
            actionBarView2.setActionBarTitle(actionbarContent);
            showDefaultList();
        }

        @Override
        public void beforeRequestStart() {
            super.beforeRequestStart();
            showShankLoading(false, null);
        }
    }

}
