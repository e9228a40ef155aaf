/*
 * Holds the ordered list of images for the big-image screen and carries it between screens as a
 * Parcelable. The list is written and read as a typed list of WrapperUri. MessageUri records a
 * thumbnail's on-screen rectangle at the time it is set.
 */
package com.torveria.lzclib.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The images the big-image screen shows, in order.
 */
public class BigImgShowData implements Parcelable {

    /**
     * Where the thumbnail of an image sits on the screen, so the big image can grow out of it.
     * The view itself is kept only in memory; its place and size are kept when parcelled.
     */
    public static class MessageUri implements Serializable {
        /**
         * Being transient, the view is not included when a MessageUri is serialized, but the four
         * ints are.
         */
        private transient View view;
        private int left, top, width, height;

        public MessageUri(View view) {
            setView(view);
        }

        /** Keeps view and takes its place on the screen now; null keeps the last place. */
        public void setView(View view) {
            this.view = view;
            if (view != null) {
                int[] location = new int[2];
                // The location is taken at call time, in screen coordinates. If the view moves
                // later, the values stay old until setView runs again, and width and height are 0
                // if the view has not been laid out yet.
                view.getLocationOnScreen(location);
                left = location[0];
                top = location[1];
                width = view.getWidth();
                height = view.getHeight();
            }
        }

        public View getView() {
            return view;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Starts empty, so getCount is 0 before any set call.
     */
    private List<WrapperUri> wrapperUris = new ArrayList<>();

    public BigImgShowData() {
    }

    public void setWrapperUris(List<WrapperUri> wrapperUris) {
        // The given list is kept by reference, not copied.
        this.wrapperUris = wrapperUris;
    }

    public void setWrapperUri(WrapperUri wrapperUri) {
        // A new one-element list replaces the current one, leaving any list passed earlier
        // untouched.
        wrapperUris = new ArrayList<>();
        wrapperUris.add(wrapperUri);
    }

    public WrapperUri getData(int position) {
        // Valid positions are 0 to getCount()-1; others throw IndexOutOfBoundsException.
        return wrapperUris.get(position);
    }

    public int getCount() {
        return wrapperUris.size();
    }

    protected BigImgShowData(Parcel in) {
        // Reads back exactly what writeToParcel wrote, a typed list built with WrapperUri.CREATOR.
        wrapperUris = in.createTypedArrayList(WrapperUri.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(wrapperUris);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BigImgShowData> CREATOR = new Creator<BigImgShowData>() {
        @Override
        public BigImgShowData createFromParcel(Parcel source) {
            return new BigImgShowData(source);
        }

        @Override
        public BigImgShowData[] newArray(int size) {
            return new BigImgShowData[size];
        }
    };
}
