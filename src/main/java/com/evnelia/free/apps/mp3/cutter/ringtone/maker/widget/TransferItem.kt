package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

import com.hw.photomovie.PhotoMovieFactory

/**
 * One entry of the transition panel: its picture, its name and the movie type it switches to.
 */
class TransferItem(val imageRes: Int, val name: String, val type: PhotoMovieFactory.PhotoMovieType)
