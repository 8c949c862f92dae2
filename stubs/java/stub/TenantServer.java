// Remote-tenant replacement: the other tenants' open API over HTTP on the loopback address, each request answered from the named tenant's own database.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkUpReq;
import kd.bos.entity.ctbotp.apiparam.CtPushSaveReq;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.service.ctbotp.SyncCtConvertRule;
import kd.bos.service.ctbotp.save.CtBotpSaveService;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

/**
 * Port from the setting ctbotp.port (0 or unset: a free port). The request names its tenant and account
 * in the headers "tenantid" and "accountid"; the answer is {status, errorCode, message, data}. A tenant
 * has the bills whose metadata file names (key "bizapp") the number of one of that tenant's bos_devportal_bizapp records.
 */
public final class TenantServer {
    private static HttpServer server;
    private static ExecutorService pool;

    private TenantServer() {
    }

    /** Starts the server if it is not running; returns the bound port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("ctbotp.port", 0)), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tenant-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", TenantServer::handle);
            server.start();
        }
        return port();
    }

    /** The bound port, 0 when stopped. */
    public static synchronized int port() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdown();
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject(true);
        try {
            String tenant = ex.getRequestHeaders().getFirst("tenantid");
            String account = ex.getRequestHeaders().getFirst("accountid");
            if (tenant == null || account == null) {
                throw new IllegalArgumentException("the request names no tenant and account");
            }
            RequestContext.setThread(RequestContext.create(tenant, account));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object data = answer(ex.getRequestURI().getPath(), body.isEmpty() ? RuleEditorApi.query(ex.getRequestURI()) : JSON.parseObject(body));
            answer.put("status", true);
            answer.put("errorCode", "0");
            answer.put("message", "");
            answer.put("data", data);
        } catch (Exception e) {
            answer.put("status", false);
            answer.put("errorCode", "1");
            answer.put("message", String.valueOf(e));
        } finally {
            RequestContext.setThread(null);
        }
        byte[] out = SerializationUtils.toJsonString(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object answer(String path, JSONObject req) throws Exception {
        for (CtApiUrlEnum api : CtApiUrlEnum.values()) {
            if (!api.getPath().equals(path)) {
                continue;
            }
            switch (api) {
                case GETMAINENTITYINFO:
                    return mainEntityInfo(req.getString("entityNumber"), req.getString("localeId"));
                case GETENTITYOBJECT:
                    return entityObjects();
                case GETOBJECTTYPEREFS:
                    return objectTypeRefs(req.getString("entity"));
                case GETTREENODE:
                    return bizAppTree();
                case ADDSYNCROUTE:
                    kd.bos.service.ctbotp.save.lk.CtBotpRouteManage.addAllRoute(
                            SerializationUtils.fromJsonString(req.toJSONString(), kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs.class));
                    return null;
                case CTPUSHSAVE:
                    return CtBotpSaveService.save(SerializationUtils.fromJsonString(req.toJSONString(), CtPushSaveReq.class));
                case QUERYSYNCLOGRESULT:
                    return kd.bos.service.ctbotp.synclog.CtBotpQueryRstService.querySyncLogResult(
                            req.getJSONArray("logs").toJavaList(kd.bos.entity.ctbotp.sync.SyncLog.class));
                case GETTRACKDATAENTITY:
                    return kd.bos.service.ctbotp.utils.CtBotpTenantUtils.loadCtTrackDataEntity(req.getString("entityNumber"), req.getLong("billId"));
                case SYNCATTACHMENT:
                    return kd.bos.service.ctbotp.helper.CtAttachmentConvertHelper.saveAttachments(req);
                case GETCTENTRYLKUP:
                    return CtBillLkServiceHelper.getCtEntryLkUp(SerializationUtils.fromJsonString(req.toJSONString(), CtEntryLkUpReq.class));
                case SYNCRULE:
                    return new SyncCtConvertRule().syncRules(req.toJavaObject(CtRuleTreeNode.class));
                case DELETERULES:
                    JSONArray ids = req.getJSONArray("delRuleIds");
                    CtConvertMetaServiceHelper.delete(ids.toArray(new String[0]));
                    return ids.size();
                case GETAUTOMATCHFIELDS: case BUILDENTITYKEYS: case GETBILLTREENODE: case GETSOURCETREENODE: case FINDPROPERTY:
                case GETFIELDCAPTION: case GETATTACHMENTPANELAPLIST: case BUILDFILTERCOLUMNS: case BUILDF7PRAM: case BUILDSIMPLEBASEDATA:
                case TRANFORMULA:
                    return RuleEditorApi.answer(api, req);
                default:
                    throw new UnsupportedOperationException(api + " is not answered");
            }
        }
        throw new IllegalArgumentException("no API at " + path);
    }

    /** The bill's display name, or null where this tenant has no such bill. */
    private static JSONObject mainEntityInfo(String number, String localeId) {
        MainEntityType type = Meta.entityType(number);
        if (type == null || !apps().containsKey(type.getBizAppNumber())) {
            return null;
        }
        String name = type.getDisplayName().get(localeId);
        JSONObject dto = new JSONObject(true);
        dto.put("displayName", name != null ? name : type.getDisplayName().getLocaleValue());
        dto.put("bizAppNumber", type.getBizAppNumber());
        JSONArray fields = new JSONArray();
        JSONObject fieldNames = new JSONObject(true);
        JSONArray entries = new JSONArray();
        entries.add(comboItem("", "", ""));
        entries.add(comboItem(number, dto.getString("displayName"), "billhead"));
        addFields(type, "billhead", fields, fieldNames);
        for (EntityType entry : type.getAllEntities().values()) {
            if (entry == type) {
                continue;
            }
            entries.add(comboItem(entry.getName(), entry.getName(), "billhead|" + entry.getName()));
            addFields(entry, "billhead|" + entry.getName(), fields, fieldNames);
        }
        dto.put("targetConvertFields", fields);
        dto.put("sourceFieldNames", fieldNames);
        dto.put("comboItems", entries);
        dto.put("subComboItems", new JSONObject());
        dto.put("attachmentPanelApDtos", RuleEditorApi.answer(CtApiUrlEnum.GETATTACHMENTPANELAPLIST, new JSONObject(Map.of("entityNumber", number))));
        return dto;
    }

    /** The bill's fields of one entity: key, caption, entity-key chain, property class and base-data entity. */
    private static void addFields(DynamicObjectType entity, String entityKeys, JSONArray fields, JSONObject fieldNames) {
        for (IDataEntityProperty prop : entity.getProperties().values()) {
            if (prop instanceof EntryProp || !(prop instanceof DynamicProperty) || prop == entity.getPrimaryKey()) {
                continue;
            }
            DynamicProperty p = (DynamicProperty) prop;
            String caption = p.getConfig().getString("name") == null ? p.getName() : p.getConfig().getString("name");
            JSONObject field = new JSONObject(true);
            field.put("targetFieldKey", p.getName());
            field.put("targetFieldName", caption);
            field.put("targetEntityKeys", entityKeys);
            field.put("targetFieldType", "kd.bos.entity.property." + Character.toUpperCase(p.getType().charAt(0)) + p.getType().substring(1) + "Prop");
            field.put("targetBaseDataNumber", p.getConfig().getString("entity"));
            fields.add(field);
            fieldNames.put(p.getName(), caption);
        }
    }

    private static JSONObject comboItem(String value, String caption, String id) {
        JSONObject item = new JSONObject(true);
        item.put("value", value);
        item.put("caption", new LocaleString(caption));
        item.put("id", id);
        return item;
    }

    /** The base-data entities that the fields of this tenant's bill refer to; none where it has no such bill. */
    private static JSONArray objectTypeRefs(String number) {
        MainEntityType type = Meta.entityType(number);
        JSONArray refs = new JSONArray();
        if (type == null || !apps().containsKey(type.getBizAppNumber())) {
            return refs;
        }
        for (EntityType entity : type.getAllEntities().values()) {
            for (IDataEntityProperty prop : entity.getProperties().values()) {
                if (prop instanceof BasedataProp && !refs.contains(((BasedataProp) prop).getBaseEntityId())) {
                    refs.add(((BasedataProp) prop).getBaseEntityId());
                }
            }
        }
        return refs;
    }

    /** This tenant's bills with their apps and clouds. */
    private static JSONArray entityObjects() {
        Map<String, DynamicObject> apps = apps();
        Map<String, DynamicObject> clouds = new HashMap<>();
        for (DynamicObject cloud : BizCloudServiceHelp.getAllBizClouds()) {
            clouds.put(cloud.getString("id"), cloud);
        }
        JSONArray bills = new JSONArray();
        for (String number : Meta.numbers()) {
            MainEntityType type = Meta.entityType(number);
            DynamicObject app = type == null ? null : apps.get(type.getBizAppNumber());
            if (app == null) {
                continue;
            }
            DynamicObject cloud = clouds.get(app.getString("bizcloud"));
            JSONObject dto = new JSONObject(true);
            dto.put("id", number);
            dto.put("number", number);
            dto.put("name", type.getDisplayName().getLocaleValue());
            dto.put("bizAppId", app.getString("id"));
            dto.put("bizAppIdName", app.getString("name"));
            dto.put("bizcloudName", cloud == null ? null : cloud.getString("name"));
            dto.put("bizcloudNumber", cloud == null ? null : cloud.getString("number"));
            bills.add(dto);
        }
        return bills;
    }

    private static Map<String, DynamicObject> apps() {
        Map<String, DynamicObject> apps = new HashMap<>();
        for (DynamicObject app : BizAppServiceHelp.getAllBizApps()) {
            apps.put(app.getString("number"), app);
        }
        return apps;
    }

    /** The cloud/app tree as the project's CtBizAppTreeBuilder builds it (the class is package-private). */
    private static Object bizAppTree() throws Exception {
        Constructor<?> ctor = Class.forName("kd.bos.designer.ctbotp.CtBizAppTreeBuilder").getDeclaredConstructor();
        ctor.setAccessible(true);
        Object builder = ctor.newInstance();
        Method buildTree = builder.getClass().getDeclaredMethod("buildTree");
        buildTree.setAccessible(true);
        buildTree.invoke(builder);
        return JSON.toJSON(builder);
    }
}
