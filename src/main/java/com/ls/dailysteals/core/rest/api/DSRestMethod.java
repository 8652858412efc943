/*
 * Adds XML handling to AbstractRestMethod for calls whose replies are XML. parseResponse sets up a
 * pull parser over the UTF-8 response body, moves to the root element, turns a root named "error"
 * into HandleServerErrorException, and otherwise hands the parser to the subclass's
 * parseResponseBody. Subclasses build their endpoint addresses from the shared base-URI constants.
 */
package com.ls.dailysteals.core.rest.api;

import android.util.Xml;

import com.ls.dailysteals.core.exception.HandleServerErrorException;
import com.ls.dailysteals.core.rest.AbstractRestMethod;
import com.ls.dailysteals.core.rest.resource.Resource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.apache.commons.codec.Charsets;
import org.scribe.model.Response;
import org.xmlpull.v1.XmlPullParser;

public abstract class DSRestMethod<T extends Resource> extends AbstractRestMethod<T> {

    protected static final String API_URI = "https://www.shop.example/api";
    protected static final String API_URI_SECURE = "https://www.shop.example/api";
    protected static final String API_URI_ICE_MONKEY = "http://api.icemonkey.com";
    protected static final String DATA_URI = "http://www.shop.example/mobile";

    protected DSRestMethod() {
        this(null, null);
    }

    protected DSRestMethod(Map<String, String> bodyParams, Map<String, String> queryStringParams) {
        super(bodyParams, queryStringParams);
    }

    /**
     * Receives the parser positioned on the root start tag, already checked not to be an error
     * element.
     */
    protected abstract T parseResponseBody(XmlPullParser helper) throws Exception;

    @Override
    protected T parseResponse(Response response) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName returns the tag name exactly as written, prefix
        // included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

        // read the response body as UTF-8

        InputStream originalStream = response.getStream();
        Reader reader = new InputStreamReader(originalStream, Charsets.UTF_8);

        parser.setInput(reader);

        // Moves to the root element; a body with no start tag makes this throw, and buildResult
        // reports that as UNKNOWN_ERROR with a null resource.
        parser.nextTag();

        if (parser.getName().equals("error")) {
            // Steps into the error element to read its text, which buildResult reports as the
            // message with INVALID_DATA.
            parser.next();

            throw new HandleServerErrorException(parser.getText());
        }

        return parseResponseBody(parser);
    }
}
