/*
 * Turns XML responses read through one shared pull parser into model objects such as users,
 * titles, success flags, validation results and image lists, and converts objects to and from byte
 * arrays. Each read method expects the parser to be on the start tag of its element and leaves it
 * on the matching end tag, so callers can chain them inside a loop over child elements. Small
 * helpers read text, numbers, booleans, dates and URLs, while the two skip methods consume
 * elements that no reader handles. The static serialize and deserialize pair writes a leading int
 * tag that deserialize reads back to choose Gson or Java object streams.
 */
package com.ls.dailysteals.core.rest.resource;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.InputValidation;
import com.ls.dailysteals.core.rest.resource.element.Success;
import com.ls.dailysteals.core.rest.resource.element.Title;
import com.ls.dailysteals.core.rest.resource.element.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Helper class for parsing the resource;
 */
public class ResourceParser {
    
    private static final String     TAG      = ResourceParser.class.getName();
    /***********************************************************************************************
     * The namespaces does not go deeper for parsing so that the value is static { @value ns = null }
     */
    protected final String          ns       = null;

    /**
     * Short aliases for the pull parser event codes.
     */
    protected static final int START_TAG = XmlPullParser.START_TAG, END_TAG = XmlPullParser.END_TAG;

    /***********************************************************************************************
     * Parser of the response xml
     */
    protected final XmlPullParser   parser;

    public enum DataType {

        JSONSerializable, Serializable;

        /**
         * Maps the leading int written by serialize back to a format; any value other than the
         * hash of the JSONSerializable name, for example the first four bytes of a Java object
         * stream, is treated as Serializable.
         */
        public static DataType valueOf(int tag) {
            return tag == DataType.JSONSerializable.name().hashCode() ? JSONSerializable
                    : Serializable;
        }
    };

    public ResourceParser(XmlPullParser parser) {
        this.parser = parser;
    }

    /**
     * JSON objects are written as an int tag, the class name and the Gson JSON text; writeUTF
     * throws UTFDataFormatException when a string encodes to more than 65535 bytes, so very large
     * objects fail here. Other objects go through ObjectOutputStream and must implement
     * java.io.Serializable.
     */
    public static byte[] serialize(Object object) throws IOException, JSONException {
        byte[] bytes;
        if (object instanceof JSONSerializable) {
            Gson gson = new Gson();
            int type = DataType.JSONSerializable.name().hashCode();
            String className = object.getClass().getName();
            String json = gson.toJson(object);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(type);
            dataOutputStream.writeUTF(className);
            dataOutputStream.writeUTF(json);
            bytes = byteArrayOutputStream.toByteArray();
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
            oos.writeObject(object);
            bytes = byteArrayOutputStream.toByteArray();
        }
        return bytes;
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException,
            JSONException {
        Object result;
        int dataType;
        {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                dataType = dataInputStream.readInt();
            } finally {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
        }
        switch (DataType.valueOf(dataType)) {
            case JSONSerializable: {
                DataInputStream dataInputStream = null;
                Class<?> clazz;
                try {
                    dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                    // Skips past the type tag that was already read above.
                    dataInputStream.readInt();
                    String className = dataInputStream.readUTF();
                    String json = dataInputStream.readUTF();
                    Gson gson = new Gson();
                    // The class named in the data must be loadable here, or ClassNotFoundException
                    // is thrown before Gson runs.
                    clazz = Class.forName(className);
                    result = gson.fromJson(json, clazz);
                } finally {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                }
                break;
            }
            case Serializable: {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                ObjectInputStream ois = new ObjectInputStream(byteArrayInputStream);
                result = ois.readObject();
                break;
            }
            default:
                throw new IllegalArgumentException("Wrong type");
        }
        return result;
    }

    /**
     * Round-trips through a Gson JSON string to build an org.json object.
     */
    private JSONObject toJSONObject(Object object) throws JSONException {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return new JSONObject(json);
    }

    private Object fromJSONObject(String jsonString, Class<?> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, clazz);
    }

    /**
     * The id attribute must be read while the parser is still on the user start tag; an email
     * child is optional, and any other child makes the final require fail.
     */
    protected User readUser() throws IOException, XmlPullParserException {
        User user = new User();
        parser.require(XmlPullParser.START_TAG, ns, "user");

        String id = parser.getAttributeValue(null, "id");
        if (!TextUtils.isEmpty(id)) {
            user.setId(id);
        }

        // Moves to the first child start tag, or to the user end tag when the element is empty.
        parser.nextTag();

        if (parser.getName().equals("email")) {
            String email = readEmail();
            user.setEmail(email);
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, ns, "user");
        return user;
    }

    protected String readEmail() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "email");
        String email = readText();
        parser.require(XmlPullParser.END_TAG, ns, "email");
        return email;
    }

    /**
     * The emailneeded attribute is read before readText because attributes are only available
     * while the parser is on the start tag.
     */
    protected Success readSuccess() throws IOException, XmlPullParserException {
        Success success = new Success();
        parser.require(XmlPullParser.START_TAG, ns, "success");

        success.setEmailNeeded(readBooleanAttribute("emailneeded"));
        success.setValue(readBoolean(readText()));

        parser.require(XmlPullParser.END_TAG, ns, "success");
        return success;
    }

    protected String readMessage() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "message");
        String msg = readText();
        parser.require(XmlPullParser.END_TAG, ns, "message");
        return msg;
    }

    protected InputValidation readValidation() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "input_validation");
        InputValidation entry = new InputValidation();

        // Each child is consumed up to its own end tag, so the next END_TAG seen at this level is
        // the closing input_validation tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("field")) {
                entry.addField(readField());
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "input_validation");
        return entry;
    }

    /**
     * Reads one field entry: its name attribute, an optional success child and an optional error
     * text; other children are skipped.
     */
    private InputValidation.Field readField() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "field");

        InputValidation.Field entry = new InputValidation.Field();

        String fieldName = parser.getAttributeValue(null, "name");
        entry.setName(fieldName);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("success")) {
                entry.setSuccess(readSuccess());
            } else if (name.equals("error")) {
                entry.setError(readTextValue("error"));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "field");
        return entry;
    }

    /**
     * Unlike readSuccess, this does not check the tag name or read the emailneeded attribute; the
     * parser must already be on a start tag whose text is the flag.
     */
    protected Success readSuccessTag() throws IOException, XmlPullParserException {
        Success success = new Success();
        success.setValue(readBoolean(readText()));
        return success;
    }

    protected Title readTitle() throws IOException, XmlPullParserException {
        Title title = new Title();
        parser.require(XmlPullParser.START_TAG, ns, "title");

        final String shortTitle = parser.getAttributeValue(null, "short");
        if (shortTitle != null) {
            title.setShortTitle(shortTitle);
        }

        title.setText(readText());

        parser.require(XmlPullParser.END_TAG, ns, "title");
        return title;
    }

    /**
     * Collects every image child; unknown children are skipped.
     */
    protected ArrayList<Image> readImages() throws IOException, XmlPullParserException {
        ArrayList<Image> entries = new ArrayList<Image>();
        parser.require(XmlPullParser.START_TAG, ns, "images");
        while (parser.next() != XmlPullParser.END_TAG) { // parse all
            // images
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("image")) {
                Image img;
                try {
                    // A failing image is replaced by an empty non-main placeholder so the list
                    // keeps one entry per image tag.
                    img = readImage();
                } catch (Exception e) {
                    // malformed image data; the rest of the image is skipped
                    img = createImageDefault(false);
                    // Advances past the rest of the broken image element so the loop resumes at
                    // the next sibling.
                    skip("image");
                }
                entries.add(img);
            } else {
                skip(parser);
            }
        }

        // An empty list gets one placeholder marked as main, so callers always receive at least
        // one image.
        if (entries.isEmpty()) {
            entries.add(createImageDefault(true));
        }

        // When no image is flagged, the first becomes main; for example two images both with
        // isMain="0" leave the first one as main.
        if (!containsImageMain(entries)) {
            entries.get(0).setMain(true);
        }

        return entries;
    }

    private boolean containsImageMain(ArrayList<Image> entries) {
        for (Image img : entries) {
            if (img.isMain()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parser must be on an image start tag; isMain and src are read before moving into the
     * previews.
     */
    private Image readImage() throws IOException, XmlPullParserException {
        Image image = new Image(); // first child <image>
        image.setMain(readBooleanAttribute("isMain")); // parse the flag of
        // isMain value
        image.setSrc(normalizeUrl(parser.getAttributeValue("", "src")));
        while (parser.next() != XmlPullParser.END_TAG) { // parse all
            // previews
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("preview")) {
                // A preview with an unknown or missing size makes the enum lookup throw, and only
                // that preview is dropped.
                try {
                    image.addPreview(readImagePreview());
                } catch (Exception e) {
                    // skip the bad preview;
                    skip("preview");
                }
            } else {
                skip(parser);
            }
        }
        return image;
    }

    /**
     * Builds an image with empty source and one empty preview for each of the icon, thumb, medium
     * and large sizes.
     */
    private Image createImageDefault(boolean setMain) {
        Image image = new Image();
        image.setMain(setMain);
        image.setSrc("");
        image.addPreview(new Image.Preview(Image.PreviewType.icon, ""));
        image.addPreview(new Image.Preview(Image.PreviewType.thumb, ""));
        image.addPreview(new Image.Preview(Image.PreviewType.medium, ""));
        image.addPreview(new Image.Preview(Image.PreviewType.large, ""));
        return image;
    }

    protected Image.Preview readImagePreview() throws IOException, XmlPullParserException {
        Image.Preview entry;
        entry = new Image.Preview();
        parser.require(XmlPullParser.START_TAG, ns, "preview");
        entry.setSrc(normalizeUrl(parser.getAttributeValue(null, "src")));
        // PreviewType.valueOf throws IllegalArgumentException for an unknown size and
        // NullPointerException when the attribute is missing.
        entry.setSize(Image.PreviewType.valueOf(parser.getAttributeValue(null,
                "size")));
        // Expects an empty preview element, so the next tag must be its end tag.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ns, "preview");
        return entry;
    }

    /**
     * Captures the current text and moves on to the following tag, normally the element's end tag.
     */
    protected String readTextImpl() throws IOException, XmlPullParserException {
        String result = parser.getText();
        parser.nextTag();
        return result;
    }

    /**
     * Returns an empty string for an element with no text; the parser then already sits on the end
     * tag, so callers can require END_TAG in both cases.
     */
    protected String readText() throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = readTextImpl();
        }
        return result;
    }

    protected float readFloat() throws IOException, XmlPullParserException {
        float value = 0;
        String resultStr = "";

        if (parser.next() == XmlPullParser.TEXT) {
            resultStr = readTextImpl();
        }

        try {
            // Text holding both a comma and a dot has its commas treated as thousands separators;
            // for example "1,234.56" becomes "1234.56" and parses to 1234.56.
            if (!TextUtils.isEmpty(resultStr) && resultStr.contains(",") && resultStr.contains(".")) {
                resultStr = resultStr.replace(",", "");
            }

            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            DecimalFormat df = new DecimalFormat(".##");
            df.setDecimalFormatSymbols(dfs);

            // Empty or unparseable text throws ParseException, which is swallowed, so the method
            // returns 0.
            value = df.parse(resultStr).floatValue();
        } catch (ParseException | NumberFormatException e) {
        }

        return value;
    }

    protected boolean readBooleanAttribute(String attributeName) throws IOException,
            XmlPullParserException {
        String value = parser.getAttributeValue(null, attributeName);
        return readBoolean(value);
    }

    protected boolean readBooleanTextValue(String tagName) throws IOException, XmlPullParserException {
        String value = readTextValue(tagName);
        return readBoolean(value);
    }

    /**
     * Null, empty text and "0" give false; any other text gives true.
     */
    protected boolean readBoolean(String value) throws IOException, XmlPullParserException {
        return !TextUtils.isEmpty(value) && !value.equals("0");
    }

    protected String readTextValue(String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String value = readText();
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return value;
    }

    protected int readIntValue(String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String value = readText();
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        // Empty text gives 0; non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    /**
     * Tries each pattern in order with US month names and returns the first successful parse, or
     * null if none matches.
     */
    protected Date readDate(String strDate) {
        String[] formats = {"MMM d yyyy hh:mm:ss:SSSa", "yyyy-MM-dd"};
        Date date = null;
        for (String format : formats) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                date = dateFormat.parse(strDate);
            } catch (ParseException e) {
                continue;
            }
            break;
        }
        return date;
    }

    /***********************************************************************************************
     * Helper function for skipping a value that is not of interest to this particular implementor
     * and belongs to another parser.
     * 
     * @param parser - the xml pull parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a start tag; depth counts nesting so the loop ends exactly on the matching
        // end tag, consuming all nested elements.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /***********************************************************************************************
     * Helper function for skipping a value that is not of interest to this particular implementor
     * and belongs to another parser.
     * 
     * @param tagName the end tag of the skipped tag
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected void skip(String tagName) throws XmlPullParserException, IOException {
        // Stops at the first end tag with the given name, or when the depth counter reaches 0 at
        // the end of the root element, whichever comes first.
        int depth = parser.getDepth();
        boolean shouldContinue = true;
        while (shouldContinue) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    if (tagName.equals(parser.getName()) || depth <= 0) {
                        shouldContinue = false;
                    }
                    break;
            }
        }
    }

    // checks the Url format
    protected String normalizeUrl(String src) {
        // Null or empty input becomes an empty string.
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        /**
         * A host containing '_' has its first label moved into the path, e.g.
         * http://service_bucket.storage.example/x becomes
         * http://storage.example/service_bucket/x
         */

        String result = src;
        try {
            URL url = new URL(src);
            String host = url.getHost();
            if (host.contains("_")) {
                // The first label is split at the first dot of the host and placed after the
                // remaining host as a path segment.
                String firstLabel = host.substring(0, host.indexOf("."));
                String restOfHost = host.substring(host.indexOf(".") + 1);
                result = src.replace(host, restOfHost + "/" + firstLabel);
            }
        } catch (MalformedURLException e) {
        }
        return result;
    }
}
