/*
 * Builds the ObjectBox store setup. The schema comes from getModel, which declares both entities
 * and their numbered properties, and builder() then registers the two EntityInfo singletons. The
 * ids in getModel must match those in BookmarkEntity_ and HistoryEntity_.
 */
package com.galnevia.chinesehkdrama.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Builder to create the BoxStore.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The caller gets back a builder with both entities registered, and still has to finish it
        // to open a store.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BookmarkEntity_.__INSTANCE);
        builder.entity(HistoryEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last-entity pair repeats HistoryEntity's id and long, because entity 2 is the
        // highest.
        modelBuilder.lastEntityId(2, 1950327774832630309L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // BookmarkEntity
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BookmarkEntity");
        // lastPropertyId 6 repeats the pair given to dramaUrl, which has the highest property id
        // although it is listed fourth.
        entityBuilder.id(1, 5589272619368194132L).lastPropertyId(6, 2987962426974967313L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 9100081691112531200L).flags(5);
        entityBuilder.property("dramaName", 9).id(2, 1375069517524611724L);
        // These ids must equal the second Property argument in BookmarkEntity_: dramaPoster 5,
        // dramaUrl 6, lastModified 4.
        entityBuilder.property("dramaPoster", 9).id(5, 4860639102262277960L);
        entityBuilder.property("dramaUrl", 9).id(6, 2987962426974967313L);
        entityBuilder.property("lastModified", 9).id(4, 5514957746725880498L);
        entityBuilder.entityDone();

        // HistoryEntity
        entityBuilder = modelBuilder.entity("HistoryEntity");
        entityBuilder.id(2, 1950327774832630309L).lastPropertyId(7, 8916292147551102707L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 7512154953401737107L).flags(5);
        entityBuilder.property("dramaName", 9).id(2, 4750578549911888230L);
        entityBuilder.property("dramaId", 9).id(3, 623872144001434225L);
        entityBuilder.property("dramaPoster", 9).id(4, 1895067809396153361L);
        entityBuilder.property("dramaUrl", 9).id(5, 7161211013284474753L);
        entityBuilder.property("dramaEpisode", 9).id(6, 8121535940365836423L);
        entityBuilder.property("lastModified", 9).id(7, 8916292147551102707L);
        entityBuilder.entityDone();

        // The finished model becomes the byte array that the BoxStoreBuilder constructor takes.
        return modelBuilder.build();
    }
}
