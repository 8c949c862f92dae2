// Stand-in for the host platform's listener of a filter grid's F7 list closing.
package kd.bos.form.control.events;

public interface FilterGridF7CloseCallBackListener {
    void filterGridF7CloseCallBack(FilterGridF7CloseCallBackEvent evt);
}
