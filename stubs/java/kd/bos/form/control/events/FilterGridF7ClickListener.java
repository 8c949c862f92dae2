// Stand-in for the host platform's listener of a filter grid's F7 clicks.
package kd.bos.form.control.events;

public interface FilterGridF7ClickListener {
    void filterGridF7Click(FilterGridF7ClickEvent evt);
}
