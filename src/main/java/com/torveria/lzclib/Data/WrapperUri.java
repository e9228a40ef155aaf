/*
 * Carries the URIs and display settings of one image as a Parcelable so it can travel in a Parcel
 * or Bundle. writeToParcel and the Parcel constructor move the same seven fields in one fixed
 * order, and CREATOR rebuilds instances through that constructor. Instances are otherwise made
 * with the public Uri constructor or with Builder, which fills a fresh object field by field.
 */
package com.torveria.lzclib.Data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class WrapperUri implements Parcelable {

    /**
     * Values for imgType; Normal is the default for new instances.
     */
    public static final int ImgType_Normal = 0;
    public static final int ImgType_Gif = 1;

    /**
     * Used by the Parcel machinery to rebuild instances; each call goes through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WrapperUri> CREATOR = new Parcelable.Creator<WrapperUri>() {
        @Override
        public WrapperUri createFromParcel(Parcel source) {
            return new WrapperUri(source);
        }

        @Override
        public WrapperUri[] newArray(int size) {
            return new WrapperUri[size];
        }
    };

    public WrapperUri(Uri uri) {
        this.uri = uri;
    }

    private WrapperUri() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: uri, lowUri, uris, rotate,
     * messageUri, needShowReal as one byte, then imgType. Changing one side without the other
     * misreads every later field.
     */
    protected WrapperUri(Parcel in) {
        this.uri = in.readParcelable(WrapperUri.class.getClassLoader());
        this.lowUri = in.readParcelable(WrapperUri.class.getClassLoader());
        // The result is a Parcelable[], so the elements are cast one at a time; casting the array
        // itself to Uri[] would throw ClassCastException. A null array leaves uris null.
        Parcelable[] parcelables = in.readParcelableArray(WrapperUri.class.getClassLoader());
        if (parcelables != null) {
            uris = new Uri[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                uris[i] = (Uri) parcelables[i];
            }
        }
        this.rotate = in.readInt();
        this.messageUri = (BigImgShowData.MessageUri) in.readSerializable();
        this.needShowReal = in.readByte() != 0;
        this.imgType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeParcelable(this.lowUri, flags);
        dest.writeParcelableArray(this.uris, flags);
        dest.writeInt(this.rotate);
        // The view held by messageUri is cleared on the shared object itself before it is
        // serialized, so holders of the original also lose that view after any write.
        if (messageUri != null) {
            messageUri.setView(null);
        }
        dest.writeSerializable(this.messageUri);
        dest.writeByte(this.needShowReal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imgType);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    private Uri uri;//生图或原图

    private Uri lowUri;//灰图或缩略图

    private Uri uris[];//条状图片的多个uri

    private int rotate;//旋转度数

    private BigImgShowData.MessageUri messageUri;

    /**
     * Defaults to true for the Uri constructor and Builder; the Parcel constructor overwrites it
     * with the written byte.
     */
    private boolean needShowReal = true;//显示模式

    private int imgType = ImgType_Normal;//图片类型（Gif/Normal）

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getLowUri() {
        return lowUri;
    }

    public void setLowUri(Uri lowUri) {
        this.lowUri = lowUri;
    }

    public Uri[] getUris() {
        return uris;
    }

    public void setUris(Uri[] uris) {
        this.uris = uris;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public BigImgShowData.MessageUri getMessageUri() {
        return messageUri;
    }

    public void setMessageUri(BigImgShowData.MessageUri messageUri) {
        this.messageUri = messageUri;
    }

    public boolean isNeedShowReal() {
        return needShowReal;
    }

    public void setNeedShowReal(boolean needShowReal) {
        this.needShowReal = needShowReal;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    /**
     * Works on an instance made by the private constructor, so needShowReal stays true and imgType
     * stays Normal unless changed; imgType can only be changed afterwards through setImgType.
     */
    public static class Builder {
        WrapperUri wrapperUri = new WrapperUri();

        public Builder setUri(Uri uri) {
            wrapperUri.uri = uri;
            return this;
        }

        public Builder setLowUri(Uri uri) {
            wrapperUri.lowUri = uri;
            return this;
        }

        public Builder setUris(Uri[] uris) {
            wrapperUri.uris = uris;
            return this;
        }

        public Builder setMessageUri(BigImgShowData.MessageUri messageUri) {
            wrapperUri.messageUri = messageUri;
            return this;
        }

        public Builder setNeedShowReal(boolean needShowReal) {
            wrapperUri.needShowReal = needShowReal;
            return this;
        }


        public Builder setRotate(int rotate) {
            wrapperUri.rotate = rotate;
            return this;
        }

        /**
         * Returns the single instance the Builder holds, not a copy, so setter calls after build
         * still change it and repeated builds return the same object.
         */
        public WrapperUri build() {
            return wrapperUri;
        }
    }

}
