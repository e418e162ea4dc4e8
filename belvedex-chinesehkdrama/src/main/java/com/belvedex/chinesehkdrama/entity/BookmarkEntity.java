/*
 * A plain ObjectBox record of one bookmarked drama, whose public fields callers read and set
 * directly.
 */
package com.belvedex.chinesehkdrama.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A bookmarked drama, stored by ObjectBox. lastModified is the time it was bookmarked.
 */
@Entity
public class BookmarkEntity {

    /**
     * ObjectBox takes an id of 0 as a record not yet stored and assigns a new id when it is put.
     */
    @Id
    public long id;
    public String dramaName;
    public String dramaPoster;
    public String dramaUrl;
    public String lastModified;

    public BookmarkEntity() {
    }

    public BookmarkEntity(int id, String dramaName, String dramaPoster, String dramaUrl, String lastModified) {
        // The int argument widens to the long field, so this constructor cannot take ids above
        // Integer.MAX_VALUE.
        this.id = id;
        this.dramaName = dramaName;
        this.dramaPoster = dramaPoster;
        this.dramaUrl = dramaUrl;
        this.lastModified = lastModified;
    }
}
