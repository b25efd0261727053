/*
 * Turns a version-check JSON response into update-prompt fields and rates the installed app
 * version against a minimum supported version and the latest one. The constructor copies each
 * non-null entry of the response's versions object over the field defaults, sets the check-process
 * flag, then computes the status once; nothing recomputes it later. Versions are compared as
 * numbers built by packing the first three dot-separated parts into three decimal digits each. The
 * installed version is re-read from the context through Util on every getAppsVersion call rather
 * than held from construction.
 */
package com.belneza.kompas.official.models;

import android.content.Context;

import com.belneza.kompas.official.components.Util;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Logging;

import org.json.JSONObject;

public class VersionCheckClass {
    private Context _context = null;
    private String _appsVersion = "";
    private String _latestVersion = "0.0.0";
    private String _fromVersion = "";
    private String _message = " ";
    private String _url = "";
    private String _actionButtonTitle = "Update";
    private String _ignoreButtonTitle = "Cancel";
    /**
     * Stays unsupported if the response has no versions object or parsing throws before the status
     * is computed.
     */
    private Global.VERSION_STATUS _versionStatus = Global.VERSION_STATUS.unsupported;
    /**
     * Becomes true only after every present field of the versions object has been read without
     * error.
     */
    private boolean _checkProcess = false;

    public Context getContext() {
        return _context;
    }

    public void setContext(Context context) {
        this._context = context;
    }

    public VersionCheckClass(Context context, JSONObject response){
        if(context != null){
            setContext(context);
        }

        if(!response.isNull(Global.API_CHECK_VERSION_VERSIONS)){
            try{
                JSONObject versions = response.getJSONObject(Global.API_CHECK_VERSION_VERSIONS);
                if(!versions.isNull(Global.API_CHECK_VERSION_LATEST_VERSION)){ this.setLatestVersion(versions.getString(Global.API_CHECK_VERSION_LATEST_VERSION)); }
                if(!versions.isNull(Global.API_CHECK_VERSION_FROM_VERSION)){ this.setFromVersion(versions.getString(Global.API_CHECK_VERSION_FROM_VERSION)); }
                if(!versions.isNull(Global.API_CHECK_VERSION_MESSAGE)){ this.setMessage(versions.getString(Global.API_CHECK_VERSION_MESSAGE)); }
                if(!versions.isNull(Global.API_CHECK_VERSION_URL)){ this.setUrl(versions.getString(Global.API_CHECK_VERSION_URL)); }
                if(!versions.isNull(Global.API_CHECK_VERSION_ACTION_BUTTON_TITLE)){ this.setActionButtonTitle(versions.getString(Global.API_CHECK_VERSION_ACTION_BUTTON_TITLE)); }
                if(!versions.isNull(Global.API_CHECK_VERSION_IGNORE_BUTTON_TITLE)){ this.setIgnoreButtonTitle(versions.getString(Global.API_CHECK_VERSION_IGNORE_BUTTON_TITLE)); }
                this.setCheckProcess(true);
                checkCurrentAppsVersionStatus();
            } catch (Exception ex){
                // A JSON error is logged and swallowed; fields read before it keep their new
                // values and the rest keep their defaults.
                Logging.setLog(Logging.LOGTYPE.error, "", "check version parser", ex);
            }
        }
    }

    public void setAppsVersion(String version){
        this._appsVersion = version;
    }

    /**
     * Refreshes the cached field from the package version name on each call, so a value given to
     * setAppsVersion only lasts until the next read.
     */
    public String getAppsVersion(){
        setAppsVersion(Util.getVersionName(getContext()));
        return this._appsVersion;
    }

    public long getAppsVersionInNumber(){
        return convertVersionStringToLong(this.getAppsVersion());
    }

    public void setLatestVersion(String version){
        this._latestVersion = version;
    }

    public String getLatestVersion(){
        return this._latestVersion;
    }

    public long getLatestVersionInNumber(){
        return convertVersionStringToLong(this.getLatestVersion());
    }

    public void setFromVersion(String version){
        this._fromVersion    = version;
    }

    public String getFromVersion(){
        return this._fromVersion;
    }

    public long getFromVersionInNumber(){
        return convertVersionStringToLong(this.getFromVersion());
    }

    public void setMessage(String message){
        this._message = message;
    }

    public String getMessage(){
        return this._message;
    }

    public void setUrl(String url){
        this._url = url;
    }

    public String getUrl(){
        return this._url;
    }

    public void setActionButtonTitle(String title){
        this._actionButtonTitle = title;
    }

    public String getActionButtonTitle(){
        return this._actionButtonTitle;
    }

    public void setIgnoreButtonTitle(String title){
        this._ignoreButtonTitle = title;
    }

    public String getIgnoreButtonTitle(){
        return this._ignoreButtonTitle;
    }

    public void setVersionStatus(Global.VERSION_STATUS status){
        this._versionStatus = status;
    }

    public Global.VERSION_STATUS getVersionStatus(){
        return this._versionStatus;
    }

    public void setCheckProcess(boolean status){
        this._checkProcess = status;
    }

    public boolean isCheckProcess(){
        return this._checkProcess;
    }

    /**
     * The from check runs first, so being below the minimum wins; only then does being below
     * latest mean an update is offered but not required. Example: app 1.2.0 is 1002000; with from
     * 1.3.0 (1003000) it is unsupported, with from 1.0.0 and latest 1.5.0 it is supported, and at
     * 1.5.0 or later it is updated. With the defaults from "" and latest "0.0.0" both numbers are
     * 0, so the result is updated.
     */
    private void checkCurrentAppsVersionStatus(){
        if(getAppsVersionInNumber() < getFromVersionInNumber()){
            setVersionStatus(Global.VERSION_STATUS.unsupported);
        } else {
            if(getAppsVersionInNumber() < getLatestVersionInNumber()){
                setVersionStatus(Global.VERSION_STATUS.supported);
            } else {
                setVersionStatus(Global.VERSION_STATUS.updated);
            }
        }
    }

    /**
     * Replacing dots with a two-comma token keeps split away from the regex meaning of a dot. Each
     * of the first three parts becomes three zero-padded digits, and a missing or non-numeric part
     * becomes 000, so "2.10.3" gives 002010003 = 2010003, "1.2" gives 1002000 and "" gives 0.
     * Parts after the third are ignored.
     */
    private long convertVersionStringToLong(String version){
        String[] versions   = version.replace(".", ",,").split(",,");
        StringBuilder buffer = new StringBuilder();

        for(int i = 0; i < 3; i++){
            try {
                int value = Integer.parseInt(versions[i]);
                buffer.append(String.format("%03d", value));
            } catch(Exception ex){
                buffer.append("000");
            }
        }

        return Long.parseLong(buffer.toString());
    }

}
