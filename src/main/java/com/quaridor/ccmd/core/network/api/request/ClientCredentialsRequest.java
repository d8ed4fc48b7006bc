/*
 * Builds the POST request that asks the auth server's accesstokens endpoint for a
 * client-credentials token, sending the configured client ID and secret as HTTP Basic credentials
 * and the grant fields as a form body.
 */
package com.quaridor.ccmd.core.network.api.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import app.data.ConfigManager;

public class ClientCredentialsRequest extends BaseCcmdHttpRequest {
    private static String accessTokensPath = "accesstokens";

    public ClientCredentialsRequest() {
        super(BaseCcmdHttpRequest.RequestType.POST);
        setUrl(BaseCcmdHttpRequest.buildAuthUrl(accessTokensPath).toString());
        putHeader("Content-Type", "application/x-www-form-urlencoded");
        try {
            // The value is clientID:secret encoded as UTF-8 and then as Base64 with flag 2
            // (NO_WRAP), so no line break ends the header value.
            putHeader("Authorization", "Basic " + Base64.encodeToString(
                (ConfigManager.getConfigValue("clientID") + ":" + ConfigManager.getConfigValue("secret")).getBytes("UTF-8"),
                2));
        } catch (UnsupportedEncodingException e) {
        }
        addFormField("grant_type", "client_credentials");
        addFormField("bizType", "B2C");
    }

    @Override
    public String getAuthType() {
        return null;
    }
}
