/*
 * Drives a switch control from component state kept in `selected`. The flag starts from the
 * original "selected" parameter. `updateValueKey` can override it with a value read from the data
 * store, and a cached earlier state can override that when the view data asks for it. Each click
 * flips the flag, caches it under the root name, instance id and component name, and dispatches a
 * "CLICK" event. `render` pushes the flag back onto the switch and caches it again.
 */
package com.quaridor.ccmd.ui;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.action.ActionDispatcher;
import app.action.ViewUtils2;
import app.data.DataStore;
import app.data.JsonData;

public class SwitchWidget extends BaseComponent {
    /**
     * Component handed to the action dispatcher when the switch is clicked; it defaults to this
     * widget.
     */
    private BaseComponent trackingTarget = this;
    private int thumbColor = -3092270;

    protected String valueText;

    public SwitchWidget(JsonData json, BaseComponent parent) {
        super(json, parent);
        // Runs here so the "selected" parameter is published before any view exists.
        initSelected();
    }

    @Override
    public View createView(CcmdActivity activity, JsonData data) {
        setActivity(activity);
        // Runs again so that each new view starts from the original "selected" value before bound
        // data or cached state is applied.
        initSelected();
        SwitchCompat toggle = new SwitchCompat(activity);
        toggle.setBackground(null);
        applyThumbTint(toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
                // Uses the same key triple that `restorePreviousState` looks up, so a later view
                // with "withPreviousState" set can bring this value back.
                putCachedParameter(getRoot().getName(), instanceId, getName(), Boolean.toString(selected));
                trackClick(view);
            }
        });
        // Must run before `setTags` so that `valueText` already holds the data-store value.
        updateValueKey();
        setTags(toggle, valueText);
        viewHolder = new GestureViewHandler(toggle, this);
        // Runs after `updateValueKey`, so a restored cached state wins over the bound value.
        restorePreviousState(data);
        loadTextProperties(data);
        return viewHolder.getView();
    }

    @Override
    public void updateValueKey() {
        super.updateValueKey();

        // The binding path is resolved through the group index map, then read from the data store.
        // An empty result leaves `selected` unchanged. `Boolean.parseBoolean` yields true only for
        // "true" in any case, so a stored "1" becomes false.
        if (!TextUtils.isEmpty(getBinding())) {
            String text = ViewUtils2.applyIndexMap(getGroupName(), getBinding());
            text = DataStore.getInstance().getString(text);
            if (!TextUtils.isEmpty(text)) {
                selected = Boolean.parseBoolean(text);
            }
        }

        // The bound action parameter is resolved the same way and supplies the tag text. An empty
        // lookup keeps the earlier `valueText`.
        if (!TextUtils.isEmpty(boundedActionParam)) {
            String text = ViewUtils2.applyIndexMap(getGroupName(), boundedActionParam);
            text = DataStore.getInstance().getString(text);
            if (!TextUtils.isEmpty(text)) {
                valueText = text;
            }
        }
    }

    @Override
    public void onBindParameters(JsonData data) {
        // Only the switch's checked state changes here; `selected` and the cached parameter keep
        // their values.
        if (viewHolder != null && viewHolder.getView() != null) {
            ((SwitchCompat) viewHolder.getView()).setChecked(data.getBoolean("value"));
        }
    }

    @Override
    public void render() {
        // Assumes `createView` has already created the view holder.
        SwitchCompat toggle = (SwitchCompat) viewHolder.getView();
        toggle.setBackground(null);
        toggle.setChecked(selected);
        setTags(toggle, valueText);
        putCachedParameter(getRoot().getName(), instanceId, getName(), Boolean.toString(selected));
    }

    @Override
    protected void configureView(View view) {
        super.configureView(view);
        ((SwitchCompat) viewHolder.getView()).setEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        // Copies the holder to a local so the null checks and the cast read the same reference.
        GestureViewHandler viewHolder2 = viewHolder;
        if (viewHolder2 != null && viewHolder2.getView() != null) {
            ((SwitchCompat) viewHolder.getView()).setChecked(false);
        }
    }

    @Override
    public void setSelected(boolean selected2) {
        // Parsing "0" gives zero, so the else branch runs: it stores the flag and publishes it
        // under the key "selected".
        String str = "0";
        if (Integer.parseInt(str) != 0) {
            str = "0";
        } else {
            selected = selected2;
            str = "selected";
        }
        putParameter(str, Boolean.toString(selected));
    }

    private void applyThumbTint(SwitchCompat s) {
        // State sets are matched in order, and the empty set at the end catches every state not
        // matched earlier. Thus the second set gets the theme color, and the first set and all
        // other states get `thumbColor`.
        s.setThumbTintList(new ColorStateList(new int[][]{new int[]{-16842910}, new int[]{16842912}, new int[0]}, new int[]{thumbColor, ColorProvider.getThemeColor(), thumbColor}));
    }

    private void trackClick(View view) {
        String str = "0";
        BaseComponent target;
        // As in `setSelected`, the else branch runs, so the event is "CLICK" sent for
        // `trackingTarget`.
        if (Integer.parseInt(str) != 0) {
            str = "0";
            target = null;
        } else {
            target = trackingTarget;
            str = "CLICK";
        }
        ActionDispatcher.dispatchEvent(target, str, getActivity(), view);
    }

    private void initSelected() {
        JsonData original = getOriginalParameters();
        // Defaults to false when the original parameters have no "selected" key.
        selected = original.getBooleanOrDefault("selected", false);
        setSelected(selected);
    }

    private void restorePreviousState(JsonData data) {
        // Acts only when the data has "withPreviousState" equal to "true" in any case. If the
        // cached value is absent or anything but "true", the switch becomes unselected.
        if (data != null && data.hasKey("withPreviousState") && data.getStringOrEmpty("withPreviousState").equalsIgnoreCase("true")) {
            String rootName = getRoot().getName();
            String storedValue = lookupParameter(rootName, instanceId, getName());
            selected = Boolean.parseBoolean(storedValue);
            setSelected(selected);
        }
    }
}
