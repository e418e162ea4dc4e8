/*
 * Receives jspoon-parsed HTML: the text of a movie title link plus the text of every description
 * row.
 */
package com.galnevia.koreandrama.bean;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class Page {
    @Selector("a.movie_title")
    public String title;
    @Selector("div.movie_desc_row")
    public List<String> descList;

}
