/*
 * Masks annotated String fields during Jackson serialization. Jackson calls createContextual for
 * the property first, and it stores that property's Desensitize annotation in the field. serialize
 * then applies the annotation's regex and replacement with String.replaceAll before writing the
 * value. A main method logs the output of several sample patterns.
 */
package com.solmeren.gcpaas.core.desensitize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesensitizeSerializer extends JsonSerializer<String> implements ContextualSerializer {

    private static final Logger log = LoggerFactory.getLogger(DesensitizeSerializer.class);

    /**
     * Set by createContextual; null means the property carries no Desensitize annotation.
     */
    private Desensitize sensitive;

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // no annotation: write the value unchanged
        if (sensitive == null) {
            gen.writeObject(value);
            return ;
        }
        // null value
        if (value == null) {
            gen.writeObject(null);
            return ;
        }
        // mask the value
        value = value.replaceAll(sensitive.regex(), sensitive.replacement());
        gen.writeObject(value);
    }

    @Override
    public JsonSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) throws JsonMappingException {
        // Returns this same instance rather than a new serializer, so the annotation read here is
        // the one serialize uses next.
        sensitive = property.getAnnotation(Desensitize.class);
        return this;
    }


    /**
     * Logs each sample string after its pattern is applied, so the masks can be checked by hand.
     */
    public static void main(String[] args) {
        log.info("123456200001011234".replaceAll("^(.{6}).+(.{4})$", "$1********$2"));
        log.info("1234567890@qq.com".replaceAll("^(.{3}).+(@[a-zA-Z.]+)$", "$1***$2"));
        log.info("1234567890@164.163".replaceAll("^(.{3}).+(@[0-9a-zA-Z.]+)$", "$1***$2"));
        log.info("12-+=B34 & ?<>/=-)(*5%#67*890@164.163".replaceAll("^(.+)$", "******"));
        log.info("示例省示例市示例区示例路100号".replaceAll("(.{5})$", "***"));
        log.info("13800000000@163.com".replaceAll("^(.{3}).+(@[a-zA-Z.0-9]+)$", "$1***$2"));
        log.info("13800000000@163.com.cn".replaceAll("^(.{3}).+(@[a-zA-Z.0-9]+)$", "$1***$2"));
        log.info("13800000000@163.com.cn".replaceAll("^(.{3}).+(@[a-zA-Z.0-9]+)$", "$1***$2"));
        log.info("13800000000".replaceAll("^(.{3}).+(.{4})$", "$1****$2"));
        log.info("(0000)-1234567".replaceAll("^(.{3}).+(.{4})$", "$1****$2"));

    }

}
