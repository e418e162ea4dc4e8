/*
 * Jspoon maps a title link and every matching description row of an HTML page into these fields.
 */
package com.belvedex.chinesehkdrama.bean;

import java.util.List;

import pl.droidsonroids.jspoon.annotation.Selector;

public class Page {
    @Selector("a.movie_title")
    public String title;

    @Selector("div.movie_desc_row")
    public List<String> descList;

}
