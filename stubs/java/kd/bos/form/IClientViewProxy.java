// Stand-in for the host platform's proxy of the actions sent to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object value);

    void removeAction(String action);

    /** Asks the client for a value of its local storage; the answer comes to clientCallBack. */
    void getClientLocalStorage(String name);
}
