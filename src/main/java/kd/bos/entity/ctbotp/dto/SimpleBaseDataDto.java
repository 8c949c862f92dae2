package kd.bos.entity.ctbotp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the BUILDSIMPLEBASEDATA API: the filter values of the picked base data.
 */
public class SimpleBaseDataDto {
    /**
     * Empty, not null, until a setter puts another list or null.
     */
    private List<Object> values = new ArrayList<>();

    public List<Object> getValues() {
        return values;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }
}
