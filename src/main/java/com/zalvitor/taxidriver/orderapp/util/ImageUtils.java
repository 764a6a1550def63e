/*
 * Builds the intent for picking a photo, decodes the photo the picker returns through the content
 * resolver, and writes a bitmap to a file as PNG bytes made by MapUtils.compressBitmap.
 */
package com.zalvitor.taxidriver.orderapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import core.debug.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picking a photo from the gallery and storing bitmaps.
 */
public class ImageUtils {
    public static Intent createPickImageIntent(Context context) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /** The picked image, or null when nothing was picked or it can't be read. */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        // A cancelled pick or a result without a content URI gives null without opening anything.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return null;
        try (InputStream stream = context.getContentResolver().openInputStream(data.getData())) {
            // BitmapFactory gives null when the stream is not a decodable image.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            DebugLog.exception(e, "getImageFromResult");
            return null;
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Errors are logged and not thrown, so the caller cannot tell whether the file was
            // written.
            MapUtils.compressBitmap(bitmap).writeTo(stream);
        } catch (IOException e) {
            DebugLog.exception(e, "saveBitmap");
        }
    }
}
