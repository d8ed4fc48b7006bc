/*
 * Parses one case detail JSON object into a tree and maps it onto the typed response. It then
 * copies each non-null entry whose key ends in "__c" into that response's custom field map as a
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
import com.salesforce.android.cases.core.internal.http.response.CaseDetailResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CaseDetailResponseAdapter extends TypeAdapter<CaseDetailResponse> {
    /**
     * Separate Gson whose date pattern applies to Date fields of the typed response; it registers
     * no type adapters of its own.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    @Override
    public void write(JsonWriter out, CaseDetailResponse value) throws IOException {

    }

    @Override
    public CaseDetailResponse read(JsonReader in) throws IOException {
        // Parses the input once into a tree so the typed mapping and the key scan below read the
        // same data; a top-level value that is not an object makes getAsJsonObject throw.
        JsonObject tree = gson.<JsonElement>fromJson(in, JsonElement.class).getAsJsonObject();
        CaseDetailResponse result = gson.fromJson(tree, CaseDetailResponse.class);
        // Custom fields are the entries whose key ends in "__c"
        Map<String, String> customFields = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
            if (entry.getKey().endsWith("__c") && !entry.getValue().isJsonNull()) {
                JsonElement value = entry.getValue();
                // Objects and arrays are kept as JSON text and primitives as plain strings, so
                // "Tier__c": 3 gives "3".
                customFields.put(entry.getKey(),
                        value.isJsonObject() || value.isJsonArray() ? value.toString() : value.getAsString());
            }
        }
        result.setCustomFields(customFields);
        return result;
    }

    private CaseDetailResponseAdapter() {
    }

    public static CaseDetailResponseAdapter create() {
        return new CaseDetailResponseAdapter();
    }
}
