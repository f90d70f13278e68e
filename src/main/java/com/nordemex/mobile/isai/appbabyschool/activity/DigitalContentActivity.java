/*
 * Hosts two list fragments for one teaching, video at index 0 and audio at index 1, both added to
 * the same container at creation with audio hidden. Every tab change goes through selectTab, which
 * clears the player of the tab being left, swaps which fragment is visible, marks the matching tab
 * button and asks the newly shown fragment to refresh. mCurrentTab starts at -1, so the first
 * onStart selects video, and later starts keep whatever tab is current.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.view.View;

import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalAudioListFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalBaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalVideoListFragment;
import com.nordemex.mobile.isai.tommybear.R;

/**
 * The content of one teaching ("teaching_id") in two tabs, videos and audio. The tab shown is
 * refreshed; the audio player is cleared when its tab is left.
 */
public class DigitalContentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parallel arrays indexed by tab, 0 video and 1 audio; selectTab assumes exactly two entries
     * because it hides mTabs[1 - tab].
     */
    private DigitalBaseFragment[] mTabs;
    private View[] mTabButtons;
    /**
     * -1 means no tab chosen yet, so the first selectTab clears no player.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_content);
        initView();
        setHeaderTitle(getString(R.string.digital_head_title_string));
        hiddenHeaderRightBtn();
        mTabButtons = new View[]{findViewById(R.id.digital_content_tab_video), findViewById(R.id.digital_content_tab_audio)};
        for (View button : mTabButtons) {
            button.setOnClickListener(this);
        }
        // Passed unchanged to both fragments; a missing extra gives null.
        String teachingId = getIntent().getStringExtra("teaching_id");
        mTabs = new DigitalBaseFragment[]{DigitalVideoListFragment.newInstance(teachingId),
                DigitalAudioListFragment.newInstance(teachingId)};
        // Both fragments are added once and afterwards only shown or hidden, so each keeps its
        // state across tab switches; commit runs later, which is why the first selection waits for
        // onStart.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.digital_content_container, mTabs[0])
                .add(R.id.digital_content_container, mTabs[1]).hide(mTabs[1]).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the tabs have their views and host from here on
        if (mCurrentTab < 0) {
            selectTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the audio button maps to tab 0.
        selectTab(v.getId() == R.id.digital_content_tab_audio ? 1 : 0);
    }

    private void selectTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        // Skipped on the first call only, while mCurrentTab is still -1.
        if (mCurrentTab >= 0) {
            mTabs[mCurrentTab].clearPlayer();
        }
        mCurrentTab = tab;
        // commitNow applies the change at once, so the fragment is already shown when refreshData
        // runs below; for tab 1 this shows audio and hides mTabs[0].
        getSupportFragmentManager().beginTransaction().show(mTabs[tab]).hide(mTabs[1 - tab]).commitNow();
        for (int i = 0; i < mTabButtons.length; i++) {
            mTabButtons[i].setSelected(i == tab);
        }
        // Called on every switch to a tab, not only the first time it appears.
        mTabs[tab].refreshData(true);
    }
}
