/*
 * Tests the time line, posting and admin review against Firebase Database and Storage running in
 * process. Every post goes through the app's own picker, sign-in and upload dialog. Gallery
 * answers the picker's content Uris with the path of a JPEG the test has just written, and setUp
 * clears the two database nodes, the stored files and the sign-in, so each test starts empty and
 * signed out. New posts land in sixpack_workout_raw and appear on the admin screen at drawer
 * position 10. Accepting a post moves it to sixpack_workout, which the time line at position 5
 * pages newest first, and rejecting it deletes the entry and its stored image. read fetches a node
 * once and returns its entries in key order.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.User;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/** Time line, posting and admin time line, on posts made through the app's own upload path. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {
    /** The gallery's side: a media Uri answers the file path of the picked picture, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any Uri with one row holding the file <last path segment>.jpg in the cache
         * folder, so media/7 maps to 7.jpg. The caller's projection must name exactly one column,
         * or MatrixCursor rejects the one-value row.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg").getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Started afresh in setUp for every test.
     */
    private MainActivity main;
    /**
     * Counts the pictures written so far, so each picked picture gets a new file name and media
     * Uri.
     */
    private int photos;

    @Before
    public void setUp() throws Exception {
        // The in-process database, storage folder and sign-in outlive one test: begin empty and signed out.
        FirebaseDatabase.getInstance().getReference("sixpack_workout").removeValue();
        // removeValue on both nodes empties the pending and the approved posts.
        FirebaseDatabase.getInstance().getReference("sixpack_workout_raw").removeValue();
        // A null token and profile leave the app signed out, so the sign-in panel shows on the
        // first post.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        main = AppRun.start().get();
        File storage = new File(FirebaseApp.initializeApp(main).getApplicationContext().getFilesDir(), "firebase-storage");
        if (storage.exists())
            Files.walk(storage.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With read access already granted, a gallery pick asks for no permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void signInRunsTheDeferredCameraPickAndPostsTheSampledRotatedPhoto() throws Exception {
        // As on a device, the public Pictures folder lies in the external storage root (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Drawer position 5 is the time line.
        AppRun.openFromDrawer(main, 5);
        View panel = main.findViewById(R.id.lblFaceLogin), list = main.findViewById(R.id.recyclerView);
        View menu = main.findViewById(R.id.multipleActions);
        // While signed out, the camera button shows the sign-in panel and keeps the pick for
        // later.
        main.findViewById(R.id.btnCamera).performClick();
        AppRun.idle(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        // No permission has been asked yet, because the pick waits for sign-in.
        assertNull(shadowOf(main).getLastRequestedPermission());

        main.findViewById(R.id.loginButton).performClick();
        AppRun.idle(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The deferred camera pick asks for storage first; granting it reaches the fragment through MainActivity.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calling the activity's callback stands in for the system delivering the grant.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // Leaving the app, the intent meets the platform's file Uri check, on for apps targeting Android 7 and later.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            // Copies EXTRA_OUTPUT into the intent's ClipData, where the exposure check looks for
            // it.
            camera.intent.migrateExtraStreamToClipData(main);
            camera.intent.prepareToLeaveProcess(main);
        } finally {
            // Restored in finally so the strict policy cannot leak into later tests.
            StrictMode.setVmPolicy(policy);
        }

        // The camera saves a 2400x2200 photo taken turned by 90 degrees in the file behind the Uri it was handed.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture file is found in Pictures by the output Uri's last segment.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // An all-black 2400x2200 JPEG is enough, since only its size and orientation matter.
        ImageIO.write(new BufferedImage(2400, 2200, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data, so the app must read the file it named itself.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Sampled by 2 (shorter side kept above 1080), then turned upright.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(1100, shown.getWidth());
        // 2400x2200 halved is 1200x1100, and turning by 90 degrees swaps the sides to 1100 wide
        // and 1200 high.
        assertEquals(1200, shown.getHeight());
        ((EditText) dialog.findViewById(R.id.description)).setText("Day 3 done");
        // The positive button starts the upload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressBar progress = main.findViewById(R.id.progressBar);
        // A 100 ms idle is enough for the in-process upload to finish.
        AppRun.idle(100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(100, progress.getProgress());
        // Both the main and the secondary progress reach 100 on completion.
        assertEquals(100, progress.getSecondaryProgress());
        TextView banner = main.findViewById(R.id.txtInfoUpload);
        assertEquals(main.getString(R.string.up_load_success), banner.getText().toString());
        // Green marks success, and the failure test expects red.
        assertEquals(Color.parseColor("#32B337"), banner.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rltLayoutUpload).getVisibility());

        // Pending, with the stored file's Uri and the signed-in user.
        List<User> pending = read("sixpack_workout_raw");
        // A new post waits in the raw node only.
        assertEquals(1, pending.size());
        User post = pending.get(0);
        assertEquals("Day 3 done", post.getDescription());
        assertEquals(Profile.getCurrentProfile().getName(), post.getUser_name());
        assertEquals(Profile.getCurrentProfile().getId(), post.getUser_id());
        assertEquals(1100, post.getWidthImage());
        assertEquals(1200, post.getHeightImage());
        String[] timeAndDate = post.getDate_post().split(" ");
        // The date reads hh:mm:ss dd-MM-yyyy. Its two halves, split above, name the stored file's
        // folder and file.
        assertTrue(post.getDate_post().matches("\\d\\d:\\d\\d:\\d\\d \\d\\d-\\d\\d-\\d{4}"));
        File stored = new File(Uri.parse(post.getLink_image()).getPath());
        assertTrue(stored.getPath().endsWith("/sixpack_workout/images/" + timeAndDate[1] + "/" + timeAndDate[0]));
        // A non-empty file shows the photo bytes were really written.
        assertTrue(stored.length() > 0);
        // Nothing is approved until an admin accepts it.
        assertEquals(0, read("sixpack_workout").size());

        // The result banner hides itself within four seconds.
        AppRun.idle(4000);
        assertEquals(View.GONE, main.findViewById(R.id.rltLayoutUpload).getVisibility());
    }

    @Test
    public void uploadIntoAnUnwritableStorageFolderShowsTheFailureAndStoresNothing() throws Exception {
        AppRun.openFromDrawer(main, 5);
        // A plain file stands where the images folder must be made, so no upload can be written.
        File blocker = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage/sixpack_workout");
        // The storage parent folder is created so that a plain file can take the images folder's
        // place.
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        post("lost");
        TextView banner = main.findViewById(R.id.txtInfoUpload);
        assertEquals(main.getString(R.string.up_load_faile), banner.getText().toString());
        assertEquals(Color.parseColor("#F44336"), banner.getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        // A failed upload also leaves no pending entry.
        assertEquals(0, read("sixpack_workout_raw").size());
    }

    @Test
    public void timeLineOfflineOffersRetryThenPagesTheApprovedPostsNewestFirst() throws Exception {
        AppRun.openFromDrawer(main, 5);
        // Eleven posts, one more than a page.
        for (int i = 1; i <= 11; i++) post("post " + i);
        // Drawer position 10 is the admin time line.
        AppRun.openFromDrawer(main, 10);
        RecyclerView pending = main.findViewById(R.id.recyclerView);
        while (pending.getAdapter().getItemCount() > 0) {
            // Each accept removes row 0, so the loop ends once every post is approved.
            row(pending, 0).findViewById(R.id.rlt_accept_icon).performClick();
            AppRun.idle(100);
        }
        assertEquals(11, read("sixpack_workout").size());

        // Offline, the time line shows its error layout and loads nothing.
        network(false);
        AppRun.openFromDrawer(main, 5);
        View error = main.findViewById(R.id.ly_internet_error);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        network(true);
        // Retry only helps once the network is back.
        main.findViewById(R.id.retry_connect).performClick();
        AppRun.idle(500);
        assertEquals(View.GONE, error.getVisibility());

        // First page: the last ten approved posts, newest first; each row shows its post at full width.
        assertEquals(10, list.getAdapter().getItemCount());
        // Index 10 of the key-ordered read is the newest post, which the time line lists first.
        View first = row(list, 0);
        assertEquals("Local User", text(first, R.id.name));
        assertEquals(read("sixpack_workout").get(10).getDate_post(), text(first, R.id.datePost));
        assertEquals("Local User : post 11", text(first, R.id.description));
        ImageView image = first.findViewById(R.id.image);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, image.getLayoutParams().width);
        // The row keeps the 40x30 picture's ratio, so for a 1080-pixel screen the height is 810.
        assertEquals(30 * width / 40, image.getLayoutParams().height);
        // Picasso loads the stored picture; the avatar (the sign-in server is out of reach here) keeps the placeholder.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            // A real sleep is needed because Picasso decodes on its own threads, and the loop
            // waits at most about two seconds.
            Thread.sleep(20);
            AppRun.idle(20);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        ImageView avatar = first.findViewById(R.id.imageViewAvatar);
        // The avatar still shows the placeholder ic_launcher.
        assertEquals(R.mipmap.ic_launcher, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Nearing the end fetches the next page, older than the oldest shown; then the end is reached.
        assertEquals("Local User : post 2", text(row(list, 9), R.id.description));
        // Scrolling to row 9 fetched the next page, which holds the last remaining post.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Local User : post 1", text(row(list, 10), R.id.description));
        AppRun.idle(1000);
        // After further idling no row is added, so the end has been reached.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Local User : post 1", text(row(list, 10), R.id.description));
    }

    @Test
    public void adminPagesThePendingPostsAcceptMovesOneAndRejectDeletesOne() throws Exception {
        AppRun.openFromDrawer(main, 5);
        for (int i = 1; i <= 11; i++) post("post " + i);
        // Read in key order, which matches the order the posts were made.
        List<User> posted = read("sixpack_workout_raw");
        AppRun.openFromDrawer(main, 10);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // First page: the ten oldest pending posts; the eleventh comes as the list nears its end.
        assertEquals(10, list.getAdapter().getItemCount());
        // The admin list pages oldest first, so row 9 is post 10.
        assertEquals("Local User : post 10", text(row(list, 9), R.id.description));
        // Reaching row 9 loaded the eleventh post.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Local User : post 11", text(row(list, 10), R.id.description));

        row(list, 0).findViewById(R.id.rlt_accept_icon).performClick();
        AppRun.idle(100);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Local User : post 2", text(row(list, 0), R.id.description));
        List<User> approved = read("sixpack_workout");
        assertEquals(1, approved.size());
        // Accepting moves the entry with the same image link and the bare description.
        assertEquals(posted.get(0).getLink_image(), approved.get(0).getLink_image());
        assertEquals("post 1", approved.get(0).getDescription());

        File image = new File(Uri.parse(posted.get(1).getLink_image()).getPath());
        // The image of post 2 exists before it is rejected.
        assertTrue(image.exists());
        row(list, 0).findViewById(R.id.rlt_cancel_icon).performClick();
        AppRun.idle(100);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("Local User : post 3", text(row(list, 0), R.id.description));
        // Rejecting deletes the stored image as well as the row.
        assertFalse(image.exists());
        List<User> left = read("sixpack_workout_raw");
        assertEquals(9, left.size());
        assertEquals("post 3", left.get(0).getDescription());
        assertEquals(1, read("sixpack_workout").size());

        // At its end the list asks for no more pages (each request adds a loading row).
        int[] requests = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { requests[0]++; }
        });
        // Scrolling to row 8, the last row, must not ask for another page.
        assertEquals("Local User : post 11", text(row(list, 8), R.id.description));
        AppRun.idle(2000);
        assertEquals(0, requests[0]);
        // Accepting, then rejecting, the last loaded post leaves the rest listed.
        row(list, 8).findViewById(R.id.rlt_accept_icon).performClick();
        AppRun.idle(100);
        // Accepting the last row leaves post 10 last.
        assertEquals("Local User : post 10", text(row(list, 7), R.id.description));
        row(list, 7).findViewById(R.id.rlt_cancel_icon).performClick();
        AppRun.idle(100);
        // Nine rows less two leaves seven.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Local User : post 9", text(row(list, 6), R.id.description));
        // Removing rows at the end still asks for no page.
        assertEquals(0, requests[0]);
        assertEquals(7, read("sixpack_workout_raw").size());
        assertEquals(2, read("sixpack_workout").size());
    }

    @Test
    public void adminTapsOnTwoRowsBeforeTheAnswersComeBackTakeTheirOwnPosts() throws Exception {
        AppRun.openFromDrawer(main, 5);
        for (int i = 1; i <= 4; i++) post("post " + i);
        AppRun.openFromDrawer(main, 10);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Rejecting rows 0 and 1 removes posts 1 and 2.
        tapRows01(list, R.id.rlt_cancel_icon);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Local User : post 3", text(row(list, 0), R.id.description));
        // Accepting the two left empties the list, moving posts 3 and 4.
        tapRows01(list, R.id.rlt_accept_icon);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, read("sixpack_workout_raw").size());
        assertEquals(2, read("sixpack_workout").size());
    }

    /** Taps the button on rows 0 and 1, the second before the first tap's answer is back. */
    private static void tapRows01(RecyclerView list, int button) {
        // Both rows are fetched before any click, so the second tap hits row 1's original view
        // while the first answer is still pending.
        View first = row(list, 0), second = list.findViewHolderForAdapterPosition(1).itemView;
        first.findViewById(button).performClick();
        second.findViewById(button).performClick();
        AppRun.idle(100);
    }

    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) main.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: state, Wi-Fi type, subtype 0, available, and connected only when on.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The 500 ms idle lets paging or binding set off by the scroll finish.
        AppRun.idle(500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks a 40x30 picture from the gallery (signing in first when asked) and posts it with the text. */
    private void post(String text) throws Exception {
        // The file name matches the media Uri handed back below, which Gallery turns into this
        // path.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(main.getCacheDir(), ++photos + ".jpg"));
        main.findViewById(R.id.btnImage).performClick();
        AppRun.idle(1000);
        // Only the first post of a test meets the sign-in panel, and signing in then goes on to
        // the pick.
        if (main.findViewById(R.id.lblFaceLogin).getVisibility() == View.VISIBLE) {
            main.findViewById(R.id.loginButton).performClick();
            AppRun.idle(1000);
        }
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + photos)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.description)).setText(text);
        // The storage object is named by the wall clock's second: wait for the next second, as for posts made apart.
        Thread.sleep(1000 - new java.util.Date().getTime() % 1000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the in-process upload complete.
        AppRun.idle(100);
    }

    private static List<User> read(String node) {
        final List<User> users = new ArrayList<>();
        // The single-value callback fills the list, and an error leaves it empty.
        FirebaseDatabase.getInstance().getReference(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) users.add(child.getValue(User.class));
            }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // The callback runs on the main looper, so the list is only filled after this idle.
        AppRun.idle(10);
        return users;
    }
}
