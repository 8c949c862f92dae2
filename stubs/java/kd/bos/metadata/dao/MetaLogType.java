// Stand-in for the host platform's metadata log types.
package kd.bos.metadata.dao;

public enum MetaLogType {
    BotpInit(10), BotpSave(11);

    private final int value;

    MetaLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
