/*
 * Turns a request body string into a jsoup Document or a JSONObject, returning null for blank
 * text, and reads a request's raw body into a string.
 */
package com.solmeren.gcpaas.api.utils;

import com.solmeren.gcpaas.core.json.JSON;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestUtils {
    private static final Logger log = LoggerFactory.getLogger(RequestUtils.class);

    /**
     * Identical to toHtml: both use jsoup's HTML parser.
     */
    public static Document toXml(String body) {
        if (StringUtils.isBlank(body)) {
            return null;
        }
        return Jsoup.parse(body);
    }

    public static Document toHtml(String body) {
        if (StringUtils.isBlank(body)) {
            return null;
        }
        return Jsoup.parse(body);
    }



    public static JSONObject toJsonObject(String body){
        if (StringUtils.isBlank(body)) {
            return null;
        }
        return JSON.parseObject(body);
    }


    public static String toStr(HttpServletRequest request) {
        try {
            // Consumes the input stream, so the body can be read this way only once per request.
            // No charset is given, so the platform default is used.
            return IOUtils.toString(request.getInputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
