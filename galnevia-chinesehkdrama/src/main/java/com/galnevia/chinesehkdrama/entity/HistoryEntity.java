/*
 * Defines a viewing-history record that ObjectBox stores. It has a long @Id and six string fields
 * for a drama's name, id, poster, url, episode and last-modified text. The fields are public, so
 * HistoryEntityCursor reads them directly and writes the assigned id back. The getters and setters
 * are another way to reach the same fields.
 */
package com.galnevia.chinesehkdrama.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class HistoryEntity {
    /**
     * put writes the store-assigned id back into this field.
     */
    @Id
    public long id;
    public String dramaName;
    public String dramaId;
    public String dramaPoster;
    public String dramaUrl;
    public String dramaEpisode;
    public String lastModified;

    /**
     * Leaves id at 0, so the first put of such an object inserts a new row.
     */
    public HistoryEntity(){}

    /**
     * The id parameter is an int widened to long. Passing 0 makes the next put insert a new row,
     * while passing an existing id overwrites that row.
     */
    public HistoryEntity(int id, String dramaName, String dramaId, String dramaPoster, String dramaUrl,
                         String dramaEpisode, String lastModified){
        this.id = id;
        this.dramaName = dramaName;
        this.dramaId = dramaId;
        this.dramaPoster = dramaPoster;
        this.dramaUrl = dramaUrl;
        this.dramaEpisode = dramaEpisode;
        this.lastModified = lastModified;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDramaName() {
        return dramaName;
    }

    public void setDramaName(String dramaName) {
        this.dramaName = dramaName;
    }

    public String getDramaId() {
        return dramaId;
    }

    public void setDramaId(String dramaId) {
        this.dramaId = dramaId;
    }

    public String getDramaPoster() {
        return dramaPoster;
    }

    public void setDramaPoster(String dramaPoster) {
        this.dramaPoster = dramaPoster;
    }

    public String getDramaUrl() {
        return dramaUrl;
    }

    public void setDramaUrl(String dramaUrl) {
        this.dramaUrl = dramaUrl;
    }

    public String getDramaEpisode() {
        return dramaEpisode;
    }

    public void setDramaEpisode(String dramaEpisode) {
        this.dramaEpisode = dramaEpisode;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
