/*
 * Holds the answer to the update check: a code string plus a data part with the release's version
 * number, description text and download address, read through getters.
 */
package com.melrodex.fullnine.bean;

public class UpDateBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int version;
        private String description;
        private String uri;

        public int getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }

        public String getUri() {
            return uri;
        }
    }
}
