/*
 * Gson fills the private fields by their names, so renaming a field stops that key from being
 * read. No setters exist; each getter returns what was parsed, or 0 or null for an absent key.
 */
package com.galmevia.model;

import java.util.List;

/**
 * Answer of the app-update server's latestVersion query, read with Gson:
 * {"errorCode":0,"data":{"force":0,"status":1,"versionInfo":{"url","version","description":[{"description"}]}}}.
 */
public class UpgradeInfo {
    private int errorCode;
    private DataBean data;

    public int getErrorCode() {
        return errorCode;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The nested classes are static so Gson can create them without an enclosing instance.
     */
    public static class DataBean {
        /** 1: the update is forced. */
        private int force;
        /** 1: a newer version exists. */
        private int status;
        private VersionInfoBean versionInfo;

        public int getForce() {
            return force;
        }

        public int getStatus() {
            return status;
        }

        public VersionInfoBean getVersionInfo() {
            return versionInfo;
        }

        public static class VersionInfoBean {
            private String url;
            private String version;
            /**
             * Each item is an object holding one description string, so the text is read through
             * getDescription on every item. An absent list stays null.
             */
            private List<DescriptionBean> description;

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public List<DescriptionBean> getDescription() {
                return description;
            }

            public static class DescriptionBean {
                private String description;

                public String getDescription() {
                    return description;
                }
            }
        }
    }
}
