/*
 * Stand-in for the host platform: the properties of an entity type, found by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection {

    private final Set<String> names;

    public DataEntityPropertyCollection(String... names) {
        this.names = new HashSet<>(Arrays.asList(names));
    }

    /**
     * The property of that name, or null when the type has none.
     */
    public IDataEntityProperty get(String name) {
        return names.contains(name) ? () -> name : null;
    }
}
