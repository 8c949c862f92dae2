// Stand-in for the host platform's design metadata of a convert rule.
package kd.bos.metadata.botp;

import kd.bos.metadata.DesignMeta;

public class DesignConvertRuleMeta extends DesignMeta {
    /** The entity of the convert rules' design store: here the one the rule designer writes. */
    public static final String STORE = "ct_botp_crlist";
}
