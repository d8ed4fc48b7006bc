/*
 * Keeps process-wide navigation state for keyed data paths: a map of per-key positions, a map of
 * stored values such as the selected entry of each list, and a stack of PageListener callbacks.
 * applyIndex, resolveIndexes, resolveSelectedKeys and substituteSelected rewrite dotted paths into
 * "key[n]" forms from those maps. selectIndex moves a list's selection through computeIndex, which
 * checks it against the list size in DataStore, and storeSelection records it and notifies
 * listeners. The maps are static and shared by every instance, while listeners belong to the
 * singleton from getInstance.
 */
package app.data;

import android.text.TextUtils;

import app.crypto.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class MessageRegistry {
    private static final String TAG = "b";
    /**
     * Key to Integer position, appended as "[n]" by applyIndex; set by setIndex and emptied by
     * reset and clearIndexes.
     */
    private static Map indexes = new HashMap();
    /**
     * Key to Integer value, for example "items[selected]" to 2 as written by storeSelection.
     * getValueString casts entries to Integer, so another value type throws ClassCastException
     * there.
     */
    public static Map values = new HashMap();
    private static Map pending = new HashMap();
    /**
     * Listeners are notified from first added to last; reset pops the most recently added one.
     */
    private Stack listeners = new Stack();

    /**
     * Nested holder, so the singleton is built once, when getInstance first touches Holder.
     */
    private static abstract class Holder {
        public static final MessageRegistry INSTANCE = new MessageRegistry();
    }

    // Applies the operation to the stored selection of the list; returns -1 when the result is out of range.
    private int computeIndex(String operation, int value, String listKey) {
        // An empty list rejects every operation with -1.
        int size = DataStore.getInstance().getList(listKey).size();
        int invalid = -1;
        if (size == 0) {
            return -1;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String suffix;
        if (Integer.parseInt("0") != 0) {
            suffix = null;
        } else {
            stringBuilder.append(listKey);
            suffix = "[selected]";
        }
        // Current selection, stored under "<listKey>[selected]" by selectIndex.
        String selected = getValueString(stringBuilder.append(suffix).toString());
        // With no stored selection, the value is taken as an absolute index whatever the
        // operation. On a 5-item list, value 2 gives 2 and value 5 gives -1.
        if (selected.isEmpty()) {
            return size <= value ? -1 : value;
        }
        int selectedIndex = Integer.parseInt(selected);
        int fallback;
        if (Integer.parseInt("0") != 0) {
            selectedIndex = 1;
            fallback = 1;
        } else {
            fallback = -1;
        }
        int action;
        // Maps the operation name to an action; an unknown name makes the result -1.
        switch (operation.hashCode()) {
            case -1339651217:
                if (operation.equals("increment")) {
                    action = 1;
                    break;
                }
                action = -1;
                break;
            case 113762:
                if (operation.equals("set")) {
                    action = 2;
                    break;
                }
                action = -1;
                break;
            case 602262675:
                if (operation.equals("decrement")) {
                    action = 0;
                    break;
                }
                action = -1;
                break;
            default:
                action = -1;
                break;
        }
        // With 5 items and selection 3, increment 1 gives 4 and increment 2 gives 5, hence -1.
        // Decrement 4 gives -1, and decrement 5 gives -2, which passes the size check, so callers
        // must test for negatives as selectIndex does.
        if (action == 0) {
            value = selectedIndex - value;
        } else if (action == 1) {
            value += selectedIndex;
        } else if (action != 2) {
            value = fallback;
        }
        return value < size ? value : invalid;
    }

    public static MessageRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Removes every value whose key contains the fragment; for example, "items" removes
     * "items[selected]". Each removal notifies listeners with the fragment rather than the removed
     * key, so one call can notify several times.
     */
    public void removeValuesContaining(String fragment) {
        if (TextUtils.isEmpty(fragment)) {
            return;
        }
        Iterator it = values.entrySet().iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            if (Integer.parseInt("0") == 0) {
                entry = ((Map.Entry) entry).getKey();
            }
            if (((String) entry).contains(fragment)) {
                it.remove();
                notifyValueRemoved(fragment);
            }
        }
    }

    /**
     * Clears indexes and pending but keeps values, so stored selections survive; then drops the
     * top listener if there is one.
     */
    public void reset() {
        indexes.clear();
        pending.clear();
        if (this.listeners.size() > 0) {
            this.listeners.pop();
        }
    }

    public void removeIndex(String key) {
        indexes.remove(key);
    }

    public void clearIndexes() {
        indexes.clear();
    }

    /**
     * Listeners are notified even when the key was not present.
     */
    public void removeValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            values.remove(key);
            notifyValueRemoved(key);
        }
    }

    /**
     * Rewrites each dot-separated part with applyIndex, except a part followed by a ${selected}
     * part, which stays as it is for substituteSelected to bind. With indexes {"items": 2},
     * "items.name" becomes "items[2].name" and "items.${selected}" stays unchanged. A null or
     * empty path gives "".
     */
    public String resolveIndexes(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(path)) {
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                int zero = Integer.parseInt("0");
                String resolved = null;
                int step;
                String indexed;
                if (zero != 0) {
                    step = 8;
                    indexed = null;
                } else {
                    indexed = applyIndex(part);
                    step = 9;
                }
                int position;
                int offset;
                if (step != 0) {
                    position = i;
                    resolved = indexed;
                    offset = 1;
                } else {
                    offset = 0;
                    position = 1;
                }
                // parts[i + 1] is only read when a next part exists, because the first test
                // short-circuits.
                if (position + offset >= parts.length || !parts[i + 1].contains("${selected}")) {
                    part = resolved;
                }
                stringBuilder.append(part);
                if (i != parts.length - 1) {
                    stringBuilder.append(".");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Like resolveIndexes, but the last part is never indexed. With indexes {"items": 2, "name":
     * 0}, "items.name" becomes "items[2].name" here while resolveIndexes gives "items[2].name[0]".
     */
    public String resolveSelectedKeys(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(path)) {
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                String indexed = Integer.parseInt("0") != 0 ? null : applyIndex(part);
                if (i + 1 < parts.length && parts[i + 1].contains("${selected}")) {
                    indexed = part;
                }
                if (i != parts.length - 1) {
                    part = indexed;
                }
                stringBuilder.append(part);
                if (i != parts.length - 1) {
                    stringBuilder.append(".");
                }
            }
        }
        return stringBuilder.toString();
    }

    // Replaces "<prefix>.${selected}" with "<prefix>[<stored selection>]"; returns "" when nothing is stored.
    public String substituteSelected(String path) {
        String flag = "0";
        int zero = Integer.parseInt("0");
        int step = 2;
        String fallbackState = "19";
        Map map = null;
        String state;
        int indexOf;
        int prefixStep;
        String result;
        if (zero != 0) {
            state = "0";
            indexOf = 1;
            prefixStep = 8;
            result = null;
        } else {
            // Precondition: path contains "${selected}" with at least one character before it,
            // normally "<prefix>.${selected}"; otherwise the substring below throws.
            indexOf = path.indexOf("${selected}");
            result = "";
            prefixStep = 2;
            state = "19";
        }
        int replaceStep = 0;
        String prefix;
        int keyStep;
        if (prefixStep != 0) {
            // Drops the separator character before the placeholder to get the prefix.
            prefix = path.substring(0, indexOf - 1);
            state = "0";
            keyStep = 0;
        } else {
            keyStep = prefixStep + 8;
            prefix = null;
        }
        int suffixStep;
        StringBuilder stringBuilder;
        if (Integer.parseInt(state) != 0) {
            suffixStep = keyStep + 14;
            prefix = null;
            stringBuilder = null;
        } else {
            stringBuilder = new StringBuilder();
            suffixStep = keyStep + 14;
            state = "19";
        }
        String suffix;
        if (suffixStep != 0) {
            stringBuilder.append(prefix);
            suffix = "[selected]";
            state = "0";
        } else {
            suffix = null;
        }
        String selectedKey;
        if (Integer.parseInt(state) != 0) {
            selectedKey = null;
        } else {
            selectedKey = stringBuilder.append(suffix).toString();
        }
        // Example with values {"items[selected]": 3}: "items.${selected}.name" becomes
        // "items[3].name". Every occurrence of "<prefix>.${selected}" is replaced.
        if (values.containsKey(selectedKey)) {
            StringBuilder placeholderBuilder = new StringBuilder();
            String placeholderState;
            String placeholderSuffix;
            if (Integer.parseInt("0") != 0) {
                placeholderState = "0";
                step = 14;
                placeholderSuffix = null;
            } else {
                placeholderBuilder.append(prefix);
                placeholderSuffix = ".${selected}";
                placeholderState = "19";
            }
            String placeholder;
            if (step != 0) {
                placeholder = placeholderBuilder.append(placeholderSuffix).toString();
                placeholderState = "0";
                step = 0;
            } else {
                step += 4;
                placeholder = null;
            }
            StringBuilder replacementBuilder;
            if (Integer.parseInt(placeholderState) != 0) {
                step += 14;
                replacementBuilder = null;
                placeholder = null;
            } else {
                replacementBuilder = new StringBuilder();
                step += 12;
                placeholderState = "19";
            }
            String bracket;
            if (step != 0) {
                replacementBuilder.append(prefix);
                bracket = "[";
                placeholderState = "0";
            } else {
                replaceStep = step + 5;
                bracket = null;
            }
            if (Integer.parseInt(placeholderState) != 0) {
                replaceStep += 7;
                fallbackState = placeholderState;
            } else {
                replacementBuilder.append(bracket);
                map = values;
                replaceStep += 15;
            }
            if (replaceStep != 0) {
                replacementBuilder.append(map.get(selectedKey));
            } else {
                flag = fallbackState;
            }
            if (Integer.parseInt(flag) == 0) {
                replacementBuilder.append("]");
            }
            result = path.replace(placeholder, replacementBuilder.toString());
        }
        return result;
    }

    /**
     * Appends the stored position: after setIndex("items", 2), "items" becomes "items[2]". Keys
     * without a position come back unchanged.
     */
    public String applyIndex(String key) {
        if (indexes.containsKey(key)) {
            Object stored = indexes.get(key);
            String flag = "0";
            int zero = Integer.parseInt("0");
            int appended = 1;
            String state;
            int index;
            int step;
            if (zero != 0) {
                step = 9;
                state = "0";
                index = 1;
            } else {
                index = (Integer) stored;
                state = "42";
                step = 6;
            }
            String bracket = null;
            StringBuilder stringBuilder;
            if (step != 0) {
                stringBuilder = new StringBuilder();
                step = 0;
            } else {
                step += 13;
                flag = state;
                stringBuilder = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 6;
            } else {
                stringBuilder.append(key);
                step += 15;
                bracket = "[";
            }
            if (step != 0) {
                stringBuilder.append(bracket);
                appended = index;
            }
            key = stringBuilder.append(appended).append("]").toString();
        }
        return key;
    }

    /**
     * Returns the stored Integer as decimal text, or "" when the key is absent; computeIndex reads
     * "" as no selection.
     */
    public String getValueString(String key) {
        if (values.containsKey(key)) {
            Object stored = values.get(key);
            String flag = "0";
            int step;
            int index;
            String state;
            if (Integer.parseInt("0") != 0) {
                step = 8;
                index = 1;
                state = "0";
            } else {
                index = (Integer) stored;
                step = 13;
                state = "16";
            }
            StringBuilder stringBuilder;
            if (step != 0) {
                stringBuilder = new StringBuilder();
            } else {
                stringBuilder = null;
                flag = state;
            }
            if (Integer.parseInt(flag) == 0) {
                stringBuilder.append("");
            }
            return stringBuilder.append(index).toString();
        }
        return "";
    }

    /**
     * Delegates to notifyIndexCleared, which calls onPageError with the key on each non-null
     * listener.
     */
    public void notifyIndexListeners(String key) {
        notifyIndexCleared(key);
    }

    public void checkListeners() {
        // Only queries the stack; the result is not used.
        this.listeners.empty();
    }

    public void notifyIndexCleared(String key) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            PageListener pageListener = (PageListener) it.next();
            if (pageListener != null) {
                pageListener.onPageError(key);
            }
        }
    }

    /**
     * Calls onPageLoaded with the key on each non-null listener, in the order they were added;
     * removals and stored selections both arrive here.
     */
    public void notifyValueRemoved(String key) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            PageListener pageListener = (PageListener) it.next();
            if (pageListener != null) {
                pageListener.onPageLoaded(key);
            }
        }
    }

    /**
     * Stack.add puts the listener on top, so the newest one is what reset pops.
     */
    public void addListener(PageListener pageListener) {
        this.listeners.add(pageListener);
    }

    public void setIndex(String key, int index) {
        if (indexes.containsKey(key)) {
            indexes.remove(key);
        }
        indexes.put(key, Integer.valueOf(index));
    }

    /**
     * Moves or sets the selection of listKey and returns whether a new one was stored. It returns
     * false when operation is null or value or listKey is empty, when value is not a number (after
     * logging a warning), and when the result is out of range, which leaves the old selection in
     * place.
     */
    public boolean selectIndex(String operation, String value, String listKey) {
        String flag = "0";
        if (operation != null && !listKey.isEmpty() && !value.isEmpty()) {
            int step = 11;
            String text = null;
            int index;
            try {
                index = computeIndex(operation, Integer.parseInt(value), listKey);
            } catch (NumberFormatException ex) {
                String tag = TAG;
                String state;
                StringBuilder stringBuilder;
                if (Integer.parseInt("0") != 0) {
                    state = "0";
                    stringBuilder = null;
                } else {
                    stringBuilder = new StringBuilder();
                    step = 5;
                    state = "27";
                }
                if (step != 0) {
                    stringBuilder.append("Value ");
                } else {
                    flag = state;
                }
                if (Integer.parseInt(flag) == 0) {
                    stringBuilder.append(value);
                    text = " is not a valid number!";
                }
                AppLog.warn(tag, stringBuilder.append(text).toString());
                return false;
            }
            if (index >= 0) {
                StringBuilder stringBuilder = new StringBuilder();
                if (Integer.parseInt("0") == 0) {
                    stringBuilder.append(listKey);
                    text = "[selected]:";
                    step = 9;
                }
                if (step != 0) {
                    stringBuilder.append(text);
                } else {
                    index = 1;
                }
                // Builds "<listKey>[selected]:<index>", for example "items[selected]:4", for
                // storeSelection to split.
                storeSelection(stringBuilder.append(index).toString());
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Expects "key:number": the text before the first ':' becomes the key and the next segment is
     * parsed as the Integer value, so a missing ':' or a non-numeric number throws.
     */
    public void storeSelection(String selection) {
        if (!TextUtils.isEmpty(selection)) {
            String[] split = selection.split(":");
            if (Integer.parseInt("0") != 0) {
                split = null;
            } else {
                values.put(split[0], Integer.valueOf(Integer.parseInt(split[1])));
            }
            // The "messages" key, ignoring case, is stored without notifying listeners.
            if (!TextUtils.isEmpty(split[0]) && !split[0].equalsIgnoreCase("messages")) {
                notifyValueRemoved(split[0]);
            }
        }
    }
}
