/*
 * Turns the JSON actions attached to a screen's events into CcmdActionHandler objects and runs
 * them. buildActions takes either one event action object, which buildActionsFromJson splits per
 * key, or a list of action objects. dispatchEvent, dispatchJson and dispatchNode pass the handlers
 * they build to applyToActions. handleCommand finds a registered action by id through
 * ActionRegistry and, after a signup response, pushes follow-up commands onto it. The two static
 * command sets decide how buildActionsFromJson splits a key, and every call to it refills them.
 */
package app.action;

import android.view.View;

import app.crypto.AppLog;
import app.data.ApiResponse;
import app.data.JsonData;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.CcmdActionHandler;
import com.quaridor.ccmd.ui.CcmdActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class ActionDispatcher {
    /**
     * Upper-case keys whose value is a list; each element of the list becomes its own handler.
     */
    private static HashSet groupCommands = new HashSet();
    /**
     * Upper-case keys whose whole list stays together in a single handler.
     */
    private static HashSet conditionCommands = new HashSet();

    /**
     * Only a SUBMITSIGNUP response that holds accountNumber has an effect; it pushes four commands
     * onto the action with this id. A null result or any other command returns without change.
     */
    public static void handleCommand(String cmd, ApiResponse result, int actionId) {
        CcmdActionHandler action = ActionRegistry.getInstance().getAction(actionId);
        JsonData actionData = action.getData();

        if (result == null)
            return;

        if (cmd.equalsIgnoreCase("SUBMITSIGNUP") && result.hasKey("accountNumber")) {
            JsonData data1 = new JsonData("{\"cmd\":\"GetMemberProfile\"}");
            JsonData data2 = new JsonData("{\"cmd\":\"GetLoyaltyCards\"}");
            JsonData data3 = new JsonData("{\"cmd\":\"GetUserPreferences\"}");
            JsonData data4 = new JsonData("{\"cmd\":\"ClearPageStack\"}");

            // The suppressError flag, matched as "true" in any case, is copied to the three fetch
            // commands but not to ClearPageStack.
            if (actionData.hasKey("suppressError") && actionData.getStringOrEmpty("suppressError").equalsIgnoreCase("true")) {
                data1.putString("suppressError", "true");
                data2.putString("suppressError", "true");
                data3.putString("suppressError", "true");
            }

            // The commands are pushed in this order: profile, loyalty cards, preferences, then
            // clearing the page stack.
            action.pushData(data1);
            action.pushData(data2);
            action.pushData(data3);
            action.pushData(data4);
        }
    }

    /**
     * An event action object takes precedence over the event's action list. If neither exists, or
     * the list is empty, the result is an empty list.
     */
    public static List buildActions(BaseComponent screen, String event, CcmdActivity activity, View view) {
        List actions = new ArrayList();

        JsonData actionData = screen.getEventAction(event);
        if (actionData != null) {
            actions = buildActionsFromJson(screen, actionData, activity, view);
        } else {
            List actionList = screen.getActionList(event);

            if (actionList != null) {
                if (actionList.size() > 0) {
                    for (Object data: actionList) {
                        actions.add(new CcmdActionHandler(screen, (JsonData) data, activity, view));
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Wraps each list element, which must be a JsonData, in its own handler. A null or empty list
     * gives an empty result.
     */
    public static List buildActionsFromList(BaseComponent screen, List actionList, CcmdActivity activity, View view) {
        List actions = new ArrayList();

        if (actionList != null) {
            if (actionList.size() > 0) {
                for (Object data: actionList) {
                    actions.add(new CcmdActionHandler(screen, (JsonData) data, activity, view));
                }
            }
        }

        return actions;
    }

    /**
     * Splits one action object into one handler per command. Keys are matched in any case through
     * toUpperCase. For example, {"SHOW":[a,b],"go":{..}} gives three handlers: {"SHOW":a},
     * {"SHOW":b} and {"go":{..}}. A null jData gives an empty list.
     */
    public static List buildActionsFromJson(BaseComponent screen, JsonData jData, CcmdActivity activity, View view) {
        initCommandSets();
        List actions = new ArrayList();

        if (jData == null)
            return actions;

        Iterator keys = jData.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();

            String cmdType = "Standalone";
            if (groupCommands.contains(key.toUpperCase())) {
                cmdType = "Group";
            }

            // This check runs after the group check, so it would win if a key were in both sets.
            if (conditionCommands.contains(key.toUpperCase())) {
                cmdType = "Condition";
            }

            switch (cmdType) {
                // The list is nested twice, so {"SWITCH":[..]} becomes {"SWITCH":{"SWITCH":[..]}}
                // in a single handler.
                case "Condition":
                    JsonData listAction = new JsonData("{}");
                    listAction.putDataList(key, jData.getDataList(key));
                    JsonData jdAction = new JsonData("{}");
                    jdAction.putData(key, listAction);
                    actions.add(new CcmdActionHandler(screen, jdAction, activity, view));
                    break;
                // Standalone keys are handled here. A key is skipped when getData yields null for
                // it.
                default:
                    JsonData nestedData = jData.getData(key);
                    if (nestedData != null) {
                        JsonData ifAction = new JsonData("{}");
                        ifAction.putData(key, nestedData);
                        actions.add(new CcmdActionHandler(screen, ifAction, activity, view));
                    }
                    break;
                case "Group":
                    List dataList = jData.getDataList(key);
                    for (Object data : dataList) {
                        JsonData jdSingleAction = new JsonData("{}");
                        jdSingleAction.putData(key, (JsonData) data);
                        actions.add(new CcmdActionHandler(screen, jdSingleAction, activity, view));
                    }
                    break;
            }
        }

        return actions;
    }

    /**
     * A one-element list yields exactly one handler, which runs with no view and null screen data.
     */
    public static void dispatchJson(BaseComponent screen, JsonData jData, CcmdActivity activity) {
        List list = new ArrayList();
        list.add(jData);

        List actions = buildActionsFromList(screen, list, activity, null);
        applyToActions(actions, null);
    }

    /**
     * The handler is built with no screen, activity or view, so only the node's own JSON drives
     * it.
     */
    public static void dispatchNode(JsonData node) {
        List list = new ArrayList();
        list.add(node);

        List actions = buildActionsFromList(null, list, null, null);
        applyToActions(actions, null);
    }

    /**
     * A CLICK or MAP event with a view first goes to the activity's tap handling. The event's
     * actions then run with the screen's JSON as their screen data.
     */
    public static void dispatchEvent(BaseComponent screen, String ev, CcmdActivity activity, View view) {
        // Dispatch CLICK and MAP events to the handleFieldTap() method
        if ("CLICK".equalsIgnoreCase(ev) || "MAP".equalsIgnoreCase(ev)) {
            if (view != null)
                activity.handleFieldTap(screen, view);
        }

        List actions = buildActions(screen, ev, activity, view);
        applyToActions(actions, screen.toJsonObject());
    }

    /**
     * The new handler shares the source's screen, activity and view and records the source as its
     * parent. It runs at once with the screen's JSON.
     */
    public static void cloneAction(CcmdActionHandler src, JsonData action) {
        CcmdActionHandler newAction = new CcmdActionHandler(src.getScreen(), action, src.getActivity(), src.getView());
        newAction.setParent(src);

        newAction.runAction(src.getScreen().toJsonObject());
    }

    /**
     * Called on every buildActionsFromJson. Repeated adds change nothing because a HashSet keeps
     * each string only once.
     */
    private static void initCommandSets() {
        groupCommands.add("SET");
        groupCommands.add("ENABLE");
        groupCommands.add("DISABLE");
        groupCommands.add("SHOW");
        groupCommands.add("HIDE");

        groupCommands.add("COLLAPSE");
        groupCommands.add("SELECT");
        groupCommands.add("DESELECT");

        conditionCommands.add("SWITCH");
    }

    /**
     * The id comes from cmd's actionId and defaults to -1. Because register hands out ids from 0,
     * a missing actionId matches no action and nothing happens.
     */
    public static void updateActionStatus(JsonData cmd, String status) {
        int actionId = cmd.getIntOrDefault("actionId", -1);
        CcmdActionHandler action = ActionRegistry.getInstance().getAction(actionId);

        if (action != null && action.getStatus() != "waiting") {
            action.finish(status);
        }
    }

    /**
     * Runs the handlers in list order. Every element must be a CcmdActionHandler, or the loop
     * throws ClassCastException.
     */
    public static void applyToActions(List actions, JsonData screenData) {
        for (CcmdActionHandler action: (List<CcmdActionHandler>) actions) {
            action.runAction(screenData);
        }
    }

    /**
     * Works like applyToActions but skips an action in one case: the current page was opened from
     * the deep link URI, the page is not this screen, and the action's JSON text contains
     * SHOWCUSTOMPOPUP in any case.
     */
    public static void filterCustomPopups(List actions, JsonData screenData, BaseComponent screen) {
        for (CcmdActionHandler action: (List<CcmdActionHandler>) actions) {
            // For a non-empty list this throws NullPointerException before any action runs if no
            // activity instance exists.
            Objects.requireNonNull(CcmdActivity.instance);
            if (CcmdActivity.instance.deepLinkUri != null
                    // Verify if the new page is loaded from the deep link
                    && CcmdActivity.instance.getCurrentPageName().equals(CcmdActivity.instance.deepLinkUri.toString())
                    // Verify the action does not belong to the current page
                    && !CcmdActivity.instance.getCurrentPageName().equals(screen.getName())
                    // Verify the action contains SHOWCUSTOMPOPUP
                    && action.getData().toString().toUpperCase().contains("SHOWCUSTOMPOPUP")

            ) {
                AppLog.debug(ActionDispatcher.class.getName(), "SHOWCUSTOMPOPUP was blocked because it is not originated from " + CcmdActivity.instance.deepLinkUri.toString() + " page");
                continue;
            }

            action.runAction(screenData);
        }
    }
}
