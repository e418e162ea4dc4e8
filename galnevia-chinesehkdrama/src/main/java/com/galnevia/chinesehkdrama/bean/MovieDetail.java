/*
 * Gives jspoon the CSS selectors that map a parsed HTML page to fields: the first "h1.info-title"
 * text, the text of each direct div under "div.info-detail", and the summary block's text.
 */
package com.galnevia.chinesehkdrama.bean;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class MovieDetail {

    @Selector("h1.info-title")
    public String infoTitle;

    @Selector("div.info-detail > div")
    public List<String> infoList;

    @Selector("div.info-summary")
    public String infoSummary;

}
