// Stand-in for the host platform's design metadata of a write-back rule (none are kept here).
package kd.bos.metadata.botp;

import kd.bos.metadata.DesignMeta;

public class DesignWriteBackRuleMeta extends DesignMeta {
}
