/*
 * Serializable image record that keeps one Preview per PreviewType in a map, plus a flag marking
 * it as the main image. setSrc and getSrc are shortcuts that write and read the entry stored under
 * the original size. Any other size is stored with addPreview and read with getPreview.
 */
package com.ls.dailysteals.core.rest.resource.element;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;

public class Image implements Serializable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/images");

    private boolean isMain;
    /**
     * Keyed by each preview's own size, so the map holds at most one preview per PreviewType.
     */
    private HashMap<PreviewType, Preview> previews = new HashMap<PreviewType, Preview>();

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    // convenience methods

    public void setSrc(String src) {
        // Builds an original-size Preview and routes it through addPreview, so calling this again
        // replaces the earlier original.
        Preview preview = new Preview();
        preview.setSrc(src);
        preview.setSize(PreviewType.original);

        this.addPreview(preview);
    }

    public String getSrc(){
        // Requires an original preview to exist, set by setSrc or by addPreview; otherwise
        // getPreview returns null and this dereference throws.
        return getPreview(PreviewType.original).getSrc();
    }

    // previews

    public void addPreview(Preview preview){
        // A preview whose size matches an existing entry overwrites it; a preview with a null size
        // is stored under the null key.
        this.previews.put(preview.size, preview);
    }

    public HashMap<PreviewType, Preview> getPreviews() {
        return previews;
    }

    public Preview getPreview(PreviewType size){
        return this.previews != null ? this.previews.get(size) : null;
    }

    // preview inner class

    public static class Preview implements Serializable {
        private String src;
        private PreviewType size;

        public Preview() {}

        public Preview(PreviewType size, String src){
            this.src = src;
            this.size = size;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public PreviewType getSize() {
            return size;
        }

        public void setSize(PreviewType size) {
            this.size = size;
        }
    }

    /**
     * Keys for the previews map; original is the one used by setSrc and getSrc.
     */
    public static enum PreviewType {original,icon,thumb,medium,large,picaboo };
}
