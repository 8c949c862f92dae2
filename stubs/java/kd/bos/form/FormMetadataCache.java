// Stand-in for the host platform's form metadata cache: a form's configuration is its metadata file.
package kd.bos.form;

public class FormMetadataCache {
    /** The list configuration of an entity: its metadata file where it is stored in a table, else null. */
    public static Object getListFormConfig(String entity) {
        com.alibaba.fastjson.JSONObject file = stub.Meta.file(entity);
        return file != null && file.containsKey("table") ? file : null;
    }
}
