/*
 * Checks that a call made through the remote API utility from tenant t1 is answered by the local
 * tenant server using t2's database. Each side is prepared by switching RequestContext and saving
 * objects, and t1's tenant row gives t2's URL with the server's port. The teardown stops the
 * server, closes databases and clears the data folder so the next test starts empty.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.DeleteRuleDto;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TenantServerTest {
    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        TenantServer.stop();
        Db.closeAll();
        System.clearProperty("ctbotp.datadir");
    }

    @Test
    void remoteCallWorksOnTheNamedTenantsDatabase() throws Exception {
        // The data folder is set before the server starts and before any save.
        System.setProperty("ctbotp.datadir", dir.toString());
        int port = TenantServer.start();
        // tenant t2 has the sample app and rule r1
        RequestContext.set("t2", "a2");
        save("bos_devportal_bizapp", "id", "A1", "number", "demo", "name", "Demo app", "type", "0");
        save("ct_botp_crlist", "id", "r1");
        // the caller t1 knows t2 by URL and has a rule r1 too, but no app
        RequestContext.set("t1", "a1");
        save("ct_botp_tenant", "tenantid", "t2", "accountid", "a2",
                "url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        save("ct_botp_crlist", "id", "r1");

        JSONObject bills = JSON.parseObject(CtBotpApiUtils.get("t2", "a2", CtApiUrlEnum.GETENTITYOBJECT, null));
        // Only t2 saved the app, so these bill numbers show that the answer came from t2's
        // database.
        assertEquals(List.of("demo_srcbill", "demo_tgtbill"), bills.getJSONArray("data").stream()
                .map(b -> ((JSONObject) b).getString("number")).toList());

        DeleteRuleDto del = new DeleteRuleDto();
        del.setDelRuleIds(List.of("r1"));
        JSONObject answer = JSON.parseObject(CtBotpApiUtils.post("t2", "a2", CtApiUrlEnum.DELETERULES, JSON.toJSONString(del)));
        assertEquals("0", answer.getString("errorCode"));
        // The delete ran on t2: the caller's own r1 is still there, and after switching to t2 its
        // r1 is gone.
        assertNotNull(Orm.loadById("ct_botp_crlist", "r1"));
        RequestContext.set("t2", "a2");
        assertNull(Orm.loadById("ct_botp_crlist", "r1"));
    }

    /**
     * Values are alternating key and value pairs; an odd count throws at values[i + 1].
     */
    private static void save(String entity, String... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set(values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }
}
