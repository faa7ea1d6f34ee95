/*
 * Fills a single WalmartDataSet from a SAX parse, with one boolean flag per field marking whether
 * the parser is inside that element. startElement raises the flag and resets the field to an empty
 * string, characters appends to every field whose flag is up, and endElement lowers it again.
 * startDocument replaces the result object, so getParsedData gives the data of the most recent
 * parse.
 */
package com.calronix.walmart;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {

    /**
     * Replaced in startDocument; this first instance is returned only if getParsedData is called
     * before any parse.
     */
    private WalmartDataSet walmartDataSet = new WalmartDataSet();
    boolean title = false;
    boolean description = false;
    boolean dcCreator = false;
    boolean thumbnailImageUrl = false;
    boolean rate = false;
    boolean pubDate = false;

    public WalmartDataSet getParsedData() {
        return this.walmartDataSet;
    }

    @Override
    public void startDocument() throws SAXException {
        this.walmartDataSet = new WalmartDataSet();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    /**
     * Gets be called on opening tags like: <tag> Can provide attribute(s), when
     * xml was like: <tag attribute="attributeValue">
     */
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        // A second title element resets the field, so the last title in the document wins; the
        // same holds for description, pubDate and creator.
        if (localName.equals("title")) {
            this.title = true;
            this.walmartDataSet.title = "";
        } else if (localName.equals("description")) {
            this.description = true;
            this.walmartDataSet.desc = "";
        } else if (localName.equals("pubDate")) {
            this.pubDate = true;
            this.walmartDataSet.pubDate = "";
        } else if (localName.equals("creator")) {
            this.dcCreator = true;
            this.walmartDataSet.dcCreator = "";
        }
    }

    /**
     * Gets be called on the following structure: <tag>characters</tag>
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        if (description) {
            // SAX may deliver one text node in several calls; each is appended to the field that
            // startElement cleared.
            this.walmartDataSet.desc += new String(ch, start, length);
        }
        if (thumbnailImageUrl) {
            this.walmartDataSet.thumbImageUrl = new String(ch, start, length);
        }
        if (rate) {
            this.walmartDataSet.rate = new String(ch, start, length);
        }
        if (title) {
            // Flags stay up across nested child elements, so text inside tags nested within title
            // or description is appended too.
            this.walmartDataSet.title += new String(ch, start, length);
        }
        if (pubDate) {
            this.walmartDataSet.pubDate += new String(ch, start, length);
        }
        if (dcCreator) {
            this.walmartDataSet.dcCreator += new String(ch, start, length);
        }
    }

    /**
     * Gets be called on closing tags like: </tag>
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("title")) {
            this.title = false;
        } else if (localName.equals("description")) {
            this.description = false;
            this.thumbnailImageUrl = false;
            this.rate = false;
        } else if (localName.equals("pubDate")) {
            this.pubDate = false;
        } else if (localName.equals("creator")) {
            this.dcCreator = false;
        }
    }
}
