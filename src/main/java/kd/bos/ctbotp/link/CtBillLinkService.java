package kd.bos.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The bill links (bos_ctbotp_billlk) that the target side writes when it saves a pushed bill.
 */
public class CtBillLinkService {

    /** The links whose target bill is one of the given bills of the tenant account: their direct source bills. */
    public static List<CtBillLk> getCtDirtBillLkUp(CtLkUpQueryArgs args) {
        // The four filters all apply at once, so a link comes back only when its tenant code,
        // account, entity and bill id all match. The bill id only has to be one of the given ids.
        QFilter[] filters = {new QFilter("ttenantcode", "=", args.gettTenantCode()), new QFilter("taccountid", "=", args.gettAccountId()),
                new QFilter("tentitykey", "=", args.gettEntityKey()), new QFilter("tbillid", "in", args.gettBillIds())};
        List<CtBillLk> links = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("bos_ctbotp_billlk", "", filters)) {
            // Each row is copied into a CtBillLk through its JSON form, so a CtBillLk property is
            // filled only from a row value of the same name.
            links.add(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(row.getValues()), CtBillLk.class));
        }
        return links;
    }
}
