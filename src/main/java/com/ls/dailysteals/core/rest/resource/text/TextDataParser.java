/*
 * Turns about, tos and faq XML elements into About, TOS and FAQ resources by recursive descent on
 * the shared XmlPullParser. About and FAQ collect section elements directly, while TOS expects a
 * sections wrapper, which readSections reads. A section can hold question-and-answer items, a
 * title, and body or content text with br line breaks. Each reader must start on its own start tag
 * and end on its matching end tag, checked by require, so the parent loops resume correctly.
 * Unknown children go to skip.
 */
package com.ls.dailysteals.core.rest.resource.text;

import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.element.Body;
import com.ls.dailysteals.core.rest.resource.element.Content;
import com.ls.dailysteals.core.rest.resource.element.Item;
import com.ls.dailysteals.core.rest.resource.element.Section;
import com.ls.dailysteals.core.rest.resource.element.Sections;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse text resources (about, terms of service, FAQ)
 */
public class TextDataParser extends ResourceParser {

    public TextDataParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Each section child is appended in document order through addSection, into the container that
     * TextDataResource creates.
     */
    public About readAbout() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "about");
        About about = new About();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("section")) {
                about.addSection(readSection());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "about");
        return about;
    }

    /**
     * Only a sections child is used, and it replaces the resource's default container. A second
     * sections element would replace the first.
     */
    public TOS readTOS() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "tos");
        TOS tos = new TOS();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("sections")) {
                tos.setSections(readSections());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "tos");
        return tos;
    }

    public FAQ readFAQ() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "faq");
        FAQ faq = new FAQ();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("section")) {
                faq.addSection(readSection());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "faq");
        return faq;
    }

    /**
     * id and title come from attributes, which are read before the loop because they exist only on
     * the start tag. The collected list is stored once the closing tag is confirmed, and it is
     * empty when there are no section children.
     */
    public Sections readSections() throws IOException, XmlPullParserException {
        Sections sections = new Sections();
        ArrayList<Section> entries = new ArrayList<Section>();
        parser.require(XmlPullParser.START_TAG, ns, "sections");

        sections.setId(parser.getAttributeValue(null, "id"));
        sections.setTitle(parser.getAttributeValue(null, "title"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("section")) {
                entries.add(readSection());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "sections");
        sections.setSections(entries);

        return sections;
    }

    private Section readSection() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "section");
        Section section = new Section();

        // The title attribute is stored first, so a title child element overrides it if present.
        section.setId(parser.getAttributeValue(null, "id"));
        section.setTitle(parser.getAttributeValue(null, "title"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("item")) {
                section.addItem(readItem());
            } else if (name.equals("title")) {
                section.setTitle(readTitle());
            } else if (name.equals("body")) {
                // Both the body result and the content result go to setBody, so when a section has
                // both, the later one in the document wins.
                section.setBody(readBody());
            } else if (name.equals("content")) {
                section.setBody(readContent());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "section");
        return section;
    }

    private Item readItem() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        Item item = new Item();

        // Only the id comes from an attribute; the question and answer come from child elements,
        // each read by its own method.
        item.setId(parser.getAttributeValue(null, "id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("question")) {
                item.setQuestion(readQuestion());
            } else if (name.equals("answer")) {
                item.setAnswer(readAnswer());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "item");
        return item;
    }

    private Item.Question readQuestion() throws IOException, XmlPullParserException {
        Item.Question question = new Item.Question();
        parser.require(XmlPullParser.START_TAG, ns, "question");
        // readText must leave the cursor on the question end tag, and the require that follows
        // enforces this.
        question.setText(readText());

        parser.require(XmlPullParser.END_TAG, ns, "question");
        return question;
    }

    private Item.Answer readAnswer() throws IOException, XmlPullParserException {
        Item.Answer answer = new Item.Answer();
        parser.require(XmlPullParser.START_TAG, ns, "answer");
        answer.setText(readText());

        parser.require(XmlPullParser.END_TAG, ns, "answer");
        return answer;
    }

    /**
     * Joins text runs and br elements into one string, with each br becoming "\r\n" at its
     * position. For example, text a, then br, then text b yields "a\r\nb".
     */
    private Body readBody() throws IOException, XmlPullParserException {
        Body body = new Body();
        StringBuilder text = new StringBuilder();

        parser.require(XmlPullParser.START_TAG, ns, "body");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(readTextImpl());
            }
            // After readTextImpl the cursor may already sit on the body end tag. This check leaves
            // the loop before getName would treat that event as a child tag.
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                break;
            }
            String name = parser.getName();

            if (name.equals("br")) {
                text.append("\r\n");
                readBreak();
            } else {
                skip(parser);
            }
        }

        body.setText(text.toString());
        parser.require(XmlPullParser.END_TAG, ns, "body");
        return body;
    }

    /**
     * nextTag skips whitespace and throws on any other content, so br must be empty, as in <br/>.
     * It leaves the cursor on br's end tag, ready for the caller's loop.
     */
    private void readBreak() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "br");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ns, "br");

    }

    /**
     * Uses the same text-and-br joining as readBody, but for a content element, and returns a
     * Content.
     */
    private Content readContent() throws IOException, XmlPullParserException {
        Content content = new Content();
        StringBuilder text = new StringBuilder();

        parser.require(XmlPullParser.START_TAG, ns, "content");
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(readTextImpl());
            }
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                break;
            }
            String name = parser.getName();

            if (name.equals("br")) {
                text.append("\r\n");
                readBreak();
            } else {
                skip(parser);
            }
        }

        content.setText(text.toString());
        parser.require(XmlPullParser.END_TAG, ns, "content");
        return content;
    }
}
