// Stand-in for the photomovie library's PhotoMovieFactory (plain stand-in): makes a PhotoMovie
// that only remembers its photo source and transition type.
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public final class PhotoMovieFactory {

    public enum PhotoMovieType { HORIZONTAL_TRANS, VERTICAL_TRANS, WINDOW, GRADIENT, SCALE_TRANS, THAW, SCALE }

    private PhotoMovieFactory() {
    }

    public static PhotoMovie<?> generatePhotoMovie(PhotoSource photoSource, PhotoMovieType type) {
        return new PhotoMovie<Object>(photoSource, type);
    }
}
