// Stand-in for the host platform's layout margin.
package kd.bos.metadata.form;

public class Margin {
    private String top;
    private String bottom;
    private String right;

    public void setTop(String top) {
        this.top = top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
