/*
 * Builds a POST to the same accesstokens auth endpoint as ClientCredentialsRequest, but with
 * grant_type refresh_token and the stored refresh token sent as a refresh_token header.
 */
package com.quaridor.ccmd.core.network.api.request;

import app.auth.TokenStore;

public class RefreshTokenRequest extends BaseCcmdHttpRequest {

    public RefreshTokenRequest() {
        super(BaseCcmdHttpRequest.RequestType.POST);
        setUrl(BaseCcmdHttpRequest.buildAuthUrl("accesstokens").toString());
        putHeader("Content-Type", "application/x-www-form-urlencoded");
        putHeader("refresh_token", TokenStore.getInstance().getRefreshToken());
        addFormField("grant_type", "refresh_token");
    }

    @Override
    public String getAuthType() {
        return null;
    }
}
