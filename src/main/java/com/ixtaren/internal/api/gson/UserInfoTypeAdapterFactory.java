/*
 * Converts UserInfo, which the write path treats as a map of string entries, to and from a flat
 * JSON object. Writing emits every entry as a name with a string value. Reading passes userId,
 * birthday and gender to typed setters and stores every other name as a plain entry.
 */
package com.ixtaren.internal.api.gson;

import com.ixtaren.movement.UserInfo;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes UserInfo as a flat JSON object of string values.
 */
public class UserInfoTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public TypeAdapter create(final Gson gson, TypeToken type) {
        if (type.getRawType() != UserInfo.class) {
            return null;
        }

        TypeAdapter<UserInfo> adapter = new TypeAdapter<UserInfo>() {
            @Override
            public void write(JsonWriter out, UserInfo value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();

                // Each entry becomes one name/value pair, written in the map's iteration order.
                Iterator<Map.Entry<String, String>> iter = value.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    out.name(entry.getKey());
                    out.value(entry.getValue());
                }

                out.endObject();
            }

            @Override
            public UserInfo read(JsonReader reader) throws IOException {
                // The instance is created before the null check, so a JSON null yields an empty
                // UserInfo rather than null.
                UserInfo instance = new UserInfo();
                JsonToken nextToken = reader.peek();
                if(nextToken == JsonToken.NULL) {
                    reader.skipValue();
                    return instance;
                }

                reader.beginObject();
                // Looping on NAME rather than hasNext stops at the end of the object, where peek
                // returns END_OBJECT.
                while(reader.peek() == JsonToken.NAME) {
                    String name = reader.nextName();
                    switch (name) {
                        case "userId":
                            instance.setUserId(reader.nextString());
                            break;
                        case "birthday":
                            String birthdayVal = reader.nextString();
                            // The birthday must be epoch milliseconds written as a string or a
                            // number; for example, "0" gives the start of the epoch. Any other
                            // text throws NumberFormatException.
                            long dateStr = Long.parseLong(birthdayVal);
                            instance.setBirthday(new Date(dateStr));
                            break;
                        case "gender":
                            String genderVal = reader.nextString();
                            // Only the exact lowercase strings male and female map to those
                            // values; anything else, such as Male, becomes NOT_SPECIFIED.
                            UserInfo.Gender gender = UserInfo.Gender.NOT_SPECIFIED;
                            if ("male".equals(genderVal)) {
                                gender = UserInfo.Gender.MALE;
                            } else if ("female".equals(genderVal)) {
                                gender = UserInfo.Gender.FEMALE;
                            }
                            instance.setGender(gender);
                            break;
                        default:
                            // Values must be strings or numbers, because nextString throws on
                            // objects, arrays, booleans and nulls.
                            instance.put(name, reader.nextString());
                            break;
                    }
                }

                reader.endObject();

                return instance;
            }
        };

        return adapter;
    }
}
