package com.ixtaren.movement;

import java.util.Date;
import java.util.HashMap;

/**
 * What the app tells the SDK about its user: string values by name. The user id, birthday (epoch
 * milliseconds) and gender ("male"/"female") stand under fixed keys; UserInfoTypeAdapterFactory
 * writes every entry as a flat JSON object and reads those keys back through the setters.
 */
public class UserInfo extends HashMap<String, String> {
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_GENDER = "gender";

    public enum Gender {
        MALE,
        FEMALE,
        NOT_SPECIFIED
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public void setBirthday(Date birthday) {
        put(KEY_BIRTHDAY, String.valueOf(birthday.getTime()));
    }

    public void setGender(Gender gender) {
        if (gender == Gender.MALE) {
            put(KEY_GENDER, "male");
        } else if (gender == Gender.FEMALE) {
            put(KEY_GENDER, "female");
        } else {
            remove(KEY_GENDER);
        }
    }
}
