/*
 * Fair-specific success event passing the bitmap and resource id unchanged to its base class.
 */
package com.obbeto.tnguide.events;

import android.graphics.Bitmap;

public class FairImageDownloadSuccess  extends ImageDownloadSuccess {
    public FairImageDownloadSuccess(Bitmap bitmap, int resId) {
        super(bitmap, resId);
    }
}
