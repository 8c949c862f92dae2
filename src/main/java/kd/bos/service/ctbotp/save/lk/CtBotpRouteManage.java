/*
 * addAllRoute takes a set of bill id pairs between one source and one target tenant account
 * entity. It loads the routes already stored for those source bills and saves a new route only for
 * each pair not yet seen. It then logs how many were new.
 */
package kd.bos.service.ctbotp.save.lk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.apiparam.CtSyncRouteArgs;
import kd.bos.entity.ctbotp.link.CtBillIdLink;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * The sync routes of this tenant account (bos_ctbotp_syncroute): which target bill of which tenant account was made
 * from which source bill. Both the target and the source side keep them.
 */
public class CtBotpRouteManage {
    private static final Log log = LogFactory.getLog(CtBotpRouteManage.class);
    private static final String ENTITY_ROUTE = "bos_ctbotp_syncroute";

    /** Records a route for each bill id pair of the args that is not recorded yet. */
    public static void addAllRoute(CtSyncRouteArgs args) {
        // These ids feed the "in" filter below, so only routes of these source bills are loaded.
        List<Long> sBillIds = new ArrayList<>();
        args.getBillIdLinks().forEach(link -> sBillIds.add(link.getsBillId()));
        // Every column of both sides is matched, so a route between the same bills but other
        // accounts or entities doesn't count as known.
        QFilter[] filters = {new QFilter("stenantcode", "=", args.getStenantCode()), new QFilter("saccountid", "=", args.getsAccountId()),
                new QFilter("sentitykey", "=", args.getsEntityKey()), new QFilter("ttenantcode", "=", args.getTtenantCode()),
                new QFilter("taccountid", "=", args.gettAccountId()), new QFilter("tentitykey", "=", args.gettEntityKey()),
                new QFilter("sbillid", "in", sBillIds)};
        // Seeded with the stored pairs; membership uses CtBillIdLink equality.
        Set<CtBillIdLink> known = new HashSet<>();
        for (DynamicObject route : BusinessDataServiceHelper.load(ENTITY_ROUTE, "sbillid,tbillid", filters)) {
            known.add(new CtBillIdLink(route.getLong("sbillid"), route.getLong("tbillid")));
        }
        List<DynamicObject> routes = new ArrayList<>();
        for (CtBillIdLink link : args.getBillIdLinks()) {
            // add returns false for a stored pair or a pair repeated earlier in the args, so a
            // repeated pair makes one route.
            if (!known.add(link)) {
                continue;
            }
            DynamicObject route = BusinessDataServiceHelper.newDynamicObject(ENTITY_ROUTE);
            route.set("stenantcode", args.getStenantCode());
            route.set("saccountid", args.getsAccountId());
            route.set("sentitykey", args.getsEntityKey());
            route.set("sbillid", link.getsBillId());
            route.set("ttenantcode", args.getTtenantCode());
            route.set("taccountid", args.gettAccountId());
            route.set("tentitykey", args.gettEntityKey());
            route.set("tbillid", link.gettBillId());
            route.set("createtime", TimeServiceHelper.now());
            routes.add(route);
        }
        SaveServiceHelper.save(routes.toArray(new DynamicObject[0]));
        // E.g. three links, one already stored, log "2 of 3 routes new".
        log.info("addAllRoute " + args.getsEntityKey() + " -> " + args.gettEntityKey() + ": " + routes.size() + " of "
                + args.getBillIdLinks().size() + " routes new");
    }
}
