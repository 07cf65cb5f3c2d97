/*
 * Pairs a looked-up version with the newest default version number and a status code, which
 * HiAPIVersions.get fills in and returns to callers.
 */
package com.brinofen.cashier;

public class HiAPIVersionWraper
{
    private HiAPIVersion _version;
    private String _lastVersion;
    /**
     * Holds one of the three constants below. It starts at NORMAL_VERSION unless the constructor
     * sets it.
     */
    private int _status = 0;
    public static final int NORMAL_VERSION = 0;
    public static final int DISABLE_VERSION = 1;
    public static final int UNENABLE_VERSION = 2;

    public HiAPIVersionWraper()
    {
    }

    public HiAPIVersionWraper(HiAPIVersion version, int status) {
        this._version = version;
        this._status = status;
    }

    public HiAPIVersion getVersion()
    {
        return this._version;
    }

    /**
     * Calling this overwrites the last version with the row's own number, so a caller wanting a
     * different last version must set it afterwards.
     */
    public void setVersion(HiAPIVersion version)
    {
        this._version = version;
        this._lastVersion = version.getVerNo();
    }

    public String getLastVersion()
    {
        return this._lastVersion;
    }

    public void setLastVersion(String version)
    {
        this._lastVersion = version;
    }

    public int getStatus()
    {
        return this._status;
    }

    public void setStatus(int status)
    {
        this._status = status;
    }
}
