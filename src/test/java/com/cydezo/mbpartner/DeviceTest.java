/*
 * Covers the invoice photo flow, the floating shortcut items and the push-message service.
 * installCamera registers a camera activity before each test. openCamera grants the permissions
 * ActivityMain asks for and returns the camera start. takePhoto writes a JPEG through the
 * FileProvider URI in that start and returns the review screen's start. send fills that
 * SendInvoiceActivity and passes its result back to ActivityMain. Uploads are then checked through
 * the profile of the next sync and the bytes stored in the uploads folder.
 */
package com.cydezo.mbpartner;

import static com.cydezo.mbpartner.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

/** Sending an invoice photo, the shortcuts, push messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Uploaded files land here under names built from an id, the invoice count and the file name;
     * uploads() counts them.
     */
    private static final File UPLOADS = new File("stubs/run/uploads");

    /** The device's camera app: an activity that answers ACTION_IMAGE_CAPTURE. */
    @Before
    public void installCamera() throws Exception {
        // FileProvider keeps the roots it found in a static map, and each test has a new data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is cleared through reflection to keep roots from an
        // earlier test's data folder out of this test's URIs.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric has no camera app, so registering an activity with this filter is what lets
        // ACTION_IMAGE_CAPTURE resolve.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit start only matches filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /**
     * Grants the requested permissions, plays the camera (a landscape JPEG written where
     * EXTRA_OUTPUT points) and returns the review screen that ActivityMain opens.
     */
    private static ShadowActivity.IntentForResult takePhoto(ActivityMain main, byte[] jpeg) throws Exception {
        ShadowActivity.IntentForResult camera = openCamera(main);
        // The photo goes to the URI ActivityMain put in EXTRA_OUTPUT, not into the result intent.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.android.fileprovider", output.getAuthority());
        // The provider is created by hand from its manifest entry so the content resolver can open
        // that URI for writing.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(main.getPackageManager().resolveContentProvider(output.getAuthority(), 0));
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(jpeg);
        }
        // A RESULT_OK with no data is what a camera returns after writing to EXTRA_OUTPUT;
        // ActivityMain answers it by starting the review screen.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult review = shadowOf(main).getNextStartedActivityForResult();
        // This pins the request code ActivityMain uses when starting the review screen.
        assertEquals(76, review.requestCode);
        return review;
    }

    /** Grants the requested permissions and returns the camera intent that ActivityMain starts. */
    private static ShadowActivity.IntentForResult openCamera(ActivityMain main) {
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Both permissions must be asked for together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked);
        // Robolectric records the permission request as a started activity, so it is taken off the
        // queue before the camera start is read.
        shadowOf(main).getNextStartedActivityForResult(); // the permission dialog
        shadowOf(main.getApplication()).grantPermissions(asked);
        // The grant result is delivered directly, both entries 0 meaning PERMISSION_GRANTED, as
        // the system would after the dialog.
        main.onRequestPermissionsResult(3, asked, new int[]{0, 0});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    private static byte[] landscapeJpeg() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 320 by 240 image is wider than tall, which the review-screen check on the shown bitmap
        // depends on.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** Picks the invoice type on the review screen, sends it, and hands its result to ActivityMain. */
    private static void send(ActivityMain main, ShadowActivity.IntentForResult review, int type) {
        // A fresh review screen is built from ActivityMain's intent, just as the system would
        // start it.
        SendInvoiceActivity screen = Robolectric.buildActivity(SendInvoiceActivity.class, review.intent).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner3)).setSelection(type);
        screen.findViewById(R.id.button).performClick();
        // 45 is the result the review screen sets when sending, and its result intent goes back to
        // ActivityMain with that code.
        assertEquals(45, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(review.intent, 45, shadowOf(screen).getResultIntent());
    }

    private static int uploads() {
        // A missing folder counts as zero uploads.
        return UPLOADS.exists() ? Objects.requireNonNull(UPLOADS.list()).length : 0;
    }

    @Test
    public void anInvoicePhotoIsReviewedUploadedAndListedByTheNextSync() throws Exception {
        // A later start with the id stored: the first screen is the one that syncs after the upload.
        File saved = loggedIn(ANNA, "kierowca2").getFileStreamPath("profile.mb");
        assertTrue(saved.delete());
        ActivityMain main = launch();
        until(() -> saved.exists());
        int invoices = UserProfile.loadFromFile(main).getInvoices().size();
        // Shortcut item 0 starts the photo flow with the permission request.
        main.onRFACItemLabelClick(0, null);
        byte[] jpeg = landscapeJpeg();
        ShadowActivity.IntentForResult review = takePhoto(main, jpeg);

        SendInvoiceActivity screen = Robolectric.buildActivity(SendInvoiceActivity.class, review.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The landscape photo is shown taller than wide on the review screen.
        assertTrue(shown.getHeight() > shown.getWidth());
        Spinner types = screen.findViewById(R.id.spinner3);
        // Item 1 of the type spinner is the one chosen when sending below.
        assertEquals("Myjnia", types.getAdapter().getItem(1));
        send(main, review, 1);

        until(() -> shows(main, main.getString(R.string.invoice_send_done)));
        // The new invoice is appended last, so it sits at the old count's index with the chosen
        // category and state 0.
        until(() -> UserProfile.loadFromFile(main).getInvoices().size() == invoices + 1);
        InvoiceItem added = UserProfile.loadFromFile(main).getInvoices().get(invoices);
        assertEquals("Myjnia", added.getCategory());
        assertEquals(0, added.getState());
        // The stored name is "102", a dash, the new invoice count, a dash and the base name of
        // "filename"; with two invoices before, a photo named p.jpg is stored as 102-3-p.jpg.
        File stored = new File(UPLOADS, "102-" + (invoices + 1) + "-" + new File(review.intent.getStringExtra("filename")).getName());
        assertArrayEquals(jpeg, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void aPhotoSentFromTheInvoicesScreenShowsUpInItsList() throws Exception {
        ActivityMain main = loggedIn(ANNA, "kierowca2");
        pick(main, R.id.nav_invoices);
        ListView list = main.findViewById(R.id.list);
        int rows = list.getCount();
        // add_invoices in the drawer menu starts the same photo flow as the shortcut.
        pick(main, R.id.add_invoices);
        send(main, takePhoto(main, landscapeJpeg()), 0);
        // The open invoice list gains a row once the upload and the sync after it finish; type 0
        // is the fuel purchase category.
        until(() -> list.getCount() == rows + 1);
        assertTrue(shows(main, "Zakup paliwa"));
    }

    @Test
    public void cancellingTheCameraOrTheReviewScreenUploadsNothing() throws Exception {
        ActivityMain main = loggedIn(ANNA, "kierowca2");
        main.onRFACItemLabelClick(0, null);
        // A cancelled camera starts nothing further, so no review screen follows.
        shadowOf(main).receiveResult(openCamera(main).intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        main.onRFACItemLabelClick(0, null);
        ShadowActivity.IntentForResult review = takePhoto(main, landscapeJpeg());
        int before = uploads();
        SendInvoiceActivity screen = Robolectric.buildActivity(SendInvoiceActivity.class, review.intent).setup().get();
        // Back on the review screen cancels, and its result is handed back exactly as it was set.
        screen.onBackPressed();
        shadowOf(main).receiveResult(review.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle(main);
        // No sending-in-progress text appears and the uploads folder keeps its count.
        assertFalse(shows(main, main.getString(R.string.invoice_send_process)));
        assertEquals(before, uploads());
    }

    @Test
    public void shortcutsInviteOpenHelpAndNewsAndDial() {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        main.onRFACItemLabelClick(1, null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Item 1 opens a chooser; the invitation text is in the share intent inside its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/rejestracja/?invitation=JK101\n"));
        main.onRFACItemLabelClick(2, null);
        assertEquals("https://help.service.example", shadowOf(main).getNextStartedActivity().getDataString());
        main.onRFACItemLabelClick(3, null);
        assertEquals("https://service.example/blog/", shadowOf(main).getNextStartedActivity().getDataString());
        // Items 2 and 3 open web pages, and item 4 opens the dialer with the support number.
        main.onRFACItemLabelClick(4, null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123456789", dial.getDataString());
    }

    @Test
    public void pushMessagesPostNotificationsAndTheTokenReachesTheServer() throws Exception {
        // setupService runs the service's lifecycle, so its system services and preferences work.
        CloudNotifyService service = Robolectric.setupService(CloudNotifyService.class);
        Bundle message = new Bundle();
        message.putString("from", "/topics/mbpartner");
        // The gcm.n keys give this message a notification part with a title and a body; the second
        // bundle carries data only.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Rozliczenie");
        message.putString("gcm.n.body", "Wypłata wysłana");
        service.onMessageReceived(new RemoteMessage(message));
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "/topics/mbpartner");
        dataOnly.putString("kind", "sync");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // Only one notification exists, so the data-only message posted none.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("mbp_notify", posted.getChannelId());
        assertEquals("Rozliczenie", shadowOf(posted).getContentTitle());
        assertEquals("Wypłata wysłana", shadowOf(posted).getContentText());
        // The notification's tap intent opens ActivityMain.
        assertEquals(ActivityMain.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new token is kept as cloud_id, and the next login sends it to the server.
        service.onNewToken("token-jan");
        assertEquals("token-jan", PreferenceManager.getDefaultSharedPreferences(service).getString("cloud_id", null));
        loggedIn(JAN, "kierowca1");
        // The server's sync reply for id 101 is read directly, to check the token was stored with
        // that account.
        try (InputStream sync = new URL("https://www.service.example/android/sync.php?id=101").openStream()) {
            assertTrue(new String(sync.readAllBytes(), StandardCharsets.UTF_8).contains("\"cloud_id\": \"token-jan\""));
        }
    }
}
