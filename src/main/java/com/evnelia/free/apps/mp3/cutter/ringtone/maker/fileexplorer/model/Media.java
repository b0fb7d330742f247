/*
 * Holds one media file's fixed facts (uri, path, file name, size, dates, kind) plus display state
 * that list screens fill in later: a formatted size, a formatted time, a duration and a selection
 * flag. Objects come either from plain values or from a Parcel written by writeToParcel, and the
 * two must handle fields in the same order.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One media file picked or listed by the app. Parcelable so it can travel in intent extras; two
 * Media are equal when they name the same path.
 */
public class Media implements Parcelable {

    private final Uri uri;
    private final String path;
    private final String name;
    private final long size;
    private final long dateModified;
    /**
     * Not final, so a duration of 0 can be filled in after construction through setDuration.
     */
    private long duration;
    private final boolean video;
    private String sizeInUnit;
    private String humanReadAbleTime;
    private boolean selected;

    public Media(Uri uri, String path, long size, long dateModified, long duration, boolean video) {
        this.uri = uri;
        this.path = path;
        // The name is the last path segment, so "/sdcard/Music/a.mp3" gives "a.mp3"; a null path
        // gives an empty name.
        this.name = path == null ? "" : new File(path).getName();
        this.size = size;
        this.dateModified = dateModified;
        this.duration = duration;
        this.video = video;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later value is read from the wrong place.
     */
    protected Media(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        dateModified = in.readLong();
        duration = in.readLong();
        video = in.readByte() != 0;
        sizeInUnit = in.readString();
        humanReadAbleTime = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeLong(duration);
        // Parcel has no boolean writer here, so the flag travels as a byte: 1 for true, 0 for
        // false.
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeString(sizeInUnit);
        dest.writeString(humanReadAbleTime);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Lets Parcel and getParcelableExtra rebuild single Media objects and arrays of them.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return new File(path);
    }

    public String getName() {
        return name;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    public String getSizeInUnit() {
        return sizeInUnit;
    }

    public void setSizeInUnit(String sizeInUnit) {
        this.sizeInUnit = sizeInUnit;
    }

    /** Duration in milliseconds, 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getHumanReadAbleTime() {
        return humanReadAbleTime;
    }

    public void setHumanReadAbleTime(String humanReadAbleTime) {
        this.humanReadAbleTime = humanReadAbleTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVideo() {
        return video;
    }

    /** Last modification time in milliseconds. */
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Media)) return false;
        Media other = (Media) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Hashes only the path to stay consistent with equals. Two objects with the same path but
        // different size or selection count as one in a HashSet.
        return path == null ? 0 : path.hashCode();
    }
}
