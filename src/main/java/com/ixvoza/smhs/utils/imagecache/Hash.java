/*
 * Abstract image-cache key with factories for name, URI and resource keys.
 */
package com.ixvoza.smhs.utils.imagecache;

import android.net.Uri;

import java.io.File;

public abstract class Hash {

    public abstract int computeHashCode();

    public abstract boolean isValid();

    public static Hash createHash(String name, int width, int height) {
        return new StringHash(name, width, height);
    }

    public static Hash createHash(Uri uri) {
        return new UriHash(uri);
    }

    public static Hash createHash(int resId, int width, int height) {
        return new ResourceHash(resId, width, height);
    }

    @Override
    public final int hashCode() {
        // Prefixing the subclass name means keys of different kinds that share a computed code
        // usually get different hashCodes.
        StringBuffer buffer = new StringBuffer(getClass().getName());
        buffer.append(File.pathSeparator);
        buffer.append(computeHashCode());
        return buffer.toString().hashCode();
    }

}
