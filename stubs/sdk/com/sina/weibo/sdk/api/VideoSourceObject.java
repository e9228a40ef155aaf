// Stand-in for the Weibo SDK 4.x VideoSourceObject: the video of a Weibo post.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
