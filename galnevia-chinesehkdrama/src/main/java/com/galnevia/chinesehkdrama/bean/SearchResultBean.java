/*
 * Gives Gson a target for a search reply: a success flag plus the result list, with one Data
 * object per search result.
 */
package com.galnevia.chinesehkdrama.bean;

import com.google.gson.annotations.SerializedName;
import com.galnevia.chinesehkdrama.api.Base;

import java.io.Serializable;
import java.util.List;

/**
 * Search response; the results are read from the "data" list.
 */

public class SearchResultBean extends Base {

    public boolean isSuccess;

    @SerializedName("data")
    public List<Data> dataList;


    /**
     * Each annotation maps one JSON key to one field. Data implements Serializable, so a single
     * result can go through Java serialization on its own.
     */
    public static class Data implements Serializable {

        @SerializedName("category")
        public String category;
        @SerializedName("dramaName")
        public String dramaName;
        @SerializedName("image")
        public String image;
        @SerializedName("id")
        public int id;
        @SerializedName("link")
        public String link;
        @SerializedName("lastModified")
        public String lastModified;

    }

}
