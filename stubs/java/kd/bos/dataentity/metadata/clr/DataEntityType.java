// Stand-in for the host platform's entity type of a Java class.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityType implements IDataEntityType {
    private final Class<?> javaType;

    public static IDataEntityType getDataEntityType(Class<?> javaType) {
        return new DataEntityType(javaType);
    }

    public DataEntityType(Class<?> javaType) {
        this.javaType = javaType;
    }

    @Override
    public String getName() {
        return javaType.getSimpleName();
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}
