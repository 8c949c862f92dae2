/*
 * Checks the filters of three lists: the web API list, the API log list and the app tree of the
 * rule list ct_botp_crlist. Each test seeds rows by sql, opens the list and compares the primary
 * keys of its rows.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class ListFormsTest extends RunnerTest {
    private List<Object> ids() {
        return ((ListView) top()).getRows().stream().map(r -> r.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void webApiListsShowOnlyTheGroupKdCtsyX() {
        // API a1 is the only one in group KD_CTSY_X. Log 21 is the only log of type
        // isc_apic_webapi that points at a1; log 22 points at a2 of group OTHER, and log 23 has
        // another type.
        run("sql insert into T_OPENAPI_APIGROUP (FID, FNumber) values (1959394011491863552, 'KD_CTSY_X'), (2, 'OTHER')",
                "sql insert into T_OPENAPI_CUSTOMAPI (FID, FNumber, FGroup) values (11, 'a1', 1959394011491863552), (12, 'a2', 2)",
                "sql insert into T_ISC_APIC_LOG (FID, FType, FApi) values (21, 'isc_apic_webapi', 11), (22, 'isc_apic_webapi', 12), (23, 'x', 11)",
                "list openapi_customapi");
        assertEquals(List.of(11L), ids());
        assertEquals(1, ((ListView) top()).getTreeNodes().size());
        run("close", "list isc_apic_log");
        assertEquals(List.of(21L), ids());
    }

    @Test
    void ruleListAppTreeFiltersRulesByAppAndItsExtensions() {
        // A1X has type '2' and master A1, so it counts as an extension of A1. A rule is listed
        // under a node if either its source app or its target app falls under that node.
        run("sql insert into T_META_BIZCLOUD (FID, FNumber) values ('C1', 'scm'), ('C2', 'fi')",
                "sql insert into T_META_BIZAPP (FID, FNumber, FType, FBizcloud, FMasterid) values ('A1', 'pur', '0', 'C1', null),"
                        + " ('A2', 'gl', '0', 'C2', null), ('A1X', 'purx', '2', 'C1', 'A1')",
                "sql insert into T_CTBOTP_ConvertRule (FID, FSourcebizappid, FTargetbizappid) values ('r1', 'A1', 'A1'),"
                        + " ('r2', 'A2', 'A2'), ('r3', 'A1X', 'A2')",
                "list ct_botp_crlist");
        assertEquals(3, ids().size());
        run("node tree A1");
        // r3 comes from A1X, the extension, so it shows under A1.
        assertEquals(List.of("r1", "r3"), ids());
        run("node tree C2");
        // r3 targets A2 of cloud C2.
        assertEquals(List.of("r2", "r3"), ids());
        // Node "0" shows all three rules again.
        run("node tree 0");
        assertEquals(3, ids().size());
    }
}
