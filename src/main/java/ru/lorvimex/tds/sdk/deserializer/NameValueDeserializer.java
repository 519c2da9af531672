/*
 * Reads the current JSON value as a tree and, when it is an object, builds a NameValue from a
 * field name and that field's text. NameValue picks this class through its @JsonDeserialize
 * annotation.
 */
package ru.lorvimex.tds.sdk.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import ru.lorvimex.tds.sdk.model.NameValue;

public class NameValueDeserializer extends JsonDeserializer<NameValue> {
    @Override
    public NameValue deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // Stays null when the value is not a JSON object, or is an object with no fields such as
        // {}.
        NameValue nameValue = null;
        final TreeNode token = p.readValueAsTree();
        if (token.isObject()) {
            final ObjectNode nodes = ((ObjectNode) token);
            final Iterator<Map.Entry<String, JsonNode>> it = nodes.fields();
            // Объект вида {"name": "value"}; если пар несколько, берется последняя
            while (it.hasNext()) {
                final Map.Entry<String, JsonNode> pair = it.next();
                // asText() turns non-string values into text, so {"a": 5} yields name "a" and
                // value "5". Each loop pass replaces the pair built before it.
                nameValue = new NameValue(pair.getKey(), pair.getValue().asText());
            }
        }
        return nameValue;
    }
}
