// Stand-in for the host platform's design metadata: the id of a design object and the app it belongs to.
package kd.bos.metadata;

public class DesignMeta {
    private String id;
    private String bizappId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }
}
