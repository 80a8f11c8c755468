// Stands in for the platform: the type of a DynamicObject, named by its entity number.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final String name;
    private final Set<String> properties = new LinkedHashSet<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(String property) {
        properties.add(property);
    }

    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        for (String p : properties) {
            list.add(() -> p);
        }
        return list;
    }
}
