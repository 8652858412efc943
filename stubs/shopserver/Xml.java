// Part of the stand-in for the shop's REST server (see ShopServer): a small builder of the XML
// answers. It pretty-prints (the app's event-walking parsers need whitespace after an opening tag)
// and never writes a self-closing element.
package shopserver;

import java.util.ArrayList;
import java.util.List;

final class Xml {
    private final String name;
    private final StringBuilder attrs = new StringBuilder();
    private final List<Xml> kids = new ArrayList<Xml>();
    private String text = "";

    Xml(String name) {
        this.name = name;
    }

    /** Adds an attribute; returns this element. */
    Xml a(String key, Object value) {
        attrs.append(' ').append(key).append("=\"").append(esc(String.valueOf(value))).append('"');
        return this;
    }

    /** Sets the text; returns this element. */
    Xml t(Object value) {
        text = value == null ? "" : String.valueOf(value);
        return this;
    }

    /** Adds a child element and returns the child. */
    Xml add(String child) {
        Xml x = new Xml(child);
        kids.add(x);
        return x;
    }

    /** Adds a text-only child and returns this element. */
    Xml add(String child, Object value) {
        add(child).t(value);
        return this;
    }

    Xml add(Xml child) {
        kids.add(child);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out, "");
        return out.toString();
    }

    private void write(StringBuilder out, String indent) {
        out.append(indent).append('<').append(name).append(attrs).append('>');
        if (kids.isEmpty()) {
            out.append(esc(text));
        } else {
            out.append('\n');
            for (Xml kid : kids) {
                kid.write(out, indent + "  ");
            }
            out.append(indent);
        }
        out.append("</").append(name).append(">\n");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
