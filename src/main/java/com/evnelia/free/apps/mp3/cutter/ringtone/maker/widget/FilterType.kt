package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

/**
 * The filters offered by the video maker's filter panel. NONE means no filter.
 */
enum class FilterType {
    NONE, GRAY, KUWAHARA, SNOW, LUT1, LUT2, LUT3, LUT4, LUT5, CAMEO
}
