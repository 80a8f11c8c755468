// Stands in for the platform: a form's view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    PageCache getPageCache();

    void showTipNotification(String message);

    void showTipNotification(String message, int delay);

    void setVisible(Boolean visible, String... keys);

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    String getPageId();
}
