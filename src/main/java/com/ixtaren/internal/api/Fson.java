/*
 * Centralizes JSON conversion on one Gson instance that is built on first use with the project's
 * custom adapters, so every caller reads and writes the same formats. Each static helper calls
 * get() to obtain that instance and then delegates to the matching Gson method. Most helpers catch
 * IncompatibleClassChangeError and rethrow it as IllegalStateException, so callers see an
 * unchecked exception instead of a linkage error. The photo, user-info and ResponseV2 factories
 * each claim only their own raw type and leave other types to Gson's defaults.
 */
package com.ixtaren.internal.api;

import com.ixtaren.api.types.StopRegion;
import com.ixtaren.api.types.geofence.Boundary;
import com.ixtaren.api.types.geofence.GeofenceBoundaryDeserializer;
import com.ixtaren.internal.api.gson.PhotoTypeAdapterFactory;
import com.ixtaren.internal.api.gson.PilgrimServicesImpl;
import com.ixtaren.internal.api.gson.ResponseV2TypeAdapterFactory;
import com.ixtaren.internal.api.gson.UserInfoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Holds the shared, lazily created Gson instance.
 */
public class Fson {

    /**
     * Stays null until the first get() call, and the helpers read it only through get().
     */
    private static Gson instance = null;

    /** Deserializes the json string into instance of the given type */
    public static <T> T fromJson(String json, Type typeOfT) {
        return get().fromJson(json, typeOfT);
    }

    public static String toJson(Object object) {
        try {
            return get().toJson(object);
        } catch (IncompatibleClassChangeError e) {
            // The rethrown exception keeps the error as its cause, so the original linkage message
            // is still available to the caller.
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeOfT) {
        try {
            // The token's Type keeps generic arguments such as a list element type, which a plain
            // Class would lose.
            return get().fromJson(json, typeOfT.getType());
        } catch (IncompatibleClassChangeError e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> String toJson(T object, TypeToken<T> type) {
        try {
            return get().toJson(object, type.getType());
        } catch (IncompatibleClassChangeError e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJson(JsonReader reader, TypeToken<T> typeOfT) {
        try {
            return get().fromJson(reader, typeOfT.getType());
        } catch (IncompatibleClassChangeError e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> void toJson(T obj, TypeToken<T> typeOfT, JsonWriter writer) {
        try {
            get().toJson(obj, typeOfT.getType(), writer);
        } catch (IncompatibleClassChangeError e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromJson(Reader jsonReader, TypeToken<T> typeOfT) {
        try {
            return get().fromJson(jsonReader, typeOfT.getType());
        } catch (IncompatibleClassChangeError e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gets a singleton instance of the custom Gson object */
    public static Gson get() {
        if (instance == null) {
            // Each factory and adapter here targets a different type (Photo, UserInfo, ResponseV2,
            // Boundary and StopRegion), so any other class falls back to Gson's built-in handling.
            instance = new GsonBuilder()
                    .registerTypeAdapterFactory(new PhotoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new UserInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new ResponseV2TypeAdapterFactory())
                    .registerTypeAdapter(Boundary.class, new GeofenceBoundaryDeserializer<Boundary>())
                    .registerTypeAdapter(StopRegion.class, new PilgrimServicesImpl())
                    .create();
        }

        return instance;
    }

    /** Used to transform a generic object into a JSON tree */
    public static JsonElement toJsonTree(Object object, Type typeOfT) {
        try {
            return get().toJsonTree(object, typeOfT);
        } catch (IncompatibleClassChangeError e) {
            throw new IllegalStateException(e);
        }
    }
}
