package com.galnevia.koreandrama.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Stored bookmark. An id of 0 means the record has not been stored yet.
 */
@Entity
public class BookmarkEntity {
    @Id
    public long id;
    public String dramaName;
    public String dramaPoster;
    public String dramaUrl;
    public String lastModified;

    public BookmarkEntity() {
    }

    public BookmarkEntity(int id, String dramaName, String dramaPoster, String dramaUrl, String lastModified) {
        this.id = id;
        this.dramaName = dramaName;
        this.dramaPoster = dramaPoster;
        this.dramaUrl = dramaUrl;
        this.lastModified = lastModified;
    }
}
