// Stand-in for the nl.bravobit ffmpeg library's ExecuteBinaryResponseHandler (working replacement):
// callbacks of one FFmpeg.execute run, all called on the main thread. Override the ones you need.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    /** Called first, before ffmpeg prints anything. */
    public void onStart() {
    }

    /** Called with each line ffmpeg prints (stdout and stderr together). */
    public void onProgress(String message) {
    }

    /** Called with the whole output when ffmpeg exits non-zero, could not start, or was quit. */
    public void onFailure(String message) {
    }

    /** Called with the whole output when ffmpeg exits with 0. */
    public void onSuccess(String message) {
    }

    /** Called last, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
