// Stand-in for the host platform's form view (implemented by stub.FormView).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    <T> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    String getPageId();

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showMessage(String msg);

    void showErrMessage(String msg, String title);

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer millis);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void openUrl(String url);

    /** Makes the controls (and those they hold) reachable by key. */
    void createControlIndex(java.util.List<kd.bos.form.control.Control> controls);

    void updateView();

    void updateView(String key);

    void showLoading(LocaleString text);

    void hideLoading();

    void cacheFormShowParameter();

    /** The open view of the page, without running its plug-ins; null if it is not open. */
    IFormView getViewNoPlugin(String pageId);

    /** Sends the view's pending actions to the client with this request's answer. */
    void sendFormAction(IFormView view);
}
