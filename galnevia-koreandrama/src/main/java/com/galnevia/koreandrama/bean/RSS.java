/*
 * Simple XML mapping of a feed: an rss root holding one channel, whose item elements each carry a
 * title, a description and an optional enclosure with url and type attributes.
 */
package com.galnevia.koreandrama.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 feed: the channel's title and its items. Other elements are ignored.
 */
@Root(name = "rss", strict = false)
public class RSS {
    /**
     * Required by default, so a document without a channel element fails to parse.
     */
    @Element(name = "channel")
    public Channel channel;

    @Root(name = "channel", strict = false)
    public static class Channel {
        @Element(name = "title", required = false)
        public String title;
        /**
         * Stays an empty ArrayList for a channel without items.
         */
        @ElementList(entry = "item", inline = true, required = false)
        public List<Item> itemList = new ArrayList<>();

        @Root(name = "item", strict = false)
        public static class Item {
            @Element(name = "title", required = false)
            public String title = "";
            @Element(name = "description", required = false)
            public String description = "";
            /**
             * Null when the item has no enclosure element, unlike the string fields, which default
             * to empty.
             */
            @Element(name = "enclosure", required = false)
            public Enclosure enclosure;
        }

        @Root(name = "enclosure", strict = false)
        public static class Enclosure {
            @Attribute(name = "url", required = false)
            public String url = "";
            @Attribute(name = "type", required = false)
            public String type = "";
        }
    }
}
