/*
 * Robolectric tests that drive the director's fee summary, the schedule file download opened from
 * a tapped push, the album list, the QiniuUploader upload chain, and the QR, volume, result-code
 * and push-record helpers. Screen tests sign in through TestSupport, build an activity with
 * Robolectric and call TestSupport.settle() before reading views. Background work is awaited with
 * TestSupport.waitFor and a condition. Results are checked against what TestSupport.server() holds
 * or records, and against Robolectric shadows for toasts, dialogs, started intents and
 * DownloadManager requests.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DirectorPayFeeAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PushRecordAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadModels;
import com.nordemex.mobile.isai.appbabyschool.utils.AudioVolumeHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploader;
import com.nordemex.mobile.isai.appbabyschool.utils.QrCodeHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeMapper;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;
import com.nordemex.mobile.isai.tommybear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeesFilesUploadsTest {
    /**
     * Robolectric's application for the current test, used for system services, granted
     * permissions, the cache directory and as the Context for the helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens MainActivity the way a content link does. The fragment extra is the simple class name
     * with the fragment package in front, and the school id picks which school's data loads.
     * settle() after setup() lets the fragment's loading finish before the caller reads its views.
     */
    private static MainActivity show(String account, String fragment, int schoolId) {
        TestSupport.signIn(account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_NAME_SHOW_CONTENT, "com.nordemex.mobile.isai.appbabyschool.fragment." + fragment)
                .putExtra(MainActivity.EXTRA_NAME_SCHOOL_ID, schoolId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void feeSummaryShowsPaidThenUnpaidAndOpensTheirLists() {
        MainActivity activity = show("director", "DirectorPayFeeFragment", 1);
        ListView list = (ListView) activity.findViewById(R.id.pay_fee_director_list);
        // Positions 1 and 2 of the list hold the paid and the unpaid summary, in that order, and
        // the casts fail if the adapter's order changes.
        DirectorPayFeeAdapter.PayFeeSummary paid = (DirectorPayFeeAdapter.PayFeeSummary) list.getItemAtPosition(1);
        DirectorPayFeeAdapter.PayFeeSummary unpaid = (DirectorPayFeeAdapter.PayFeeSummary) list.getItemAtPosition(2);
        assertEquals(2, paid.studentCount);
        assertEquals(24000, paid.totalMoney);
        assertEquals(2, unpaid.studentCount);
        assertEquals(21500, unpaid.totalMoney);
        // The unpaid row shows its label and a line built from studentCount and totalMoney, so 2
        // and 21500 become "2 students, total 21500".
        assertEquals(Arrays.asList("Unpaid", "2 students, total 21500"),
                TestSupport.shownTexts(list.getAdapter().getView(2, null, list)));

        // Tapping the unpaid summary must start the record screen with record type 1; tapping the
        // paid one further down gives 0.
        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("EXTRA_NAME_RECORD_TYPE", -1));
        // The started intent is fed to a new PayFeeRecordActivity, so its list loads with exactly
        // the extras the summary screen put in.
        PayFeeRecordActivity records = Robolectric.buildActivity(PayFeeRecordActivity.class, started).setup().get();
        TestSupport.settle();
        ListView students = (ListView) records.findViewById(R.id.pay_fee_record_list);
        assertEquals(2, students.getCount());
        // Each record row's text begins with the student's name, the class in brackets and the
        // amount; this checks the first unpaid row's figures.
        assertTrue(students.getItemAtPosition(0).toString().startsWith("Cody Huang (Sunflower) 9500"));

        list.performItemClick(null, 1, 1);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("EXTRA_NAME_RECORD_TYPE", -1));
    }

    @Test
    public void aSchoolWithoutFeeNotifyToasts() {
        // School 2 has no fee notify, so the fragment shows a toast instead of a list.
        show("parent2", "DirectorPayFeeFragment", 2);
        assertEquals("No fee notify", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens SchoolScheduleActivity through the push path for the given file id. It returns once
     * the screen reaches one of three outcomes: a toast, a dialog or a queued DownloadManager
     * request.
     */
    private SchoolScheduleActivity schedule(long fileId) {
        TestSupport.signIn("teacher");
        // The schedule screen saves into the public Downloads folder, which needs the storage
        // write permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // a tapped push of type 48 opens the school's schedule
        Intent intent = TestSupport.deliverAndTap(TestSupport.extra(48, 1, fileId));
        // Checks that the tap was routed to the schedule screen before building that screen from
        // the same intent.
        assertEquals(SchoolScheduleActivity.class.getName(), intent.getComponent().getClassName());
        SchoolScheduleActivity activity = Robolectric.buildActivity(SchoolScheduleActivity.class, intent).setup().get();
        // The outcome arrives after setup(), so the test polls for whichever one appears first. A
        // dialog left over from an earlier call would end this wait at once, which is why tests
        // reset ShadowAlertDialog between calls.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                        || shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() > 0;
            }
        });
        return activity;
    }

    @Test
    public void aFileIsDownloadedAndOfferedToOpen() {
        // File id 7 names schedule.txt and no local copy exists in this test, so a download must
        // be queued.
        SchoolScheduleActivity activity = schedule(7);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        // The shadow hands out the request ids, so the loop scans upward from 0 to the first id
        // that has a request. The count check above guarantees that the loop ends.
        long id = 0;
        while (shadow.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadow.getRequest(id);
        // The download URL is the server's base URL plus files/ and the file name, and the same
        // name is the request title.
        assertEquals(TestSupport.server().baseUrl() + "files/schedule.txt", shadowOf(request).getUri().toString());
        assertEquals("schedule.txt", shadowOf(request).getTitle().toString());

        // Marks the download as done and sends the completion broadcast with its id, as
        // DownloadManager would, so the screen's receiver shows the "Downloaded to" dialog.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Downloaded to "));
        // Accepting the dialog starts a chooser, and the actual view intent is carried inside it
        // as EXTRA_INTENT.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is offered through a content URI whose path ends with the file name, and the
        // intent is typed text/plain.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/schedule.txt"));
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void aLocalCopyOpensAtOnceAndAMissingFileToasts() throws Exception {
        // An empty schedule.txt placed in Downloads beforehand counts as a local copy.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        new FileOutputStream(new File(downloads, "schedule.txt")).close();
        // With the local copy present, the open dialog appears at once and no download is queued.
        schedule(7);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // Clears the first dialog so that the second call's wait cannot end on it and the
        // assertNull below can hold.
        ShadowAlertDialog.reset();
        // File id 999 ends in a "File not found" toast and no dialog.
        schedule(999);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void albumsShowTitleDateAndCountAndOpenTheDetail() {
        // SchoolActivityFragment's list is the first child of the content frame.
        MainActivity activity = show("teacher", "SchoolActivityFragment", 1);
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sports day", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        // The date view carries two lines: the album's date, then the picture count as "12/pics".
        assertEquals("2026/10/10\n12/pics", ((TextView) row.findViewById(R.id.date_tv)).getText().toString());
        // Clicking position 1, the second album, must open AlbumDetailActivity with that album's
        // id 2 and type 1.
        list.performItemClick(row, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2L, started.getLongExtra("EXTRA_NAME_ALBUM_ID", 0));
        assertEquals(1, started.getIntExtra("EXTRA_NAME_ALBUM_TYPE", -1));
    }

    private List<UploadModels.UploadItem> twoFiles() throws Exception {
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        // Compressing at quality 90 writes a valid JPEG file, so code that reads the image gets a
        // decodable file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        UploadModels.UploadItem photo = new UploadModels.UploadItem();
        photo.path = jpeg.getAbsolutePath();
        photo.mimeType = "image/jpeg";
        UploadModels.UploadItem audio = new UploadModels.UploadItem();
        audio.path = "file://" + new File("stubs/data/media/tone.wav").getAbsolutePath();
        audio.mimeType = "audio/mpeg";
        return Arrays.asList(photo, audio);
    }

    /**
     * Records every QiniuUploader callback: each progress value in the order it arrives, plus how
     * many times complete and cancel were called.
     */
    private static class Recorder implements QiniuUploader.UploadCallback {
        final List<Integer> progress = new ArrayList<>();
        int completed;
        int cancelled;

        @Override
        public void progress(int p) {
            progress.add(p);
        }

        @Override
        public void complete() {
            completed++;
        }

        @Override
        public void cancel() {
            cancelled++;
        }
    }

    @Test
    public void filesUploadInOrderWithRisingProgress() throws Exception {
        // Calls TestSupport.server() before the uploader starts; its return value is not needed
        // here.
        TestSupport.server();
        final List<UploadModels.UploadItem> items = twoFiles();
        final Recorder recorder = new Recorder();
        // The ints 42 and 3 appear in each stored key as uid42 and sid3, so the second argument is
        // the user id and the third the school id.
        new QiniuUploader(app, 42, 3, "album", items, recorder).start();
        // The upload runs asynchronously, and the wait ends at the first complete() call.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.completed > 0;
            }
        });
        TestSupport.settle();
        assertEquals(1, recorder.completed);
        // Each key starts with image_ or audio_ according to the MIME type, followed by
        // sid3_uid42_; the photo's key also ends in .jpg.
        assertTrue(items.get(0).key.startsWith("image_sid3_uid42_") && items.get(0).key.endsWith(".jpg"));
        assertTrue(items.get(1).key.startsWith("audio_sid3_uid42_"));
        // This check relies on the server's upload map keeping insertion order. The photo's key
        // must come before the audio's, which shows the items upload one after another in list
        // order.
        List<String> keys = new ArrayList<>(TestSupport.server().uploads.keySet());
        assertTrue(keys.indexOf(items.get(0).key) < keys.indexOf(items.get(1).key));
        // The audio upload must carry all 16044 bytes of tone.wav.
        assertEquals(16044, TestSupport.server().uploads.get(items.get(1).key).length);
        // Progress may repeat a value but must never drop; when it does, the message shows the
        // whole sequence.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.toString(), recorder.progress.get(i) >= recorder.progress.get(i - 1));
        }
        // The last reported progress must be above 50.
        assertTrue(recorder.progress.get(recorder.progress.size() - 1) > 50);
    }

    @Test
    public void aFailedUploadStopsTheChainWithoutComplete() throws Exception {
        TestSupport.server();
        // gone.wav does not exist, so the first item in the chain cannot be read.
        UploadModels.UploadItem gone = new UploadModels.UploadItem();
        gone.path = "file://" + new File("stubs/data/media/gone.wav").getAbsolutePath();
        gone.mimeType = "audio/mpeg";
        List<UploadModels.UploadItem> items = Arrays.asList(gone, twoFiles().get(1));
        final Recorder recorder = new Recorder();
        // Clears older toasts so the wait below ends only on this upload's failure.
        ShadowToast.reset();
        new QiniuUploader(app, 42, 5, "album", items, recorder).start();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null || recorder.completed > 0;
            }
        });
        TestSupport.settle();
        // A failure shows the generic message toast and never calls complete(). Neither item gets
        // a key, so the second upload was never started.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(0, recorder.completed);
        assertNull(gone.key);
        assertNull(items.get(1).key);
    }

    @Test
    public void cancelStopsTheChain() throws Exception {
        TestSupport.server();
        List<UploadModels.UploadItem> items = twoFiles();
        Recorder recorder = new Recorder();
        QiniuUploader uploader = new QiniuUploader(app, 42, 4, "album", items, recorder);
        uploader.start();
        // Cancelling right after start() must still take effect: cancel() is reported once and
        // complete() is never called.
        uploader.cancel();
        // Ten settle passes give any queued upload step time to run, which shows that the chain
        // does not resume.
        for (int i = 0; i < 10; i++) {
            TestSupport.settle();
        }
        assertEquals(1, recorder.cancelled);
        assertEquals(0, recorder.completed);
        assertNull(items.get(1).key);
    }

    @Test
    public void helpersQrVolumeAndResultCodes() throws Exception {
        // A 200×200 QR bitmap for "hello" must have black somewhere along its middle row and a
        // white top-left corner.
        Bitmap qr = QrCodeHelper.encode("hello", BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(200, qr.getWidth());
        boolean black = false;
        for (int x = 0; x < 200 && !black; x++) {
            black = qr.getPixel(x, 100) == Color.BLACK;
        }
        assertTrue(black);
        assertEquals(Color.WHITE, qr.getPixel(0, 0));
        // An empty text yields null instead of a bitmap.
        assertNull(QrCodeHelper.encode("", BarcodeFormat.QR_CODE, 200, 200));

        AudioVolumeHelper volume = new AudioVolumeHelper(app);
        // Under Robolectric the stream's maximum volume is 15.
        assertEquals(15, volume.getMaxVolume());
        // ceil(15 * 0.5) = 8 steps, 8 * 100 / 15 = 53 %
        assertEquals(53, volume.setVolumePercent(50));
        // 0 % sets 0 steps.
        assertEquals(0, volume.setVolumePercent(0));

        // Mapped codes: 5 gives the review message, -1 the unknown error, 99 success and 0 the
        // generic error.
        assertEquals(R.string.code_success_msg_review, ResultCodeMapper.getMessageResId(5));
        assertEquals(R.string.code_error_unknow, ResultCodeMapper.getMessageResId(-1));
        assertEquals(R.string.code_success, ResultCodeMapper.getMessageResId(99));
        assertEquals(R.string.code_error, ResultCodeMapper.getMessageResId(0));
    }

    @Test
    public void pushRecordRowsKeepTheirCheckedIds() {
        // The checked ids and the record count are read through the class rather than the adapter
        // instance.
        PushRecordAdapter adapter = new PushRecordAdapter(app);
        adapter.setRecords(Arrays.asList(new PushDataRecord("a", "first", 1000L),
                new PushDataRecord("b", "second", 2000L), new PushDataRecord("c", "third", 3000L)));
        ListView parent = new ListView(app);
        // Row 1 holds the second record, whose subject is "second" and whose id is "b".
        View row = adapter.getView(1, null, parent);
        assertEquals("second", ((TextView) row.findViewById(R.id.msg_subject_user_name_tv)).getText().toString());
        // Tapping the check icon adds that record's id to the checked list.
        row.findViewById(R.id.push_record_check_iv).performClick();
        assertEquals(Arrays.asList("b"), PushRecordAdapter.getCheckedMsgIds());
        // a row drawn again shows its record still checked
        row = adapter.getView(1, row, parent);
        assertEquals(R.drawable.btn_check_review_msg_c,
                shadowOf(((ImageView) row.findViewById(R.id.push_record_check_iv)).getDrawable()).getCreatedFromResId());
        // A second tap unchecks the record, which empties the checked list while all 3 records
        // stay.
        row.findViewById(R.id.push_record_check_iv).performClick();
        assertEquals(0, PushRecordAdapter.getCheckedMsgIds().size());
        assertEquals(3, PushRecordAdapter.getRecordCount());
    }
}
