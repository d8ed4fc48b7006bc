/*
 * Interprets one page-JSON command and drives it to a final status. runAction registers the
 * handler and builds the load data, then picks a path by the upper-cased cmd. Component commands
 * act on a target found by name, SYNC and SWITCH start follow-up handlers, and any other command
 * goes to the router, ApiLoader or the modules. Every path ends in finish, either directly or
 * later when a data load reports back. A follow-up built with the parent constructor reports its
 * own end to onChildFinished, and status stays empty while the action runs.
 */
package com.quaridor.ccmd.ui;

import android.text.TextUtils;
import android.view.View;

import app.action.ActionDispatcher;
import app.action.ActionHandler;
import app.action.ActionRegistry;
import app.crypto.AppLog;
import app.data.ApiLoader;
import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import app.rewards.RedeemPointsCommand;
import app.zipline.ZipLineActionRouter;
import com.quaridor.ccmd.data.tools.ExpressionParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Runs one action of the page JSON. An action comes either as {"cmd": "Name", ...parameters} or as
 * {"Name": {...parameters}} (the form ActionDispatcher builds for SET, SHOW, SWITCH and the other
 * keyed commands); both are read into one command object with its cmd.
 *
 * Each run takes an id from ActionRegistry and writes it into the command as actionId, so data loads
 * can report back through ActionDispatcher.updateActionStatus. finish(status) records the status;
 * on success the commands queued with pushData run, then the successActions, and a waiting parent
 * (a Sync) goes on with its next action.
 */
public class CcmdActionHandler {
    private static final String TAG = CcmdActionHandler.class.getSimpleName();

    private final BaseComponent screen;
    private final JsonData data;
    private final CcmdActivity activity;
    private final View view;
    /**
     * Set only for follow-ups or through setParent; finish reports to it.
     */
    private CcmdActionHandler parent;

    private int actionId = -1;
    /**
     * Empty until finish runs. runApiOrModuleCommand checks it to tell whether a module has
     * already ended the action.
     */
    private String status = "";
    /**
     * Replaced on every runAction, so it always belongs to the latest run.
     */
    private JsonData loadData = new JsonData();
    private JsonData screenData;
    /**
     * Filled by pushData; these commands run only when the status is success, and the list is then
     * cleared.
     */
    private final List<JsonData> pushedData = new ArrayList<>();

    // Sync: the remaining actions, run one after another
    private List<JsonData> syncQueue;

    // The commands ZipLineActionRouter.dispatch takes (upper case)
    private static final HashSet<String> ZIPLINE_COMMANDS = new HashSet<>(Arrays.asList(
            "ZIPLINEACHGETENROLLUSERHTML", "ZIPLINEACHGETRESETPINHTML", "ADDPAYMENT", "ZIPLINEACHVALIDATECARD",
            "ZIPLINEACHREPLACECARD", "MWSREPLACEZIPLINECARD", "ZIPLINEPREAUTHINDOORPAY", "ZIPLINEPREAUTHOUTDOORPAY",
            "ZIPLINEAUTHOUTDOORPAY", "ZIPLINEGETPAYMENTAUTHTOKEN", "ZIPLINEGETUSERTOKEN", "ZIPLINEGETTRANSACTIONTOKEN",
            "ZIPLINEGETSTORES", "GETLOCATIONSWITHZIPLINE", "ZIPLINEACTIVATESTOREPUMP", "ZIPLINECANCELTRANSACTION",
            "ZIPLINEGETTRANSACTIONRESULTINDOORPAY", "ZIPLINEGETTRANSACTIONRESULT", "ZIPLINESTOPPOLLING"));

    public CcmdActionHandler(BaseComponent screen, JsonData data, CcmdActivity activity, View view) {
        this.screen = screen;
        // Converted here, so data is never null and holds the command object with its cmd.
        this.data = toCommand(data);
        this.activity = activity;
        this.view = view;
    }

    /**
     * A follow-up action of another: it runs on the same screen, activity and view.
     */
    public CcmdActionHandler(CcmdActionHandler parent, JsonData data) {
        this(parent.getScreen(), data, parent.getActivity(), parent.getView());
        // Set after the shared fields so that this follow-up reports its end to the parent.
        this.parent = parent;
    }

    /**
     * {"cmd": ...} is taken as it is; {"Name": {...}} becomes the object with cmd "Name", and
     * {"Name": [...]} an object holding the list under "Name".
     */
    private static JsonData toCommand(JsonData data) {
        // Only the first key is read and any other top-level keys are dropped. For example
        // {"SWITCH": [cases]} becomes {"SWITCH": [cases], "cmd": "SWITCH"}, which is where
        // runSwitch looks for its cases.
        if (data == null) {
            return new JsonData();
        }
        if (data.hasKey("cmd")) {
            return data;
        }
        Iterator<String> keys = data.keys();
        // An empty object is returned without a cmd, so runAction sees "" and goes to its default
        // branch.
        if (!keys.hasNext()) {
            return data;
        }
        String key = keys.next();
        JsonData command;
        if (data.isArray(key)) {
            command = new JsonData();
            command.putDataList(key, data.getDataList(key));
        } else {
            command = data.getData(key);
            // If the nested value is not an object, the original data comes back without a cmd.
            if (command == null) {
                return data;
            }
        }
        command.putString("cmd", key);
        return command;
    }

    public void runAction(JsonData screenData) {
        this.screenData = screenData;
        // The registry id is written into the command before it is placed in the load data, so
        // actionsData carries the id back to updateActionStatus.
        actionId = ActionRegistry.getInstance().register(this);
        data.putInt("actionId", actionId);

        loadData = new JsonData();
        loadData.putData("actionsData", data);
        if (screenData != null) {
            loadData.putData("formData", screenData);
        }

        String cmd = data.getStringOrEmpty("cmd");
        AppLog.debug(TAG, "runAction " + data);
        // ActionHandler hears of every cmd before it is dispatched, including ones that go on to
        // fail.
        ActionHandler.Companion.getInstance().handleAction(cmd);

        // cmd is matched ignoring case, so "goto" and "GoTo" both take the GOTO branch.
        switch (cmd.toUpperCase()) {
            case "SET":
            case "ENABLE":
            case "DISABLE":
            case "SHOW":
            case "HIDE":
            case "COLLAPSE":
            case "SELECT":
            case "DESELECT":
            case "SELECTTAB":
                // With no screen the target is on the page shown: the lookup waits behind a GOTO
                // posted before it (a deep link's Sync) and the page's pending fragment
                if (screen == null && getActivity() != null) {
                    // Posting puts the lookup behind work already posted to the main handler.
                    getActivity().getMainHandler().post(() -> runOnTarget(cmd));
                } else {
                    runOnTarget(cmd);
                }
                break;
            case "REDEEMPOINTS":
                new RedeemPointsCommand().execute(this);
                break;
            case "GOTO":
                if (getActivity() == null) {
                    finish("failed");
                    return;
                }
                // Success is reported as soon as the navigation is posted and before it runs. A
                // Sync therefore starts its next action before the page has changed.
                getActivity().getMainHandler().post(new GoToInProgressRunnable(this));
                finish("success");
                break;
            case "SYNC":
                // Copied so that removing entries one by one leaves the command's own list
                // unchanged.
                syncQueue = new ArrayList<>(data.getDataList("syncActions"));
                // An empty syncActions list finishes with success at once.
                runNextSyncAction();
                break;
            case "SHOWCUSTOMPOPUP":
                finish(getActivity() != null && getActivity().showCustomPopup(data) ? "success" : "failed");
                break;
            case "SETDATA":
                setData();
                break;
            case "SWITCH":
                runSwitch();
                break;
            case "CLEARPAGESTACK":
                finish(getActivity() != null && getActivity().clearBackStack() ? "success" : "failed");
                break;
            default:
                runApiOrModuleCommand(cmd);
                break;
        }
    }

    /**
     * API actions (those the api actions files name) load through ApiLoader and finish when the
     * load reports back; anything else goes to the loaded modules, and a command no module takes
     * loads through ApiLoader as well (MemberService.execute runs the api action names it holds
     * and looks the others up in the api actions files).
     */
    private void runApiOrModuleCommand(String cmd) {
        // The command is compared in upper case, so a name in any case reaches the router.
        if (ZIPLINE_COMMANDS.contains(cmd.toUpperCase())) {
            ZipLineActionRouter.Companion.dispatch(this);
            return;
        }
        // ApiLoader reads a command's own api actions file at the top level of the load data
        if (data.hasKey("apiActionsFileName")) {
            loadData.putString("apiActionsFileName", data.getStringOrEmpty("apiActionsFileName"));
        }
        // The handler stays registered here; finish comes later, when the load reports back
        // through ActionDispatcher.updateActionStatus.
        if (!ApiLoader.Companion.getInstance().findApi(cmd).isEmpty() || data.hasKey("apiActionsFileName")) {
            ApiLoader.Companion.getInstance().loadApi(getActivity(), cmd, loadData);
            return;
        }

        // A module fills the result map it is handed only for the commands it takes
        JsonData result = com.quaridor.ccmd.ui.ActionDispatcher.Companion.runCommand(this, new JsonData());
        if (result.isEmpty()) {
            result = com.quaridor.ccmd.ui.ActionDispatcher.Companion.runApiAction(this, new JsonData());
        }
        // A non-empty status means a module already ended the action without filling the result,
        // so it is not loaded again.
        if (result.isEmpty() && status.isEmpty()) {
            AppLog.debug(TAG, "No module for " + cmd + ", loading it as an api action");
            ApiLoader.Companion.getInstance().loadApi(getActivity(), cmd, loadData);
        }
    }

    /**
     * SET writes the command's other keys as parameters of the target component; the rest call the
     * component method of the same name.
     */
    private void runOnTarget(String cmd) {
        BaseComponent target = findTarget(data.getStringOrEmpty("target"));
        if (target == null) {
            finish("failed");
            return;
        }
        switch (cmd.toUpperCase()) {
            case "SET": {
                List<String> names = new ArrayList<>();
                List<String> values = new ArrayList<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // These keys belong to the command, not to the component.
                    // {"cmd":"SET","target":"title","text":"Hi","actionId":3} gives names ["text"]
                    // and values ["Hi"].
                    if (key.equals("cmd") || key.equals("target") || key.equals("actionId")) {
                        continue;
                    }
                    names.add(key);
                    values.add(data.getStringOrEmpty(key));
                }
                if (!target.updateParameters(names.toArray(new String[0]), values.toArray(new String[0]))) {
                    finish("failed");
                    return;
                }
                break;
            }
            case "ENABLE":
                target.enable();
                break;
            case "DISABLE":
                target.disable();
                break;
            case "SHOW":
                target.show();
                break;
            case "HIDE":
                target.hide();
                break;
            case "COLLAPSE":
                target.collapse();
                break;
            case "SELECT":
                target.select();
                break;
            case "DESELECT":
                target.deselect();
                break;
            case "SELECTTAB":
                if (!(target instanceof TabWidget)) {
                    finish("failed");
                    return;
                }
                ((TabWidget) target).showPage(data.getStringOrEmpty("tabName"));
                break;
        }
        // Every case that gets this far counts as success; the failures have already returned.
        finish("success");
    }

    /**
     * The target is looked up from the action's screen outwards, or with no screen in the page
     * shown; with no target the screen (the page) itself is meant.
     */
    private BaseComponent findTarget(String targetName) {
        BaseComponent screen = this.screen != null ? this.screen : shownPage();
        if (screen == null) {
            return null;
        }
        // An empty target name, or the screen's own name in any case, means the screen itself.
        if (targetName.isEmpty() || screen.getName().equalsIgnoreCase(targetName)) {
            return screen;
        }
        return screen.searchComponent(targetName, new HashSet());
    }

    private BaseComponent shownPage() {
        CcmdActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // Pending fragment transactions run first, so the current page name reflects a navigation
        // just committed. They are skipped once the manager is destroyed.
        if (!activity.getSupportFragmentManager().isDestroyed()) {
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        String pageName = activity.getCurrentPageName();
        // Only a page in PageCache2 is returned; otherwise the result is null and runOnTarget
        // fails.
        return TextUtils.isEmpty(pageName) || !PageCache2.getInstance().hasPage(pageName) ? null
                : PageCache2.getInstance().getPage(pageName, null, activity);
    }

    /**
     * SETDATA stores its value under its key: a "SessionData.name" key as that session value (what
     * DataStore.getSessionValue reads), any other key at its path in its DataStore container.
     */
    private void setData() {
        String key = data.getStringOrEmpty("key");
        String value = data.getStringOrEmpty("value");
        // Key "SessionData.token" with value "abc" stores {"value":"abc"} under "token" in
        // Internal_SessionData. Only the text up to the first dot is cut, so "SessionData.a.b" is
        // stored under "a.b".
        if (key.startsWith("SessionData.")) {
            JsonData session = DataStore.getInstance().getData("Internal_SessionData");
            if (session == null) {
                session = new JsonData();
            }
            JsonData entry = new JsonData();
            entry.putString("value", value);
            session.putData(key.substring(key.indexOf('.') + 1), entry);
            DataStore.getInstance().put("Internal_SessionData", session, "no");
        } else {
            JsonData.putByPath(key, value);
        }
        finish("success");
    }

    /**
     * SWITCH runs the actions of its first case whose conditions hold for the data it is handed (a
     * leading dot reads the item a data loop passes under "data"); a case without conditions always
     * holds. Its cases come as "cases" or, in the keyed form, under "SWITCH".
     */
    private void runSwitch() {
        List<JsonData> cases = data.hasKey("cases") ? data.getDataList("cases") : data.getDataList("SWITCH");
        JsonData context = screenData != null ? screenData : new JsonData();
        for (JsonData switchCase : cases) {
            String conditions = switchCase.getStringOrEmpty("conditions");
            // The case's actions run as follow-ups with this action as their parent. SWITCH
            // finishes with success whether or not a case matched and whatever its actions report.
            if (conditions.isEmpty() || new ExpressionParser(conditions, context).evaluateBoolean()) {
                for (JsonData caseAction : switchCase.getDataList("actions")) {
                    new CcmdActionHandler(this, caseAction).runAction(screenData);
                }
                break;
            }
        }
        finish("success");
    }

    private void runNextSyncAction() {
        if (syncQueue.isEmpty()) {
            finish("success");
            return;
        }
        // Taken from the front so the listed order holds. A child that finishes at once comes back
        // here through onChildFinished, so a run of quick actions nests calls.
        JsonData next = syncQueue.remove(0);
        CcmdActionHandler child = new CcmdActionHandler(this, next);
        child.runAction(screenData);
    }

    /**
     * Called by a follow-up when it ends: a Sync goes on with its next action after a success and
     * fails with it otherwise.
     */
    private void onChildFinished(String childStatus) {
        // An action left waiting on its follow-up ends with it
        if ("waiting".equals(status)) {
            // The waiting action ends with its follow-up's status.
            finish(childStatus);
            return;
        }
        // Parents that are not a Sync, and a Sync that has already finished, ignore the end of a
        // follow-up.
        if (syncQueue == null || !status.isEmpty()) {
            return;
        }
        if ("success".equals(childStatus)) {
            runNextSyncAction();
        } else {
            // The remaining actions are dropped, and the Sync ends with the child's status, such
            // as "failed".
            syncQueue.clear();
            finish(childStatus);
        }
    }

    public void finish(String status) {
        this.status = status;
        // "waiting" keeps the action registered and runs nothing yet; a later finish, for example
        // from onChildFinished, completes it.
        if ("waiting".equals(status)) {
            return;
        }
        ActionRegistry.getInstance().unregister(this);

        if ("success".equals(status)) {
            // A copy is iterated so that the list can change while the follow-ups run.
            for (JsonData pushed : new ArrayList<>(pushedData)) {
                new CcmdActionHandler(this, pushed).runAction(screenData);
            }
            pushedData.clear();

            JsonData successActions = data.getData("successActions");
            if (successActions != null) {
                // successActions are built fresh, with this action's screen, activity and view.
                ActionDispatcher.applyToActions(ActionDispatcher.buildActionsFromJson(screen, successActions, getActivity(), view), screenData);
            }
        }

        // The parent hears every final status, including failure; only "waiting" does not reach
        // it.
        if (parent != null) {
            parent.onChildFinished(status);
        }
    }

    /**
     * Queues a command to run after this action succeeds, in the order pushed.
     */
    public void pushData(JsonData data) {
        pushedData.add(data);
    }

    public void setParent(CcmdActionHandler parent) {
        this.parent = parent;
    }

    /**
     * Drops queued follow-ups and the Sync's remaining actions; the registration and status stay
     * as they are.
     */
    public void release() {
        pushedData.clear();
        syncQueue = null;
    }

    public int getActionId() {
        return actionId;
    }

    public JsonData getData() {
        return data;
    }

    public BaseComponent getScreen() {
        return screen;
    }

    /**
     * Actions built with no activity (from tasks and data loads) use the running CcmdActivity.
     */
    public CcmdActivity getActivity() {
        // CcmdActivity.instance may itself be null, which is why the callers check the result.
        return activity != null ? activity : CcmdActivity.instance;
    }

    public View getView() {
        return view;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Gives the same value as getStatus.
     */
    public String getActionState() {
        return status;
    }

    /**
     * The load data handed to ApiLoader and the modules: {"actionsData": the command, "formData":
     * the screen data the action runs with}.
     */
    public JsonData getLoadData() {
        return loadData;
    }

    /**
     * Gives the same object as getLoadData.
     */
    public JsonData getResult() {
        return loadData;
    }

    static CcmdActivity getActivity(CcmdActionHandler handler) {
        return handler.getActivity();
    }

    static JsonData getData(CcmdActionHandler handler) {
        return handler.data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
