/*
 * A PageView built from the given data and component, always passing 0 as its third argument.
 */
package app.ui;

import com.quaridor.ccmd.ui.BaseComponent;

import app.data.JsonData;
import app.forms.PageView;

public class InputPanel extends PageView {

    public InputPanel(final JsonData data, final BaseComponent component) {
        super(data, component, 0);
    }
}
