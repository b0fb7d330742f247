// Stand-in for the nl.bravobit ffmpeg library's FFmpeg (working replacement): instead of a bundled
// binary it runs the machine's ffmpeg program, named by the system property "ffmpeg.path"
// (default "ffmpeg"), with exactly the given arguments on a background thread, and reports
// through the handler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private Boolean supported;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when `ffmpeg -version` runs and exits with 0; checked once, then cached. */
    public synchronized boolean isSupported() {
        if (supported == null) {
            try {
                Process process = start(new String[]{"-version"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while (reader.readLine() != null) {
                    // drain the output so the process can exit
                }
                supported = process.waitFor() == 0;
            } catch (IOException | RuntimeException e) {
                supported = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return supported;
    }

    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        Task task = new Task(cmd, handler != null ? handler : new ExecuteBinaryResponseHandler());
        // Posted before the thread starts, so onStart is always the first callback.
        task.main.post(task.handler::onStart);
        new Thread(task, "ffmpeg").start();
        return task;
    }

    /** Starts ffmpeg with stderr merged into stdout and stdin closed, so it never waits on input. */
    private static Process start(String[] args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }

    private static final class Task implements FFtask, Runnable {
        final Handler main = new Handler(Looper.getMainLooper());
        final ExecuteBinaryResponseHandler handler;
        private final String[] cmd;
        private Process process;
        private boolean quit;

        Task(String[] cmd, ExecuteBinaryResponseHandler handler) {
            this.cmd = cmd != null ? cmd : new String[0];
            this.handler = handler;
        }

        @Override
        public void run() {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                Process p;
                synchronized (this) {
                    if (quit) {
                        throw new IOException("ffmpeg was quit before it started");
                    }
                    p = process = start(cmd);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String message = line;
                    main.post(() -> handler.onProgress(message));
                }
                success = p.waitFor() == 0;
            } catch (IOException | RuntimeException e) {
                output.append(e.getMessage());
            } catch (InterruptedException e) {
                sendQuitSignal();
                output.append("interrupted");
            }
            final String result = output.toString();
            final boolean ok = success;
            main.post(() -> {
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
            });
            main.post(handler::onFinish);
        }

        @Override
        public synchronized void sendQuitSignal() {
            quit = true;
            if (process != null) {
                process.destroy();
            }
        }
    }
}
