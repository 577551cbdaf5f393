/*
 * Callback that receives refreshed UI field values after each measurement refresh.
 */
package app.ui.update.fields;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

public interface UiUpdateListener {
    void update(UiFieldsForOs uiFieldsForOs);
}
