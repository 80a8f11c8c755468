// Stands in for the platform: whole records from the store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity) {
        QFilter idFilter = new QFilter("id", "=", pk);
        return Store.records(entity).stream().filter(idFilter::test).findFirst().orElse(null);
    }

    /**
     * Here fields only decides which entry rows the filters are tried on. Each matching record
     * comes back whole, while the platform's load fills just the properties listed in fields.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<String> names = Arrays.asList(fields.split("\\s*,\\s*"));
        return Store.records(entity).stream()
                .filter(r -> QueryServiceHelper.contexts(r, names, filters).stream()
                        .anyMatch(c -> QFilter.testAll(filters, c)))
                .toArray(DynamicObject[]::new);
    }
}
