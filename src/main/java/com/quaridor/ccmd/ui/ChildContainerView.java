/*
 * Base for components that own an ordered list of child components and turn it into one of three
 * views. A bound component gets a grid, an unbound carousel or a container linked to another
 * container's scroll gets a list, and anything else gets a scroll view. Children are built from
 * the parameters' child entries at construction, and sortKeys maps each child name to an integer
 * order that buildView applies before building. Most lifecycle calls, such as activity, index,
 * scroll, unbind, reset, group name and parameter updates, are applied to the container first and
 * then passed to each child. For bound grids the first child becomes a template, and
 * getChildForView makes and caches one copy of it per row view.
 */
package com.quaridor.ccmd.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.quaridor.ccmd.core.tools.Size;
import com.quaridor.ccmd.data.tools.ContentStringUtils;

import app.data.JsonData;
import app.data.PageBuilder;
import app.forms.PageView;
import app.crypto.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChildContainerView extends BaseComponent {
    /**
     * Container named by scrollElementName; resolveScrollElement calls attachToScroll on it so it
     * knows this container drives it.
     */
    public ChildContainerView scrollElement;
    /**
     * Read from "carousel" and then from "scrollSnap", so "scrollSnap" wins when both keys are
     * present.
     */
    protected boolean carousel;
    /**
     * Run once at the next global layout of the view built in createView, then set to null.
     */
    protected LayoutCallback layoutCallback;
    protected boolean resetPending = true;
    protected int firstChildIndex;
    protected int childStartIndex;
    protected int childEndIndex;
    protected Size paddingTop, paddingBottom, paddingLeft, paddingRight;
    protected String scrollElementName = "";
    protected int layoutType;
    /**
     * Children taken out by removeChild are kept here rather than dropped.
     */
    protected List removedChildren = new ArrayList();
    protected int pendingIndex = -1;
    protected String selectedChildName = "";
    protected int selectedIndex = -1, currentIndex = -1;
    /**
     * Maps a row view to the template copy made for it by getChildForView, so a reused view gets
     * the same component back.
     */
    protected HashMap viewCache = new HashMap();
    /**
     * The container that named this one as its scroll element, set through attachToScroll.
     */
    protected ChildContainerView scrollContainer;
    private static final String TAG = "e";
    /**
     * First child of a bound container, taken in buildView and copied by getChildForView for each
     * row.
     */
    private BaseComponent template;
    /**
     * Iterators over a copy-on-write list see a snapshot, so adding children during a loop over
     * them, as getChildForView can, does not throw.
     */
    private final CopyOnWriteArrayList children = new CopyOnWriteArrayList();
    /**
     * Child name to sort order; it is handed to the element assembler with the child list, and
     * compareChildren reads it by each child's name.
     */
    private final ConcurrentHashMap sortKeys = new ConcurrentHashMap();
    /**
     * Set only by attachToScroll; when true, buildView picks a list view for an unbound container.
     */
    private boolean linkedToScroll;

    public ChildContainerView(JsonData data, BaseComponent parent, int type) {
        super(data, parent);
        this.layoutType = type;
        // Children are built before the carousel flag and padding are read, so they exist before
        // this constructor returns.
        buildChildList(this.children);
        if (data.hasKey("carousel")) {
            this.carousel = Boolean.parseBoolean(data.getStringOrEmpty("carousel"));
        }
        if (data.hasKey("scrollSnap")) {
            this.carousel = Boolean.parseBoolean(data.getStringOrEmpty("scrollSnap"));
        }

        // Another container named here may not be found yet; createView calls this again before
        // building the view.
        this.resolveScrollElement();
        // Each missing padding key falls back to "0%".
        this.paddingTop = data.getSize("paddingT", "0%");
        this.paddingBottom = data.getSize("paddingB", "0%");
        this.paddingLeft = data.getSize("paddingL", "0%");
        this.paddingRight = data.getSize("paddingR", "0%");
    }

    private View buildView(View view, JsonData data) {
        // Children are put in sortKeys order before any view is built from them.
        sortChildren();
        // The branches are tried in order: binding first, then carousel, then a scroll link. For
        // example, a bound carousel gets a grid, and an unbound linked container that is not a
        // carousel gets a list.
        if (this.hasBinding()) {
            if (this.getChildList().size() > 0) {
                // The first child becomes the row template and the list is emptied; rows later add
                // template copies back through getChildForView.
                this.template = (BaseComponent) this.getChildList().get(0);
                this.clearChildren();
            }

            return this.createGridView(data);
        } else if (this.carousel && !this.hasBinding()) {
            return this.createListView(data);
        } else if (this.isLinked() && !this.hasBinding()) {
            return this.createListView(data);
        } else {
            return !this.hasBinding() && !this.carousel ? this.createScrollView(data) : view;
        }
    }

    private void resolveScrollElement() {
        // The name is taken from the parameters only while none is set yet, so a name already set
        // is kept.
        if (this.parameters.hasKey("scrollElement") && TextUtils.isEmpty(this.scrollElementName)) {
            this.scrollElementName = this.parameters.getStringOrEmpty("scrollElement");
        }

        if (this.scrollElement == null && !TextUtils.isEmpty(this.scrollElementName)) {
            // Passes no visited set to the component search.
            this.scrollElement = (ChildContainerView) this.searchComponent(this.scrollElementName, (HashSet) null);
        }

        if (this.scrollElement != null) {
            // Marks the found container as linked and records this one as its scroll container.
            this.scrollElement.attachToScroll(this);
        }

    }

    // Keys containing "|~" are resolved against the merged parameters and re-registered with the same order.
    private void registerSortKey(String str) {
        if (str.contains("|~")) {
            String resolvedKey = ContentStringUtils.resolveAll(str, this.mergedParameters);
            // The key comes from sortKeys' own key set, so its order is present when read here.
            int order = (Integer) this.sortKeys.get(str);
            this.sortKeys.remove(str);
            // A key that resolves to an empty or blank string is put back unchanged, so its order
            // is not lost.
            if (resolvedKey.isBlank()) {
                this.sortKeys.put(str, order);
            } else {
                this.sortKeys.put(resolvedKey, order);
            }
        }

    }

    private int compareChildren(BaseComponent first, BaseComponent second) {
        // Orders by the integers stored under the two child names; a name with no entry fails to
        // unbox, and sortChildren catches and logs that failure.
        return ((Integer) this.sortKeys.get(first.getName())).compareTo((Integer) this.sortKeys.get(second.getName()));
    }

    @Override
    public void notifyIfFullyVisible() {
        super.notifyIfFullyVisible();

        // Runs after the container's own check, and walks the children in their current order.
        Iterator iterator = this.getChildList().iterator();
        while (iterator.hasNext()) {
            BaseComponent child = (BaseComponent) iterator.next();
            child.notifyIfFullyVisible();
        }

    }

    public void addChild(BaseComponent child) {
        // Children are appended with no duplicate check and take no sort order here.
        this.children.add(child);
    }

    public void addChildren(List children) {
        Iterator iterator = children.iterator();

        while (iterator.hasNext()) {
            BaseComponent component = (BaseComponent) iterator.next();
            this.addChild(component);
        }

    }

    @Override
    public JsonData toJsonObject() {
        JsonData data = super.toJsonObject();
        // Adds the selected child name and first child index to whatever the base class writes.
        data.putString("selectedChild", this.selectedChildName);
        data.putInt("firstChild", this.firstChildIndex);
        return data;
    }

    public abstract View createListView(JsonData data);

    public abstract View createGridView(JsonData data);

    @Override
    public boolean isSelectedFor(String path) {
        if (!this.carousel) {
            return super.isSelectedFor(path);
        } else {
            // For a carousel, the path's first dot-separated segment only needs to appear inside
            // the binding text. For example, "items.title" against a binding "data.items" is true.
            String[] parts = path.split("\\.");
            return !TextUtils.isEmpty(this.getBinding()) && this.getBinding().contains(parts[0]);
        }
    }

    public abstract View createScrollView(JsonData data);

    @Override
    public String resolveValue(String path) {
        // Only the part before the first dot counts as a prefix; a path without a dot has none and
        // is never turned away here.
        String prefix = path.contains(".") ? path.split("\\.")[0] : "";
        // Example: for a container named "list", "other.x" returns "" at once, while "list.x" and
        // "list[selected].x" go on.
        if (!TextUtils.isEmpty(prefix) && !this.getName().equalsIgnoreCase(prefix)
                && !(this.getName() + "[selected]").equalsIgnoreCase(prefix)) {
            return "";
        } else {
            String value = super.resolveValue(path);
            if (TextUtils.isEmpty(value) && path.contains("[selected]")) {
                if (TextUtils.isEmpty(path)) {
                    return "";
                }

                String selectedPrefix = path.contains(".") ? path.split("\\.")[0] : "";
                StringBuilder builder = new StringBuilder(this.getName());
                // The backslash makes the bracket literal in the regular expression that
                // replaceFirst takes, so "list[selected].title" becomes "title".
                builder.append("\\[selected].");
                String childPath = path.replaceFirst(builder.toString(), "");
                if (selectedPrefix.contains("[selected]")) {
                    // selectedIndex holds an instance id, so the child is found by id, not by
                    // position.
                    BaseComponent selected = this.findChildByIndex(this.selectedIndex);
                    if (selected != null) {
                        value = selected.resolveValue(childPath);
                    }
                }
            }

            // Fallback: the path loses its first "name." and each child is asked in list order;
            // the first non-empty answer wins.
            if (TextUtils.isEmpty(value)) {
                String childPath = path.replaceFirst(this.getName() + ".", "");
                for (Object child : this.children) {
                    value = ((BaseComponent) child).resolveValue(childPath);
                    if (!(TextUtils.isEmpty(value))) {
                        return value;
                    }
                }
            }
            return value;
        }
    }

    public void clearChildren() {
        // Only empties the list; sortKeys keeps its entries, unlike initChildren.
        this.children.clear();
    }

    // Clears the children and their order, so a rebuild registers the content's names again.
    public void initChildren() {
        clearChildren();
        this.sortKeys.clear();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View createView(CcmdActivity activity, JsonData data) {
        this.setActivity(activity);
        // Looks the scroll element up again now that more of the page may exist.
        this.resolveScrollElement();

        View view = this.buildView((View) null, data);
        ViewTreeObserver observer = view.getViewTreeObserver();
        // The listener stays registered, but after the first layout it finds the callback null and
        // does nothing more.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ChildContainerView.this.layoutCallback != null) {
                    ChildContainerView.this.layoutCallback.onLayoutComplete();
                }

                ChildContainerView.this.layoutCallback = null;
            }
        };
        observer.addOnGlobalLayoutListener(listener);
        // The holder must be set before refreshView, which reads it to decide whether to add a
        // scroll layout listener.
        GestureViewHandler holder = new GestureViewHandler(view, this);
        this.viewHolder = holder;
        this.saveBackImage();
        this.refreshView(data);

        return this.viewHolder.getView();
    }

    protected void resetState() {
        this.childStartIndex = 0;
        this.childEndIndex = 0;
        this.firstChildIndex = 0;
        this.selectedChildName = "";
        // selectedIndex becomes 0 here, while its starting value is -1; resetPending is raised
        // again.
        this.selectedIndex = 0;
        this.resetPending = true;
    }

    public BaseComponent getChildForView(View view, int position) {
        BaseComponent component;
        // Needs template to be set, which only buildView does for a bound container that had
        // children.
        if (!this.viewCache.containsKey(view)) {
            // The template's original parameters go through a JSON string into a new object, so
            // each row gets its own component.
            JsonData templateData = new JsonData(this.template.getOriginalParameters().toString());
            component = BaseComponent.createComponent(templateData, this);
            component.setActivity(this.getActivity());
            this.viewCache.put(view, component);

            // Each new row view adds one child, so the list grows by one per distinct view seen.
            this.addChild(component);
        } else {
            component = (BaseComponent) this.viewCache.get(view);
        }

        return component;
    }

    public void disposeChildren() {
        if (this.getChildList() != null) {
            Iterator iterator = this.getChildList().iterator();

            while (iterator.hasNext()) {
                BaseComponent child = (BaseComponent) iterator.next();
                // Page views detach their scroll view before disposal; the children stay in the
                // list afterwards.
                if (child instanceof PageView) {
                    ((PageView) child).detachScrollView();
                }

                child.dispose();
            }
        }

    }

    public BaseComponent findChildByIndex(int index) {
        BaseComponent child;
        if (this.children == null) {
            child = null;
        } else {
            Iterator iterator = this.children.iterator();

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                // Matches the instance id, not the list position; the first child with that id is
                // returned, or null when none has it.
                child = (BaseComponent) iterator.next();
            } while (child.getInstanceId() != index);
        }

        return child;
    }

    public BaseComponent searchChildren(String id, HashSet visited) {
        BaseComponent component = null;
        if (this.children == null) {
            return null;
        }
        // Depth-first: each unvisited child is asked first, then, if it is a container, its own
        // children are searched; the first match ends the search.
        for (BaseComponent child : (CopyOnWriteArrayList<BaseComponent>) this.children) {
            // visited must not be null here, since contains is called on it; children whose names
            // are in it are skipped.
            if (visited.contains(child.getName())) {
                continue;
            }

            component = child.findComponentById(id, visited);
            if (component == null && child instanceof ChildContainerView) {
                component = ((ChildContainerView) child).searchChildren(id, visited);
            }

            if (component != null) {
                return component;
            }
        }

        return null;
    }

    public List<BaseComponent> getChildList() {
        // Returns the live list itself, so changes through it change this container's children.
        return this.children;
    }

    public ChildContainerView getScrollContainer() {
        return this.scrollContainer;
    }

    @Override
    public void refreshView(JsonData data) {
        super.refreshView(data);
        // Only an unbound container whose view is a ScrollView gets a listener, and each refresh
        // adds a new one that removes itself after one layout.
        if (!this.hasBinding() && this.getViewHolder() != null && this.getViewHolder().getView() != null && this.getViewHolder().getView() instanceof ScrollView) {
            this.getViewHolder().getView().getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this));
        }
    }

    public int getIndex() {
        return this.currentIndex;
    }

    @Override
    public void resetWith(JsonData data) {
        // Base reset runs first, so the emptiness check below sees its effect on the children.
        super.resetWith(data);
        // dispose cleared the children of a page that PageCache2 keeps: they are built again for
        // its new view, under their own names and order.
        if (this.children.isEmpty()) {
            this.sortKeys.clear();
            buildChildList(this.children);
        }
        // Each child is reset with the same data the container received.
        Iterator iter = this.children.iterator();
        while (iter.hasNext()) {
            BaseComponent component = (BaseComponent) iter.next();
            component.resetWith(data);
        }

    }

    public BaseComponent getTemplate() {
        return this.template;
    }

    public List buildChildList(List children) {
        PageBuilder.ElementAssembler builder = PageBuilder.ElementAssembler;
        JsonData data = this.getParameters();
        PageBuilder.ElementAssembler assembler = builder;
        List childParameters = data.getChildren();
        // The same list object is filled and returned, with sortKeys passed so the child orders
        // can be recorded with it.
        assembler.buildChildren(children, childParameters, this.sortKeys, this);
        return children;
    }

    public boolean isLinked() {
        return this.linkedToScroll;
    }

    public boolean isCarousel() {
        return this.carousel;
    }

    @Override
    public void setActivity(CcmdActivity activity) {
        super.setActivity(activity);

        for (Object child : this.children) {
            ((BaseComponent) child).setActivity(activity);
        }
    }

    public void removeChild(BaseComponent child) {
        // Only a child that is present is moved to removedChildren, so removing one twice records
        // it once.
        if (this.children.contains(child)) {
            this.children.remove(child);
            this.removedChildren.add(child);
        }
    }

    @Override
    public void setCurrentIndex(int index) {
        super.setCurrentIndex(index);

        // Every child gets the same index as the container.
        for (Object o : this.getChildList()) {
            ((BaseComponent) o).setCurrentIndex(index);
        }

    }

    /**
     * Redraws the child with the given instance id, after its selection changed.
     */
    public void refreshChild(int instanceId) {
        for (BaseComponent child : getChildList()) {
            // Each child whose instance id matches is refreshed, with empty data.
            if (child.getInstanceId() == instanceId) {
                child.refreshView(new JsonData());
            }
        }
    }

    public boolean selectChildAt(int index) {
        // Looks up by instance id, and returns false without changing the selection when no child
        // has it.
        BaseComponent child = this.findChildByIndex(index);
        if (child == null) {
            return false;
        } else {
            this.selectChild(child);
            return true;
        }
    }

    public boolean selectChild(BaseComponent myComponent) {
        String name = myComponent.getName();
        // Name and id are recorded before the child's own select call, so handlers run later see
        // the new selection. The previously selected child is not deselected here.
        this.selectedChildName = name;
        this.selectedIndex = myComponent.getInstanceId();

        myComponent.select();

        this.notifyPageChanged();
        this.onSelectionChanged(this.selectedIndex);
        return true;

    }

    public boolean selectIndex(int index) {
        // Sets only currentIndex; selectedIndex and the selected name stay as they were.
        this.currentIndex = index;
        this.onSelectionChanged(this.currentIndex);
        return true;
    }

    public void attachToScroll(ChildContainerView scrollContainer) {
        this.linkedToScroll = true;
        this.scrollContainer = scrollContainer;
    }

    public void bindChildViews(View view) {
        // A bound container does not bind itself to the view; its children are still bound.
        if (!this.hasBinding()) {
            super.bindView(view);
        }

        Iterator iterator = this.children.iterator();

        while (iterator.hasNext()) {
            BaseComponent child = (BaseComponent) iterator.next();
            // Page-like children are cast to containers and bind their own children to the same
            // view.
            if (child.isPageLike()) {
                ((ChildContainerView) child).bindChildViews(view);
            } else {
                child.bindView(view);
            }
        }
    }

    /**
     * Empty hook run after selectChild and selectIndex; subclasses override it.
     */
    public void onSelectionChanged(int selectedIndex) {
    }

    @Override
    public void render() {
    }

    public void sortChildren() {
        if (!this.children.isEmpty()) {
            Set s = this.sortKeys.keySet();
            // The key set's string form is checked once for "|~" before any key is resolved.
            String toString = s.toString();
            if (toString.contains("|~")) {
                s.forEach((key) -> registerSortKey((String) key));
            }

            try {
                // Example: with orders a=1 and b=0, children a and b end up as b, a.
                this.children.sort((first, second) -> compareChildren((BaseComponent) first, (BaseComponent) second));
            } catch (Exception e) {
                AppLog.debug(TAG, e.toString());
            }

        }
    }

    public void notifyChildrenScroll(ScrollView view) {
        // Children hear of the scroll only when the inherited flag is set.
        if (!this.isInheritedFlag()) {
            return;
        }
        for (Object o : this.children) {
            BaseComponent child = (BaseComponent) o;
            child.notifyVisibleOnScroll(view);
        }
    }

    @Override
    public void unbindView() {
        super.unbindView();

        for (Object o : this.children) {
            ((BaseComponent) o).unbindView();
        }
    }

    @Override
    public void setGroupName(String groupName) {
        super.setGroupName(groupName);

        JsonData data = new JsonData();
        // The same data, marked as a first page load, refreshes the container and then each child
        // after its group name is set.
        data.putBoolean("isFirstTimePageLoad", true);
        this.refreshView(data);
        Iterator iter = this.children.iterator();
        while (iter.hasNext()) {
            BaseComponent part = (BaseComponent) iter.next();
            part.setGroupName(groupName);
            part.refreshView(data);
        }
    }

    @Override
    public boolean updateParameters(String[] keys, String[] values) {
        boolean updated = super.updateParameters(keys, values);

        for (Object o : this.children) {
            BaseComponent part = (BaseComponent) o;
            // Each child reloads style and text from its own parameters and refreshes its state,
            // whether or not the base update changed anything.
            part.loadStyleProperties(part.parameters);
            part.loadTextProperties(part.parameters);
            part.refreshState();
        }
        return updated;
    }

    @Override
    public void onScrolled(ScrollView view) {
        // Without the inherited flag neither the container nor its children handle the scroll.
        if (!this.isInheritedFlag()) {
            return;
        }
        super.onScrolled(view);
        Iterator iterator = this.children.iterator();

        while (iterator.hasNext()) {
            BaseComponent child = (BaseComponent) iterator.next();
            child.onScrolled(view);
        }

    }

    /**
     * One-shot hook run at the first global layout after createView.
     */
    public interface LayoutCallback {
        void onLayoutComplete();
    }
}
