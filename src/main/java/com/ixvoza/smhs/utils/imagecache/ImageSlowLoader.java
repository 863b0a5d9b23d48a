/*
 * Decodes bitmaps synchronously, from a URI or a resource id, for ImageCacheLoader's background
 * tasks. Failures are logged and returned as null rather than thrown.
 */
package com.ixvoza.smhs.utils.imagecache;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixvoza.smhs.utils.AdvLog;

import java.io.InputStream;

public class ImageSlowLoader {
    protected static Bitmap loadBitmapFromUri(Context context, Uri uri) {

        Bitmap bitmap = null;

        final String scheme = uri.getScheme();

        // android.resource, content and file URIs are all opened through the ContentResolver and
        // decoded from the stream. The stream is closed in finally, and close errors are ignored.
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {

            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ex) {
                AdvLog.stacktrace(ex, "ImageView Unable to open content: " + uri);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Throwable ignore) {
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                AdvLog.stacktrace(e, "ImageView Unable to open content: " + uri);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Throwable ignore) {
                }
            }
        } else {
            // Any other scheme, or none, is treated as a plain file path and decoded from the
            // URI's string form.
            bitmap = BitmapFactory.decodeFile(uri.toString());
        }

        if (bitmap == null) {
            AdvLog.w("resolveUri failed on bad bitmap uri: " + uri);
        }
        return bitmap;
    }

    protected static Bitmap loadBitmapFromResId(Context context, int resId, int width, int height) {
        // Decodes the resource through BitmapFactory with default options; the result is null when
        // decoding fails.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
