/*
 * Keeps a table of CcmdActionHandler objects under increasing integer ids and a separate map from
 * id to index. getAction returns null and getActionIndex returns -1 for an unknown id. Both maps
 * and the id counter are static, so every instance shares them.
 */
package app.action;

import com.quaridor.ccmd.ui.CcmdActionHandler;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {

    /**
     * Holder's class initialization creates the instance on the first call to getInstance.
     */
    private abstract static class Holder {
        public static final ActionRegistry instance = new ActionRegistry();
    }

    public static ActionRegistry getInstance() {
        return Holder.instance;
    }

    private static int nextId = -1;
    private static Map actions = new HashMap();
    private static Map actionIndexes = new HashMap();

    public void removeIndex(int id) {
        actionIndexes.remove(id);
    }

    /**
     * Records the index under the action's id, marks the action "waiting", then runs it with null
     * screen data.
     */
    public void bindAction(int index, CcmdActionHandler action) {
        actionIndexes.put(action.getActionId(), index);
        action.finish("waiting");
        action.runAction(null); // run action
    }

    public CcmdActionHandler getAction(int id) {
        if (actions.containsKey(id))
            return (CcmdActionHandler) actions.get(id);

        return null;
    }

    public int getActionIndex(int id) {
        if (actionIndexes.containsKey(id))
            return (int) actionIndexes.get(id);

        return -1;
    }

    /**
     * Empties the action table and restarts numbering, so the next register returns 0. The index
     * map is left as it is.
     */
    public void clear() {
        actions.clear();
        nextId = -1;
    }

    /**
     * Pre-increment from -1 makes the first id 0, the next 1, and so on.
     */
    public int register(CcmdActionHandler action) {
        actions.put(++nextId, action);
        return nextId;
    }

    public void unregister(CcmdActionHandler action) {
        actions.remove(action.getActionId());
    }


    public void updateStatus(int actionId, String status) {
        getAction(actionId).finish(status);
    }

}
