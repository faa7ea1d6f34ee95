/*
 * Turns an RSS-style feed into a list of WalmartDataSet items through SAX callbacks. characters
 * appends text to builder, and endElement reads it for the element just closed and then clears it,
 * so each element sees the text gathered since the previous closing tag. Opening an item starts a
 * fresh WalmartDataSet, and title, link, pubDate and description fill it. Closing the item appends
 * it to the list that getParsedData returns.
 */
package com.calronix.walmart;

import android.text.Html;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WalmartXmlHandler extends DefaultHandler {

    /**
     * Never cleared, so running a second document through the same handler appends to the first
     * document's items.
     */
    private ArrayList<WalmartDataSet> list = new ArrayList<WalmartDataSet>(20);
    /**
     * Non-null from the start, so a channel-level title and link that come before the first item
     * are written into this throwaway object and never added to the list.
     */
    private WalmartDataSet walmartDataSet = new WalmartDataSet();
    private StringBuilder builder;
    private StringBuffer accm;

    public ArrayList<WalmartDataSet> getParsedData() {
        return this.list;
    }

    @Override
    public void startDocument() throws SAXException {
        this.builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("item")) {
            this.walmartDataSet = new WalmartDataSet();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // A parser may split one text node over several calls, which is why text is accumulated
        // rather than assigned.
        this.builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (this.walmartDataSet != null) {
            if (localName.equals("title")) {
                this.walmartDataSet.title = this.builder.toString().trim();
            } else if (localName.equals("description")) {
                // parser keeps the raw, untrimmed description markup for the two extractions
                // below, while desc gets the tag-free text from Html.fromHtml.
                this.walmartDataSet.parser = this.builder.toString();
                this.walmartDataSet.desc = Html.fromHtml(this.builder
                        .toString().trim()).toString();

                // The thumbnail is the quoted text after the first "src=" of the first "<img". For
                // example, ' src="a.jpg" />' leaves '"a.jpg" />', whose first token is a.jpg.
                // Without "<img" or its "src=", the thumbnail stays null.
                walmartDataSet.thumbImageUrl = walmartDataSet.parser;
                int img_index = walmartDataSet.thumbImageUrl.indexOf("<img");
                int src_index = img_index < 0 ? -1
                        : walmartDataSet.thumbImageUrl.indexOf("src=", img_index);
                String img = src_index < 0 ? "" : walmartDataSet.thumbImageUrl
                        .substring(src_index + 4).trim();
                StringTokenizer img_tokenizer = new StringTokenizer(img, "\"");
                String img_path = null;
                if (img_tokenizer.hasMoreElements()) {
                    img_path = img_tokenizer.nextToken();
                }
                walmartDataSet.thumbImageUrl = img_path;

                // The rate is the text after the first "$" up to the next "<", so "$12.97</b>"
                // gives "12.97". Without "$", the rate stays null.
                walmartDataSet.rate = walmartDataSet.parser;
                int rate_index = walmartDataSet.rate.indexOf("$");
                String amount = rate_index < 0 ? "" : walmartDataSet.rate.substring(rate_index + 1);
                StringTokenizer rate_tokenizer = new StringTokenizer(amount,
                        "<");
                String rate_path = null;
                if (rate_tokenizer.hasMoreElements()) {
                    rate_path = rate_tokenizer.nextToken();
                }
                walmartDataSet.rate = rate_path;

            } else if (localName.equals("link")) {
                this.walmartDataSet.url = this.builder.toString().trim();
            } else if (localName.equals("pubDate")) {
                this.walmartDataSet.pubDate = Html.fromHtml(this.builder
                        .toString().trim()).toString();
            } else if (localName.equals("item")) {
                list.add(this.walmartDataSet);
            }
            // Clearing at every closing tag, recognised or not, keeps one element's text out of
            // the next. Whitespace between a closing tag and the next opening tag still stays in
            // builder, which is why the text fields are trimmed.
            this.builder.setLength(0);
        }
    }
}
