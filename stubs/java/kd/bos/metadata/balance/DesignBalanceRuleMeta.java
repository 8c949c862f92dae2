// Stand-in for the host platform's design metadata of a balance update rule (none are kept here).
package kd.bos.metadata.balance;

import kd.bos.metadata.DesignMeta;

public class DesignBalanceRuleMeta extends DesignMeta {
}
