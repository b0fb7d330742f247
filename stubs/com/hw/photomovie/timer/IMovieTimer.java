// Stand-in for the photomovie library's IMovieTimer (plain stand-in): only its MovieListener,
// which PhotoMoviePlayer calls on start, pause, resume and stop.
package com.hw.photomovie.timer;

public interface IMovieTimer {

    interface MovieListener {
        void onMovieStarted();

        void onMoviedPaused();

        void onMovieResumed();

        /** Part of the listener's shape; the stand-in player has no clock and never calls it. */
        void onMovieUpdate(int elapsedTime);

        void onMovieEnd();
    }
}
