// Stands in for the platform: flat query rows from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        DynamicObjectType type = new DynamicObjectType(entity);
        for (Map<String, Object> row : rows(entity, fields, filters)) {
            DynamicObject obj = new DynamicObject(type);
            row.forEach(obj::set);
            result.add(obj);
        }
        return result;
    }

    /**
     * algoKey and orderBy are ignored, so the rows come in store order. The platform's query would
     * sort them by orderBy.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(rows(entity, fields, filters));
    }

    private static List<Map<String, Object>> rows(String entity, String fields, QFilter[] filters) {
        List<String> names = Arrays.asList(fields.split("\\s*,\\s*"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : Store.records(entity)) {
            for (DynamicObject context : contexts(record, names, filters)) {
                if (QFilter.testAll(filters, context)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String name : names) {
                        List<Object> values = QFilter.values(context, name);
                        row.put(name, values.isEmpty() ? null : values.get(0));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The record itself, or one copy per row of the entry that the fields or filters name, holding just that row. */
    static List<DynamicObject> contexts(DynamicObject record, List<String> names, QFilter[] filters) {
        List<String> all = new ArrayList<>(names);
        if (filters != null) {
            Arrays.stream(filters).forEach(f -> all.add(f.getProperty()));
        }
        for (String name : all) {
            String head = name.split("\\.")[0];
            if (record.get(head) instanceof DynamicObjectCollection) {
                List<DynamicObject> contexts = new ArrayList<>();
                for (DynamicObject entry : record.getDynamicObjectCollection(head)) {
                    DynamicObject context = new DynamicObject(record.getDynamicObjectType());
                    for (IDataEntityProperty p : record.getDynamicObjectType().getProperties()) {
                        context.set(p.getName(), record.get(p.getName()));
                    }
                    DynamicObjectCollection one = new DynamicObjectCollection();
                    one.add(entry);
                    context.set(head, one);
                    contexts.add(context);
                }
                return contexts;
            }
        }
        return List.of(record);
    }
}
