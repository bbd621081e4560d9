/*
 * Turns a map into its JSON text through org.json's JSONObject.
 */
package com.fenletix.sdk;

import org.json.JSONObject;

import java.util.Map;

public class HashmapToJson {
    /**
     * The JSON text of a map.
     */
    public String toJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
