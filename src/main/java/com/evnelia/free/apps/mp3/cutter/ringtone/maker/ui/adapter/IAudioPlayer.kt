/*
 * Callback for a play/pause action; AudioAdapter holds an optional one in audioPlayer.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter

interface IAudioPlayer {
    fun onClickAudioPlayPause()
}
