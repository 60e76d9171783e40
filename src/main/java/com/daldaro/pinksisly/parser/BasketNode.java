package com.daldaro.pinksisly.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a basket document: its tag name, its attributes, its text and its child
 * elements in document order.
 */
public class BasketNode {

    private final String name;
    /**
     * Attributes keep document order. A repeated name keeps its last value.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<BasketNode> children = new ArrayList<BasketNode>();
    /**
     * Text can arrive in several pieces, for example around child elements. The pieces are joined
     * without the children's text.
     */
    private final StringBuilder text = new StringBuilder();

    BasketNode(String name) {
        this.name = name;
    }

    void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    void addChild(BasketNode child) {
        children.add(child);
    }

    void appendText(String value) {
        text.append(value);
    }

    /** The tag name of this element. */
    public String getName() {
        return name;
    }

    /** The text directly inside this element, trimmed; "" for an empty element. */
    public String getText() {
        // Trimming happens on read, so whitespace-only text reads as "".
        return text.toString().trim();
    }

    /**
     * The first direct child element with the given tag name, or null when there is none.
     */
    public BasketNode getChild(String childName) {
        if (childName == null) {
            return null;
        }
        for (BasketNode child : children) {
            if (childName.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The value named {@code key} under this element: the text of the first child element with
     * that name ("" when it is empty), else the attribute of this element with that name, else null.
     */
    public String getValue(String key) {
        // A child element wins over an attribute of the same name, even an empty child, which
        // gives "" rather than the attribute.
        BasketNode child = getChild(key);
        if (child != null) {
            return child.getText();
        }
        return attributes.get(key);
    }

    @Override
    public String toString() {
        return "BasketNode{" + name + ", attributes=" + attributes + ", children=" + children.size() + "}";
    }
}
