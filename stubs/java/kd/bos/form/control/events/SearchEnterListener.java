// Stand-in for the host platform's search listener.
package kd.bos.form.control.events;

import java.util.List;

public interface SearchEnterListener {
    default List<String> getSearchList(SearchEnterEvent evt) {
        return null;
    }

    default void search(SearchEnterEvent evt) {
    }
}
