package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter

/**
 * The kind of media an Album lists.
 */
enum class FilterMode {
    AUDIO, IMAGES, VIDEO
}
