/*
 * Builds a single-line text input from JSON attributes and keeps the component's value, its cached
 * parameter and the on-screen text in step. The constructor only reads attributes. createView then
 * builds a SensitiveEditText and attaches a watcher that copies every edit into value and the
 * "value" parameter. It also adds a focus listener that caches the text and dispatches focus
 * events, and an editor-action listener picked from the configured key actions and return-key
 * text. render pushes value, hint, enabled state and input type into that view. createView must
 * run before render, validateText or applyImeAction, since those use the view or editText.
 */
package com.quaridor.ccmd.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.action.ActionDispatcher;
import app.action.ViewUtils2;
import app.data.JsonData;
import app.ui.SensitiveEditText;

import com.quaridor.ccmd.core.tools.Format;

public class TextEntryField extends BaseComponent {

    /**
     * Read from the "sensitive" attribute and handed to the view in render through setIsSensitive.
     */
    private boolean sensitive;
    protected String placeholder;
    protected int horizontalAlign, verticalAlign;

    protected int viewId;
    /**
     * True only when restorePreviousState found "true". It then makes render skip output
     * conversion and makes updateValueKey skip the superclass update.
     */
    private boolean withPreviousState;

    /**
     * Stays null when the JSON has no "returnKeyText" key. When set, it is both the IME label and
     * the keyPress value stored by the editor-action listeners.
     */
    private String returnKeyText;
    /**
     * The action id that the editor-action listeners treat as a press of the configured return
     * key.
     */
    private int imeAction;


    protected SensitiveEditText editText;

    /**
     * Attached only while the field has focus and it has change actions or an alpha format; see
     * the focus listener in createView.
     */
    private TextWatcher textWatcher;

    TextEntryField(JsonData json, BaseComponent parent) {
        super(json, parent);
        // The watcher is built before readAttributes, and of its three callbacks only
        // afterTextChanged does anything: it forwards the finished text to handleTextChanged.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                handleTextChanged(s.toString());

            }
        };

        readAttributes(json);

    }

    /**
     * Matching ignores case, and any unrecognised string falls back to NEXT. For example, "Search"
     * gives IME_ACTION_SEARCH, while "Continue" gives IME_ACTION_NEXT.
     */
    private int parseImeAction(String action) {
        switch (action.toLowerCase()) {
            case "done":
                return EditorInfo.IME_ACTION_DONE;
            case "go":
                return EditorInfo.IME_ACTION_GO;
            case "search":
                return EditorInfo.IME_ACTION_SEARCH;
            case "send":
                return EditorInfo.IME_ACTION_SEND;
            default:
                return EditorInfo.IME_ACTION_NEXT;
        }
    }

    /**
     * Caches the current text under the root name, instanceId and field name before dispatching.
     * LOST_FOCUS is sent only when lost-focus actions exist and a view is attached.
     */
    private void handleLostFocus() {

        // cache the field value
        BaseComponent.putCachedParameter(getRoot().getName(), instanceId, getName(), getTextValue());

        if (lostFocusActions.size() > 0 && viewHolder != null && viewHolder.getView() != null) {
            ActionDispatcher.dispatchEvent(this, "LOST_FOCUS",
                    getActivity(), viewHolder.getView());
        }
    }

    /**
     * Mirrors handleLostFocus: it caches the text first, then dispatches ON_FOCUS only when focus
     * actions exist and a view is attached.
     */
    private void handleFocus() {
        // cache the field value
        BaseComponent.putCachedParameter(getRoot().getName(), instanceId, getName(), getTextValue());

        if (focusActions.size() > 0 && viewHolder != null && viewHolder.getView() != null) {
            ActionDispatcher.dispatchEvent(this, "ON_FOCUS",
                    getActivity(), viewHolder.getView());
        }
    }

    /**
     * Only a "withPreviousState" value equal to "true", ignoring case, restores state. The cached
     * value is then looked up and written through setTextValue, so CHANGE dispatch and alpha
     * conversion also run. A missing key or any other value clears the flag.
     */
    private void restorePreviousState(JsonData json) {
        if (json != null && json.hasKey("withPreviousState")) {
            String wpState = json.getStringOrEmpty("withPreviousState");

            if (wpState.equalsIgnoreCase("true")) {
                withPreviousState = true;
                value = BaseComponent.lookupParameter(this.getRoot().getName(), instanceId, getName());
                setTextValue(value);
            } else {
                withPreviousState = false;
            }

        } else {
            withPreviousState = false;
        }
    }

    /**
     * Dispatches CHANGE first, then, for alpha formats only, rewrites the view when convertInput
     * returns a different string.
     */
    private void handleTextChanged(String value) {

        if (changeActions.size() > 0 && viewHolder != null) {
            ActionDispatcher.dispatchEvent(this, "CHANGE", getActivity(), viewHolder.getView());
        }

        if (isAlphaFormat() && viewHolder != null && format != null) {

            SensitiveEditText e = (SensitiveEditText) viewHolder.getView();
            String curVal = format.convertInput(value);

            // The comparison is exact, so a conversion that only changes letter case is also
            // written back. After a rewrite the cursor is moved to the end so typing continues
            // after the converted text.
            if (!curVal.equals(value)) {
                e.setTextFromCode(curVal);
                e.setSelection(curVal.length());
            }
        }
    }

    /**
     * Reads attributes from the supplied data.
     *
     * @param dataMap containing attributes to be read
     */
    private void readAttributes(JsonData dataMap) {

        // The placeholder key is spelled "placeHolder". Alignment comes from the original
        // parameters instead, and each axis defaults to "MIN".
        placeholder = dataMap.getStringOrEmpty("placeHolder");
        horizontalAlign = parseHorizontalAlign(getOriginalParameters().getStringOrDefault("textAlignH", "MIN"));
        verticalAlign = parseVerticalAlign(getOriginalParameters().getStringOrDefault("textAlignV", "MIN"));

        sensitive = dataMap.getBoolean("sensitive");

        // When the key is absent, returnKeyText stays null and the action defaults to NEXT.
        if (dataMap.hasKey("returnKeyText")) {

            returnKeyText = dataMap.getStringOrEmpty("returnKeyText");
            imeAction = parseImeAction(returnKeyText);
        } else {
            imeAction = EditorInfo.IME_ACTION_NEXT;
        }
    }

    /**
     * The raw string becomes the visible label, and its lowercase form picks the action. For
     * example, "Send" shows "Send" with IME_ACTION_SEND, while an unknown "Continue" shows
     * "Continue" with IME_ACTION_NEXT.
     */
    private void applyImeAction(String action) {
        switch (action.toLowerCase()) {
            case "done":
                editText.setImeActionLabel(action, EditorInfo.IME_ACTION_DONE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            case "go":
                editText.setImeActionLabel(action, EditorInfo.IME_ACTION_GO);
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
            case "search":
                editText.setImeActionLabel(action, EditorInfo.IME_ACTION_SEARCH);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "send":
                editText.setImeActionLabel(action, EditorInfo.IME_ACTION_SEND);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                break;
            default:
                editText.setImeActionLabel(action, EditorInfo.IME_ACTION_NEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
        }
    }

    /**
     * Set Android InputType based on the CCMD Format
     *
     * @param editText the target EditText view
     */
    private void applyInputType(EditText editText) {
        // Without a format the field gets a plain text keyboard.
        if (format == null) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            return;
        }

        // ZIP reuses the numeric keyboard of NUMBER, and unknown types fall back to plain text.
        // Only PASSWORD also masks the characters through a transformation method.
        switch (format.getType()) {
            case "PASSWORD":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case "NUMBER":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "PHONE":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "ZIP":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "EMAIL":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    @Override
    boolean hasParameter(String key) {
        // "value" is reported present in any letter case, because getParameter serves it from the
        // live view.
        if ("value".equalsIgnoreCase(key))
            return true;
        else
            return super.hasParameter(key);
    }

    /**
     * Reads the live view text and returns "" when no view has been created yet.
     */
    public String getTextValue() {
        if (viewHolder == null) return "";
        SensitiveEditText e = (SensitiveEditText) viewHolder.getView();

        return e != null ? String.valueOf(e.getText()) : "";
    }

    /**
     * Creates the edit text view of this field and wires its listeners.
     *
     * @param activityActivity activity to which the component is attached
     * @param params           a {@link JsonData} containing data specific to the view
     * @return the created view
     */
    @Override
    public View createView(CcmdActivity activityActivity, JsonData params) {
        setActivity(activityActivity);
        // Each call makes a new edit text and replaces viewHolder, so later reads go to the newest
        // view.
        editText = new SensitiveEditText(activityActivity);

        viewHolder = new GestureViewHandler(editText, this);

        editText.setBackground(null);
        // The generated id is checked in the focus listener, so only this view's focus changes
        // toggle the change watcher.
        viewId = View.generateViewId();

        editText.setId(viewId);
        editText.setMaxLines(1);
        editText.setFocusable(true);
        editText.setPadding(0, 0, 0, 0);
        editText.setFocusableInTouchMode(true);

        // Horizontal and vertical gravity flags are combined with a bitwise OR into one gravity
        // value.
        editText.setGravity(horizontalAlign | verticalAlign);

        // This watcher stays attached for the life of the view, so value and the "value" parameter
        // follow every edit, with or without focus.
        editText.addTextChangedListener(new TextSyncWatcher(this));

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // the change watcher is only attached while the field has focus
                if (viewId == v.getId() && (changeActions.size() > 0 || isAlphaFormat())) {
                    // Adding on focus gain and removing on loss stops text set from code while
                    // unfocused, as in render, from dispatching CHANGE through this watcher.
                    if (hasFocus)
                        editText.addTextChangedListener(textWatcher);
                    else
                        editText.removeTextChangedListener(textWatcher);
                }


                if (hasFocus) {
                    handleFocus();
                } else {
                    // Validation runs before the lost-focus handling, so a missing value is
                    // highlighted before the text is cached and LOST_FOCUS is dispatched.
                    validateText();
                    handleLostFocus();
                }


            }
        });

        // There are three cases. Key actions install ImeSubmitListener, which dispatches KEYPRESS.
        // A return-key text alone installs ImeDoneListener, which handles focus and the keyboard.
        // With neither, any listener is removed.
        if (! keyActions.isEmpty()) {
            if (!TextUtils.isEmpty(returnKeyText)) {
                applyImeAction(returnKeyText);
            } else {
                // default action
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            editText.setOnEditorActionListener( new ImeSubmitListener(this));

        } else if (! TextUtils.isEmpty(returnKeyText)) {
            applyImeAction(returnKeyText);
            editText.setOnEditorActionListener(new ImeDoneListener(this));
        } else {
            editText.setOnEditorActionListener(null);
        }


        // checking for previous state info
        restorePreviousState(params);

        refreshView(params);

        return viewHolder.getView();
    }

    /**
     * True only when there is a format, its type is non-empty and its family is Alpha.
     */
    public boolean isAlphaFormat() {
        return format != null &&
                !TextUtils.isEmpty(format.getType()) &&
                format.getFamily() != null &&
                format.getFamily().equals(Format.FormatFamily.Alpha);
    }

    public boolean isRequired() {
        return this.required;
    }

    @Override
    public void updateValueKey() {
        if (!this.withPreviousState) {
            super.updateValueKey();
        }
    }

    /**
     * Calls handleTextChanged directly, so CHANGE dispatch and alpha conversion happen even while
     * the focus-bound watcher is detached.
     */
    public void setTextValue(String value) {
        if (viewHolder == null) return;
        SensitiveEditText e = (SensitiveEditText) viewHolder.getView();

        if (e != null) {
            e.setTextFromCode(value);
            handleTextChanged(value);
        }
    }

    /**
     * Validates the entered text against the format.
     *
     * @return the validation message, empty when there is no format
     */
    public String validateText() {
        String errStr = "";
        if (format != null) {
            // Reads editText directly, so createView must already have run.
            String value = editText.getText().toString();
            errStr = format.validate(value, this.required);

            // Only a result equal to "Missing value.", ignoring case, paints the error color. Any
            // other message, and an empty result, takes the attachView branch.
            boolean requireValue = "Missing value.".equalsIgnoreCase(errStr);
            if (errStr != "" && requireValue) {
                // mark the field as missing a value
                if (ViewUtils2.getErrorColor() != null) {
                    editText.setBackgroundColor(ViewUtils2.getErrorColor().getValue());
                }
            } else {
                attachView(editText);
            }
        }
        return errStr;
    }

    @Override
    public void onBindParameters(JsonData newParams) {
        if (viewHolder != null && viewHolder.getView() != null) {
            // Copies the bound "value" into the view, and an absent key gives an empty string.
            String paramValue = newParams.getStringOrEmpty("value");

            ((SensitiveEditText) viewHolder.getView()).setTextFromCode(paramValue);
        }
    }

    @Override
    public String getParameter(String key) {

        // "value" is read from the live view. Without a view the lookup falls through to the
        // superclass.
        if ("value".equalsIgnoreCase(key)) {
            if (viewHolder != null) {
                String curValue = ((SensitiveEditText) viewHolder.getView()).getText().toString();
                return curValue;
            }
        }

        return super.getParameter(key);
    }

    /**
     * Template method. Performs the UI rendering (drawing) of the view.
     */
    @Override
    public void render() {
        if (viewHolder == null) return;

        SensitiveEditText e = (SensitiveEditText) viewHolder.getView();

        // For an alpha format without restored state, the converted output is shown, and an empty
        // conversion falls back to the raw value. For example, if convertOutput returns "" for a
        // given value, the raw value is displayed unchanged.
        if (isAlphaFormat() && format != null && !withPreviousState) {
            // show the converted value, or the raw one when conversion yields nothing
            String outVal = format.convertOutput(value);
            if (outVal.isEmpty())
                e.setTextFromCode(value);
            else
                e.setTextFromCode(outVal);
        } else {

            e.setTextFromCode(value);
        }

        e.setEnabled(enabled);
        e.setHint(placeholder);
        e.setRequire(required);
        e.setIsSensitive(sensitive);
        e.setBackColorGradient(backColor);


        // The input type and background are applied again on every render, after the text and
        // flags.
        applyInputType(e);
        applyBackground(e);
        // cache the field value
        BaseComponent.putCachedParameter(getRoot().getName(), instanceId, getName(), getTextValue());
    }

    @Override
    public void onDestroy() {

        if (viewHolder != null && viewHolder.getView() != null) {
            ((SensitiveEditText) viewHolder.getView()).setTextFromCode("");
        }
    }

    /**
     * Copies the text into the owning field's value and its "value" parameter in onTextChanged.
     * The other two callbacks do nothing.
     */
    class TextSyncWatcher implements TextWatcher {

        final TextEntryField entry;

        TextSyncWatcher(TextEntryField entry) {
            this.entry = entry;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            this.entry.value = s.toString();
            this.entry.parameters.putString("value", this.entry.value);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Stores the configured return-key text as keyPress when Enter arrives or the action id equals
     * imeAction, and stores "" otherwise. It then dispatches KEYPRESS and returns false, so the
     * default editor handling still runs.
     */
    class ImeSubmitListener implements TextView.OnEditorActionListener {

        final TextEntryField entry;

        ImeSubmitListener(TextEntryField entry) {
            this.entry = entry;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (viewHolder == null) return false;

            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == imeAction) {
                entry.putParameter("keyPress", this.entry.returnKeyText);
            } else {
                entry.putParameter("keyPress", "");
            }

            ActionDispatcher.dispatchEvent(entry, "KEYPRESS", entry.getActivity(), viewHolder.getView());

            return false;
        }
    }

    /**
     * Records keyPress the same way as ImeSubmitListener but dispatches nothing. NEXT clears
     * focus, DONE also hides the soft keyboard, and any other action only records keyPress.
     */
    class ImeDoneListener implements TextView.OnEditorActionListener {

        final TextEntryField entry;

        ImeDoneListener(TextEntryField entry) {
            this.entry = entry;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == imeAction) {
                entry.putParameter("keyPress", this.entry.returnKeyText);
            } else {
                entry.putParameter("keyPress", "");
            }

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Clearing focus fires the focus listener's lost-focus path, which validates,
                // caches the text and may dispatch LOST_FOCUS.
                entry.editText.clearFocus();

            } else if (actionId == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager) entry.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(entry.editText.getWindowToken(), 0);
                entry.editText.clearFocus();
            }

            return false;
        }
    }
}
