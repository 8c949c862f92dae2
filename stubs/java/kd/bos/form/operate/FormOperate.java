// Stand-in for the host platform's form operation: an operation of an entity's metadata, run on a view with its parameter.
package kd.bos.form.operate;

import kd.bos.form.IFormView;
import kd.bos.form.events.OperationResult;

public abstract class FormOperate {
    private IFormView view;
    private String operateKey;
    private String parameter;

    /** A new operation of the class, on the view, with its key and its parameter (JSON, may be null), run. */
    public static OperationResult invoke(String className, IFormView view, String operateKey, String parameter) {
        try {
            FormOperate operate = (FormOperate) Class.forName(className).getDeclaredConstructor().newInstance();
            operate.view = view;
            operate.operateKey = operateKey;
            operate.parameter = parameter;
            return operate.invokeOperation();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("operation " + className + " cannot be loaded: " + e);
        }
    }

    public IFormView getView() {
        return view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The operation's parameter as JSON, or null. */
    public String getParameter() {
        return parameter;
    }

    public abstract OperationResult invokeOperation();
}
