// Stand-in for the host platform's rule check result: passes while it holds no error.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    private List<CheckMessage> messages = new ArrayList<>();

    public List<CheckMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<CheckMessage> messages) {
        this.messages = messages;
    }

    public void addErrorMessage(CheckPoint checkPoint, String message) {
        messages.add(new CheckMessage(checkPoint, MsgType.Error, message));
    }

    public boolean isPass() {
        return messages.stream().noneMatch(m -> m.getMsgType() == MsgType.Error);
    }
}
