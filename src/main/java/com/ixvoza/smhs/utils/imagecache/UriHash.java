/*
 * Image key wrapping a URI: its hash is the URI string's hashCode, or 0 for null, and a null URI
 * makes the key invalid so no load is tried.
 */
package com.ixvoza.smhs.utils.imagecache;

import android.net.Uri;

public class UriHash extends Hash {

    private Uri uri;
    private int hash;

    public UriHash(Uri uri) {
        super();
        this.uri = uri;
        this.hash = uri == null ? 0 : uri.toString().hashCode();
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof UriHash && this.hash == ((UriHash) another).hash;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int computeHashCode() {

        return hash;
    }

    @Override
    public boolean isValid() {
        return uri != null;
    }
}
