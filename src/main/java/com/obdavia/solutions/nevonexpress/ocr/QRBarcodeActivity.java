/*
 * Turns text the user types into a QR code and a barcode bitmap, shows them, and lets the user
 * share or save either one as a JPEG. Pressing generate hides the input views, shows a blocking
 * progress dialog and starts a QRImage thread. That thread builds both bitmaps through Utility and
 * hands them to setImages, which stores and shows them on the UI thread. Share and save first
 * check WRITE_EXTERNAL_STORAGE and request it under separate request codes, so
 * onRequestPermissionsResult can resume the right action. Saving runs in a SaveImage AsyncTask
 * whose success snackbar can open the file through a FileProvider URI.
 */
package com.obdavia.solutions.nevonexpress.ocr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.obdavia.solutions.nevonexpress.R;
import com.obdavia.solutions.nevonexpress.helper.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QRBarcodeActivity extends AppCompatActivity {
    private static final String TAG = "QRBarcode";
    private EditText mTextValues;
    /**
     * Both stay null until setImages delivers the generated images, and the back button sets them
     * to null again; the share and save handlers skip a null bitmap, so tapping them too early
     * does nothing.
     */
    private Bitmap mQRBitmap, mBarcodeBitmap;
    private ImageView mQRImage, mBarCodeImage;
    private ConstraintLayout mCodeViews;
    private LinearLayout mInputViews;
    private ProgressDialog mProgressDialog;
    /**
     * Holds only the most recent generation thread; each generate tap replaces it, and onDestroy
     * waits only on this one.
     */
    private Thread thread;
    /**
     * Bitmap chosen in the share dialog, kept so that a share interrupted by a permission request
     * can be retried with the same image once permission is granted.
     */
    private Bitmap mShareBitmap;
    /**
     * The two request codes tell onRequestPermissionsResult whether to resume a save or a share.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;
    public static final int REQUEST_CODE_SHARE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrbarcode);

        getSupportActionBar().setTitle("Generate QR/Bar Code");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextValues = findViewById(R.id.m_qr_bar_text);
        mCodeViews = findViewById(R.id.qr_code_views);
        mInputViews = findViewById(R.id.qr_input_views);

        mQRImage = findViewById(R.id.qr_qrcode);
        mBarCodeImage = findViewById(R.id.qr_barcode);


        // Not cancelable, so the user cannot interact while generation runs; only setImages
        // dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please Wait");
        mProgressDialog.setCancelable(false);

        findViewById(R.id.qr_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(QRBarcodeActivity.this)
                        .setTitle("Share Image")
                        .setMessage("Share generated image. Choose what you want to share?")
                        .setPositiveButton("QR Code", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mQRBitmap != null) {
                                    mShareBitmap = mQRBitmap;
                                    shareImageThroughIntent(mQRBitmap);
                                }

                            }
                        })
                        .setNegativeButton("Bar Code", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mBarcodeBitmap != null) {
                                    mShareBitmap = mBarcodeBitmap;
                                    shareImageThroughIntent(mBarcodeBitmap);
                                }


                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        findViewById(R.id.qr_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission the save waits for onRequestPermissionsResult with
                // PERMISSION_REQUEST_CODE, which calls saveImageIntoDevice once access is granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveImageIntoDevice();
                } else {
                    ActivityCompat.requestPermissions(QRBarcodeActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,}, PERMISSION_REQUEST_CODE);
                }

            }
        });

        findViewById(R.id.qr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCodeViews.getVisibility() == View.VISIBLE) {
                    mCodeViews.setVisibility(View.GONE);
                }

                if (mInputViews.getVisibility() == View.GONE) {
                    mInputViews.setVisibility(View.VISIBLE);
                }

                // Clearing both bitmaps and image views makes share and save no-ops until the next
                // generate finishes.
                mQRBitmap = null;
                mBarcodeBitmap = null;
                mQRImage.setImageBitmap(null);
                mBarCodeImage.setImageBitmap(null);
            }
        });

        findViewById(R.id.qr_generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a zero-length field is rejected; text made of spaces has a nonzero length
                // and is encoded as is.
                if (mTextValues.getText().toString().length() == 0) {
                    Snackbar.make(v, "Enter your text", Snackbar.LENGTH_SHORT).show();
                } else {
                    if (mCodeViews.getVisibility() == View.GONE) {
                        mCodeViews.setVisibility(View.VISIBLE);
                    }

                    if (mInputViews.getVisibility() == View.VISIBLE) {
                        mInputViews.setVisibility(View.GONE);
                    }

                    // The dialog is shown before the thread starts, so the dismiss in setImages
                    // always follows this show.
                    mProgressDialog.show();
                    thread = new Thread(new QRImage());
                    thread.start();
                }
            }
        });
    }

    private void shareImageThroughIntent(Bitmap bitmap) {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {


                // insertImage adds a new gallery entry on every share and returns its content URI
                // as a string; any exception from the insert, the parse or startActivity lands in
                // the catch and shows a toast.
                Uri bitmapUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "capture_image", null));

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");

                share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                startActivity(share);

            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong, try again", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            // The caller has already stored the bitmap in mShareBitmap, which the permission
            // callback uses for the retry.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_SHARE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The callback checks the current permission state instead of reading grantResults. If
        // access was denied but a rationale may still be shown, it asks again at once; if not, it
        // returns without a message.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveImageIntoDevice();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            }
        } else if (requestCode == REQUEST_CODE_SHARE) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shareImageThroughIntent(mShareBitmap);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_SHARE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the generation thread, so the assignments and view updates are posted to the UI
     * thread, where views may be touched and the share and save handlers read these fields.
     */
    private void setImages(final Bitmap bitmap, final Bitmap barcodeBmp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: Received Image");
                mProgressDialog.dismiss();
                mQRBitmap = bitmap;
                mBarcodeBitmap = barcodeBmp;
                mQRImage.setImageBitmap(bitmap);
                mBarCodeImage.setImageBitmap(barcodeBmp);
            }
        });
    }

    @Override
    protected void onDestroy() {

        // join blocks the main thread until generation finishes; the UI update that thread posts
        // may still run after this returns.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "onDestroy: " + e.getMessage());
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    private void saveImageIntoDevice() {

        // Files go to a subfolder of the public Downloads directory. If mkdirs fails, only the log
        // line is skipped, and the later FileOutputStream throws, so SaveImage returns false.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/ObdaviaProject/");

        if (!directory.exists()) {
            if (directory.mkdirs()) {
                Log.d(TAG, "SaveImage: Directory Created");
            }
        }

        // Both file names share one timestamp, so a QR and a bar file saved from the same dialog
        // differ only by suffix, for example T_QR.jpg and T_BAR.jpg.
        String time = dateToString(new Date());
        final File QR_File = new File(directory, String.format("%s_QR.jpg", time));
        final File Bar_File = new File(directory, String.format("%s_BAR.jpg", time));

        // Each dialog saves one choice; saving the other image means opening the dialog again.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Save Image")
                .setMessage("Save generated image into internal Storage. Choose what you want to save?")
                .setPositiveButton("QR Code", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mQRBitmap != null) {
                            new SaveImage(mQRBitmap)
                                    .execute(QR_File);
                        }
                    }
                })
                .setNegativeButton("Bar Code", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mBarcodeBitmap != null) {
                            new SaveImage(mBarcodeBitmap)
                                    .execute(Bar_File);
                        }
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Reads the EditText from the worker thread and encodes the same string twice, once as a QR
     * code and once as a barcode.
     */
    private class QRImage implements Runnable {

        @Override
        public void run() {

            Bitmap qrbitmap = Utility.generateQRCode(QRBarcodeActivity.this, mTextValues.getText().toString());
            Bitmap barbitmap = Utility.generateBarCode(QRBarcodeActivity.this, mTextValues.getText().toString());
            setImages(qrbitmap, barbitmap);
        }
    }

    /**
     * Writes one bitmap to the file passed to execute and reports whether the write finished
     * without an IOException.
     */
    private class SaveImage extends AsyncTask<File, Void, Boolean> {

        private File mPhotoFile = null;

        /**
         * The constructor accepts several bitmaps, but doInBackground writes only the first.
         */
        private Bitmap[] mImageBitmap;


        private FileOutputStream mFileOutputStream;


        public SaveImage(Bitmap... bitmap) {
            mImageBitmap = bitmap;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(File... files) {

            // Kept so the snackbar's Open action in onPostExecute can build a URI for this file.
            mPhotoFile = files[0];

            try {

                mFileOutputStream = new FileOutputStream(files[0].getAbsolutePath());
                // JPEG at quality 90 written straight to the stream; the stream is closed only on
                // the success path, before returning true.
                mImageBitmap[0].compress(Bitmap.CompressFormat.JPEG, 90, mFileOutputStream);

                mFileOutputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);

            // A false result shows nothing to the user; only the stack trace from doInBackground
            // is printed.
            if (saved) {

                Log.d(TAG, "onPostExecute: File Saved");
                // The snackbar is anchored to mCodeViews, which is visible whenever a generated
                // image exists to be saved.
                final Snackbar snackbar = Snackbar.make(mCodeViews, "File saved into Downloads/ObdaviaProject", Snackbar.LENGTH_LONG);
                snackbar.setAction("Open", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the snackbar before leaving so it does not stay on screen over
                        // the chooser.
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                        openFolder(mPhotoFile);
                    }
                });

                snackbar.show();

            }

        }
    }

    private String dateToString(Date date) {
        // hh is the 12-hour clock with no AM/PM marker, so a save at 02:05:09 and one at 14:05:09
        // on the same day produce the same name, and FileOutputStream overwrites the earlier file.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy_MM_dd_hh_mm_ss", Locale.getDefault());
        return sdf.format(date);
    }

    private void openFolder(File savedFile) {

        // getUriForFile throws IllegalArgumentException unless the authority matches a declared
        // FileProvider whose configured paths include the Downloads subfolder.
        Uri folderUri = FileProvider.getUriForFile(QRBarcodeActivity.this, "com.obdavia.solutions.nevonexpress.provider", savedFile);
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(folderUri.toString())) ? mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(folderUri.toString())) : "*/*";
        openIntent.setDataAndType(folderUri, type);
        // The read grant lets the chosen app open the content URI without storage permission of
        // its own.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no app can view the file, the action only writes a log line.
        if (openIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(openIntent, "Open Using"));
        } else {
            Log.d(TAG, "openFolder: Cannot Find Applications");
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
