/*
 * Immutable value assembled through its nested Builder: each setter stores one field and returns
 * the builder so calls can be chained, and build copies all four fields into final ones. Any field
 * left unset stays null, since nothing is checked.
 */
package com.galtedor.adsdk.data;

/**
 * What the APK downloader needs to fetch an ad's app.
 */
public class DownloadInfo {
    public final String fileName;
    public final String iconUrl;
    public final String url;
    public final String title;

    private DownloadInfo(Builder builder) {
        fileName = builder.fileName;
        iconUrl = builder.iconUrl;
        url = builder.url;
        title = builder.title;
    }

    public static class Builder {
        private String fileName;
        private String iconUrl;
        private String url;
        private String title;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each call creates a new DownloadInfo, so one builder can produce several, and later ones
         * reflect any setter calls made in between.
         */
        public DownloadInfo build() {
            return new DownloadInfo(this);
        }
    }
}
