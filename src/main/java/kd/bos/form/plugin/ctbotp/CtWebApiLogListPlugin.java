/*
 * Narrows an API log list to entries of type isc_apic_webapi whose API is one of the custom open
 * APIs in a single group. Each setFilter call loads that group's APIs through the cache helper,
 * gathers their ids for an "in" condition, and writes their names to the info log.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 *  <p>Restricts the API log list to the web APIs of the KD_CTSY_X group.</p>
 */

public class CtWebApiLogListPlugin extends AbstractListPlugin {
    private static final String APILOG_ENTITYNUMBER = "isc_apic_log";
    private static final String OPENAPI_ENTITYNUMBER = "openapi_customapi";
    private static final Log log = LogFactory.getLog(CtWebApiLogListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The group's APIs are looked up again on every filter setup rather than kept in a field.
        List<Long> ids = loadOpenApiLogData();
        QFilter qFilter =  new QFilter("type", "=", "isc_apic_webapi")
                .and(new QFilter("api.id","in",ids));
        e.getQFilters().add(qFilter);
    }

    private List<Long> loadOpenApiLogData() {

        List<Long> ids = new ArrayList<>(16);
        String selectProp = "id,number,name";
        // The group is matched by both id and number, the same pair used by the web API tree list.
        QFilter qFilter = new QFilter("group.id", "=", 1959394011491863552L)
                .and(new QFilter("group.number","=","KD_CTSY_X"));
        Map<Object, DynamicObject> webApiDatas = BusinessDataServiceHelper.loadFromCache(OPENAPI_ENTITYNUMBER, selectProp, new QFilter[]{qFilter});
        // A set, so an API name shared by several APIs is logged once, in hash order rather than
        // load order.
        Set<String> webApiNames = new HashSet<>();
        for(Map.Entry<Object, DynamicObject> webApiDataEntry : webApiDatas.entrySet()) {
            // The map key is the record id, and the cast requires it to be a Long.
            ids.add((Long) webApiDataEntry.getKey());
            Object name = webApiDataEntry.getValue().get("name");
            if(name != null){
                webApiNames.add(name.toString());
            }
        }
        // Names are joined with a full-width semicolon into a single info line.
        log.info(String.join("；",webApiNames));
        return ids;
    }
}
