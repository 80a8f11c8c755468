// Stands in for the platform's data model: a form's fields, from its view file, in one DynamicObject.
package kd.bos.stub;

import com.google.gson.JsonObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
    private final FormView view;
    private final JsonObject fields;
    private final DynamicObject data;

    DataModel(FormView view, String entity, JsonObject fields) {
        this.view = view;
        this.fields = fields;
        data = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (String name : fields.keySet()) {
            JsonObject f = fields.getAsJsonObject(name);
            if (!f.has("entry")) {
                data.set(name, "entry".equals(type(f)) ? new DynamicObjectCollection()
                        : "mulbasedata".equals(type(f)) ? new MulBasedataDynamicObjectCollection()
                        : convert(f, f.has("default") ? f.get("default").getAsString() : null));
            }
        }
    }

    private static String type(JsonObject field) {
        return field.has("type") ? field.get("type").getAsString() : "text";
    }

    String entityOf(String field) {
        return fields.getAsJsonObject(field).get("entity").getAsString();
    }

    /** A basedata field set by id holds the record; a multi-basedata field set by ids holds rows with fbasedataid. */
    private Object convert(JsonObject field, Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        String entity = field.has("entity") ? field.get("entity").getAsString() : null;
        switch (type(field)) {
            case "basedata":
                return BusinessDataServiceHelper.loadSingle(Long.valueOf(value.toString()), entity);
            case "mulbasedata":
                MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
                for (Object id : value instanceof Object[] ? (Object[]) value : value.toString().split(",")) {
                    DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity + "_mul"));
                    row.set("fbasedataid", BusinessDataServiceHelper.loadSingle(Long.valueOf(id.toString()), entity));
                    rows.add(row);
                }
                return rows;
            case "integer":
                return Integer.valueOf(value.toString());
            default:
                return value;
        }
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, 0);
    }

    /** Sets a field (in the given row of its entry, added when needed), then tells the plug-ins. */
    public void setValue(String name, Object value, int row) {
        JsonObject field = fields.getAsJsonObject(name);
        DynamicObject target = data;
        if (field.has("entry")) {
            String entry = field.get("entry").getAsString();
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
            while (rows.size() <= row) {
                rows.add(new DynamicObject(EntityMetadataCache.getDataEntityType(entry)));
            }
            target = rows.get(row);
        }
        Object oldValue = target.get(name);
        Object newValue = convert(field, value);
        target.set(name, newValue);
        Screen.show("field " + name + (field.has("entry") ? "[" + row + "]" : "") + " = " + newValue);
        PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(oldValue, newValue)});
        view.plugins().forEach(p -> p.propertyChanged(args));
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String name) {
        return data.getDynamicObjectCollection(name);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) data.getDynamicObjectType();
    }
}
