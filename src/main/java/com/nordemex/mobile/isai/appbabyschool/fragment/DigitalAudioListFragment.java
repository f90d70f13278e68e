/*
 * Lists the audio items of one teaching entry and plays them through a single AudioPlayer, with
 * play/pause, previous, next and loop-mode buttons and a seek bar. The teaching id arrives through
 * newInstance's arguments. onActivityCreated builds the player and the adapter and starts the
 * first load, and refreshData fills the adapter from the API. currentPlayIndex is a 1-based track
 * number, where 0 means nothing is chosen yet; list clicks, the buttons and track completion each
 * change it and then call playAudio, which maps it to an item and plays its URL. Player callbacks
 * move the seek bar and the time labels, except while the user drags the bar.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.adapter.ContentAudioAdapter;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.AudioPlayer;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the click, seek-bar and player listener interfaces itself, so this one instance is
 * registered with every button, the seek bar and the AudioPlayer.
 */
public class DigitalAudioListFragment extends DigitalBaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener ,AudioPlayer.PlayerListener {

    private static final String ARG_TEACHING_ID = "teaching_id";

    private String mTeachingId;

    private XListView mListView;

    /**
     * Layout holding the player controls; refreshData hides it when the server returns no items
     * and shows it otherwise.
     */
    View audioTool;
    /**
     * Time in milliseconds of the last pull refresh, or 0 if there has been none; the touch
     * listener uses it for the refresh-time label.
     */
    private long mLastRefreshTime;

    /**
     * 音频Adapter
     */
    private ContentAudioAdapter mContentAudioAdapter;
    private TextView    mTextViewAudioName;
    private ImageButton btn_next;
    private ImageButton btn_play;
    private ImageButton btn_prev;
    private ImageButton btn_cycle;
    private TextView    mTextViewAudioStartTime;
    private TextView    mTextViewAudioEndTime;
    private SeekBar    mSeekBar;
    /**
     * True while the user's finger is on the seek bar, so player progress callbacks do not move
     * the thumb away from the drag.
     */
    private boolean isSeekBarChanging;

    /**
     * Last playback position shown. It uses the same units as the seek bar, whose maximum is set
     * to the player's duration.
     */
    private int mCurrentPosition=0;
    /**
     * Set to null by DestroyPlayer. playAudio creates a new player when it finds null.
     */
    private AudioPlayer  cMediaPlayer=null;

    /**
     * 1-based index of the current track; 0 means no track has been chosen, and the play button
     * then starts track 1.
     */
    public int currentPlayIndex=0;
    //列表循环为 2, 单曲循环为 1
    private int playType=2;

    private BaseActivity mBaseActivity;

    private Subscription mSubscription;

    /**
     * The teaching id is passed through the arguments Bundle, so onCreate can read it back when
     * the fragment is recreated.
     */
    public static DigitalAudioListFragment newInstance(String teachingId) {
        DigitalAudioListFragment fragment = new DigitalAudioListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEACHING_ID, teachingId);
        fragment.setArguments(args);
        return fragment;
    }

    public DigitalAudioListFragment() {
        // Required empty public constructor
    }

    /**
     * Stops both the refresh and the load-more indicators of the list; called when a load
     * completes.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTeachingId = getArguments().getString(ARG_TEACHING_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_digital_audio_list, container, false);
        audioTool=v.findViewById(R.id.digital_content_audio_layout);
        mListView = (XListView) v.findViewById(R.id.digital_content_audio_listview);
        mTextViewAudioName=(TextView)v.findViewById(R.id.digital_content_audio_name);
        btn_next = (ImageButton) v.findViewById(R.id.digital_audio_btn_next);
        btn_play = (ImageButton) v.findViewById(R.id.digital_audio_btn_play);
        btn_prev = (ImageButton) v.findViewById(R.id.digital_audio_btn_prev);
        btn_cycle = (ImageButton) v.findViewById(R.id.digital_audio_btn_cycle);
        mTextViewAudioStartTime=(TextView)v.findViewById(R.id.digital_audio_start_time);
        mTextViewAudioEndTime=(TextView)v.findViewById(R.id.digital_audio_end_time);
        mSeekBar=(SeekBar) v.findViewById(R.id.digital_audio_seekbar);

        btn_next.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_cycle.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        return v;
    }



    /**
     * Resets the controls to the idle state and releases the player. Because the index goes back
     * to 0, the next press of play goes through playAudio, which creates a fresh player. The base
     * version is empty.
     */
    @Override
    public void clearPlayer(){
        super.clearPlayer();
        btn_play.setBackgroundResource(R.drawable.btn_03);
        currentPlayIndex=0;
        mCurrentPosition=0;
        mSeekBar.setProgress(mCurrentPosition);
        mTextViewAudioStartTime.setText(ToastUtils.formatTime(mCurrentPosition));
        mTextViewAudioEndTime.setText("00:00");
        mTextViewAudioName.setText("");
        DestroyPlayer();
    }

    /**
     * A second call does nothing, because the field is set to null after release.
     */
    public void DestroyPlayer(){
        if(cMediaPlayer!=null){
            cMediaPlayer.release();
            cMediaPlayer=null;
        }
    }

    /**
     * Returns null when the host activity is not a BaseActivity.
     */
    public BaseActivity getBaseActivity(){
        if(getActivity() instanceof BaseActivity){
            return (BaseActivity)getActivity();
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity=getBaseActivity();
        // The player and the adapter are built here rather than in onCreateView because both take
        // the host activity.
        cMediaPlayer =new AudioPlayer(mBaseActivity);
        cMediaPlayer.setListener(this);

        mContentAudioAdapter = new ContentAudioAdapter(mBaseActivity,this);
        // Both pull modes are off, so on this screen the list is only loaded by the call at the
        // end of this method.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mContentAudioAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long beforDateLog = System.currentTimeMillis();
                        // Label example: a touch 150000 ms after the last refresh gives 150000 /
                        // 60000 = 2 minutes ago by integer division; under 60000 ms, or with no
                        // refresh yet, it shows just now.
                        if(mLastRefreshTime==0 || beforDateLog-mLastRefreshTime<1000*60){
                            mListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }else{
                            mListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,((beforDateLog-mLastRefreshTime)/(1000*60))));
                        }
                        break;
                }
                // Returns false so the list still handles the touch itself.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the track that is already current does not restart it. The clicked
                // position is used directly as the 1-based index.
                if(currentPlayIndex!=position){
                    currentPlayIndex=position;
                    playAudio();
                }
            }
        });

        mListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
                mLastRefreshTime= System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });

        refreshData(true);
    }

    @Override
    public void refreshData(final boolean showDialog) {
        super.refreshData(showDialog);

        // Only the first load shows the progress dialog; refreshes triggered by pulling pass
        // false.
        if(showDialog){
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Requests the content of this teaching id with the logged-in user's API token; the
        // request runs on the io scheduler and its result is handled on the main thread.
        Observable<List<TeachingContentModel>> teachingContentObj= ApiClient.getService().getTeachingContentInfo(mTeachingId,"A",mBaseActivity.getLoginUser().apiToken.token);
        // Kept so that onDestroy can drop an answer still on its way.
        mSubscription=teachingContentObj.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<List<TeachingContentModel>>(getContext(), true){
            @Override
            public void onCompleted() {
                super.onCompleted();
                onLoad();
            }

            @Override
            public void onNext(List<TeachingContentModel> teachingContentModels) {
                // A null list is ignored. An empty list hides the controls and shows a message,
                // and is still passed to the adapter, so any previous rows are replaced.
                if(teachingContentModels==null)return;
                if(teachingContentModels.size()==0)
                {
                    audioTool.setVisibility(View.GONE);
                    ToastUtils.showToast(mBaseActivity,getString(R.string.digital_not_data_msg_string));
                }else{
                    audioTool.setVisibility(View.VISIBLE);
                }
                mContentAudioAdapter.setData(teachingContentModels);
            }
    });
}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Pauses playback whenever the fragment stops, and also resets the play icon.
        pause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DestroyPlayer();
        // Stops the pending load from updating the views after the fragment is destroyed.
        if(mSubscription!=null){
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
           case R.id.digital_audio_btn_next:
               // Next wraps from the last track to the first: with 3 items, index 3 becomes 1, 2
               // becomes 3, and 0 becomes 1.
               if(currentPlayIndex==mContentAudioAdapter.getCount()){
                   currentPlayIndex=1;
               }else{
                   currentPlayIndex++;
               }
               playAudio();
               break;
           case R.id.digital_audio_btn_prev:
               // Previous wraps from the first track to the last: with 3 items, index 1 becomes 3,
               // and so does 0, when no track is chosen yet.
               if(currentPlayIndex<=1){
                   currentPlayIndex=mContentAudioAdapter.getCount();
               }else{
                   currentPlayIndex--;
               }
               playAudio();
               break;
           case R.id.digital_audio_btn_cycle:
               // Toggles between single-track loop (1) and list loop (2); the toast and the icon
               // show the mode that was just switched on.
               if(playType==1){
                   ToastUtils.showToast(mBaseActivity,getString(R.string.digital_play_cycle_string));
                   playType=2;
                   btn_cycle.setBackgroundResource(R.drawable.btn_cycle);
               }else{
                   ToastUtils.showToast(mBaseActivity,getString(R.string.digital_play_siglecycle_string));
                   playType=1;
                   btn_cycle.setBackgroundResource(R.drawable.btn_siglecycle);
               }
               break;
            case R.id.digital_audio_btn_play:

                // With no track chosen yet, play starts track 1 instead of toggling.
                if(currentPlayIndex==0) {
                    currentPlayIndex=1;
                    playAudio();
                    return;
                }
                if(cMediaPlayer.isPlaying()) {
                   pause();
               }else{
                    start();
                }
               break;
        }

    }



    /**
     * Plays the track at currentPlayIndex: it resets the progress display, makes sure a player
     * exists, then hands the item's URL to the player. The duration and seek-bar maximum are
     * filled in later by onCustomerPlayerPrepared.
     */
    public void playAudio(){
        btn_play.setBackgroundResource(R.drawable.btn_play);
        mListView.smoothScrollToPosition(currentPlayIndex);
        mContentAudioAdapter.notifyDataSetChanged();
        // Maps the 1-based index to a data element: with 3 items, index 1 gives element 0 and
        // index 3 gives element 2.
        int position=(currentPlayIndex-1)%mContentAudioAdapter.getCount();
        TeachingContentModel model= mContentAudioAdapter.getData().get(position);
        mTextViewAudioName.setText(model.item_name);
        mCurrentPosition=0;
        mSeekBar.setProgress(mCurrentPosition);
        mTextViewAudioStartTime.setText(ToastUtils.formatTime(mCurrentPosition));

        if(cMediaPlayer==null){
            cMediaPlayer =new AudioPlayer(mBaseActivity);
            cMediaPlayer.setListener(this);
        }

        cMediaPlayer.play(model.content_url);


    }

    private void pause(){
        btn_play.setBackgroundResource(R.drawable.btn_03);
        if(cMediaPlayer!=null){
            cMediaPlayer.pause();
        }
    }


    private void start(){
        btn_play.setBackgroundResource(R.drawable.btn_play);
        cMediaPlayer.start();
    }


    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Fires both for user drags and for setProgress calls from the player, so the start label
        // follows either one.
        mTextViewAudioStartTime.setText(ToastUtils.formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        isSeekBarChanging=true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
       isSeekBarChanging=false;
       // Seeking happens only on release, so a drag does not seek on every step. After
       // clearPlayer there is no player to seek.
       if(cMediaPlayer!=null){
           cMediaPlayer.seekTo(seekBar.getProgress());
       }
    }


    @Override
    public void onCustomerPlayerProgress( int progress) {

        // Updates are skipped during a drag; the player jumps to the new spot when the finger is
        // released.
        if(!isSeekBarChanging){
            mCurrentPosition=progress;
            mSeekBar.setProgress(mCurrentPosition);
            mTextViewAudioStartTime.setText(ToastUtils.formatTime(mCurrentPosition));
        }

    }

    @Override
    public void onCustomerPlayerPrepared(MediaPlayer _player) {

        // The seek bar's maximum equals the duration, so progress values can be passed straight to
        // seekTo.
        mTextViewAudioEndTime.setText(ToastUtils.formatTime(_player.getDuration()));
        mTextViewAudioStartTime.setText("00:00");
        mSeekBar.setMax(_player.getDuration());
    }

    @Override
    public void onCustomerPlayerCompletion(MediaPlayer _player) {

        // Single-track loop restarts the same player. List loop clicks next, so the wrap from the
        // last track to the first happens in onClick.
        if(playType==1){
            _player.start();
        }else{
            btn_next.performClick();
        }
    }
}
