package com.galnevia.chinesehkdrama.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Stored by ObjectBox; MyObjectBox declares its schema with entity id 1.
 */
@Entity
public class BookmarkEntity {
    /**
     * 0 marks a new object; put() replaces it with the assigned id.
     */
    @Id
    public long id;
    public String dramaName;
    public String dramaPoster;
    public String dramaUrl;
    public String lastModified;

    public BookmarkEntity(){}

    /**
     * Pass 0 as id to insert a new record.
     */
    public BookmarkEntity(int id, String dramaName, String dramaPoster, String dramaUrl, String lastModified){
        this.id = id;
        this.dramaName = dramaName;
        this.dramaPoster = dramaPoster;
        this.dramaUrl = dramaUrl;
        this.lastModified = lastModified;
    }
}
