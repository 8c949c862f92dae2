// Stand-in for the host platform's list of formula functions and their groups.
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FunctionTypes {
    private List<FunctionGroup> functionGroups = new ArrayList<>();
    private List<FunctionType> functionTypes = new ArrayList<>();

    /** A new list each call: the common math, text and date functions. */
    public static FunctionTypes getCommonFuncs() {
        FunctionTypes types = new FunctionTypes();
        types.addGroup("Math", "数学函数", "ABS", "ROUND", "MAX", "MIN");
        types.addGroup("Text", "文本函数", "LEN", "SUBSTR", "CONCAT", "TRIM");
        types.addGroup("Date", "日期函数", "TODAY", "NOW");
        return types;
    }

    /** Adds a group and one function for each id, the id also being its caption. */
    public void addGroup(String groupId, String groupName, String... functionIds) {
        functionGroups.add(new FunctionGroup(groupId, groupName));
        for (String id : functionIds) {
            FunctionType type = new FunctionType();
            type.setId(id);
            type.setName(id);
            type.setGroupId(groupId);
            functionTypes.add(type);
        }
    }

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }

    /** &lt;FunctionTypes&gt; with one &lt;FunctionGroup Id Name/&gt; per group and &lt;FunctionType Id Name GroupId/&gt; per function. */
    public static String serializeToXML(FunctionTypes types) {
        Element root = DocumentHelper.createElement("FunctionTypes");
        for (FunctionGroup group : types.functionGroups) {
            root.addElement("FunctionGroup").addAttribute("Id", group.getId()).addAttribute("Name", group.getName());
        }
        for (FunctionType type : types.functionTypes) {
            root.addElement("FunctionType").addAttribute("Id", type.getId()).addAttribute("Name", type.getName())
                    .addAttribute("GroupId", type.getGroupId());
        }
        return root.asXML();
    }

    public static class FunctionGroup {
        private final String id;
        private final String name;

        public FunctionGroup(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
