// Stand-in for the host platform's rule check message.
package kd.bos.entity.botp;

public class CheckMessage {
    private CheckPoint checkPoint;
    private MsgType msgType;
    private String message;

    public CheckMessage() {
    }

    public CheckMessage(CheckPoint checkPoint, MsgType msgType, String message) {
        this.checkPoint = checkPoint;
        this.msgType = msgType;
        this.message = message;
    }

    public CheckPoint getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(CheckPoint checkPoint) {
        this.checkPoint = checkPoint;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
