/*
 * Image key for a named image at a given width and height, which ImageCacheLoader resolves to a
 * URI through ImageCache.
 */
package com.ixvoza.smhs.utils.imagecache;

import java.io.File;

public class StringHash extends Hash {
    private String name;
    private int width;
    private int height;
    private int hash;

    public StringHash(String name, int widht, int height) {
        super();
        // The hash comes from the untrimmed name, with null as empty, plus both sizes, for example
        // icon:64:64 with Android's colon separator. The stored name is trimmed afterwards.
        StringBuffer buffer = new StringBuffer(name == null ? "" : name);
        buffer.append(File.pathSeparator);
        buffer.append(widht);
        buffer.append(File.pathSeparator);
        buffer.append(height);
        hash = buffer.toString().hashCode();
        this.name = name == null ? null : name.trim();
        this.width = widht;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof StringHash && this.hash == ((StringHash) another).hash;
    }

    @Override
    public int computeHashCode() {
        return hash;
    }

    @Override
    public boolean isValid() {
        // A whitespace-only name trims to empty and is invalid.
        return name != null && name.length() > 0;
    }

}
