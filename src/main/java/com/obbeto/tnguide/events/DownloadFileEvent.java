/*
 * Event carrying the source of a file download. Unlike most events here, the setter can replace
 * the source after construction, so a receiver may see a changed value.
 */
package com.obbeto.tnguide.events;

    public class DownloadFileEvent extends GuideEvent {

        String downloadSource;

        public DownloadFileEvent(String downloadUri) {
            this.downloadSource = downloadUri;
        }

        public String getDownloadSource() {
            return downloadSource;
        }

        public void setDownloadSource(String downloadSource) {
            this.downloadSource = downloadSource;
        }
    }
