/*
 * Static helpers that store or clear the saved login form in the secure DataStore scope, and check
 * whether biometric login can be offered.
 */
package app.member;

import com.quaridor.ccmd.ui.AppInfo;

import app.data.DataStore;
import app.data.JsonData;

public abstract class BiometricLoginHelper {
    public static void disableBiometricLogin() {
        // Clears the saved form and the enable flag together. saveLoginForm writes to the _TEMP
        // key, not to the key cleared here.
        DataStore.getInstance().put("Internal_Login_FormData", null, "secure");
        DataStore.getInstance().putSystemBoolean("biometricAuthenticationEnabled", false);
    }

    public static void saveLoginForm(JsonData formData) {
        JsonData loginData = new JsonData();
        loginData.putString("EmailAddressInput", formData.getStringOrEmpty("EmailAddressInput"));
        // PasswordInput wins when both keys exist. When neither exists, the stored copy holds only
        // the email.
        if (formData.hasKey("PasswordInput")) {
            loginData.putString("PasswordInput", formData.getStringOrEmpty("PasswordInput"));
        } else if (formData.hasKey("PasswordInputSignup")) {
            loginData.putString("PasswordInput", formData.getStringOrEmpty("PasswordInputSignup"));
        }
        DataStore.getInstance().put("Internal_Login_FormData_TEMP", loginData, "secure");
        DataStore.getInstance().putSystemString("lastLoggedInUser", formData.getStringOrEmpty("EmailAddressInput"));
    }

    public static boolean isBiometricAvailable() {
        // The result is true for any status other than the two named values, compared without
        // regard to case, and that includes statuses it does not recognise.
        boolean available = AppInfo.getInstance().getBiometricAuthenticationStatus().equalsIgnoreCase("biometricAuthenticationFeatureTurnedOff") ? false : AppInfo.getInstance().getBiometricAuthenticationStatus().equalsIgnoreCase("biometricAuthenticationPlatformNotReady") ? false : true;
        return available;
    }
}
