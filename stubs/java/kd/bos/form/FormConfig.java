// Stand-in for the host platform's registered settings of a form: its plug-ins, from its metadata file.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;
import com.alibaba.fastjson.JSONObject;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }

    public List<Plugin> getPlugins() {
        List<Plugin> plugins = new ArrayList<>();
        JSONObject file = stub.Meta.file(formId);
        if (file != null && file.getJSONArray("plugins") != null) {
            file.getJSONArray("plugins").toJavaList(String.class).forEach(c -> plugins.add(new Plugin(c)));
        }
        return plugins;
    }
}
