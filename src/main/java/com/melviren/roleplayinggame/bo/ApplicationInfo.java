/*
 * Plain holder for application status values: an update flag, a flag to reset local lists, app id
 * and type, latest build number, a message and a market URL. Each accessor reads or writes one
 * field directly with no checks, so unset fields stay false, 0 or null.
 */
package com.melviren.roleplayinggame.bo;

public class ApplicationInfo {
    
    private boolean isUpdateAvailable;
    
    private boolean isResetLocalLists;

    private int appId;
    
    private int appType;
    
    /**
     * A long, so build numbers beyond the int range fit.
     */
    private long latestBuildNumber;
    
    private String message;
    
    private String marketURL;

    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    public void setUpdateAvailable(boolean isUpdateAvailable) {
        this.isUpdateAvailable = isUpdateAvailable;
    }

    /**
     * Backed by isResetLocalLists; this accessor pair drops the word Local from its names.
     */
    public boolean isResetLists() {
        return isResetLocalLists;
    }

    public void setResetLists(boolean isReset) {
        this.isResetLocalLists = isReset;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public long getLatestBuildNumber() {
        return latestBuildNumber;
    }

    public void setLatestBuildNumber(long latestBuildNumber) {
        this.latestBuildNumber = latestBuildNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMarketURL() {
        return marketURL;
    }

    public void setMarketURL(String marketURL) {
        this.marketURL = marketURL;
    }
}
