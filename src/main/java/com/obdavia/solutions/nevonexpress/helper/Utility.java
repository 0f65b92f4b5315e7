/*
 * Static helpers for the app. The first two check connectivity: one by matching Volley error text,
 * one by asking ConnectivityManager for the active network. One shows a plain dialog with an OK
 * button. The last two draw QR codes and barcodes as Bitmaps through ZXing, both through one
 * private encode method.
 */
package com.obdavia.solutions.nevonexpress.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;
import java.util.Map;

public class Utility {

    /**
     * True when the error tells of a lost or timed-out connection (Volley's NoConnectionError,
     * NetworkError or TimeoutError), the errors that the internet dialog answers.
     */
    public static boolean checkConnection(String error) {
        // A null error gives false. Otherwise the text is matched as a substring, so a class name
        // such as com.android.volley.NoConnectionError is found inside the full toString.
        return error != null && (error.contains("NoConnectionError") || error.contains("NetworkError")
                || error.contains("TimeoutError"));
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the system service is missing, or there is no active network, the result is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static Bitmap generateQRCode(Context context, String text) {
        // Renders a 500 × 500 QR code with the UTF-8 character set hint, so text that is not ASCII
        // is encoded as UTF-8.
        return encode(text, BarcodeFormat.QR_CODE, 500, 500, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    public static Bitmap generateBarCode(Context context, String text) {
        // A Code 128 barcode drawn at 600 × 200 with no hints. The result is null when encode
        // fails.
        return encode(text, BarcodeFormat.CODE_128, 600, 200, null);
    }

    private static Bitmap encode(String text, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
            // Sized from the matrix, not from the requested width and height, so the Bitmap
            // matches whatever ZXing produced.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // Draws one pixel per matrix cell, so a 500 × 500 QR code takes 250,000
                    // setPixel calls.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Both ZXing encoding errors and bad arguments return null, so callers must check for
            // null before showing the Bitmap.
            return null;
        }
    }
}
