// Stand-in for the Weibo SDK 4.x ImageObject: the image of a Weibo post, by path.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
