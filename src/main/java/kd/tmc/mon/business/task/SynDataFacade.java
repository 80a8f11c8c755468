/*
 * Copies every bank journal into the bank journal copy entity in a single save. It loads all
 * journals, then loads only the copies whose ids match those journals. Each journal's property
 * values are written onto its existing copy, or onto a new copy that takes the journal's primary
 * key. A second run therefore overwrites the earlier copies by id instead of adding new records.
 * No step filters the journals by date, org or status.
 */
package kd.tmc.mon.business.task;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据同步
 */
public class SynDataFacade {

    /**
     * 全量同步银行日记账到银行日记账副本，按ID覆盖已有副本
     */
    public static void allSynBanJournalData() {
        MainEntityType copyType = EntityMetadataCache.getDataEntityType("mon_bankjournalcopy");
        // The field list comes from the journal entity alone and is used for both loads, so the
        // copies are read with the journal's field names.
        String fields = EntityMetadataCache.getDataEntityType("cas_bankjournal").getProperties().stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
        // A null filter loads every journal, so the work grows with the whole journal table.
        DynamicObject[] journals = BusinessDataServiceHelper.load("cas_bankjournal", fields, null);
        Object[] journalIds = Arrays.stream(journals).map(DynamicObject::getPkValue).toArray();
        // Only copies whose id matches a loaded journal are read; copies of journals no longer
        // present are neither read nor touched.
        Map<Object, DynamicObject> copies = Arrays.stream(BusinessDataServiceHelper.load("mon_bankjournalcopy", fields,
                new QFilter[]{new QFilter("id", QCP.in, journalIds)})).collect(Collectors.toMap(DynamicObject::getPkValue, copy -> copy));
        SaveServiceHelper.save(Arrays.stream(journals).map(journal -> {
            // An existing copy is reused, so the save updates it. A missing one is built on the
            // journal's own primary key, for example a new copy with id 1001 for journal 1001.
            DynamicObject copy = copies.computeIfAbsent(journal.getPkValue(), pk -> new DynamicObject(copyType, pk));
            // Every property of the journal's type is copied by name, including the id, so the
            // copy holds the same values as the journal at load time.
            journal.getDynamicObjectType().getProperties().forEach(prop -> copy.set(prop.getName(), journal.get(prop.getName())));
            return copy;
        }).toArray(DynamicObject[]::new));
    }
}
