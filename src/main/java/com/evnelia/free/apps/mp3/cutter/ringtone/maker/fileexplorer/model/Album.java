package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model;

import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode;

/**
 * What a list screen asks CPHelper for: a kind of media and, for folder listings, a folder path.
 */
public class Album {

    private String path;
    private FilterMode filterMode;

    public Album(String path, FilterMode filterMode) {
        this.path = path;
        this.filterMode = filterMode;
    }

    /** No folder yet; the screen sets the path or the filter mode it needs. */
    public static Album getEmptyAlbum() {
        return new Album("", FilterMode.AUDIO);
    }

    /** The whole device storage, as read from the MediaStore. */
    public static Album getAllMediaAlbum() {
        return new Album("", FilterMode.VIDEO);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }
}
