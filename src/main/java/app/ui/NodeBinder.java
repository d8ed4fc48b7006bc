/*
 * PageView over JSON data and a component descriptor, always passing 1 upward.
 */
package app.ui;

import app.data.JsonData;
import app.forms.PageView;

import com.quaridor.ccmd.ui.BaseComponent;

public class NodeBinder extends PageView {

    public NodeBinder(JsonData data, BaseComponent descriptor) {
        super(data, descriptor, 1);
    }

}
