/*
 * Stand-in for the host platform: the type of a record, its entity name and the property names
 * given when the type is made.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties;

    public DataEntityType(String name, String... propertyNames) {
        this.name = name;
        this.properties = new DataEntityPropertyCollection(propertyNames);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
