/*
 * Subclass of AdBaseData whose package-private constructor only forwards the Context to its
 * superclass.
 */
package com.galtedor.adsdk.video;

import android.content.Context;

import com.galtedor.adsdk.data.AdBaseData;

public class VideoAdContainer extends AdBaseData {

    VideoAdContainer(Context context) {
        super(context);
    }
}
