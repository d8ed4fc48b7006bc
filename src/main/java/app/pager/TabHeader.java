/*
 * Builds a horizontal strip of tab headers from a definition's children. Each child is wrapped in
 * a generated vertical container that carries a SelectTab action aimed at the parent tab widget.
 * An unbound header builds all its tabs at once. A bound header builds none until selectTab gives
 * it an index; instead createGridView gives the RecyclerView an ElementAdapter, which asks
 * getChildForView for one copied header per item, and these copies are recorded in viewCache and
 * multiTabIndexes. setCurrentTab, updateTabStates and finishScroll switch each tab between its
 * normal and selected child and scroll the strip, and TabSelectionListener repeats this after
 * layout using the stored scrollTarget.
 */
package app.pager;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.PendingQueue;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.forms.ElementAdapter;
import app.forms.PageView;
import app.ui.NodeBinder;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.ChildContainerView;
import com.quaridor.ccmd.ui.TabWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TabHeader extends PageView
{
    /**
     * Index this header stands for when it is a per-item copy; -1 means none, and a bound header
     * with -1 builds no tabs.
     */
    private int selectedTab = -1;
    /**
     * Set by TabSelectionListener after a layout pass; from then on setCurrentTab on an unbound
     * header applies the tab at once instead of only recording it.
     */
    private boolean scrollPending = false;
    /**
     * Tab waiting to be applied by finishScroll; a bound header sets it back to -1 once it has
     * scrolled there.
     */
    private int scrollTarget = -1;
    /**
     * Item indexes for which getChildForView has built a copy; a listed index is switched in
     * place, while an unlisted one is scrolled to so the adapter builds it.
     */
    private HashSet multiTabIndexes = new HashSet();

    public TabHeader(JsonData def, BaseComponent parent)
    {
        super(def, parent, 0);

        // Only a message is queued here; construction goes on whatever the type is.
        if (!getParameters().getStringOrEmpty("type").equalsIgnoreCase("CONTAINERHORIZONTAL"))
            PendingQueue.enqueue("Tab Header should be ContainerHorizontal : " + getRoot().getName() + "-" + getParent2().getName() + "-" + getName());

        // Takes the parent's binding, so every hasBinding check below follows the parent widget.
        setBinding(parent.getBinding());

        // Tabs are generated only when the definition brought no children; a bound header with
        // selectedTab still -1 gets an empty list here.
        if (getChildList().size() == 0)
            addChildren(buildTabs());

        // After each layout the listener applies the stored scrollTarget.
        layoutCallback = new TabSelectionListener(this);
    }

    /**
     * Accessor for TabSelectionListener, which cannot read the private field.
     */
    static int getScrollTarget(TabHeader header)
    {
        return header.scrollTarget;
    }

    static void setScrollPending(TabHeader header, boolean pending)
    {
        header.scrollPending = pending;
    }

    /**
     * resetState runs before the old children are cleared, and the rebuild must come after
     * selectedTab is set, because a bound buildTabs returns nothing while the index is -1.
     */
    private void selectTab(int tab)
    {
        selectedTab = tab;
        resetState();
        clearChildren();
        addChildren(buildTabs());
    }

    @Override
    public View createGridView(JsonData n)
    {
        RecyclerView recyclerView = new RecyclerView(this.getActivity());
        configureView(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Layout type 0 is LinearLayoutManager.HORIZONTAL.
        layoutManager.setOrientation(layoutType);
        recyclerView.setId(View.generateViewId());
        recyclerView.setLayoutManager(layoutManager);

        // Restores a cursor position saved for this instance, if there is one.
        Integer pos = BaseComponent.lookupIntegerParameter(getRoot().getName(), instanceId, "cursor");
        if (pos != null)
            recyclerView.scrollToPosition(pos);

        // With auto scroll select, the middle visible item is marked current while scrolling, and
        // its page is shown once scrolling stops.
        if (((TabWidget) getParent2()).isAutoScrollSelect())
        {
            LinearLayoutManager finalLayoutManager = layoutManager;

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                int lastPosition = -1;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    Integer lastPos = finalLayoutManager.findFirstVisibleItemPosition();
                    Integer nextPos = finalLayoutManager.findLastVisibleItemPosition();

                    // Midpoint of the visible range, e.g. items 2 to 5 visible gives (2 + 5) / 2 =
                    // 3.
                    int newPos = (lastPos + nextPos) / 2;
                    lastPosition = newPos;

                    updateTabStates(lastPosition);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the page changes only when the
                    // scroll settles, and only if onScrolled has recorded a position.
                    if (newState == 0)
                    {
                        if (lastPosition != -1)
                        {
                            ((TabWidget) getParent2()).showPage("" + lastPosition);
                        }
                    }
                }
            });
        }

        removeFromParent(recyclerView);
        tagView(recyclerView);

        ElementAdapter adapter = new ElementAdapter(n, getBinding(), this);

        recyclerView.setAdapter(adapter);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener is never removed, so this runs after every layout pass of the
                // strip, not only the first.
                MessageRegistry.getInstance().clearIndexes();
            }
        });
        return recyclerView;
    }

    @Override
    public void clearViewCache()
    {
        viewCache.clear();
    }

    /**
     * Each tab view gets its own header built from a copy of the definition with that index
     * selected. viewCache lets updateTabStates reach it later.
     */
    @Override
    public ChildContainerView getChildForView(View view, int index)
    {
        // The definition is parsed again from its string form, so each copy works on its own
        // JsonData.
        JsonData json = new JsonData(getParameters().toString());
        // Same parent widget as this header, so the SelectTab actions built by the copy target the
        // same widget.
        TabHeader child = new TabHeader(json, getParent2());
        child.setActivity(getActivity());
        // Gives the copy its index, which makes its buildTabs produce tabs whose action selects
        // that index.
        child.selectTab(index);
        viewCache.put(view, child);

        multiTabIndexes.add(index);

        return child;
    }

    @Override
    public void onPageError(String errorText)
    {

    }

    /**
     * Wraps each child i in a ContainerVertical named tab_i, gives the wrapper the child's own
     * actions followed by a SelectTab action, and adds the matching selectedChildren entry as a
     * second child when there is one; updateTabStates later switches between these two children.
     */
    public List buildTabs()
    {
        List tabs = new ArrayList();

        if (hasBinding() && selectedTab == -1)
            return tabs;

        // A fresh copy, so removing keys from the children below leaves the header's parameters
        // untouched.
        JsonData def = new JsonData(getParameters().toString());

        List children = def.getChildren();
        List selectedChildren = def.getDataList("selectedChildren");

        for (int i = 0; i < children.size(); i++)
        {
            // Sizes move from the child to the wrapper, defaulting to 100%, so the child then
            // fills its wrapper.
            String sizeV = "100%", sizeH = "100%";
            JsonData tab = (JsonData) children.get(i);

            if (!TextUtils.isEmpty(tab.getStringOrEmpty("sizeV")))
            {
                sizeV = tab.getStringOrEmpty("sizeV");
                tab.remove("sizeV");
            }

            if (!TextUtils.isEmpty(tab.getStringOrEmpty("sizeH")))
            {
                sizeH = tab.getStringOrEmpty("sizeH");
                tab.remove("sizeH");
            }

            JsonData tabDef = new JsonData("{}");
            tabDef.putString("type", "ContainerVertical");
            tabDef.putString("name", "tab_" + i);
            tabDef.putString("sizeV", sizeV);
            tabDef.putString("sizeH", sizeH);

            tabDef.addToList("children", tab);
            JsonData tabAction = new JsonData();

            // Unbound, tab i selects page i. Bound, every tab in this copy selects selectedTab,
            // the item index. A bound header without an index keeps an empty action, though the
            // early return above already stops that case.
            if (!hasBinding())
            {
                String actionText = "{\n" +
                    "                        \"cmd\": \"SelectTab\",\n" +
                    "                        \"target\": \"" + this.getParent2().getName() + "\",\n" +
                    "                        \"tabName\": \"" + i + "\"\n" +
                    "                      }";

                tabAction = new JsonData(actionText);
            }
            else
            {
                if (selectedTab != -1)
                {
                    String actionText = "{\n" +
                        "                        \"cmd\": \"SelectTab\",\n" +
                        "                        \"target\": \"" + this.getParent2().getName() + "\",\n" +
                        "                        \"tabName\": \"" + selectedTab + "\"\n" +
                        "                      }";

                    tabAction = new JsonData(actionText);
                }
            }

            boolean aftActions = false;

            // The child's own actions move to the wrapper and stay ahead of the SelectTab action
            // added below.
            if (tab.hasKey("actions"))
            {
                List aft = tab.getDataList("actions");
                tabDef.putDataList("actions", aft);
                tab.remove("actions");
                aftActions = true;
            }

            if (aftActions)
                tabDef.addToList("actions", tabAction);
            else
                tabDef.addToList("actions", tabAction);

            // Used only when both lists have the same length; otherwise each wrapper has one
            // child, and updateTabStates skips it because it needs more than one.
            if (selectedChildren.size() == children.size())
            {
                JsonData selectedTabDef = (JsonData) selectedChildren.get(i);

                if (!TextUtils.isEmpty(selectedTabDef.getStringOrEmpty("sizeV")))
                {
                    selectedTabDef.remove("sizeV");
                }

                if (!TextUtils.isEmpty(selectedTabDef.getStringOrEmpty("sizeH")))
                {
                    selectedTabDef.remove("sizeH");
                }

                tabDef.addToList("children", selectedTabDef);
            }

            // Null results are skipped, so the list can be shorter than the children.
            BaseComponent componentFromNode = BaseComponent.createComponent(tabDef, this);

            if (componentFromNode != null)
                tabs.add(componentFromNode);
        }
        return tabs;
    }

    /**
     * Reads the RecyclerView from viewHolder, so the grid view must already exist.
     */
    public void scrollToTab(int tab)
    {
        ((RecyclerView) viewHolder.getView()).getLayoutManager().scrollToPosition(tab);
    }

    /**
     * Marks tabIndex as selected: in every wrapper with two children, the selected tab collapses
     * child 0 and shows child 1, and every other tab does the reverse. An index of -1 changes
     * nothing.
     */
    public void updateTabStates(int tabIndex)
    {
        if (tabIndex != -1)
        {
            if (hasBinding())
            {
                // Bound tabs live in the per-item copies, each with a single wrapper, and are
                // compared by the copy's selectedTab. An index not built yet is scrolled to
                // instead, so the adapter creates it.
                if (multiTabIndexes.contains(tabIndex))
                {
                    for (Object pair : viewCache.entrySet())
                    {
                        TabHeader childHeader = (TabHeader) ((Map.Entry) pair).getValue();
                        int childTab = childHeader.selectedTab;
                        List children = childHeader.getChildList();
                        ChildContainerView tabComponent = (NodeBinder) children.get(0);

                        if (tabComponent != null)
                        {
                            if (tabComponent.getChildList().size() > 1)
                            {
                                if (childTab != tabIndex)
                                {
                                    ((BaseComponent) tabComponent.getChildList().get(0)).show();
                                    ((BaseComponent) tabComponent.getChildList().get(1)).collapse();
                                }
                                else
                                {
                                    ((BaseComponent) tabComponent.getChildList().get(0)).collapse();
                                    ((BaseComponent) tabComponent.getChildList().get(1)).show();
                                }
                            }
                        }
                    }
                }
                else
                    scrollToTab(tabIndex);
            }
            else
            {
                // Unbound, a child's position in the list is its tab index.
                for (int i = 0; i < this.getChildList().size(); i++)
                {
                    ChildContainerView tabComponent = (ChildContainerView) getChildList().get(i);

                    if (tabComponent != null)
                    {
                        if (tabComponent.getChildList().size() > 1)
                        {
                            if (i != tabIndex)
                            {
                                ((BaseComponent) tabComponent.getChildList().get(0)).show();
                                ((BaseComponent) tabComponent.getChildList().get(1)).collapse();
                            }
                            else
                            {
                                ((BaseComponent) tabComponent.getChildList().get(0)).collapse();
                                ((BaseComponent) tabComponent.getChildList().get(1)).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only while a target is pending and the header is bound, then clears the target.
     */
    public void finishScroll(int position)
    {
        if (scrollTarget != -1)
        {
            if (hasBinding())
            {
                LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) viewHolder.getView()).getLayoutManager();
                // Needs at least one laid-out item. An offset of one item width from the start
                // puts the target one slot in, e.g. 200 px items leave it 200 px from the edge.
                int itemWidth = layoutManager.getChildAt(0).getWidth();
                layoutManager.scrollToPositionWithOffset(position, itemWidth);
                scrollTarget = -1;
            }
        }
    }

    public void setCurrentTab(int position)
    {
        // Recorded first so onLayoutComplete can apply it if the tabs are not laid out yet. An unbound
        // header before that callback only records it.
        scrollTarget = position;

        // Bound: a built index is switched and scrolled at once; an unbuilt one is only scrolled
        // to, and scrollTarget stays set for the next onLayoutComplete.
        if (hasBinding())
        {
            if (multiTabIndexes.contains(position))
            {
                updateTabStates(position);
                finishScroll(position);
            }
            else
                scrollToTab(position);
        }
        else if (scrollPending)
        {
            updateTabStates(position);
            finishScroll(position);
        }
    }
    
}
