// Stand-in for the photomovie library's GLSurfaceMovieRenderer (plain stand-in; nothing is
// rendered): holds the movie to show and the selected filter.
package com.hw.photomovie.render;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.filter.MovieFilter;

public class GLSurfaceMovieRenderer {

    private PhotoMovie<?> photoMovie;
    private MovieFilter movieFilter;

    public GLSurfaceMovieRenderer() {
    }

    /** A renderer that takes over the other's filter (other may be null). */
    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer other) {
        if (other != null) {
            this.movieFilter = other.movieFilter;
        }
    }

    public void setPhotoMovie(PhotoMovie<?> photoMovie) {
        this.photoMovie = photoMovie;
    }

    public PhotoMovie<?> getPhotoMovie() {
        return photoMovie;
    }

    public void setMovieFilter(MovieFilter movieFilter) {
        this.movieFilter = movieFilter;
    }

    public MovieFilter getMovieFilter() {
        return movieFilter;
    }
}
