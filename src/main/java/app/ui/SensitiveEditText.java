package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.crypto.GradientBuilder;

public class SensitiveEditText extends AppCompatEditText {

    private boolean sensitive;
    private boolean settingText = false;
    private boolean required;
    private GradientBuilder backColorGradient;

    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(final MotionEvent e) {
            if (!isSensitive())
                super.onLongPress(e);
        }

        // Returning true consumes the double tap, so a sensitive field gets no double-tap word
        // selection.
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            if (isSensitive())
                return true;
            return super.onDoubleTap(e);
        }
    });

    /**
     * onCreateActionMode returns false, so the selection and insertion toolbars never start.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when action mode is first created. The menu supplied
        // will be used to generate action buttons for the action mode.
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            // Returning false keeps the action mode from starting.
            return false;
        }

        // Called when an action mode is about to be exited and
        // destroyed.
        @Override
        public void onDestroyActionMode(final ActionMode mode) {
        }

        // Called to refresh an action mode's action menu when the
        // action mode is shown or invalidate() is called.
        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        // Called to report a user click on an action button.
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            return false;
        }
    };

    public SensitiveEditText(final Context context) {
        super(context);
        // When the handler returns true, as for a consumed double tap, the view's own touch
        // handling is skipped.
        this.setOnTouchListener(this::handleTouch);
    }

    private boolean handleTouch(final View view, final MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    /**
     * In sensitive mode, returning null keeps the source and returning "" drops it. While
     * settingText is set, every input passes.
     */
    private CharSequence filterInput(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        // A String that replaces a non-empty range (dstart != dend), such as pasting over a
        // selection, is dropped.
        if (source instanceof String) {
            // reject edits that replace existing text except when we're setting text
            if ((dstart != dend) && !settingText)
                return "";
            return null;
        }
        // A SpannableStringBuilder source holds the whole new text. It passes only when it is
        // exactly one character longer than dest, e.g. dest "abc" (3) and source "abcd" (4), so
        // deletions and multi-character pastes are dropped.
        if (source instanceof SpannableStringBuilder) {
            // reject any changes that are not a single added character except when we're setting text
            if ((source.length() != dest.length() + 1) && !settingText)
                return "";
            return null;
        }
        // This branch also clears settingText.
        settingText = false;
        // accept any other kind of input unchanged
        return null;
    }

    private boolean isSensitive() {
        return this.sensitive;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        if (sensitive)
            return false;
        else
            return super.isSuggestionsEnabled();
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            clearFocus();
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(final int id) {
        // Reporting every context-menu action as handled means cut, copy and paste do nothing.
        if (sensitive)
            return true;
        else
            return super.onTextContextMenuItem(id);
    }

    public void setBackColorGradient(final GradientBuilder backColorGradient) {
        this.backColorGradient = backColorGradient;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Enabling the view without a gradient keeps its current background.
        if (!enabled) {
            setBackgroundColor(Color.TRANSPARENT);
        } else if (enabled && backColorGradient != null) {
            setBackground(backColorGradient.createDrawable());
        }
    }

    public void setIsSensitive(final boolean sensitive) {
        this.sensitive = sensitive;
        this.setLongClickable(!sensitive);
        this.setContextClickable(!sensitive);
        this.setTextIsSelectable(!sensitive);
        if (sensitive) {
            this.setCustomSelectionActionModeCallback(actionModeCallback);
            this.setCustomInsertionActionModeCallback(actionModeCallback);
            this.setPrivateImeOptions("disableToolbar=true");
            // This replaces the whole filter array, discarding any filters set earlier. Turning
            // sensitivity off clears them all.
            this.setFilters(new InputFilter[]{this::filterInput});
        } else {
            this.setCustomSelectionActionModeCallback(null);
            this.setCustomInsertionActionModeCallback(null);
            this.setFilters(new InputFilter[0]);
        }
    }

    public void setRequire(final boolean required) {
        this.required = required;
    }

    /**
     * Raising settingText first lets the filter admit this text.
     */
    public void setTextFromCode(final String text) {
        settingText = true;
        super.setText(text);
        settingText = false;
    }
}
