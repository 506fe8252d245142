/*
 * Shows one game's novice guide as a swipeable stack of image pages, with a page indicator, left
 * and right buttons, and a button that either starts a training match or sends a field config. The
 * constructor builds a single placeholder page. setGameID stores the game id and requests the
 * guide's image URLs from the server; a successful reply replaces the pages only if its game id
 * still matches. Every page turn, by button or fling, swaps the slide animations, re-attaches
 * PageAnimationListener and adds one to mPageScrollCount. That listener syncs the indicator and
 * buttons when the slide ends, and dismiss reports the count. initView must run before showing,
 * since it installs the inflated root view.
 */
package cn.elreza.ko.mobile.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.bnet.request.JsonRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.TrainMatchActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.GameGuide;
import cn.elreza.ko.mobile.widgets.NoviceGuideItemView;
import cn.elreza.ko.mobile.widgets.RoundIndicator;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dialogs.KoTvBaseDialog;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;

import org.android.util.common.LOG;

public class NoviceGuideDialog extends KoTvBaseDialog {

    /**
     * Declared but not read by any method here.
     */
    private static final Logger logger = Logger.getLogger(NoviceGuideDialog.class);
    /**
     * Area that counts as "inside" the dialog: an ACTION_UP reaching onTouchEvent outside it
     * dismiss the dialog.
     */
    private RelativeLayout mContentLyt;

    /**
     * Application context, used for loading animations, building pages and starting the training
     * activity after this dialog is gone.
     */
    private Context mContext;
    private RoundIndicator mIndicator;
    private ImageButton mLeftPageBtn;
    private ImageButton mRightPageBtn;
    private Button mStartTrainBtn;
    private ViewFlipper mViewFlipper;

    /**
     * Time of the last accepted start-train click, 0 at first, so the first click always passes
     * the 1000 ms check.
     */
    private long mClickTime;
    private int mGameID;
    /**
     * Set on ACTION_DOWN in onTouchEvent; no other method here reads it.
     */
    private float mOldTouchValue;
    private GestureDetector mDetector;
    private View mRootView;
    /**
     * Number of page turns since the last show(); reported and sent with the game id in dismiss().
     */
    private int mPageScrollCount;
    /**
     * One shared listener; it is attached again each time a new in-animation is loaded.
     */
    private PageAnimationListener mAniListener;

    public NoviceGuideDialog(Context context) {
        this(context, R.style.PromptDialog);
    }

    /**
     * Views come from the inflated root, but setContentView is deferred to initView.
     */
    public NoviceGuideDialog(Context context, int theme) {
        super(context, theme);
        mContext = context.getApplicationContext();
        mRootView = LayoutInflater.from(context).inflate(R.layout.ko_novice_guide_dialog, null, true);
        mContentLyt = (RelativeLayout) mRootView.findViewById(R.id.novice_guide_dialog_lyt_content);
        mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.novice_guide_dialog_viewflipper);
        mIndicator = (RoundIndicator) mRootView.findViewById(R.id.novice_guide_dialog_indicator);
        mLeftPageBtn = (ImageButton) mRootView.findViewById(R.id.novice_guide_dialog_btn_left_page);
        mRightPageBtn = (ImageButton) mRootView.findViewById(R.id.novice_guide_dialog_btn_right_page);
        mStartTrainBtn = (Button) mRootView.findViewById(R.id.novice_guide_dialog_btn_start_train);

        // Both page buttons start disabled; they are enabled only by initNoviceImage or at the end
        // of a page animation.
        mLeftPageBtn.setEnabled(false);
        mRightPageBtn.setEnabled(false);

        mRootView.findViewById(R.id.novice_guide_dialog_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Default direction is forward (new page enters from the right); the buttons and flings
        // reset both animations before each turn.
        mViewFlipper.setInAnimation(context, R.anim.slide_in_right);
        mViewFlipper.setOutAnimation(context, R.anim.slide_out_left);
        mAniListener = new PageAnimationListener();
        // setInAnimation loads a fresh Animation object, so the listener must be attached to it or
        // the indicator and buttons would not update.
        mViewFlipper.getInAnimation().setAnimationListener(mAniListener);

        // Touches on the flipper go only to the fling detector; onDown returning true there is
        // what lets the later fling events arrive.
        mDetector = new GestureDetector(new FlingGestureListener());
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });

        // Placeholder page shown until the guide reply arrives; it is removed by initNoviceImage.
        mViewFlipper.addView(new NoviceGuideItemView(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator.setIndicatorNum(1);

        mLeftPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is allowed only above index 0, so the first page never wraps to the
                // last.
                if (mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) > 0) {
                    mViewFlipper.setInAnimation(mContext, R.anim.slide_in_left);
                    mViewFlipper.setOutAnimation(mContext, R.anim.slide_out_right);
                    mViewFlipper.getInAnimation().setAnimationListener(mAniListener);
                    mViewFlipper.showPrevious();
                    mPageScrollCount++;
                }
            }
        });

        mRightPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward stops at the last child, so the flipper never wraps to the first
                // page.
                if (mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) < mViewFlipper.getChildCount() - 1) {
                    mViewFlipper.setInAnimation(mContext, R.anim.slide_in_right);
                    mViewFlipper.setOutAnimation(mContext, R.anim.slide_out_left);
                    mViewFlipper.getInAnimation().setAnimationListener(mAniListener);
                    mViewFlipper.showNext();
                    mPageScrollCount++;
                }
                // Runs after showNext, which has already changed the current child, so reaching
                // the last page by this tap is reported here.
                if (mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) == mViewFlipper.getChildCount() - 1) {
                    StatsReporter.init();
                    StatsReporter.report("novice_guide_last_page", String.valueOf(mGameID));
                }
            }
        });

        mStartTrainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click less than 1000 ms after the last accepted one does nothing and
                // leaves mClickTime unchanged.
                if ((System.currentTimeMillis() - mClickTime) < 1000) {

                } else {
                    mClickTime = System.currentTimeMillis();
                    //启动前判断下游戏的在线类型
                    Game g = KoGameManager.getInstance().getGameById(mGameID);
                    if (g != null && g.getOnlineType() == 3) {//类型为3时不启动训练赛
                        //发送一个字段ID为0的配置并提交
                        FieldConfig df = new FieldConfig();
                        df.fieldId = new KOInteger(0);
                        EventManager.getInstance().sendFieldConfig(df);
                        EventManager.getInstance().flush();
                    } else {
                        // Activity flag below is required because mContext is the application
                        // context, not an activity.
                        Intent intent = new Intent(mContext, TrainMatchActivity.class);
                        intent.putExtra("gameID", mGameID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    // The stats report and dismiss run for both branches, whichever path was
                    // taken.
                    StatsReporter.init();
                    StatsReporter.report("start_novice_train", String.valueOf(mGameID));
                    NoviceGuideDialog.this.dismiss();
                }
            }
        });
    }

    private void initData() {
        // GET request with gameID as its only parameter; the reply is read unencrypted and parsed
        // as GameGuide.
        final String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/mix/game/guide.do";
        JsonRequest request = new JsonRequest(url);
        request.put("gameID", mGameID);
        ResultWorker<GameGuide> worker = new ResultWorker<GameGuide>();
        worker.isResponseEncrypted = false;
        // Callback holds the dialog weakly, so the pending request does not keep a dismissed
        // dialog reachable.
        worker.doGetRequest(mContext, request, GameGuide.class, new GuideRequestCallback(this));
    }

    private void initNoviceImage(GameGuide guide) {
        // A reply for a different game than the current mGameID, a missing list or an empty list
        // leaves the pages as they are.
        if (guide == null || guide.gameId == null || mGameID != guide.gameId.getValue()
                || guide.guides == null || guide.guides.length <= 0) {
            return;
        }

        // Replaces the current pages with one page per URL and puts the indicator and the left
        // button back on the first page.
        mViewFlipper.removeAllViews();
        String[] imgUrls = guide.guides;
        for (String url : imgUrls) {
            NoviceGuideItemView itemView = new NoviceGuideItemView(mContext);
            itemView.setImage(url);
            mViewFlipper.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mIndicator.setIndicatorNum(imgUrls.length);
        mIndicator.setCurrentIndex(0);
        mLeftPageBtn.setEnabled(false);
        // With a single URL there is nowhere to go, so the right button is not enabled here.
        if (imgUrls.length > 1) {
            mRightPageBtn.setEnabled(true);
        }
    }

    /**
     * True when the point is at or right of the view's left edge and at or above its bottom edge;
     * for a view at y=100 with height 400, y=520 gives false.
     */
    private boolean verifyYLocation(float x, float y, View v) {
        return x >= v.getX() && y <= (v.getY() + v.getHeight());
    }

    @Override
    public void dismiss() {
        // Reports how many page turns happened in this showing, e.g. two flings and one button tap
        // give count 3.
        EventBuilder eb = new EventBuilder();
        eb.setEventId("novice_guide_page_scroll");
        eb.put("count", String.valueOf(mPageScrollCount));
        eb.put("gameID", String.valueOf(mGameID));
        StatsReporter.init();
        StatsReporter.report(eb);
        super.dismiss();
    }

    public void initView() {
        // Must be called before show(), as only this puts the inflated layout into the dialog.
        setContentView(mRootView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOldTouchValue = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!verifyYLocation(event.getX(), event.getY(), mContentLyt)) {
                    dismiss();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setGameID(int gameID) {
        mGameID = gameID;

        // Changing the id starts a new request; replies checked against the new id in
        // initNoviceImage.
        this.initData();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so every showing sets the left button from the current page and
        // starts with a zero count, full screen and centred.
        mLeftPageBtn.setEnabled(mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) > 0);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPageScrollCount = 0;
    }

    private static final class GuideRequestCallback extends SimpleRequestCallback {

        private WeakReference<NoviceGuideDialog> dialogRef;

        public GuideRequestCallback(NoviceGuideDialog dialog) {
            this.dialogRef = new WeakReference<NoviceGuideDialog>(dialog);
        }

        @Override
        public void onResponseSucceed(Object result) {
            Response response = (Response) result;
            LOG.d("onResponseSucceed " + response.dataJson);
            // Null if the dialog was collected before the reply arrived; the reply is then
            // dropped.
            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().initNoviceImage((GameGuide) response.data);
            }
        }

        @Override
        public void onResponseFailure(Response result) {
            super.onResponseFailure(result);
            // Either failure path shows the same error toast; the placeholder page stays.
            if (dialogRef != null && dialogRef.get() != null) {
                ToastUtils.showToast(dialogRef.get().getContext(), dialogRef.get().getContext().getResources().getString(R.string.ko_novice_image_error_tips));
            }
        }

        @Override
        public void onRequestError(int errorCode, String errorMsg) {
            super.onRequestError(errorCode, errorMsg);
            if (dialogRef != null && dialogRef.get() != null) {
                ToastUtils.showToast(dialogRef.get().getContext(), dialogRef.get().getContext().getResources().getString(R.string.ko_novice_image_error_tips));
            }
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
        }
    }

    //页面左右滑动的手势监听，切换页面并做动画
    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds in pixels and pixels per second; both must be exceeded, so a 3 px drag does
         * not turn the page.
         */
        final int minDistance = 5;
        final int minVelocity = 5;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Finger moving left: for e1.x=300 and e2.x=200 the gap is 100 > 5, so the next page
            // is shown if there is one.
            if (e1.getX() - e2.getX() > minDistance && Math.abs(velocityX) > minVelocity) {
                //向左滑，显示下一页
                if (mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) < mViewFlipper.getChildCount() - 1) {
                    mViewFlipper.setInAnimation(mContext, R.anim.slide_in_right);
                    mViewFlipper.setOutAnimation(mContext, R.anim.slide_out_left);
                    mViewFlipper.getInAnimation().setAnimationListener(mAniListener);
                    mViewFlipper.showNext();
                    mPageScrollCount++;
                    if (mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) == mViewFlipper.getChildCount() - 1) {
                        StatsReporter.init();
                        StatsReporter.report("novice_guide_last_page", String.valueOf(mGameID));
                    }
                }
            } else if (e2.getX() - e1.getX() > minDistance && Math.abs(velocityX) > minVelocity) {
                //向右滑，显示上一页
                if (mViewFlipper.indexOfChild(mViewFlipper.getCurrentView()) > 0) {
                    mViewFlipper.setInAnimation(mContext, R.anim.slide_in_left);
                    mViewFlipper.setOutAnimation(mContext, R.anim.slide_out_right);
                    mViewFlipper.getInAnimation().setAnimationListener(mAniListener);
                    mViewFlipper.showPrevious();
                    mPageScrollCount++;
                }
            }
            // The fling is always consumed, even when no page turns.
            return true;
        }
    }

    private final class PageAnimationListener implements Animation.AnimationListener {

        private PageAnimationListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the incoming page finishes sliding; the button states follow from the new
            // index, e.g. index 0 of 3 gives left off, right on.
            int index = mViewFlipper.indexOfChild(mViewFlipper.getCurrentView());
            mIndicator.setCurrentIndex(index);
            if (index > 0) {
                mLeftPageBtn.setEnabled(true);
            } else {
                mLeftPageBtn.setEnabled(false);
            }
            if (index < mViewFlipper.getChildCount() - 1) {
                mRightPageBtn.setEnabled(true);
            } else {
                mRightPageBtn.setEnabled(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
