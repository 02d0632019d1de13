/*
 * Plain holder for suspend and paused flags, a suspend timestamp and an API level, each set and
 * read independently with no checks.
 */
package com.telvinex.OSMPUtils;

public class voOSSuspendInfo
{
    boolean bSuspend = false;
    boolean bPaused = false;
    /**
     * Stays -1 until setSuspendTimeStamp stores a value.
     */
    long suspendTimeStamp = -1;
    /**
     * Defaults to 2 until setAPILevel replaces it.
     */
    int APILevel = 2;

    public int getAPILevel() {
        return APILevel;
    }

    public void setAPILevel(int aPILevel) {
        APILevel = aPILevel;
    }

    public boolean isSuspend() {
        return bSuspend;
    }
    public void setSuspendStatus(boolean isSuspend) {
        this.bSuspend = isSuspend;
    }
    public boolean isPaused() {
        return bPaused;
    }
    public void setPausedStatus(boolean isPaused) {
        this.bPaused = isPaused;
    }


    public long getSuspendTimeStamp() {
        return suspendTimeStamp;
    }
    public void setSuspendTimeStamp(long stamp) {
        this.suspendTimeStamp = stamp;
    }
}
