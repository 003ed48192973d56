/*
 * Holds one shared, configured Jackson ObjectMapper and turns its checked IOException into an
 * unchecked one, so callers map a JSON string to a model class in one call.
 */
package com.alvovo.app.communication;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads the site's JSON into the models. Unknown fields are ignored; a body that doesn't read as
 * the asked type throws an unchecked exception, which RestRequest.executeAsync hands to onError.
 */
public class RestJsonParser {

    /**
     * Configured once at class load and never changed afterwards, so the single instance serves
     * every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Jackson's parse and mapping errors extend IOException, so both reach the caller as an
     * IllegalArgumentException that keeps the original as its cause.
     */
    public static <T> T deserialize(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
