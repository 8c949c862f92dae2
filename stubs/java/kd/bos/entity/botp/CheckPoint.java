// Stand-in for the host platform's rule check point: a named point under a parent point.
package kd.bos.entity.botp;

public class CheckPoint {
    private CheckPoint parent;
    private String name;

    public CheckPoint() {
    }

    public CheckPoint(CheckPoint parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public CheckPoint getParent() {
        return parent;
    }

    public void setParent(CheckPoint parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The names from the top point down to this one, joined by " / "; blank names are left out. */
    public String getFullPoint() {
        String up = parent == null ? "" : parent.getFullPoint();
        if (name == null || name.isEmpty()) {
            return up;
        }
        return up.isEmpty() ? name : up + " / " + name;
    }
}
