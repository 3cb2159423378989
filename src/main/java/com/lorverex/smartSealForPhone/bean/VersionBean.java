/*
 * Holds the server's answer to an app update check: a flag saying whether a newer build exists
 * and, when one does, its version name, download address and change notes.
 */
package com.lorverex.smartSealForPhone.bean;

/**
 * 检查 App 版本的返回 (/api/v1/public/equip/app/newVersion，请求参数 softwareVersion=当前版本名, flag=0)。
 * hasNewVersion 为 "1" 时弹出 VersionDialog 提示更新。
 */
public class VersionBean {

    /**
     * hasNewVersion : 1                                    是否有新版本 1 有 0 没有
     * softwareVersion : 1.2.0                              新版本号
     * downloadUrl : https://download.example/app.apk       新版本下载地址
     * updateContent : 1.修复已知问题                        更新内容
     */

    private String hasNewVersion;
    /**
     * Names the newer version on offer, such as 1.2.0, not the version currently installed.
     */
    private String softwareVersion;
    private String downloadUrl;
    private String updateContent;

    /**
     * The flag is a string, so test it with "1".equals(...), which also treats a null flag as no
     * update.
     */
    public String getHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(String hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
