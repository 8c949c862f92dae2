// Stand-in for the host platform's data set: the rows of a query, read once.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    @Override
    void close();

    /** A data set over the given rows. */
    static DataSet of(List<Row> rows) {
        Iterator<Row> it = rows.iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return it.next();
            }

            @Override
            public Iterator<Row> iterator() {
                return this;
            }

            @Override
            public void close() {
            }
        };
    }
}
