// Stand-in for the photomovie library's GLMovieRecorder (working replacement, not GL): hands the
// encoding to the machine's ffmpeg through the nl.bravobit.ffmpeg.FFmpeg replacement. Each picture
// of the photo source is shown SECONDS_PER_PHOTO seconds, in order, scaled to fit and padded to
// the configured size, with the music when one was set, cut at the pictures' length or, when
// shorter, leaving the rest silent; no transitions or filters are drawn.
package com.hw.photomovie.record;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * startRecord reads the photo source through the renderer given to setDataSource, so configOutput,
 * setMusic and setDataSource must come before it. It posts onRecordFinish(false) to the main
 * thread when there is no picture or no output path. Otherwise it builds one ffmpeg argument list,
 * with one looped input per picture joined by concat, and encodes with ffmpeg's mpeg4 codec.
 * Progress comes from each printed time=h:m:s line, measured against count × 3000 ms.
 */
public class GLMovieRecorder {

    public interface OnRecordListener {
        void onRecordFinish(boolean success);

        void onRecordProgress(int recordedDuration, int totalDuration);
    }

    public static final int SECONDS_PER_PHOTO = 3;

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final Context context;
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private int iFrameInterval;
    private String outputPath;
    private String musicPath;
    private GLSurfaceMovieRenderer renderer;
    private Exception audioRecordException;

    public GLMovieRecorder(Context context) {
        this.context = context;
    }

    public void configOutput(int width, int height, int bitRate, int frameRate, int iFrameInterval, String outputPath) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.outputPath = outputPath;
    }

    public void setMusic(String path) {
        this.musicPath = path;
    }

    public void setDataSource(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
    }

    /** Null unless the music could not be used; the video is then recorded without it. */
    public Exception getAudioRecordException() {
        return audioRecordException;
    }

    public void startRecord(final OnRecordListener listener) {
        PhotoMovie<?> movie = renderer != null ? renderer.getPhotoMovie() : null;
        PhotoSource source = movie != null ? movie.getPhotoSource() : null;
        if (source == null || source.getSourceSize() == 0 || outputPath == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRecordFinish(false));
            return;
        }
        final int count = source.getSourceSize();
        final int totalMs = count * SECONDS_PER_PHOTO * 1000;
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pictures.add(pathOf(source.get(i).getUri()));
        }
        int w = width;
        int h = height;
        if (w <= 0 || h <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pictures.get(0), options);
            w = options.outWidth > 0 && options.outHeight > 0 ? options.outWidth : 640;
            h = options.outWidth > 0 && options.outHeight > 0 ? options.outHeight : 480;
        }
        // The size is cut down to even numbers of at least 2, as yuv420p needs, so 1081×721
        // becomes 1080×720; a size of 0 takes the first picture's size, or 640×480 when that
        // picture can't be read.
        w = Math.max(2, w & ~1);
        h = Math.max(2, h & ~1);
        int fps = frameRate > 0 ? frameRate : 30;

        List<String> cmd = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < count; i++) {
            cmd.add("-loop");
            cmd.add("1");
            cmd.add("-t");
            cmd.add(String.valueOf(SECONDS_PER_PHOTO));
            cmd.add("-i");
            cmd.add(pictures.get(i));
            filter.append('[').append(i).append(":v]scale=").append(w).append(':').append(h)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(w).append(':').append(h)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=").append(fps)
                    .append(",format=yuv420p[v").append(i).append("];");
        }
        for (int i = 0; i < count; i++) {
            filter.append("[v").append(i).append(']');
        }
        filter.append("concat=n=").append(count).append(":v=1:a=0[v]");
        boolean withMusic = false;
        if (musicPath != null) {
            if (new File(musicPath).isFile()) {
                withMusic = true;
                cmd.add("-i");
                cmd.add(musicPath);
            } else {
                audioRecordException = new FileNotFoundException("music file not found: " + musicPath);
            }
        }
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("[v]");
        if (withMusic) {
            cmd.add("-map");
            cmd.add(count + ":a:0");
            cmd.add("-c:a");
            cmd.add("aac");
            cmd.add("-t");
            cmd.add(String.valueOf(count * SECONDS_PER_PHOTO));
        }
        cmd.add("-r");
        cmd.add(String.valueOf(fps));
        if (bitRate > 0) {
            cmd.add("-b:v");
            cmd.add(String.valueOf(bitRate));
        }
        if (iFrameInterval > 0) {
            cmd.add("-g");
            cmd.add(String.valueOf(fps * iFrameInterval));
        }
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add("-c:v");
        cmd.add("mpeg4");
        cmd.add("-y");
        cmd.add(outputPath);

        FFmpeg.getInstance(context).execute(cmd.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String message) {
                Matcher m = message != null ? TIME.matcher(message) : null;
                if (m != null && m.find()) {
                    double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3));
                    listener.onRecordProgress((int) Math.min(totalMs, seconds * 1000), totalMs);
                }
            }

            @Override
            public void onSuccess(String message) {
                listener.onRecordProgress(totalMs, totalMs);
                listener.onRecordFinish(true);
            }

            @Override
            public void onFailure(String message) {
                listener.onRecordFinish(false);
            }
        });
    }

    /** A picture's file path: a file:// uri string gives its path, anything else is used as is. */
    private static String pathOf(String uri) {
        if (uri != null && uri.startsWith("file://")) {
            String path = Uri.parse(uri).getPath();
            return path != null ? path : uri;
        }
        return uri != null ? uri : "";
    }
}
