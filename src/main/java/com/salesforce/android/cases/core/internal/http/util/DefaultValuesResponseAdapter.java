/*
 * Parses one default values JSON object into a tree and maps it onto the typed response. It then
 * copies every other non-null entry, except "attributes", into the response's field map as a
 * string. Instances come from create().
 */
package com.salesforce.android.cases.core.internal.http.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.salesforce.android.cases.core.internal.http.response.DefaultValuesResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DefaultValuesResponseAdapter extends TypeAdapter<DefaultValuesResponse> {
    /**
     * Separate Gson whose date pattern applies to Date fields of the typed response.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    @Override
    public void write(JsonWriter out, DefaultValuesResponse value) throws IOException {
    }

    @Override
    public DefaultValuesResponse read(JsonReader in) throws IOException {
        // Reads the input once into a tree so both the typed mapping and the field scan work from
        // it; a non-object top-level value makes getAsJsonObject throw.
        JsonObject tree = gson.<JsonElement>fromJson(in, JsonElement.class).getAsJsonObject();
        DefaultValuesResponse result = gson.fromJson(tree, DefaultValuesResponse.class);
        // Every entry except "attributes" is a field value
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
            if (!"attributes".equals(entry.getKey()) && !entry.getValue().isJsonNull()) {
                // Only "attributes" and null values are left out, so fields also mapped onto the
                // typed response appear here too.
                JsonElement value = entry.getValue();
                // Strings lose their quotes and nested values keep their JSON text, so "Subject":
                // "Help" gives "Help" and "Owner": {"Id": "x"} gives "{\"Id\":\"x\"}".
                fields.put(entry.getKey(),
                        value.isJsonObject() || value.isJsonArray() ? value.toString() : value.getAsString());
            }
        }
        // Replaces the field map on the response with the one built from this tree.
        result.setFields(fields);
        return result;
    }

    private DefaultValuesResponseAdapter() {
    }

    public static DefaultValuesResponseAdapter create() {
        return new DefaultValuesResponseAdapter();
    }
}
