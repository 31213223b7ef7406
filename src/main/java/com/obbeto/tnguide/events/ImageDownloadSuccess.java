/*
 * Event delivering a downloaded bitmap with the resource id it belongs to; both are fixed at
 * construction.
 */
package com.obbeto.tnguide.events;

import android.graphics.Bitmap;

public class ImageDownloadSuccess extends GuideEvent {

    Bitmap bitmap;
    int resId;

    public ImageDownloadSuccess(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResId() {
        return resId;
    }
}
