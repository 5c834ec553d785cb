/*
 * Pairs an image path with a checked flag that stays false until setChecked changes it.
 */
package com.ym.jitv.Model;

public class ImageEntry {

    private String mPath;
    private boolean mChecked;

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

}
