/*
 * Maps each cross-tenant API to a fixed path string, which getPath returns. Every path starts with
 * /ctbotp/, followed by a lower-camel-case name that mostly matches the constant. Request and
 * response classes name their API by these constants, while only the path string identifies the
 * endpoint itself.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * The cross-tenant open API: each value is one API, with its path below the tenant's URL.
 */
public enum CtApiUrlEnum {
    ADDSYNCROUTE("/ctbotp/addSyncRoute"),
    BUILDENTITYKEYS("/ctbotp/buildEntityKeys"),
    /**
     * The constant's spelling differs from its path, buildF7Param. Code refers to the constant and
     * the endpoint to the path, so renaming one does not change the other.
     */
    BUILDF7PRAM("/ctbotp/buildF7Param"),
    BUILDFILTERCOLUMNS("/ctbotp/buildFilterColumns"),
    BUILDSIMPLEBASEDATA("/ctbotp/buildSimpleBaseData"),
    CTPUSHSAVE("/ctbotp/ctPushSave"),
    DELETERULES("/ctbotp/deleteRules"),
    FINDPROPERTY("/ctbotp/findProperty"),
    GETATTACHMENTPANELAPLIST("/ctbotp/getAttachmentPanelApList"),
    GETAUTOMATCHFIELDS("/ctbotp/getAutoMatchFields"),
    GETBILLTREENODE("/ctbotp/getBillTreeNode"),
    GETCTENTRYLKUP("/ctbotp/getCtEntryLkUp"),
    GETENTITYOBJECT("/ctbotp/getEntityObject"),
    GETFIELDCAPTION("/ctbotp/getFieldCaption"),
    GETMAINENTITYINFO("/ctbotp/getMainEntityInfo"),
    GETOBJECTTYPEREFS("/ctbotp/getObjectTypeRefs"),
    GETSOURCETREENODE("/ctbotp/getSourceTreeNode"),
    GETTRACKDATAENTITY("/ctbotp/getTrackDataEntity"),
    GETTREENODE("/ctbotp/getTreeNode"),
    QUERYSYNCLOGRESULT("/ctbotp/querySyncLogResult"),
    SYNCATTACHMENT("/ctbotp/syncAttachment"),
    SYNCRULE("/ctbotp/syncRule"),
    TRANFORMULA("/ctbotp/tranFormula");

    /**
     * Every path begins with a slash and has none at the end. Joining a path to a base URL that
     * already ends in a slash therefore produces a double slash.
     */
    private final String path;

    CtApiUrlEnum(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
