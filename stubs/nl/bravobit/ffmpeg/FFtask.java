// Stand-in for the nl.bravobit ffmpeg library's FFtask (working replacement): a handle on one
// running ffmpeg job, returned by FFmpeg.execute.
package nl.bravobit.ffmpeg;

public interface FFtask {

    /** Ends the run: the ffmpeg process is destroyed, and the handler gets onFailure, then onFinish. */
    void sendQuitSignal();
}
