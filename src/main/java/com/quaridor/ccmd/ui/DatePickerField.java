/*
 * Turns a text entry field into a date input. Tapping the field or giving it focus opens a
 * DateInputFormatter dialog, and the date that dialog reports through onValueChanged becomes the
 * field's value. The formatter exists only after createView has run, so render checks for it
 * before syncing. Each pick sets a flag that makes the next updateValueKey call skip the inherited
 * refresh once.
 */
package com.quaridor.ccmd.ui;

import android.view.View;
import app.data.JsonData;
import app.action.DateInputFormatter;
import app.ui.SensitiveEditText;

public class DatePickerField extends TextEntryField implements DateInputFormatter.OnValueChangedListener {
    private boolean ignoreNextReset = false;
    private DateInputFormatter datePicker;

    DatePickerField(JsonData originalView, BaseComponent parent) {
        super(originalView, parent);
        applyAlignment();
    }

    private void applyAlignment() {
        // Both alignments fall back to "MID" when the parameter is absent.
        horizontalAlign = parseHorizontalAlign(getOriginalParameters().getStringOrDefault("textAlignH", "MID"));
        verticalAlign = parseVerticalAlign(getOriginalParameters().getStringOrDefault("textAlignV", "MID"));
    }

    @Override
    public View createView(CcmdActivity activity, JsonData jsonData) {
        SensitiveEditText view = (SensitiveEditText) super.createView(activity, jsonData);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The two alignment values are combined with bitwise OR so that both apply as a single
        // gravity.
        view.setGravity(horizontalAlign | verticalAlign);

        // Passing this as the listener routes each chosen date back into onValueChanged.
        DateInputFormatter formatter = new DateInputFormatter(format, this);

        // Store the dialog object into the variable so it can be accessed later
        datePicker = formatter;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the date picker whenever the field is tapped
                datePicker.show(getActivity().getSupportFragmentManager(), "DatePicker");
            }
        });

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Opening on focus as well covers focus that arrives without a click, and
                    // losing focus does nothing.
                    datePicker.show(getActivity().getSupportFragmentManager(), "DatePicker");
                }
            }
        });

        return view;
    }

    @Override
    public void updateValueKey() {
        // Skip one binding refresh right after a date was picked
        if (ignoreNextReset) {
            ignoreNextReset = false;
        }
        else {
            super.updateValueKey();
        }
    }

    @Override
    public void onBindParameters(JsonData jsonData) {
        if(viewHolder!=null && viewHolder.getView() !=null) {
            String newValue = jsonData.getStringOrEmpty("value");
            ((SensitiveEditText) viewHolder.getView()).setTextFromCode(newValue);
        }
    }

    @Override
    public void onValueChanged(String newValue) {
        // Store the picked date and refresh the view
        value = newValue;
        render();
        // The flag is set after render, so only the following updateValueKey call is skipped, and
        // the picked value stays in place through that one call.
        ignoreNextReset = true;
    }

    @Override
    public void render() {
        super.render();
        // datePicker stays null until createView runs, and empty values are never parsed.
        if (value != null && value.length() > 0 && datePicker != null) {
            // Sync the picker with the current value
            datePicker.parseValue(value);
        }

    }

    @Override
    public void onDestroy() {
        if (viewHolder != null && viewHolder.getView() != null) {
            ((SensitiveEditText) viewHolder.getView()).setTextFromCode("");
        }
    }

    // Getter
    static DateInputFormatter getDatePicker(DatePickerField self) {
        return self.datePicker;
    }
}
