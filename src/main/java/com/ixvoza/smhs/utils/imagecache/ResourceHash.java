/*
 * Image key for a drawable resource at a given size, which ImageCacheLoader loads through
 * loadBitmapFromResId.
 */
package com.ixvoza.smhs.utils.imagecache;

import java.io.File;

public class ResourceHash extends Hash {

    private final int resId;
    private final int width;
    private final int height;
    private final int hash;

    /**
     * The key string joins the arguments with File.pathSeparator and only its hashCode is kept, so
     * equals and computeHashCode compare that int alone.
     */
    public ResourceHash(int resId, int widht, int height) {
        super();
        this.resId = resId;
        this.width = widht;
        this.height = height;
        StringBuffer buffer = new StringBuffer();
        buffer.append(resId);
        buffer.append(File.pathSeparator);
        buffer.append(widht);
        buffer.append(File.pathSeparator);
        buffer.append(widht);
        hash = buffer.toString().hashCode();
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof ResourceHash && this.hash == ((ResourceHash) another).hash;
    }

    @Override
    public int computeHashCode() {
        return hash;
    }

    @Override
    public boolean isValid() {
        // -1 marks no resource.
        return resId != -1;
    }

    public int getResourceId() {
        return resId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
