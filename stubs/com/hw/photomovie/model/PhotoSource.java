// Stand-in for the photomovie library's PhotoSource (plain stand-in): the slideshow's pictures,
// in order.
package com.hw.photomovie.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoSource {

    private final List<PhotoData> photos;

    public PhotoSource(List<PhotoData> photos) {
        this.photos = photos != null ? new ArrayList<>(photos) : new ArrayList<PhotoData>();
    }

    public int getSourceSize() {
        return photos.size();
    }

    public PhotoData get(int index) {
        return photos.get(index);
    }
}
