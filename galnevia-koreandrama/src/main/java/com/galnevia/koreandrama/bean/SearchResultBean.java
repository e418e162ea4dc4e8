/*
 * Gson target for a search response: the JSON "data" array becomes dataList, with each element
 * mapped into Data by the key in its SerializedName.
 */
package com.galnevia.koreandrama.bean;

import com.google.gson.annotations.SerializedName;
import com.galnevia.koreandrama.api.Base;

import java.io.Serializable;
import java.util.List;

public class SearchResultBean extends Base {
    /**
     * With no SerializedName, Gson's default naming matches this only to a JSON key spelled
     * exactly isSuccess.
     */
    public boolean isSuccess;
    @SerializedName("data")
    public List<Data> dataList;

    /**
     * Implements Serializable, so one result entry can be passed on through Java serialization.
     */
    public static class Data implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("category")
        public String category;
        @SerializedName("dramaName")
        public String dramaName;
        @SerializedName("image")
        public String image;
        @SerializedName("link")
        public String link;
        @SerializedName("lastModified")
        public String lastModified;
    }
}
