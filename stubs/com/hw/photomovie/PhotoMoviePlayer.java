// Stand-in for the photomovie library's PhotoMoviePlayer (plain stand-in; nothing is drawn or
// played): keeps its movie, renderer and music, answers prepare() through its OnPreparedListener
// and start/pause/stop through its MovieListener.
package com.hw.photomovie;

import android.content.Context;
import android.net.Uri;

import com.hw.photomovie.render.GLSurfaceMovieRenderer;
import com.hw.photomovie.timer.IMovieTimer;

/**
 * Plays nothing: prepare answers at once on the calling thread, calling onPreparing with 1 and
 * onPrepared with every picture counted as prepared, or onError when there is no movie or photo
 * source. start, pause and stop only move the prepared, started and paused flags and tell the
 * MovieListener, so start does nothing until prepare succeeds, and after stop it needs a new
 * prepare.
 */
public class PhotoMoviePlayer {

    public interface OnPreparedListener {
        void onPrepared(PhotoMoviePlayer moviePlayer, int prepared, int total);

        void onError(PhotoMoviePlayer moviePlayer);

        void onPreparing(PhotoMoviePlayer moviePlayer, float progress);
    }

    private final Context context;
    private GLSurfaceMovieRenderer movieRenderer;
    private IMovieTimer.MovieListener movieListener;
    private OnPreparedListener onPreparedListener;
    private PhotoMovie<?> photoMovie;
    private Uri music;
    private boolean loop;
    private boolean prepared;
    private boolean started;
    private boolean paused;

    public PhotoMoviePlayer(Context context) {
        this.context = context;
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
        if (movieRenderer != null && photoMovie != null) {
            movieRenderer.setPhotoMovie(photoMovie);
        }
    }

    public void setMovieListener(IMovieTimer.MovieListener movieListener) {
        this.movieListener = movieListener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setDataSource(PhotoMovie<?> photoMovie) {
        this.photoMovie = photoMovie;
        if (movieRenderer != null) {
            movieRenderer.setPhotoMovie(photoMovie);
        }
    }

    /** Kept only: this stand-in plays no sound. */
    public void setMusic(Context context, Uri music) {
        this.music = music;
    }

    public void prepare() {
        if (photoMovie == null || photoMovie.getPhotoSource() == null) {
            prepared = false;
            if (onPreparedListener != null) {
                onPreparedListener.onError(this);
            }
            return;
        }
        int total = photoMovie.getPhotoSource().getSourceSize();
        prepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPreparing(this, 1f);
            onPreparedListener.onPrepared(this, total, total);
        }
    }

    public void start() {
        if (!prepared || (started && !paused)) {
            return;
        }
        boolean resumed = paused;
        started = true;
        paused = false;
        if (movieListener != null) {
            if (resumed) {
                movieListener.onMovieResumed();
            } else {
                movieListener.onMovieStarted();
            }
        }
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            if (movieListener != null) {
                movieListener.onMoviedPaused();
            }
        }
    }

    public void stop() {
        boolean wasStarted = started;
        prepared = false;
        started = false;
        paused = false;
        if (wasStarted && movieListener != null) {
            movieListener.onMovieEnd();
        }
    }
}
