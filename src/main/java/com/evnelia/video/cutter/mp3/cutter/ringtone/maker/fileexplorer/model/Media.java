/*
 * Holds one media row's uri, path, name, size and duration, fixed at construction, plus display
 * strings and a selection flag that screens set later. Because the parcel form is the Java
 * serialization of the whole object, those later fields cross intents as well.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

/**
 * One media file of the MediaStore. It travels in intents both as a Parcelable and, in lists, as
 * a Serializable, so the uri is kept as its string.
 */
public class Media implements Parcelable, Serializable {

    /**
     * The constructor calls toString on the given Uri, so a null Uri throws there.
     */
    private final String uri;
    private final String path;
    private final String name;
    private final long size;
    private final long duration;
    /**
     * Null until a caller sets it; BaseMediaAdapter shows it as a row's size text.
     */
    private String sizeInUnit;
    private String humanReadAbleTime;
    /**
     * Mutable, and serialized with the rest, so a list handed on keeps which items were picked.
     */
    private boolean selected;

    public Media(Uri uri, String path, String name, long size, long duration) {
        this.uri = uri.toString();
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
    }

    public Uri getUri() {
        // Parsed again from the kept string on every call.
        return Uri.parse(uri);
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        // Null when no path was given; a File is not created until asked for.
        return path == null ? null : new File(path);
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    // In milliseconds.
    public long getDuration() {
        return duration;
    }

    public String getSizeInUnit() {
        return sizeInUnit;
    }

    public void setSizeInUnit(String sizeInUnit) {
        this.sizeInUnit = sizeInUnit;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, with selected and both display strings, goes in as one serialized
        // value, and createFromParcel below reads it back as a new object.
        dest.writeSerializable(this);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return (Media) source.readSerializable();
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
