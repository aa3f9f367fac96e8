/*
 * Value object for one log entry, plus a fluent Builder that fills it field by field.
 * LogDNAService sends lists of these through Gson, which writes the public fields under their own
 * names.
 */
package com.glide.io.logDNA.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log line as the log ingestion API takes it: text, level, timestamp and custom fields (meta).
 */
public class Line {

    public String line;
    public String level;
    public long timestamp;
    public Map<String, Object> meta = new LinkedHashMap<>();

    public static class CustomField {
        public final String name;
        public final Object value;

        public CustomField(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class Builder {
        private final Line line = new Line();

        public Builder setLevel(String level) {
            line.level = level;
            return this;
        }

        public Builder setLine(String text) {
            line.line = text;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            line.timestamp = timestamp;
            return this;
        }

        public Builder addCustomField(CustomField field) {
            // meta is a LinkedHashMap, so entries keep first-insertion order, and a repeated name
            // replaces the value in its old position.
            line.meta.put(field.name, field.value);
            return this;
        }

        public Line build() {
            // Returns the builder's own instance, not a copy, so later setter calls on the same
            // builder change the Line already returned.
            return line;
        }
    }
}
