/*
 * Jackson deserializer that turns a JSON object into a map from each field name to the text of its
 * value. The pairs keep the order the object lists them.
 */
package ru.lorvimex.tds.sdk.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a map of names to values from a JSON object holding the pairs.
 */
public class NameValueMapDeserializer extends JsonDeserializer<Map<String, String>> {
    @Override
    public Map<String, String> deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // LinkedHashMap keeps the pairs in the order they are read from the tree.
        final Map<String, String> map = new LinkedHashMap<>();
        final JsonNode node = p.readValueAsTree();
        final Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            final Map.Entry<String, JsonNode> pair = it.next();
            // asText flattens each value: the number 5 becomes "5", JSON null becomes the text
            // "null", and a nested object or array becomes an empty string.
            map.put(pair.getKey(), pair.getValue().asText());
        }
        return map;
    }
}
