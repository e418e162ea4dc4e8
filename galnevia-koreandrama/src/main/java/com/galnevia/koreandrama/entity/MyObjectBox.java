/*
 * Builds the ObjectBox store configuration for the two entities. builder takes the serialized
 * schema from getModel and pairs it with the EntityInfo singletons of BookmarkEntity_ and
 * HistoryEntity_. The returned builder is left for the caller to finish.
 */
package com.galnevia.koreandrama.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BookmarkEntity_.__INSTANCE);
        builder.entity(HistoryEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Repeats the id and uid given to HistoryEntity below, which is the highest entity id in
        // the model; no indexes or relations are declared, hence the zeros.
        modelBuilder.lastEntityId(2, 1950327774832630309L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // BookmarkEntity
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BookmarkEntity");
        // lastPropertyId repeats the id and uid of dramaUrl, whose id 6 is the highest here. The
        // ids 1, 2, 5, 6 and 4 match those in BookmarkEntity_ and need not be consecutive.
        entityBuilder.id(1, 5589272619368194132L).lastPropertyId(6, 2987962426974967313L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 9100081691112531200L).flags(5);
        entityBuilder.property("dramaName", 9).id(2, 1375069517524611724L);
        entityBuilder.property("dramaPoster", 9).id(5, 4860639102262277960L);
        entityBuilder.property("dramaUrl", 9).id(6, 2987962426974967313L);
        entityBuilder.property("lastModified", 9).id(4, 5514957746725880498L);
        entityBuilder.entityDone();

        // HistoryEntity
        entityBuilder = modelBuilder.entity("HistoryEntity");
        // Property ids 1 to 7 follow field order, and lastModified's id 7 is recorded as the last
        // property id, matching HistoryEntity_.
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

        return modelBuilder.build();
    }
}
