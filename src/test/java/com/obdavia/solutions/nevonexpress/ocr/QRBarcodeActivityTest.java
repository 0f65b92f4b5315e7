/*
 * Drives the QR/barcode screen through Robolectric: it types text, taps Generate, and then reads
 * the rendered QR and barcode images back with ZXing to prove they encode that text. The share and
 * save flows reuse the generated images. Each one picks "QR Code" in the dialog, grants or refuses
 * the storage permission through the shadow application, and then checks what reached the content
 * resolver, the Downloads folder and the started intents. Image generation finishes after the
 * click, so the helpers poll and idle the main looper before any assertion reads a view.
 */
package com.obdavia.solutions.nevonexpress.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obdavia.solutions.nevonexpress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QRBarcodeActivityTest {

    /**
     * Plain ASCII text, so both the QR code and the barcode can carry it and decode back to the
     * same string.
     */
    private static final String TEXT = "Servo motor SG90";
    private QRBarcodeActivity activity;

    @Before
    public void setUp() {
        // Each test gets a freshly created, started and resumed activity, so no generated image or
        // dialog carries over between tests.
        activity = Robolectric.buildActivity(QRBarcodeActivity.class).setup().get();
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about 5 seconds in all, and idles the main looper
     * on each pass so that results posted from other threads get applied. On timeout it returns
     * without failing, and the caller's next assertion reports the failure instead.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String snackbar() {
        // Idling first lets a snackbar that was posted but not yet shown attach its text view,
        // which is then looked up by the Material library's id.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void generate(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.m_qr_bar_text)).setText(text);
        activity.findViewById(R.id.qr_generate).performClick();
        // Waits on the barcode image, which has no drawable until generation has finished.
        await(() -> ((ImageView) activity.findViewById(R.id.qr_barcode)).getDrawable() != null);
    }

    private static String decode(ImageView image) throws Exception {
        // Pulls the ARGB pixels row by row, with the stride equal to the width, into an array of
        // width times height entries. MultiFormatReader then tries its known formats on the
        // binarized image and throws if it finds no code, so an unreadable image fails the test
        // rather than returning null.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Chooses "QR Code" in the share or save dialog that the button opens. */
    private void chooseQrCode(int button) {
        activity.findViewById(button).performClick();
        // Idling is needed before the latest dialog can be fetched, because the click only posts
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void generateShowsCodesOfTheTextEmptyTextIsRefusedAndBackClears() throws Exception {
        // The text field is still empty, so the screen must refuse: it shows the prompt and keeps
        // the code views hidden.
        activity.findViewById(R.id.qr_generate).performClick();
        assertEquals("Enter your text", snackbar());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_code_views).getVisibility());

        generate(TEXT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_code_views).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_input_views).getVisibility());
        // Both images must decode to the typed text; a blank or mis-encoded image would throw or
        // return other text.
        assertEquals(TEXT, decode(activity.findViewById(R.id.qr_qrcode)));
        assertEquals(TEXT, decode(activity.findViewById(R.id.qr_barcode)));

        activity.findViewById(R.id.qr_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_input_views).getVisibility());
        // After Back the input views return and the QR drawable no longer holds a bitmap.
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_qrcode)).getDrawable()).getBitmap());
    }

    @Test
    public void qrCodeKeepsCharactersOutsideLatin1() throws Exception {
        // The é, ₹ and – characters lie outside Latin-1, so an exact round trip shows the QR
        // encoding keeps non-Latin-1 characters intact.
        generate("Café ₹250 – 5% off");
        assertEquals("Café ₹250 – 5% off", decode(activity.findViewById(R.id.qr_qrcode)));
    }

    @Test
    public void shareInsertsTheChosenImageIntoMediaStoreAndSendsIt() throws Exception {
        generate(TEXT);
        chooseQrCode(R.id.qr_share);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // refused for good: not asked again until the next tap
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object is still the latest, which proves that the denial triggered no
        // second permission prompt.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // Clears the queue so that the next started activity read below is the share intent, not
        // something started earlier.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric numbers the first insert 1; the media store's file for it is this stream
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Bytes that the activity writes to the inserted image's URI land in this stream, so the
        // test can see whether the JPEG was actually written.
        shadowOf(activity.getContentResolver()).registerOutputStream(image, stored);

        chooseQrCode(R.id.qr_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be the URI of the row just inserted into the media store.
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);
    }

    @Test
    public void saveWritesAJpegAndOpenShowsItThroughTheFileProvider() throws Exception {
        generate(TEXT);
        // The permission is granted up front, so saving goes straight ahead without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, Downloads lies in the external storage that the provider's paths name
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Without this mapping the shadow MimeTypeMap would not know "jpg", and the open intent's
        // type could not be "image/jpeg".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        ComponentName viewer = new ComponentName("com.example.gallery", "com.example.gallery.View");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a viewer activity with a filter for ACTION_VIEW of image/jpeg in the default
        // category, so an activity exists that can handle the open intent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        chooseQrCode(R.id.qr_download);
        // Saving finishes later, so the test waits until the snackbar's action button exists
        // before reading the message.
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals("File saved into Downloads/ObdaviaProject", snackbar());
        String[] saved = new File(downloads, "ObdaviaProject").list();
        // Exactly one file in the folder, so a second save or a stray file would fail here.
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith("_QR.jpg"));

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The snackbar action starts a chooser whose EXTRA_INTENT carries the actual view intent.
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/jpeg", open.getType());
        // The URI uses the provider authority and the provider path name, followed by the saved
        // file's name, so the file must lie under the external storage root set above.
        assertEquals("content://com.obdavia.solutions.nevonexpress.provider/obdavia_project/" + saved[0],
                open.getData().toString());
        // The viewer needs this read grant to open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
