package com.ym.jitv.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media file of the phone (picture, video or song) as the cast screens list and play it.
 * It travels between the screens inside intents, so it is Parcelable; lists of it are sorted
 * newest first (by date, then by name).
 */
public class IconifiedText implements Parcelable, Comparable<IconifiedText> {

    /**
     * Multi-select flag of the lists; it travels with the item.
     */
    public boolean selected = false;

    private String text;
    private String path;
    private String info;
    private String mimeType;
    private Long date;
    /**
     * Length in milliseconds; 0 for pictures.
     */
    private int duration;
    /**
     * Set to 1 by UPnPManager once the item has been pushed to the renderer.
     */
    private int state;

    public IconifiedText() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Newer items come first; items without a date go last. Equal dates are ordered by name.
     */
    @Override
    public int compareTo(IconifiedText other) {
        long mine = date == null ? Long.MIN_VALUE : date;
        long theirs = other.date == null ? Long.MIN_VALUE : other.date;
        if (mine != theirs) {
            return mine > theirs ? -1 : 1;
        }
        if (text == null) {
            return other.text == null ? 0 : 1;
        }
        if (other.text == null) {
            return -1;
        }
        return text.compareTo(other.text);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected IconifiedText(Parcel in) {
        selected = in.readInt() != 0;
        text = in.readString();
        path = in.readString();
        info = in.readString();
        mimeType = in.readString();
        date = in.readInt() != 0 ? in.readLong() : null;
        duration = in.readInt();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with IconifiedText(Parcel).
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(text);
        dest.writeString(path);
        dest.writeString(info);
        dest.writeString(mimeType);
        if (date != null) {
            dest.writeInt(1);
            dest.writeLong(date);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(duration);
        dest.writeInt(state);
    }

    public static final Creator<IconifiedText> CREATOR = new Creator<IconifiedText>() {
        @Override
        public IconifiedText createFromParcel(Parcel in) {
            return new IconifiedText(in);
        }

        @Override
        public IconifiedText[] newArray(int size) {
            return new IconifiedText[size];
        }
    };
}
