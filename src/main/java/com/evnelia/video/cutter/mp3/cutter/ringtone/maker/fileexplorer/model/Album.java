package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model;

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode;

/**
 * What a media query lists: the kind of media and, when path is set, only the files inside that
 * folder.
 */
public class Album {

    private String path;
    private FilterMode filterMode = FilterMode.VIDEO;

    public static Album getEmptyAlbum() {
        return new Album();
    }

    // The album of all media on the device: no folder is set.
    public static Album getAllMediaAlbum() {
        return new Album();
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
