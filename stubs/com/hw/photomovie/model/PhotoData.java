// Stand-in for the photomovie library's PhotoData (plain stand-in): one picture of a slideshow,
// its uri or file path and its type.
package com.hw.photomovie.model;

import android.content.Context;

public abstract class PhotoData {

    protected final Context context;
    protected final String uri;
    protected final int type;

    protected PhotoData(Context context, String uri, int type) {
        this.context = context;
        this.uri = uri;
        this.type = type;
    }

    /** The picture's file path or uri string, as given. */
    public String getUri() {
        return uri;
    }
}
