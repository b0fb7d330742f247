// Stand-in for the jcplayer library's JcStatus (working replacement, minimal): the audio a player
// event is about and the play state it left the player in.
package com.example.jean.jcplayer.general;

import com.example.jean.jcplayer.model.JcAudio;

public class JcStatus {

    public enum PlayState { PLAYING, PAUSED, STOPPED }

    private final JcAudio jcAudio;
    private final PlayState playState;

    public JcStatus(JcAudio jcAudio, PlayState playState) {
        this.jcAudio = jcAudio;
        this.playState = playState;
    }

}
