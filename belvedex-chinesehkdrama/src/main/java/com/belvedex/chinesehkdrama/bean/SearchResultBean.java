/*
 * Gson maps a JSON response onto this class: the "data" array becomes a list of Data items, each
 * with an id, image, category, modification time, name and link.
 */
package com.belvedex.chinesehkdrama.bean;

import com.google.gson.annotations.SerializedName;
import com.belvedex.chinesehkdrama.api.Base;

import java.io.Serializable;
import java.util.List;

public class SearchResultBean extends Base {

    @SerializedName("data")
    public List<Data> dataList;

    public boolean isSuccess;

    public static class Data implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("image")
        public String image;

        @SerializedName("category")
        public String category;

        @SerializedName("lastModified")
        public String lastModified;

        @SerializedName("dramaName")
        public String dramaName;

        @SerializedName("link")
        public String link;
    }
}
