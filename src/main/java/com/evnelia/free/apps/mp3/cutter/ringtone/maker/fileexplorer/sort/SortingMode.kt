/*
 * The fields MediaComparators can sort Media by.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort

enum class SortingMode {
    DATE
}
