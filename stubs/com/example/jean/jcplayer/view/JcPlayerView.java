// Stand-in for the jcplayer library's JcPlayerView (working replacement): a plain audio player view
// built on android.media.MediaPlayer, showing the current title and a Play/Pause button.
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout {

    private final TextView titleView;
    private final Button playButton;
    private List<JcAudio> playlist = new ArrayList<>();
    private OnInvalidPathListener pathListener;
    private JcPlayerManagerListener jcPlayerManagerListener;
    private MediaPlayer player;
    private JcAudio current;
    private boolean paused;

    public JcPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Only a title and a Play/Pause button are added, in that order, so child 0 is the title and
     * child 1 the button. The library's view has more controls, such as a seek bar and
     * previous/next buttons, so its children differ.
     */
    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        playButton = new Button(context);
        playButton.setText("Play");
        playButton.setOnClickListener(v -> togglePlay());
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void initPlaylist(List<JcAudio> playlist, OnInvalidPathListener listener) {
        this.playlist = new ArrayList<>(playlist);
        this.pathListener = listener;
        if (current == null && !this.playlist.isEmpty()) {
            titleView.setText(this.playlist.get(0).getTitle());
        }
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public JcPlayerManagerListener getJcPlayerManagerListener() {
        return jcPlayerManagerListener;
    }

    public void setJcPlayerManagerListener(JcPlayerManagerListener listener) {
        this.jcPlayerManagerListener = listener;
    }

    /** Resumes the same audio when it is paused; otherwise plays the audio from its start. */
    public void playAudio(JcAudio audio) {
        if (audio == null) {
            return;
        }
        if (audio == current && paused && player != null) {
            player.start();
            paused = false;
            updateViews();
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onContinueAudio(status(JcStatus.PlayState.PLAYING));
            }
            return;
        }
        if (audio.getPath() == null || !new File(audio.getPath()).isFile()) {
            if (pathListener != null) {
                pathListener.onPathError(audio);
            }
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(mp -> onCompletion());
            } else {
                player.reset();
            }
            current = audio;
            paused = false;
            player.setDataSource(audio.getPath());
            player.prepare();
            player.start();
            updateViews();
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onPreparedAudio(status(JcStatus.PlayState.PLAYING));
                jcPlayerManagerListener.onPlaying(status(JcStatus.PlayState.PLAYING));
            }
        } catch (Exception e) {
            // the MediaPlayer is left in its error state: drop it, the next play makes a new one
            if (player != null) {
                player.release();
                player = null;
            }
            current = null;
            updateViews();
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onJcpError(e);
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
            updateViews();
            if (jcPlayerManagerListener != null) {
                jcPlayerManagerListener.onPaused(status(JcStatus.PlayState.PAUSED));
            }
        }
    }

    private void togglePlay() {
        if (player != null && player.isPlaying()) {
            pause();
        } else if (current != null) {
            playAudio(current);
        } else if (!playlist.isEmpty()) {
            playAudio(playlist.get(0));
        }
    }

    private void onCompletion() {
        paused = false;
        updateViews();
        if (jcPlayerManagerListener != null) {
            jcPlayerManagerListener.onCompletedAudio();
            jcPlayerManagerListener.onStopped(status(JcStatus.PlayState.STOPPED));
        }
    }

    private JcStatus status(JcStatus.PlayState state) {
        return new JcStatus(current, state);
    }

    private void updateViews() {
        if (current != null) {
            titleView.setText(current.getTitle());
        }
        playButton.setText(player != null && player.isPlaying() ? "Pause" : "Play");
    }

    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            player.release();
            player = null;
        }
        current = null;
        paused = false;
        super.onDetachedFromWindow();
    }
}
