/*
 * Receives a drama detail page parsed by jspoon, each field filled with text from elements
 * matching its CSS selector.
 */
package com.galnevia.koreandrama.bean;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class MovieDetail {

    @Selector("h1.info-title")
    public String infoTitle;
    @Selector("div.info-summary")
    public String infoSummary;
    @Selector("div.info-detail > div")
    public List<String> infoList;
}
