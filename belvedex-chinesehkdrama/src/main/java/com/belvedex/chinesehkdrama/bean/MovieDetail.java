/*
 * Jspoon fills these public fields from parsed HTML using each CSS selector: a heading, every info
 * row as a list entry, and a summary.
 */
package com.belvedex.chinesehkdrama.bean;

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
