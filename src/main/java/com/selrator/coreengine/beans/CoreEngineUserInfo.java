/*
 * The constructor copies its four arguments without checks, so any of them may be null, and the
 * public fields stay writable afterwards.
 */
package com.selrator.coreengine.beans;

/**
 * The credentials the engine works with: user, device, token and organisation.
 */
public class CoreEngineUserInfo {
    public String userId;
    public String deviceId;
    public String token;
    public String orgId;

    public CoreEngineUserInfo(String userId, String deviceId, String token, String orgId) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
        this.orgId = orgId;
    }
}
