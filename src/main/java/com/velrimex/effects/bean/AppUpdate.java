/*
 * Carries the app/update response: the latest version string, its change notes, whether the update
 * is forced and the APK download URL.
 */
package com.velrimex.effects.bean;

/**
 * The server's latest version. A forced update cannot be dismissed.
 */
public class AppUpdate {
    private String version;
    private String updateContent;
    /**
     * A response without forceUpdate leaves this false, so the update stays dismissible.
     */
    private boolean forceUpdate;
    private String apkUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
