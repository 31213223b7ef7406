/*
 * Fair-specific failure event that reuses the image download failure message unchanged.
 */
package com.obbeto.tnguide.events;

public class FairImageDownloadFailed  extends ImageDownloadFailed {



    public FairImageDownloadFailed(String downloadSource) {
        super(downloadSource);
    }
}
