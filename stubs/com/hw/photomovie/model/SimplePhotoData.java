// Stand-in for the photomovie library's SimplePhotoData (plain stand-in): a picture given by its
// file path or uri string.
package com.hw.photomovie.model;

import android.content.Context;

public class SimplePhotoData extends PhotoData {

    public SimplePhotoData(Context context, String uri, int type) {
        super(context, uri, type);
    }
}
