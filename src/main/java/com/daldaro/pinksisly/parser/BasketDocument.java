package com.daldaro.pinksisly.parser;

/**
 * A parsed basket document: the tree of elements under its single root element.
 */
public class BasketDocument {

    private final BasketNode root;

    /**
     * Package-private: documents are built inside this package, by BasketParser.
     */
    BasketDocument(BasketNode root) {
        this.root = root;
    }

    /** The document's root element (never null for a document returned by BasketParser). */
    public BasketNode getRoot() {
        return root;
    }
}
