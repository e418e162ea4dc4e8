/*
 * Gives jspoon CSS selectors for a listing page: the text of the "a.movie_title" link, and the
 * text of each "div.movie_desc_row" in page order.
 */
package com.galnevia.chinesehkdrama.bean;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class Page {
    @Selector("a.movie_title")
    public String title;

    @Selector("div.movie_desc_row")
    public List<String> descList;

}
