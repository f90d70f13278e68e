package com.nordemex.mobile.isai.appbabyschool;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentVideoActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalSelectTeachingActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalAudioListFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.AudioPlayer;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the digital teaching screens against the app's server fixture data. Each
 * test signs in a fixture account through TestSupport, opens a screen, and calls
 * TestSupport.settle so that pending loads and UI work finish before it checks views, started
 * intents, toasts and player indices. Lists with the pull header count it at position 0, so the
 * first item is position 1 and getCount() - 2 is the item count. The player indices asserted
 * follow the same offset, and 0 means no track is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalTeachingTest {

    @Before
    public void mediaPlays() {
        // Every data source a shadowed media player opens gets a length of 3000 ms and no
        // preparation delay, so play, next and prev work without real files.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    /** MainActivity's home entry for digital teaching. */
    private static MainActivity openDigitalTeaching(String account) {
        // The account is signed in before MainActivity is built. Each settle lets the previous
        // step's loads finish before the next step looks at views.
        TestSupport.signIn(account);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        clickEntry(activity, "Digital teaching");
        TestSupport.settle();
        return activity;
    }

    private static void clickEntry(MainActivity activity, String title) {
        // The home list is the first child of the main content container, and entries are matched
        // by their item text.
        ListView home = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        for (int i = 0; i < home.getCount(); i++) {
            if (title.equals(home.getItemAtPosition(i))) {
                // Clicked with a null row view; the position doubles as the id.
                home.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The names in an XListView, without its header and footer rows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 and stops before the last position, which skips the header row and the
        // footer row.
        for (int i = 1; i < list.getCount() - 1; i++) {
            names.add(((DigitalBaseModel) list.getItemAtPosition(i)).item_name);
        }
        return names;
    }

    @Test
    public void parentWithTwoChildrenPicksOneAndOpensItsTeachings() {
        MainActivity activity = openDigitalTeaching("parent2");
        ListView students = (ListView) activity.findViewById(R.id.digital_select_student_listview);
        assertEquals(View.VISIBLE, students.getVisibility());
        // Two students once the header and footer rows are left out.
        assertEquals(2, students.getCount() - 2);
        assertEquals("Pick a student", ((TextView) activity.findViewById(R.id.header_title_tv)).getText().toString());

        // Position 2 is the second student, after the header at 0.
        students.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DigitalSelectTeachingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("student_id"));

        // Robolectric only records the started intent, so the next screen is built from it by
        // hand.
        DigitalSelectTeachingActivity teachings = Robolectric.buildActivity(DigitalSelectTeachingActivity.class, started).setup().get();
        TestSupport.settle();
        // Ben is in Rainbow: T1 and T3
        assertEquals(java.util.Arrays.asList("Phonics Starter", "Animal Stories"),
                names((ListView) teachings.findViewById(R.id.digital_select_teaching_listview)));
    }

    @Test
    public void pullingTheListDownRefreshesIt() {
        MainActivity activity = openDigitalTeaching("parent2");
        ListView students = (ListView) activity.findViewById(R.id.digital_select_student_listview);
        TextView hint = (TextView) students.findViewById(R.id.xlistview_header_hint_textview);
        long t = android.os.SystemClock.uptimeMillis();
        // The down event sets the list's last Y to 10.
        students.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("Updated just now", ((TextView) students.findViewById(R.id.xlistview_header_time)).getText().toString());
        // Moving to y 400 is 390 px, which grows the header by 390 / 1.8, cut to 216 px. That
        // reaches the 60 dp threshold at any density up to 3.6, so the hint switches to the
        // release text.
        students.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
        assertEquals("Release to refresh", hint.getText().toString());
        // Releasing past the threshold starts the refresh, holds the header open and calls
        // onRefresh.
        students.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals("Loading…", hint.getText().toString());
        TestSupport.settle();
        // Once the refresh answer has settled, the hint is back to the pull text and the same two
        // students are listed.
        assertEquals("Pull to refresh", hint.getText().toString());
        assertEquals(2, students.getCount() - 2);
    }

    @Test
    public void oneChildParentAndTeacherSeeTheTeachingsInline() {
        MainActivity parent = openDigitalTeaching("parent1");
        // A parent with one child gets no student list; the teachings show inline in ll_parent.
        assertEquals(View.GONE, parent.findViewById(R.id.digital_select_student_listview).getVisibility());
        assertEquals(View.VISIBLE, parent.findViewById(R.id.ll_parent).getVisibility());
        assertEquals(java.util.Arrays.asList("Phonics Starter", "Number Songs"),
                names((ListView) parent.findViewById(R.id.digital_select_teaching_listview)));

        MainActivity teacher = openDigitalTeaching("teacher");
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.ll_parent).getVisibility());
        // T1 stands twice on the server (two classes) and is listed once
        assertEquals(java.util.Arrays.asList("Phonics Starter", "Number Songs", "Animal Stories"),
                names((ListView) teacher.findViewById(R.id.digital_select_teaching_listview)));
    }

    @Test
    public void classAndNameFiltersNarrowTheTeachings() {
        MainActivity activity = openDigitalTeaching("teacher");
        SearchableSpinner classes = (SearchableSpinner) activity.findViewById(R.id.digital_select_class);
        ListView list = (ListView) activity.findViewById(R.id.digital_select_teaching_listview);
        assertEquals("All classes", classes.getAdapter().getItem(0).toString());
        // The all-classes entry plus one entry per class: 3 in all.
        assertEquals(3, classes.getAdapter().getCount());

        // Rainbow
        AdapterView.OnItemSelectedListener listener = classes.getOnItemSelectedListener();
        // The listener is called directly instead of through the spinner's dialog; position 2 is
        // the second class.
        listener.onItemSelected(classes, null, 2, 2);
        assertEquals(java.util.Arrays.asList("Phonics Starter", "Animal Stories"), names(list));

        EditText name = (EditText) activity.findViewById(R.id.digital_text_teachingname);
        // The name filter ignores case, so "PHON" keeps only the matching teaching of the chosen
        // class.
        name.setText("PHON");
        assertEquals(java.util.Arrays.asList("Phonics Starter"), names(list));

        // The filter is set back to all classes first, so "songs" is matched across every class.
        listener.onItemSelected(classes, null, 0, 0);
        name.setText("songs");
        assertEquals(java.util.Arrays.asList("Number Songs"), names(list));

        // Toasts are cleared first, so the "No data" checked below can only come from the empty
        // result.
        ShadowToast.reset();
        name.setText("zzz");
        assertEquals(0, names(list).size());
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTeachingOpensItsContent() {
        MainActivity activity = openDigitalTeaching("teacher");
        ListView list = (ListView) activity.findViewById(R.id.digital_select_teaching_listview);
        // Position 3 is the third teaching in the teacher's list, which opens content with id T3.
        list.performItemClick(null, 3, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DigitalContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T3", started.getStringExtra("teaching_id"));
    }

    /**
     * Only the list's row on screen at this position shows marked, in the marked colour; the screen
     * is tall enough for the whole list, so the scroll to the row ends.
     */
    private static void assertMarked(ListView list, int position) {
        TestSupport.settle();
        // The row must be laid out as a child for the loop below to reach it.
        assertTrue(list.getChildCount() > position);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children are numbered from the first visible position, so this turns child i into a
            // list position.
            boolean playing = list.getFirstVisiblePosition() + i == position;
            assertEquals(playing, row.isActivated());
            if (playing) {
                // getCurrent gives the drawable the background shows in its present state, which
                // here must be a plain colour.
                assertEquals(list.getResources().getColor(R.color.selected_bg),
                        ((android.graphics.drawable.ColorDrawable) row.getBackground().getCurrent()).getColor());
            }
        }
    }

    private static DigitalContentActivity content(String teachingId) {
        // Content tests sign in as the teacher and start DigitalContentActivity straight from the
        // teaching id, skipping the home screen.
        TestSupport.signIn("teacher");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigitalContentActivity.class)
                .putExtra("teaching_id", teachingId);
        DigitalContentActivity activity = Robolectric.buildActivity(DigitalContentActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void videoGridOpensThePlayerWhichWrapsNextAndPrev() {
        DigitalContentActivity activity = content("T1");
        GridView grid = (GridView) activity.findViewById(R.id.digital_video_gridview);
        assertEquals(3, grid.getCount());
        // Grid position 1 is the second video; the player numbers it 2 because of its list's
        // header row.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DigitalContentVideoActivity.class.getName(), started.getComponent().getClassName());

        final DigitalContentVideoActivity player = Robolectric.buildActivity(DigitalContentVideoActivity.class, started).setup().get();
        TestSupport.settle();
        TextView name = (TextView) player.findViewById(R.id.digital_content_video_videoname_textview);
        assertEquals("Letters F to J", name.getText().toString());
        assertEquals(2, player.currentPlayIndex);

        // Next goes from 2 to 3, and row 3 is checked as the marked one.
        player.findViewById(R.id.digital_content_video_btn_next).performClick();
        assertEquals("Letters K to O", name.getText().toString());
        assertMarked((ListView) player.findViewById(R.id.digital_content_video_listview), 3);
        // Next from the last index, 3, wraps to 1, and prev from 1 wraps back to 3.
        player.findViewById(R.id.digital_content_video_btn_next).performClick();
        assertEquals(1, player.currentPlayIndex);
        assertEquals("Letters A to E", name.getText().toString());
        player.findViewById(R.id.digital_content_video_btn_prev).performClick();
        assertEquals(3, player.currentPlayIndex);
        assertEquals("Letters K to O", name.getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void audioTabPlaysWrapsAndSwitchesRepeat() {
        DigitalContentActivity activity = content("T1");
        activity.findViewById(R.id.digital_content_tab_audio).performClick();
        TestSupport.settle();
        final ListView list = (ListView) activity.findViewById(R.id.digital_content_audio_listview);
        // Three tracks once the header and footer rows are left out.
        assertEquals(3, list.getCount() - 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.digital_content_audio_layout).getVisibility());

        // the length comes from the server's avinfo of the file (2 s)
        final TextView time = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.digital_content_time_tv);
        // The time text of the first track's row is polled until it reads "00:02". The 3000 ms
        // media info would format as "00:03", so the text cannot have come from the player.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:02".equals(time.getText().toString());
            }
        });

        // The audio fragment is found among the manager's fragments so its currentPlayIndex can be
        // read; if there are several, the last match wins.
        DigitalAudioListFragment audio = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DigitalAudioListFragment) {
                audio = (DigitalAudioListFragment) f;
            }
        }
        TextView name = (TextView) activity.findViewById(R.id.digital_content_audio_name);
        // Play with no track chosen starts at index 1, the first track.
        activity.findViewById(R.id.digital_audio_btn_play).performClick();
        assertEquals(1, audio.currentPlayIndex);
        assertEquals("Sound of A", name.getText().toString());
        activity.findViewById(R.id.digital_audio_btn_next).performClick();
        assertMarked(list, 2);
        // Two prevs go from 2 to 1 and then wrap to 3; the next after that wraps from 3 to 1.
        activity.findViewById(R.id.digital_audio_btn_prev).performClick();
        activity.findViewById(R.id.digital_audio_btn_prev).performClick();
        assertEquals(3, audio.currentPlayIndex);
        activity.findViewById(R.id.digital_audio_btn_next).performClick();
        assertEquals(1, audio.currentPlayIndex);
        assertEquals("Sound of A", name.getText().toString());

        // Each tap of the cycle button steps the repeat mode and toasts the new mode.
        activity.findViewById(R.id.digital_audio_btn_cycle).performClick();
        assertEquals("Repeat this track", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.digital_audio_btn_cycle).performClick();
        assertEquals("Repeat the list", ShadowToast.getTextOfLatestToast());

        // leaving the tab clears the player
        activity.findViewById(R.id.digital_content_tab_video).performClick();
        assertEquals(0, audio.currentPlayIndex);
        assertEquals("", name.getText().toString());
        // a drag of the seek bar ends with no player; prev with no track chosen starts the last
        audio.onStopTrackingTouch((SeekBar) activity.findViewById(R.id.digital_audio_seekbar));
        activity.findViewById(R.id.digital_audio_btn_prev).performClick();
        assertEquals(3, audio.currentPlayIndex);
        assertEquals("Sound of C", name.getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aPlayerOnAnUnlistedVideoStepsBackToTheLastAndKeepsOnePlayer() throws Exception {
        DigitalContentActivity activity = content("T1");
        ((GridView) activity.findViewById(R.id.digital_video_gridview)).performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The model extra is read back, given an item id that is in no list, and put back, so the
        // player opens an item it can't find.
        TeachingContentModel model = started.getParcelableExtra("model");
        model.item_id = "gone";
        started.putExtra("model", model);
        ActivityController<DigitalContentVideoActivity> controller = Robolectric.buildActivity(DigitalContentVideoActivity.class, started).setup();
        TestSupport.settle();
        DigitalContentVideoActivity player = controller.get();
        // An item that isn't found leaves index 0, and prev from 0 goes to the last track, 3.
        assertEquals(0, player.currentPlayIndex);
        player.findViewById(R.id.digital_content_video_btn_prev).performClick();
        assertEquals(3, player.currentPlayIndex);
        assertEquals("Letters K to O", ((TextView) player.findViewById(R.id.digital_content_video_videoname_textview)).getText().toString());

        // a new intent plays on the same player, not on a second one beside it
        Field field = DigitalContentVideoActivity.class.getDeclaredField("cMediaPlayer");
        // The player field is private, so it is read through reflection; its MediaPlayer is
        // compared by identity after the new intent.
        field.setAccessible(true);
        MediaPlayer before = ((AudioPlayer) field.get(player)).player;
        // Delivers the same intent again to the running activity instead of building a new one.
        controller.newIntent(started);
        TestSupport.settle();
        assertEquals("Letters A to E", ((TextView) player.findViewById(R.id.digital_content_video_videoname_textview)).getText().toString());
        assertSame(before, ((AudioPlayer) field.get(player)).player);
    }

    @Test
    public void leavingWhileTheContentLoadsShowsNoError() {
        TestSupport.signIn("teacher");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigitalContentActivity.class)
                .putExtra("teaching_id", "T2");
        // both tabs ask for their content as the screen starts; it is closed before an answer
        ActivityController<DigitalContentActivity> controller = Robolectric.buildActivity(DigitalContentActivity.class, intent).create().start();
        // Stop and destroy run before any settle, so the answers to the requests made at start
        // arrive after the screen is gone.
        controller.stop().destroy();
        TestSupport.settle();
        // No toast at all may appear, error or otherwise.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void emptyAudioListHidesThePlayer() {
        DigitalContentActivity activity = content("T2");
        activity.findViewById(R.id.digital_content_tab_audio).performClick();
        TestSupport.settle();
        // Content T2 has no audio, so the player layout stays hidden and the empty-list toast
        // shows.
        assertEquals(View.GONE, activity.findViewById(R.id.digital_content_audio_layout).getVisibility());
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedTokenShowsTheErrorToast() {
        List<User> users = TestSupport.signIn("teacher");
        // The first session user's token is changed and saved again, so the screen's first request
        // is refused and the sign-in-again toast shows.
        users.get(0).apiToken.token = "wrong";
        PreferenceHelper.saveUserSession(RuntimeEnvironment.getApplication(), users);
        Robolectric.buildActivity(DigitalSelectTeachingActivity.class).setup();
        TestSupport.settle();
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());
    }
}
