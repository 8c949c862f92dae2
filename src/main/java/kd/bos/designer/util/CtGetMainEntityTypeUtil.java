/*
 * Posts a request for an entity's main type description to a remote service, caches the response's
 * "data" part as JSON under the entity number, and returns that part as a DTO.
 */
package kd.bos.designer.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.apiparam.CtMainEntityTypeReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.form.IPageCache;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

public class CtGetMainEntityTypeUtil {

    public static MainEntityTypeDto getMainEntityType(String tenant, String accountId, String entityNumber, IPageCache pageCache) {
        // The current request's language goes into the request alongside the entity number.
        String localeId = RequestContext.get().getLang().toString();
        CtMainEntityTypeReq mainEntityTypeReq = new CtMainEntityTypeReq(entityNumber, false, false, localeId);
        String result = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.GETMAINENTITYINFO, SerializationUtils.toJsonString(mainEntityTypeReq));
        Map<String,Object> openApiResult = SerializationUtils.fromJsonString(result,Map.class);
        // Keyed by entity number alone, so a later call for the same number overwrites the earlier
        // entry.
        pageCache.put(entityNumber,SerializationUtils.toJsonString(openApiResult.get("data")));
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")),MainEntityTypeDto.class);
    }
}
