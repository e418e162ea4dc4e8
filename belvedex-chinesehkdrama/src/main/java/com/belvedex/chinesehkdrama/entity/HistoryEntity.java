/*
 * Plain ObjectBox entity holding one history record: a long id plus six strings for a drama's
 * name, id, poster, URL, episode and modification time. HistoryEntityCursor reads these public
 * fields directly when storing, and HistoryEntity_ describes them to the store, so renaming or
 * retyping a field means changing both.
 */
package com.belvedex.chinesehkdrama.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class HistoryEntity {

    @Id
    public long id;
    public String dramaName;
    public String dramaId;
    public String dramaPoster;
    public String dramaUrl;
    public String dramaEpisode;
    public String lastModified;

    public HistoryEntity() {
    }

    /**
     * The id parameter is an int widened to long, so ids above Integer.MAX_VALUE cannot be passed
     * here; setId takes the full range.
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
