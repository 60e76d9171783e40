package com.daldaro.pinksisly.parser;

import android.util.Xml;

import com.daldaro.pinksisly.util.AppUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses the basket document that the shop page hands to the app (already decoded by the
 * caller) into a tree of {@link BasketNode}s. The document is XML, for example
 * {@code <basket><step>B</step></basket>} or
 * {@code <basket><cXname>..</cXname><cMname>..</cMname><cSname>..</cSname></basket>}.
 */
public class BasketParser {

    private BasketParser() {
    }

    /**
     * Parses {@code source}. Returns null when it is empty or not a well-formed XML document.
     */
    public static BasketDocument parse(String source) {
        if (source == null || source.trim().isEmpty()) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, a prefixed name such as "a:b" comes through whole as the tag
            // name.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Trimming drops leading whitespace, which would otherwise come before any XML
            // declaration.
            parser.setInput(new StringReader(source.trim()));

            // The stack holds the open elements. Its top is the parent of the next element.
            Deque<BasketNode> open = new ArrayDeque<BasketNode>();
            BasketNode root = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        BasketNode node = new BasketNode(parser.getName());
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        if (open.isEmpty()) {
                            if (root != null) {
                                // A second top-level element: not a single document.
                                return null;
                            }
                            root = node;
                        } else {
                            open.peek().addChild(node);
                        }
                        open.push(node);
                        break;
                    case XmlPullParser.TEXT:
                        // Text outside the root element, such as whitespace after it, is dropped.
                        if (!open.isEmpty()) {
                            open.peek().appendText(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        open.pop();
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
            // No element at all, or elements left open, is not a document.
            if (root == null || !open.isEmpty()) {
                return null;
            }
            return new BasketDocument(root);
        } catch (XmlPullParserException e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "basket parse error : " + e.getMessage());
            return null;
        } catch (IOException e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "basket read error : " + e.getMessage());
            return null;
        }
    }
}
