/*
 * Plays a list of teaching videos on a SurfaceView through an AudioPlayer, with previous, next and
 * play buttons, a seek bar and a full-screen toggle. onCreate finds the views and hands the
 * launching intent to onNewIntent. onNewIntent plays the intent's model at once, then fetches the
 * video list for teaching_id and finds that model's place in it. currentPlayIndex is shared by the
 * list, the buttons and playVideo: 0 means the launching model, and 1 to count name list entries
 * stored at getData() index minus one. The player reports back through the PlayerListener
 * callbacks, which fill the time labels and seek bar, while the SurfaceHolder callbacks attach the
 * display and record the size bounds used by changeVideoSize. Full-screen and window layouts are
 * switched either directly or through an orientation request that comes back in
 * onConfigurationChanged.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.adapter.ContentVideoAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.AudioPlayer;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 数字教材 视频播放
 */

public class DigitalContentVideoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayer.PlayerListener {

    //播放器
    private AudioPlayer cMediaPlayer;
    //当前播放的索引
    public int currentPlayIndex = 0;
    //视频画面
    private SurfaceView mSurfaceView;
    //SurfaceHolder
    private SurfaceHolder mSurfaceHolder;
    //列表
    private XListView mListView;
    //adapter
    private ContentVideoAdapter mContentVideoAdapter;
    //播放model
    private TeachingContentModel model;
    //播放控件
    private RelativeLayout mVideoRelativeLayout;
    //列表控件
    private LinearLayout mLinerLayout;
    //视频名称
    private TextView mTextViewVideoName;
    //上一个按钮
    private ImageButton btn_prev;
    //播放按钮
    private ImageButton btn_play;
    //下一个按钮
    private ImageButton btn_next;
    //全屏按钮
    private ImageButton btn_full_screen;
    //开始时间
    private TextView mTextViewVideoStartTime;
    //结束时间
    private TextView mTextViewVideoEndTime;
    //播放控制条
    private SeekBar mSeekBar;
    //当前播放的位置
    private int mCurrentPosition;
    //是否全屏
    private boolean isFullScreen;
    //是否正在拖动进度条
    private boolean isSeekBarChanging;
    //数字化教材ID
    private String teaching_id;

    //高度
    private int mHeight;
    //宽度
    private int mWidth;

    /**
     * Registers this activity as listener for the four buttons and the seek bar before onNewIntent
     * runs, since playVideo and the player callbacks write to these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_content_video);

        mSurfaceView = (SurfaceView) findViewById(R.id.digital_content_video_surfaceview);
        mListView = (XListView) findViewById(R.id.digital_content_video_listview);
        mTextViewVideoName = (TextView) findViewById(R.id.digital_content_video_videoname_textview);
        mVideoRelativeLayout = (RelativeLayout) findViewById(R.id.digital_content_video_controllayout);
        mLinerLayout = (LinearLayout) findViewById(R.id.digital_content_video_header_list);
        btn_next = (ImageButton) findViewById(R.id.digital_content_video_btn_next);
        btn_play = (ImageButton) findViewById(R.id.digital_content_video_btn_play);
        btn_prev = (ImageButton) findViewById(R.id.digital_content_video_btn_prev);
        btn_full_screen = (ImageButton) findViewById(R.id.digital_content_video_btn_fullscreen);
        //點擊事件
        btn_next.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_full_screen.setOnClickListener(this);

        mTextViewVideoStartTime = (TextView) findViewById(R.id.digital_content_video_start_time);
        mTextViewVideoEndTime = (TextView) findViewById(R.id.digital_content_video_end_time);
        mSeekBar = (SeekBar) findViewById(R.id.digital_content_video_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        initView();
        // The launching intent takes the same path as any later one, so the player, the list and
        // the first playback are set up in one place.
        onNewIntent(getIntent());

    }


    //上次刷新时间
    private long mLastRefreshTime;

    //初始化視圖工具欄
    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.digital_head_title_string));
        hiddenHeaderRightBtn();
    }

    /**
     * Called from onCreate with the launching intent and again for intents delivered to a running
     * instance; each call resets the index, builds a fresh adapter and starts playback before the
     * list arrives.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //AudioPlayer: a later intent plays on the player that already has the surface
        if (cMediaPlayer == null) {
            cMediaPlayer = new AudioPlayer(this);
            cMediaPlayer.setListener(this);
        }

        // surfaceCreated supplies the player's display and the mHeight/mWidth bounds that
        // changeVideoSize scales into.
        mSurfaceHolder = mSurfaceView.getHolder();
        //添加回调函数
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
        // Newer platform versions ignore this type setting and choose the surface type themselves.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The "model" extra is what plays while currentPlayIndex is 0, before it has been located
        // in the fetched list. A later intent starts from 0 again, as its list is fetched anew.
        currentPlayIndex = 0;
        // The model extra must be present: playVideo reads its item_name and content_url, and the
        // list search reads its item_id.
        model = intent.getParcelableExtra("model");
        teaching_id = intent.getStringExtra("teaching_id");
        // A new adapter per intent drops the previous list; it receives this activity as well as
        // the application context.
        mContentVideoAdapter = new ContentVideoAdapter(getApplicationContext(), this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mContentVideoAdapter);
        //触摸事件
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    // Picks the header's refresh label on each touch: whole minutes since the last
                    // refresh once at least one has passed, otherwise just now, which also covers
                    // 0 for no refresh yet. Integer division floors, so 150000 ms elapsed shows 2
                    // minutes.
                    if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 60 * 1000) {
                        mListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (currentTime - mLastRefreshTime) / (60 * 1000)));
                    } else {
                        mListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        });
        //點擊事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row already playing does nothing; any other row becomes the index
                // and plays from the start. The position is stored unchanged, so it has to line up
                // with the 1-based numbering playVideo reads.
                if (currentPlayIndex != position) {
                    currentPlayIndex = position;
                    mCurrentPosition = 0;
                    playVideo();
                }
            }
        });
        //刷新
        mListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads without the progress dialog and stamps the time used by
                // the touch label.
                refreshData(false);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });
        //播放视频
        playVideo();

        // Playback comes first, with index 0 and the intent's model; the fetch that follows never
        // restarts playback, it only moves the index to where that model sits in the list.
        refreshData(true);

    }


    /**
     * 刷新数据
     *
     * @param isShow 是否显示加载对话框
     */
    private void refreshData(boolean isShow) {
        // Only the first load of an intent passes true; a pull refresh passes false.
        if (isShow) {
            showProgressDialog(R.string.loading);
        }

        // Requests the teaching's contents on the io scheduler and delivers them on the main
        // thread, where the adapter and list may be touched; the token comes from the logged-in
        // user.
        ApiClient.getService()
                .getTeachingContentInfo(teaching_id, "V", getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<TeachingContentModel>>(this, true) {
                    // RxJava calls onCompleted only after a successful stream, so onLoad stops the
                    // list's refresh and load-more animations after a finished load, not after an
                    // error.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        DigitalContentVideoActivity.this.onLoad();
                    }

                    @Override
                    public void onNext(List<TeachingContentModel> list) {
                        // A null result leaves adapter and index as they were; an empty one shows
                        // a toast and still clears the rows through setData.
                        if (list == null) {
                            return;
                        }

                        if (list.size() == 0) {
                            ToastUtils.showToast(getBaseContext(), getString(R.string.digital_not_data_msg_string));
                        }

                        // Finds the playing model by item_id and stores its 1-based position; a
                        // match at i = 2 gives index 3, which playVideo reads back as
                        // getData().get(2). Only the first match counts, and with none the index
                        // keeps its value, 0 after a new intent. On a pull refresh model is the
                        // item playing, so its index is recomputed.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).item_id.equals(model.item_id)) {
                                currentPlayIndex = i + 1;
                                break;
                            }
                        }
                        // The rows are replaced before scrolling, so the scroll targets the index
                        // in the new list.
                        mContentVideoAdapter.setData(list);
                        //列表滚动
                        mListView.smoothScrollToPosition(currentPlayIndex);
                    }
                });
    }

    /**
     * 刷新界面
     */
    private void onLoad() {
        //先停止刷新动画，然后再恢复底部加载UI
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    

    /**
     * 视频播放控制
     *
     * @param mediaplayer
     */
    @Override
    public void onCustomerPlayerPrepared(MediaPlayer mediaplayer) {
        //总时间
        mTextViewVideoEndTime.setText(ToastUtils.formatTime(mediaplayer.getDuration()));
        //开始时间
        mTextViewVideoStartTime.setText("00:00");
        //修改seekbar
        mSeekBar.setMax(mediaplayer.getDuration());

        // The seek bar's max is the duration, so progress values from the player share its units.
        // The surface is then fitted to the video size known after prepare, within the bounds
        // saved by surfaceCreated.
        changeVideoSize(mHeight, mWidth);
    }

    /**
     * Rewinds to zero without restarting, so the next press of play begins from the start; bar,
     * label and paused icon are reset directly.
     */
    @Override
    public void onCustomerPlayerCompletion(MediaPlayer mediaplayer) {
        mediaplayer.seekTo(0);
        mSeekBar.setProgress(0);
        mTextViewVideoStartTime.setText("00:00");
        btn_play.setBackgroundResource(R.drawable.btn_03);
    }

    @Override
    public void onCustomerPlayerProgress(int progress) {
        // Player progress is ignored while the user drags, so the thumb isn't pulled back under
        // the finger; mCurrentPosition only tracks positions reported here.
        if (!isSeekBarChanging) {
            mCurrentPosition = progress;
            mSeekBar.setProgress(mCurrentPosition);
            mTextViewVideoStartTime.setText(ToastUtils.formatTime(mCurrentPosition));
        }
    }

    /**
     * 视频播放
     */
    public void playVideo() {
        // Shows the playing icon before the switch; start sets the same drawable, while pause and
        // completion set btn_03.
        btn_play.setBackgroundResource(R.drawable.btn_play);
        // Rows are redrawn on every switch; the adapter was built with this activity, whose
        // currentPlayIndex is public.
        mContentVideoAdapter.notifyDataSetChanged();
        // Index 0 keeps the intent's model; indexes 1 to count are shifted down by one to read the
        // adapter's list, so index 1 plays getData().get(0).
        if (currentPlayIndex != 0) {
            model = mContentVideoAdapter.getData().get(currentPlayIndex - 1);
        }
        mTextViewVideoName.setText(model.item_name);
        // Only onDestroy sets the player to null, so this rebuilds it only after a release.
        if (cMediaPlayer == null) {
            cMediaPlayer = new AudioPlayer(DigitalContentVideoActivity.this);
            cMediaPlayer.setListener(this);
        }
        // play receives only the URL, so each switch starts a new source.
        cMediaPlayer.play(model.content_url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.digital_content_video_btn_next:
                // Next wraps from the last item to the first: with 5 items index 5 becomes 1, and
                // index 0, the launching model before it is located, also becomes 1. The saved
                // position is zeroed for the new item.
                if (currentPlayIndex == mContentVideoAdapter.getCount()) {
                    currentPlayIndex = 1;
                } else {
                    currentPlayIndex++;
                }
                mListView.smoothScrollToPosition(currentPlayIndex);
                mCurrentPosition = 0;
                playVideo();
                break;
            case R.id.digital_content_video_btn_play:
                // A null player means onDestroy has already released it, so only a toast is shown.
                if (null != cMediaPlayer) {
                    if (cMediaPlayer.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.digital_play_content_string));
                }
                break;
            case R.id.digital_content_video_btn_prev:
                // 0, a launching item not found in the list, wraps to the last as 1 does.
                if (currentPlayIndex <= 1) {
                    currentPlayIndex = mContentVideoAdapter.getCount();
                } else {
                    currentPlayIndex--;
                }
                mListView.smoothScrollToPosition(currentPlayIndex);
                mCurrentPosition = 0;
                playVideo();
                break;
            case R.id.digital_content_video_btn_fullscreen:
                // From full screen: a portrait-shaped video in portrait orientation is put back at
                // once, as no rotation would follow; otherwise portrait is requested and
                // onConfigurationChanged calls windowPlayVideo when it arrives.
                if (isFullScreen) {
                    //竖屏视频在竖屏方向下直接恢复窗口播放
                    if (cMediaPlayer.player.getVideoHeight() > cMediaPlayer.player.getVideoWidth() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Resized to the saved surface bounds before the window layout returns.
                        changeVideoSize(mHeight, mWidth);
                        windowPlayVideo();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    // Into full screen: a portrait-shaped video fills the screen without rotating;
                    // a landscape or square one, height not above width, requests landscape and
                    // goes full screen in onConfigurationChanged.
                    if (cMediaPlayer.player.getVideoHeight() > cMediaPlayer.player.getVideoWidth()) {
                        fullScreentPlayVideo();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                break;
        }
    }

    /**
     * 开始
     */
    private void start() {
        btn_play.setBackgroundResource(R.drawable.btn_play);
        cMediaPlayer.start();
    }

    /**
     * 暂停
     */
    private void pause() {
        // onStop calls this too, so leaving the screen pauses and shows the paused icon.
        btn_play.setBackgroundResource(R.drawable.btn_03);
        cMediaPlayer.pause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output to the new surface and takes the surface's current size as
        // the bounds changeVideoSize scales the video into.
        cMediaPlayer.player.setDisplay(holder);
        //获得视频画面的宽高
        mHeight = mSurfaceView.getHeight();
        mWidth = mSurfaceView.getWidth();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int mWidth, int mHeight) {
        // The parameters shadow the fields: each new dimension is raised to the saved one when
        // smaller, and the saved fields stay unchanged. A saved height of 810 and a new height of
        // 600 gives 810.
        if (mHeight < this.mHeight) {
            mHeight = this.mHeight;
        }
        if (mWidth < this.mWidth) {
            mWidth = this.mWidth;
        }
        changeVideoSize(mHeight, mWidth);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for the user's drags and for setProgress in the player callbacks alike, so the
        // label follows the thumb while dragging.
        mTextViewVideoStartTime.setText(ToastUtils.formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = true;
    }

    /**
     * The player seeks once, on release, not on every move; clearing the flag lets progress
     * updates drive the bar again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = false;
        cMediaPlayer.seekTo(seekBar.getProgress());
    }

    /**
     * 改变视频尺寸
     *
     * @param mHeight
     * @param mWidth
     */
    private void changeVideoSize(int mHeight, int mWidth) {
        // Shrinks the video to fit inside the bounds with its aspect ratio kept; a video that
        // already fits leaves the surface's layout untouched, so it is never enlarged. A 1920 by
        // 1080 video in bounds 1080 wide and 810 high gives ratios 1.78 and 1.33; dividing by 1.78
        // yields 1080 by 608 after rounding up.
        int videoWidth = cMediaPlayer.player.getVideoWidth();
        int videoHeight = cMediaPlayer.player.getVideoHeight();
        // 和宽度期望值做比较
        if (videoWidth > mWidth || videoHeight > mHeight) {
            // 缩放比
            float max = Math.max((float) videoWidth / (float) mWidth, (float) videoHeight / (float) mHeight);
            // 缩放后宽和高
            videoWidth = (int) Math.ceil((float) videoWidth / max);
            videoHeight = (int) Math.ceil((float) videoHeight / max);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            mSurfaceView.setLayoutParams(relParams);
        }
    }

    /**
     * 全屏播放视频
     */
    private void fullScreentPlayVideo() {

        // Stretches the surface and its control container over the whole parent with no margins
        // and hides the list panel.
        RelativeLayout.LayoutParams mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        mSurfaceViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mSurfaceViewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mSurfaceView.setLayoutParams(mSurfaceViewParams);

        RelativeLayout.LayoutParams mVideoRelativeLayoutParams = (RelativeLayout.LayoutParams) mVideoRelativeLayout.getLayoutParams();
        mVideoRelativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVideoRelativeLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVideoRelativeLayoutParams.setMargins(0, 0, 0, 0);
        mVideoRelativeLayout.setLayoutParams(mVideoRelativeLayoutParams);

        mLinerLayout.setVisibility(View.GONE);

        //full screen
        ToastUtils.setFullScreen(getWindow());
        btn_full_screen.setBackgroundResource(R.drawable.btn_screen);
        // The flag is flipped rather than set, here and in windowPlayVideo, so it stays right only
        // while the full-screen and window calls alternate.
        isFullScreen = !isFullScreen;
    }

    /**
     * 窗口（正常）播放视频
     */
    private void windowPlayVideo() {
        // Restores the list and a control box of height dp2px(270) with a dp2px(50) top margin;
        // the surface keeps the size it was last given.
        mLinerLayout.setVisibility(View.VISIBLE);
        //cancel full screen
        ToastUtils.cancelFullScreen(getWindow());

        RelativeLayout.LayoutParams mVideoRelativeLayoutParams = (RelativeLayout.LayoutParams) mVideoRelativeLayout.getLayoutParams();
        mVideoRelativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVideoRelativeLayoutParams.height = ToastUtils.dp2px(this, 270);
        mVideoRelativeLayoutParams.setMargins(0, ToastUtils.dp2px(this, 50), 0, 0);
        mVideoRelativeLayout.setLayoutParams(mVideoRelativeLayoutParams);

        btn_full_screen.setBackgroundResource(R.drawable.btn_full_screen);
        isFullScreen = !isFullScreen;
    }

    /**
     * 配置信息更改方法重写
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕方向
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Orientation drives the layout: portrait returns to the window layout and landscape
            // goes full screen, whatever requested the rotation.
            windowPlayVideo();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreentPlayVideo();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        // The player is only paused here and kept for a return; release waits for onDestroy.
        pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Nulling after release makes the play button's null check show a toast instead of calling
        // the released player.
        if (cMediaPlayer != null) {
            cMediaPlayer.release();
            cMediaPlayer = null;
        }
        super.onDestroy();
    }
}
