/*
 * Converts Photo values to and from JSON through a Gson adapter factory that handles only the
 * Photo class. Writing always emits one object with all nine fields. Reading accepts either a bare
 * string, which it takes as the url, or an object whose known fields are copied into a new Photo.
 * Sizes go through the enclosing Gson as an int array, so array handling stays with Gson.
 */
package com.ixtaren.internal.api.gson;

import android.text.TextUtils;

import com.ixtaren.api.types.Photo;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes photos, accepting either a plain url string or a full JSON object.
 */
public class PhotoTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public TypeAdapter create(final Gson gson, TypeToken type) {
        // Returning null tells Gson this factory does not apply, so Gson tries the next factory
        // for any other type.
        if (type.getRawType() != Photo.class) {
            return null;
        }

        TypeAdapter<Photo> photoTypeAdapter = new TypeAdapter<Photo>() {


            public void write(JsonWriter out, Photo value) throws IOException {
                if(value == null) {
                    // A null photo becomes a JSON null instead of an empty object, which matches
                    // what read turns back into null.
                    out.nullValue();
                } else {
                    out.beginObject();
                    out.name("createdAt");
                    out.value(value.getCreatedAt());
                    out.name("width");
                    out.value(value.getWidth());
                    out.name("height");
                    out.value(value.getHeight());
                    out.name("id");
                    out.value(value.getId());
                    out.name("name");
                    out.value(value.getName());
                    out.name("prefix");
                    out.value(value.getPrefix());
                    out.name("suffix");
                    out.value(value.getSuffix());
                    out.name("url");
                    out.value(value.getUrl());
                    out.name("sizes");
                    // Delegating to gson lets its built-in array adapter write the sizes.
                    gson.toJson(value.getSizes(), int[].class, out);
                    out.endObject();
                }
            }

            @Override
            public Photo read(JsonReader reader) throws IOException {
                JsonToken nextToken = reader.peek();
                if(nextToken == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }

                // A photo is created only after the null check, so a JSON null never produces an
                // empty Photo.
                Photo photo = new Photo();

                switch (nextToken) {
                    case STRING:
                        // A bare string yields a Photo whose only set field is the url, and every
                        // other field keeps its default.
                        String url = reader.nextString();
                        photo.setUrl(url);
                        break;
                    case BEGIN_OBJECT:
                        reader.beginObject();

                        // Both candidate urls are held until the whole object has been read,
                        // because their order in the JSON is not fixed.
                        String localUrl = null;
                        String fullPath = null;

                        while(reader.hasNext()) {
                            String name = reader.nextName();

                            if(name.equals("createdAt")) {
                                photo.setCreatedAt(reader.nextLong());
                            }
                            else if(name.equals("width")) {
                                photo.setWidth(reader.nextInt());
                            }
                            else if(name.equals("height")) {
                                photo.setHeight(reader.nextInt());
                            }
                            else if(name.equals("id")) {
                                photo.setId(reader.nextString());
                            }
                            else if(name.equals("name")) {
                                photo.setName(reader.nextString());
                            }
                            else if(name.equals("prefix")) {
                                photo.setPrefix(reader.nextString());
                            }
                            else if(name.equals("suffix")) {
                                photo.setSuffix(reader.nextString());
                            }
                            else if(name.equals("url")) {
                                localUrl = reader.nextString();
                            }
                            else if(name.equals("fullPath")) {
                                fullPath = reader.nextString();
                            }
                            else if(name.equals("sizes")) {
                                photo.setSizes((int[]) gson.fromJson(reader, int[].class));
                            } else {
                                // Unknown names are skipped together with their values, so extra
                                // fields from the server do not break parsing.
                                reader.skipValue();
                            }
                        }

                        reader.endObject();

                        // The url may come in either "url" or "fullPath"; "url" wins
                        if(!TextUtils.isEmpty(localUrl)) {
                            // TextUtils.isEmpty treats an empty string like a missing value. For
                            // example, with "url" set to "" and "fullPath" set to p, the url
                            // becomes p, and with neither present the url stays unset.
                            photo.setUrl(localUrl);
                        } else if(!TextUtils.isEmpty(fullPath)) {
                            photo.setUrl(fullPath);
                        }
                        break;
                    default:
                        // Numbers, arrays, booleans and any other token are rejected here, and the
                        // reader is left positioned at that token.
                        throw new IllegalStateException("Expected object but got" + nextToken);
                }

                return photo;
            }
        };

        return photoTypeAdapter;
    }
}
