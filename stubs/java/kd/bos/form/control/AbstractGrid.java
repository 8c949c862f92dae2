// Stand-in for the host platform's grid: its selected rows and, from the model, its focus row.
package kd.bos.form.control;

public abstract class AbstractGrid extends kd.bos.form.container.Container {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        this.selectRows = rows;
    }

    public EntryState getEntryState() {
        return new EntryState(view.getModel().getEntryCurrentRowIndex(key), selectRows);
    }

    /** The grid's state as the client reports it. */
    public static class EntryState {
        private final int focusRow;
        private final int[] selectedRows;

        public EntryState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
