/*
 * A persisted record with a numeric key and six string fields about a drama and one of its
 * episodes. ObjectBox maps it through HistoryEntity_ and HistoryEntityCursor, which read every
 * field through the getters and write the assigned key back through setId.
 */
package com.galnevia.koreandrama.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class HistoryEntity {
    /**
     * With the no-argument constructor this starts at 0; HistoryEntityCursor.put overwrites it
     * with the id the store returns.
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
     * Leaves every string null and id 0, ready to be filled through setters or fields.
     */
    public HistoryEntity() {
    }

    /**
     * The id parameter is an int widened to long, so ids above Integer.MAX_VALUE cannot be given
     * here; setId takes the full long range.
     */
    public HistoryEntity(int id, String dramaName, String dramaId, String dramaPoster, String dramaUrl, String dramaEpisode, String lastModified) {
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
