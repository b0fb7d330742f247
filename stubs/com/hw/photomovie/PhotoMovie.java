// Stand-in for the photomovie library's PhotoMovie (plain stand-in; the GL slideshow is not
// rebuilt): keeps the photo source and the transition type the movie was made with.
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

/** T is the segment type of the real library's movies; this stand-in has no segments. */
public class PhotoMovie<T> {

    private final PhotoSource photoSource;
    private final PhotoMovieFactory.PhotoMovieType movieType;

    public PhotoMovie(PhotoSource photoSource, PhotoMovieFactory.PhotoMovieType movieType) {
        this.photoSource = photoSource;
        this.movieType = movieType;
    }

    public PhotoSource getPhotoSource() {
        return photoSource;
    }

    public PhotoMovieFactory.PhotoMovieType getMovieType() {
        return movieType;
    }
}
