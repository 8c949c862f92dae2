// Stand-in for the host platform's kind of check message.
package kd.bos.entity.botp;

public enum MsgType {
    Error("error"), Warning("warning"), Info("info");

    private final String value;

    MsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
