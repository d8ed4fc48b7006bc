/*
 * Builds a POST to members/{accountNumber}/token on the API host, sending the given member refresh
 * token as the memberRefreshToken field of a JSON body.
 */
package com.quaridor.ccmd.core.network.api.request;

import java.util.Locale;

import app.data.DataStore;
import app.data.JsonData;

public class MemberRefreshTokenRequest extends BaseCcmdHttpRequest {

    public MemberRefreshTokenRequest(String memberRefreshToken) {
        super(RequestType.POST);
        String stringOrEmpty = DataStore.getInstance().getData("UserData").getStringOrEmpty("accountNumber");
        // The account number comes from the stored UserData record, so account 1234 gives the path
        // members/1234/token.
        setUrl(BaseCcmdHttpRequest.buildApiUrl(String.format(Locale.US, "members/%1$s/token", stringOrEmpty)).toString());
        JsonData jsonData = new JsonData();
        jsonData.putString("memberRefreshToken", memberRefreshToken);
        setBody(jsonData);
    }

    @Override
    public String getAuthType() {
        return "apiAuthType";
    }
}
