/*
 * Request body for the update check; MainActivity fills both fields and Gson serialises them to
 * JSON.
 */
package com.melrodex.fullnine.bean;

public class UpDateParameter {
    /**
     * platformType : 指端
     * appName : APP名称
     */

    private String platformType;
    private String appName;

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
