/*
 * Parses the ResponseV2 envelope, putting its meta object into Meta and handing its response
 * object to Gson as the caller's type argument.
 */
package com.ixtaren.internal.api.gson;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ResponseV2TypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public TypeAdapter create(final Gson gson, TypeToken type) {
        if (type.getRawType() != ResponseV2.class) {
            return null;
        }

        // The factory needs a parameterized request such as ResponseV2<SomeType>, because a raw
        // ResponseV2 type is not a ParameterizedType and this cast throws ClassCastException.
        ParameterizedType pType = (ParameterizedType) type.getType();
        final Type resultType = pType.getActualTypeArguments()[0];

        TypeAdapter adapter = new TypeAdapter<ResponseV2>() {
            @Override
            public void write(JsonWriter out, ResponseV2 value) throws IOException {

            }

            @Override
            public ResponseV2 read(JsonReader reader) throws IOException {
                JsonToken nextToken = reader.peek();
                if(nextToken == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }

                ResponseV2 responseV2 = new ResponseV2();

                reader.beginObject();
                while(reader.hasNext()) {
                    String name = reader.nextName();

                    if(name.equals("meta")) {
                        // Both sections are read by the enclosing Gson, so registered adapters
                        // such as the photo factory also apply inside them.
                        responseV2.setMeta((ResponseV2.Meta) gson.fromJson(reader, ResponseV2.Meta.class));
                    } else if(name.equals("response")) {
                        // The parsed value is cast to FoursquareType, so the type argument must be
                        // a FoursquareType subtype or the cast fails.
                        responseV2.setResult((FoursquareType) gson.fromJson(reader, resultType));
                    } else {
                        // Fields other than meta and response are skipped, and if either of those
                        // two is missing its setter is never called.
                        reader.skipValue();
                    }
                }
                reader.endObject();

                return responseV2;
            }
        };

        return adapter;
    }
}
