/*
 * Robolectric tests of the report card flow. A teacher adds a card for a class and fills in each
 * student's scores, a director reviews and approves the rows, and a parent reads and signs an
 * approved card. The helpers drive PumpkinCardEditActivity through the same steps a user takes:
 * the name dialog, the sliding class menu, the date and time pickers and the confirm dialog. They
 * then follow started intents into the student and parent screens. Results are checked against the
 * card JSON from TestSupport.server(), which one test also edits in place. The card passed to the
 * edit screen through the static setPumpkinCard lasts across screens, so it is cleared before each
 * test and each new card.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardStudentEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PumpkinCardChildAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PumpkinCardTest {

    /** What an earlier test's screens left behind (their onDestroy never ran). */
    @Before
    public void noCardHandedOver() {
        // With null, a new edit screen starts a new card instead of reopening the one a previous
        // test passed over.
        PumpkinCardEditActivity.setPumpkinCard(null);
    }

    /**
     * The dialog lists REPORT_CARD_NAME_LIST in order, so the name's index in that list is the
     * item to click; a name outside the list gives index -1.
     */
    private static void pickName(PumpkinCardEditActivity activity, String name) {
        activity.findViewById(R.id.pumpkin_card_exam_name_ll).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(java.util.Arrays.asList(PumpkinCardEditActivity.REPORT_CARD_NAME_LIST).indexOf(name));
    }

    private static void pickClass(PumpkinCardEditActivity activity, int index) {
        // The class picker is a sliding menu. It must be open after the tap and closed again by
        // the done button, which takes the checked row as the class.
        activity.findViewById(R.id.pumpkin_card_pick_class_ll).performClick();
        TestSupport.settle();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        ((ListView) activity.findViewById(R.id.pick_msg_target_list)).setItemChecked(index, true);
        activity.findViewById(R.id.pick_msg_target_done_btn).performClick();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    /**
     * Opens the picker behind viewId, finds its dialog by fragment tag, sets a fixed date and
     * confirms it. The issue time needs a time as well as a date, so after the date the helper
     * also confirms the issueTimePicker that follows.
     */
    private static void pickDate(PumpkinCardEditActivity activity, int viewId, String tag) {
        activity.findViewById(viewId).performClick();
        TestSupport.settle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        dialog.updateDate(2026, 11, 18);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        if ("issueDatePicker".equals(tag)) {
            TimePickerDialog time = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("issueTimePicker")).getDialog();
            time.updateTime(9, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Every add, save or approve goes through the same confirm dialog, and settle() runs before
     * the caller checks anything.
     */
    private static void submit(PumpkinCardEditActivity activity) {
        activity.findViewById(R.id.header_right_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /** A teacher adds the card for the class at index (0 Sunflower, 1 Rainbow). */
    private static PumpkinCardEditActivity addCard(String name, int classIndex) {
        // Without this reset, setup() would reopen the card passed over last, as
        // aHandedOverCardStaysAfterRotation shows, instead of starting a new one.
        PumpkinCardEditActivity.setPumpkinCard(null);
        TestSupport.signIn("teacher");
        PumpkinCardEditActivity activity = Robolectric.buildActivity(PumpkinCardEditActivity.class).setup().get();
        pickName(activity, name);
        pickClass(activity, classIndex);
        pickDate(activity, R.id.pumpkin_card_exam_date_tv, "examDatePicker");
        pickDate(activity, R.id.pumpkin_card_issue_time_tv, "issueDatePicker");
        // After the add, the same activity stays open and shows the new card's student list.
        submit(activity);
        return activity;
    }

    private static ListView students(PumpkinCardEditActivity activity) {
        return (ListView) activity.findViewById(R.id.pumpkin_card_list);
    }

    /**
     * Walks the server's cards by name, then their detailList by studentName, and returns the
     * matching JSON object or null. aStudentWithoutScoresOpensForTeacherAndParent changes the
     * returned object before reopening the card.
     */
    private static JsonObject serverDetail(String cardName, String studentName) {
        for (com.google.gson.JsonElement card : TestSupport.server().cards()) {
            if (!card.getAsJsonObject().get("name").getAsString().equals(cardName)) {
                continue;
            }
            for (com.google.gson.JsonElement d : card.getAsJsonObject().getAsJsonArray("detailList")) {
                if (d.getAsJsonObject().get("studentName").getAsString().equals(studentName)) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Taps the row at index and builds the student screen from the intent that the tap started, so
     * the screen gets the same extras as in the app.
     */
    private static PumpkinCardStudentEditActivity openStudent(PumpkinCardEditActivity card, int index) {
        students(card).performItemClick(null, index, index);
        Intent intent = shadowOf(card).getNextStartedActivity();
        return Robolectric.buildActivity(PumpkinCardStudentEditActivity.class, intent).setup().get();
    }

    @Test
    public void teacherAddsACardForAClassAndCannotAddItTwice() {
        PumpkinCardEditActivity activity = addCard("Report Card 3", 0);
        // A successful add shows a Done toast, keeps the title "Report card", lists the three
        // students of class 0 and turns the header button into Submit.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("Report card", ((TextView) activity.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals(3, students(activity).getCount());
        assertEquals("Amy Chen", ((PumpkinCardDetail) students(activity).getItemAtPosition(0)).studentName);
        assertEquals("Submit", ((TextView) activity.findViewById(R.id.header_right_btn)).getText().toString());

        // Adding the same name for the same class a second time is refused with the "exists
        // already" toast.
        addCard("Report Card 3", 0);
        assertEquals("This report card exists already", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMissingFieldStopsTheAddWithItsToast() {
        TestSupport.signIn("teacher");
        PumpkinCardEditActivity activity = Robolectric.buildActivity(PumpkinCardEditActivity.class).setup().get();
        // Card count before the attempts; none of the attempts may add a card.
        int cards = TestSupport.server().cards().size();
        View add = activity.findViewById(R.id.header_right_btn);
        // The checks run in a fixed order: name, class, exam date, issue time. Each click shows a
        // toast for the first field still missing, so filling one field at a time walks through
        // all four toasts.
        add.performClick();
        assertEquals("Please pick the report card", ShadowToast.getTextOfLatestToast());
        pickName(activity, "Speeches");
        add.performClick();
        assertEquals("Please pick a class", ShadowToast.getTextOfLatestToast());
        pickClass(activity, 1);
        add.performClick();
        assertEquals("Please pick the exam date", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.pumpkin_card_exam_date_tv, "examDatePicker");
        add.performClick();
        assertEquals("Please pick the issue time", ShadowToast.getTextOfLatestToast());
        assertEquals(cards, TestSupport.server().cards().size());
    }

    @Test
    public void studentScreenKeepsEditsAndSubmitSendsTheCheckedRows() {
        PumpkinCardEditActivity card = addCard("Midterm Test", 0);
        PumpkinCardStudentEditActivity student = openStudent(card, 0);
        assertEquals("Amy Chen", ((TextView) student.findViewById(R.id.pumpkin_card_student_name)).getText().toString());

        EditText written = (EditText) student.findViewById(R.id.pumpkin_card_written_et);
        EditText oral = (EditText) student.findViewById(R.id.pumpkin_card_oral_et);
        written.setText("85");
        oral.setText("90");
        // The average is the mean of the written and oral scores: (85 + 90) / 2 = 87.5.
        assertEquals("Average: 87.5", ((TextView) student.findViewById(R.id.pumpkin_card_average_tv)).getText().toString());
        // 0..100: "150" is refused, and so is a "5" after "85"
        written.setText("150");
        // A refused value leaves the field empty rather than clamping it to 100.
        assertEquals("", written.getText().toString());
        written.setText("85");
        written.getText().append("5");
        assertEquals("85", written.getText().toString());
        // typing "9" over the selected "85" gives 9
        written.getText().replace(0, 2, "9");
        assertEquals("9", written.getText().toString());
        written.setText("85");

        // Checking the fourth option of the first selection group stores L1 = 4 on the student's
        // row, while the untouched L2 keeps 1.
        ViewGroup selections = (ViewGroup) student.findViewById(R.id.pumpkin_card_selection_layout);
        ((RadioGroup) selections.findViewById(R.id.selection_rg)).check(R.id.selection_rb_4);

        // Next moves to the second student and keeps the first student's edits on that student's
        // row.
        student.findViewById(R.id.pumpkin_card_next_btn).performClick();
        assertEquals("Cody Huang", ((TextView) student.findViewById(R.id.pumpkin_card_student_name)).getText().toString());
        // a missed exam hides the scores
        student.findViewById(R.id.pumpkin_card_miss_cb).performClick();
        assertTrue(((CheckBox) student.findViewById(R.id.pumpkin_card_miss_cb)).isChecked());
        assertEquals(View.GONE, student.findViewById(R.id.pumpkin_card_score_ll).getVisibility());

        // Back on the first student, the scores typed earlier are still there, and the back button
        // is hidden because there is no earlier student.
        student.findViewById(R.id.pumpkin_card_prev_btn).performClick();
        assertEquals("85", ((EditText) student.findViewById(R.id.pumpkin_card_written_et)).getText().toString());
        assertEquals("90", ((EditText) student.findViewById(R.id.pumpkin_card_oral_et)).getText().toString());
        assertEquals(View.INVISIBLE, student.findViewById(R.id.pumpkin_card_prev_btn).getVisibility());

        // The student screen edits the same detail objects the card list holds, so the list items
        // already carry the edits, and both edited rows are checked.
        PumpkinCardDetail amy = (PumpkinCardDetail) students(card).getItemAtPosition(0);
        PumpkinCardDetail cody = (PumpkinCardDetail) students(card).getItemAtPosition(1);
        assertEquals(Integer.valueOf(4), amy.getSelectionValue().get("L1"));
        assertEquals(Integer.valueOf(1), amy.getSelectionValue().get("L2"));
        assertEquals(1, cody.missExam);
        assertTrue(amy.isChecked);
        assertTrue(cody.isChecked);

        // Submitting sends the checked rows, so the server now has the written score, the missed
        // exam and the selection value.
        submit(card);
        assertEquals("85", serverDetail("Midterm Test", "Amy Chen").get("written").getAsString());
        assertEquals(1, serverDetail("Midterm Test", "Cody Huang").get("missExam").getAsInt());
        assertEquals(4, serverDetail("Midterm Test", "Amy Chen").getAsJsonObject("selectionValue").get("L1").getAsInt());
        // Dora was never checked, so nothing of hers was sent
        assertFalse(serverDetail("Midterm Test", "Dora Lee").getAsJsonObject("selectionValue").has("L1"));
    }

    /**
     * Opens a card by id as the director, in review mode.
     */
    private static PumpkinCardEditActivity review(long cardId) {
        TestSupport.signIn("director");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpkinCardEditActivity.class)
                .putExtra(PumpkinCardEditActivity.EXTRA_NAME_REPORT_CARD_ID, cardId)
                .putExtra(PumpkinCardEditActivity.EXTRA_NAME_FOR_REVIEW, true);
        PumpkinCardEditActivity activity = Robolectric.buildActivity(PumpkinCardEditActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /**
     * Finds a card's server id by name; an unknown name fails the test and reports that name.
     */
    private static long cardId(String name) {
        for (com.google.gson.JsonElement card : TestSupport.server().cards()) {
            if (card.getAsJsonObject().get("name").getAsString().equals(name)) {
                return card.getAsJsonObject().get("reportCard_id").getAsLong();
            }
        }
        throw new AssertionError(name);
    }

    /** The director approves every row of the card. */
    private static void approveAll(String name) {
        PumpkinCardEditActivity activity = review(cardId(name));
        activity.findViewById(R.id.pumpkin_card_checke_all_img).performClick();
        submit(activity);
    }

    @Test
    public void directorApprovesAllAndCommentsOpenTheMessageScreens() {
        addCard("Report Card 5", 1);
        PumpkinCardEditActivity activity = review(cardId("Report Card 5"));
        // Review mode labels the header button Approve and sets the title to "Review report card".
        assertEquals("Approve", ((TextView) activity.findViewById(R.id.header_right_btn)).getText().toString());
        assertEquals("Review report card", ((TextView) activity.findViewById(R.id.header_title_tv)).getText().toString());

        PumpkinCardStudentEditActivity student = openStudent(activity, 0);
        // The reviewer cannot edit the scores.
        assertFalse(student.findViewById(R.id.pumpkin_card_quiz_et).isEnabled());
        // With no review message on the row, the header button starts a new message with subject
        // type 3.
        student.findViewById(R.id.header_right_btn).performClick();
        Intent add = shadowOf(student).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(3, add.getIntExtra("EXTRA_NAME_SUBJECT_TYPE", 0));
        ((PumpkinCardDetail) students(activity).getItemAtPosition(0)).approveReviewMsg_id = 9;
        // A review message id set on the list row, which the open student screen shares, makes the
        // same button open the reply screen for message 9.
        student.findViewById(R.id.header_right_btn).performClick();
        Intent reply = shadowOf(student).getNextStartedActivity();
        assertEquals(ReplyMsgActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(9L, reply.getLongExtra("EXTRA_NAME_SUBJECT_ID", 0));

        // Check-all followed by approve marks every row approved on the server and closes the
        // screen.
        activity.findViewById(R.id.pumpkin_card_checke_all_img).performClick();
        submit(activity);
        assertTrue(serverDetail("Report Card 5", "Ben Chen").get("approved").getAsBoolean());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void approvedRowsMayBeApprovedAgainAndAFailedApproveKeepsTheButton() {
        addCard("Report Card 6", 0);
        approveAll("Report Card 6");

        // every row is approved now, so none of them is editable
        PumpkinCardEditActivity again = review(cardId("Report Card 6"));
        again.findViewById(R.id.pumpkin_card_checke_all_img).performClick();
        // Signs in again to get the saved users, swaps the first user's token for one that fails
        // and saves the session, so the next submit is rejected.
        List<User> users = TestSupport.signIn("director");
        users.get(0).apiToken.token = "expired";
        PreferenceHelper.saveUserSession(RuntimeEnvironment.getApplication(), users);
        submit(again);
        // A rejected approve asks the user to sign in again and leaves the Approve button visible
        // so the approve can be retried.
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, again.findViewById(R.id.header_right_btn).getVisibility());

        // Signing in again restores a working token, and the retry from the same screen then
        // succeeds and closes it.
        TestSupport.signIn("director");
        submit(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aStudentWithoutScoresOpensForTeacherAndParent() {
        addCard("Final Test", 1);
        approveAll("Final Test");
        // Ben missed the exam, and no score was ever entered
        JsonObject ben = serverDetail("Final Test", "Ben Chen");
        // An empty written score, a missing oral score and missExam = 1 must not break either
        // screen.
        ben.addProperty("written", "");
        ben.remove("oral");
        ben.addProperty("missExam", 1);

        PumpkinCardStudentEditActivity student = openStudent(review(cardId("Final Test")), 0);
        // With no scores the average shows 0, and the missed exam hides the score block.
        assertEquals("Average: 0", ((TextView) student.findViewById(R.id.pumpkin_card_average_tv)).getText().toString());
        assertEquals(View.GONE, student.findViewById(R.id.pumpkin_card_score_ll).getVisibility());

        TestSupport.signIn("parent2");
        // The parent screen opens directly from the detail id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpkinCardParentActivity.class)
                .putExtra(PumpkinCardParentActivity.EXTRA_NAME_DETAIL_ID, ben.get("reportCardDetail_id").getAsLong());
        PumpkinCardParentActivity card = Robolectric.buildActivity(PumpkinCardParentActivity.class, intent).setup().get();
        TestSupport.settle();
        assertEquals(View.GONE, card.findViewById(R.id.pumpkin_card_score_ll).getVisibility());
        // Fields other than the scores still show on the parent screen.
        assertEquals("Homework #18", ((TextView) card.findViewById(R.id.pumpkin_card_homework_1_tv)).getText().toString());
    }

    @Test
    public void aFinalGradeCardKeepsWhatItDoesNotEdit() {
        PumpkinCardEditActivity card = addCard("Final Grade", 0);
        PumpkinCardDetail amy = (PumpkinCardDetail) students(card).getItemAtPosition(0);
        // Sets fields that the Final Grade student screen shows but does not edit, directly on the
        // list row that the screen reads.
        amy.quiz = "90";
        amy.getSelectionValue().put("L1", 3);
        PumpkinCardStudentEditActivity student = openStudent(card, 0);
        // The quiz value is shown with a full-width percent sign.
        assertEquals("90％", ((TextView) student.findViewById(R.id.pumpkin_card_quiz_tv)).getText().toString());
        // Moving on saves the screen's edits, and the quiz and L1 values set above must come
        // through unchanged.
        student.findViewById(R.id.pumpkin_card_next_btn).performClick();
        assertEquals("90", amy.quiz);
        assertEquals(Integer.valueOf(3), amy.getSelectionValue().get("L1"));
    }

    @Test
    public void aHandedOverCardStaysAfterRotation() {
        addCard("Report Card 7", 0);
        // Built without extras right after addCard, the screen opens the card that the add passed
        // over.
        ActivityController<PumpkinCardEditActivity> controller = Robolectric.buildActivity(PumpkinCardEditActivity.class).setup();
        TestSupport.settle();
        // recreate() runs the configuration-change path, and the passed-over card must survive it
        // with its name and Submit button.
        controller.recreate();
        TestSupport.settle();
        PumpkinCardEditActivity activity = controller.get();
        assertEquals("Submit", ((TextView) activity.findViewById(R.id.header_right_btn)).getText().toString());
        assertEquals("Report Card 7", ((TextView) activity.findViewById(R.id.pumpkin_card_exam_name_tv)).getText().toString());
    }

    @Test
    public void anUnknownCardNameShowsNoScores() {
        PumpkinCardChild child = new PumpkinCardChild();
        child.name = "Spring Reading Week";
        // A card name the adapter does not know yields an empty score text.
        PumpkinCardChildAdapter adapter = new PumpkinCardChildAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setChildren(new ArrayList<>(Arrays.asList(child)));
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals("", ((TextView) row.findViewById(R.id.pumpkin_card_record_item_score_tv)).getText().toString());
    }

    @Test
    public void parentReadsAndSignsAnApprovedCard() {
        addCard("Speeches", 1);
        approveAll("Speeches");

        TestSupport.signIn("parent2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // Home entry 1 opens the parent's report card list, which replaces the home list as the
        // first child of main_content.
        ListView home = (ListView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0);
        home.performItemClick(null, 1, 1);
        TestSupport.settle();
        ListView cards = (ListView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0);
        int position = 0;
        // Searches for the Speeches card rather than assuming its position in the list.
        while (!"Speeches".equals(((PumpkinCardChild) cards.getItemAtPosition(position)).name)) {
            position++;
        }
        View row = cards.getAdapter().getView(position, null, cards);
        assertEquals("Speeches", ((TextView) row.findViewById(R.id.pumpkin_card_record_item_title_tv)).getText().toString());
        // The card is not signed yet, so the sign box starts unchecked.
        assertFalse(((CheckBox) row.findViewById(R.id.pumpkin_card_record_item_sign_cb)).isChecked());
        row.findViewById(R.id.pumpkin_card_record_item_main_layout).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        PumpkinCardParentActivity card = Robolectric.buildActivity(PumpkinCardParentActivity.class, intent).setup().get();
        TestSupport.settle();
        // A Speeches card shows its speeches field and hides participation.
        assertNotNull(card.findViewById(R.id.pumpkin_card_speeches_et));
        assertEquals(View.GONE, card.findViewById(R.id.pumpkin_card_participation_ll).getVisibility());
        ((EditText) card.findViewById(R.id.pumpkin_card_parent_comments)).setText("Thank you");
        // Submitting the parent's comment goes through a confirm dialog. On success the screen
        // shows a Done toast and closes, and the server stores the text as parentMsg.
        card.findViewById(R.id.header_right_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(card.isFinishing());
        assertEquals("Thank you", serverDetail("Speeches", "Ben Chen").get("parentMsg").getAsString());

        // Redrawing the row with its old view shows the card as signed, so the list's data was
        // updated after the parent signed.
        row = cards.getAdapter().getView(position, row, cards);
        assertTrue(((CheckBox) row.findViewById(R.id.pumpkin_card_record_item_sign_cb)).isChecked());
    }
}
