// Stand-in for the host platform's language part of a balance update rule's design metadata.
package kd.bos.metadata.balance;

public class DesignBalanceRuleMetaL {
}
