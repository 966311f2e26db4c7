/*
 * Stand-in for the Qiniu Android SDK's Configuration: the vendor's cloud can't be reached, so uploads go to
 * uploadHost (the backend stand-in's storage; App sets it from setting_upload_host). Each upload is one
 * request, so the chunking and HTTPS settings are accepted and not used; the timeouts are.
 */
package com.qiniu.android.storage;

public final class Configuration {

    public static String uploadHost = null;

    final int connectTimeout;
    final int responseTimeout;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder chunkSize(int size) {
            return this;
        }

        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            return this;
        }

        /** Seconds. */
        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /** Seconds. */
        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
