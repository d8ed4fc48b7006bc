/*
 * Gson helpers. toJson and fromJson each build a default Gson instance per call, so neither
 * applies the exclusion strategy or markers declared here. JsonExcluded and JsonIncluded are field
 * markers retained at runtime. ClassAndAnnotationExclusion is an ExclusionStrategy that a caller
 * can register on a GsonBuilder to skip one class and every field carrying one annotation.
 */
package com.selrator.coreengine.obfuscated;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    /**
     * Converts an object to its JSON string representation.
     */
    public static String toJson(Object src) {
        Gson gson = new Gson();
        return gson.toJson(src);
    }

    /**
     * Converts a JSON string into an object of the specified type.
     */
    public static <T> T fromJson(Class<T> classOfT, String json) {
        Gson gson = new Gson();
        // Gson returns null for a null or empty JSON string and throws JsonSyntaxException on
        // malformed input.
        return gson.fromJson(json, classOfT);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface JsonExcluded {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface JsonIncluded {
    }

    public static class ClassAndAnnotationExclusion implements ExclusionStrategy {
        /**
         * Null when no annotation was given, in which case shouldSkipField always returns false.
         */
        private List<Class<? extends Annotation>> excludedAnnotations;
        private List<Class<?>> excludedClasses;

        /**
         * Either argument may be null; a null argument leaves its list unset and turns off that
         * half of the strategy.
         */
        public ClassAndAnnotationExclusion(Class<?> excludedClass, Class<? extends Annotation> excludedAnnotation) {
            if (excludedClass != null) {
                this.excludedClasses = new ArrayList<>();
                this.excludedClasses.add(excludedClass);
            }
            if (excludedAnnotation != null) {
                this.excludedAnnotations = new ArrayList<>();
                this.excludedAnnotations.add(excludedAnnotation);
            }
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            List<Class<?>> list = this.excludedClasses;
            // Only an exact class match is skipped, because List.contains compares Class objects
            // by equals; subclasses of the excluded class are still serialized.
            return list != null && list.contains(clazz);
        }

        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            List<Class<? extends Annotation>> list = this.excludedAnnotations;
            if (list != null) {
                for (Class<? extends Annotation> cls : list) {
                    // The field is skipped as soon as it carries any listed annotation, which is
                    // visible here only if retained at runtime, as JsonExcluded and JsonIncluded
                    // are.
                    if (field.getAnnotation(cls) != null) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
