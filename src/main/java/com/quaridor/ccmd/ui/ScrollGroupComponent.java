/*
 * Lays out child components inside a vertically scrolling ScrollView around a PercentFrameLayout.
 * createScrollView adds the fixed child list once in declared order, while createGridView repeats
 * a fresh copy of this component's original parameters as many times as the bound value says. Each
 * copy gets its own index in the message registry, so its group name is the binding path with that
 * index resolved. onPageLoaded and onPageError rebuild on the UI thread when the page id matches,
 * rerunning the repeat for bound containers and passing the event to the children otherwise.
 */
package com.quaridor.ccmd.ui;

import android.view.View;
import android.widget.ScrollView;

import androidx.percentlayout.widget.PercentFrameLayout;

public class ScrollGroupComponent extends ChildContainerView {
    public ScrollGroupComponent(app.data.JsonData data, BaseComponent baseComponent) {
        super(data, baseComponent, 1);
    }

    /**
     * value must parse as an int, or a NumberFormatException is thrown; null adds nothing. With
     * binding "order.items" and value "3", the key is "items", and indexes 0, 1 and 2 each resolve
     * a group name for one child. A binding without a dot gives lastIndexOf -1, so the whole
     * binding is the key.
     */
    private void addChildViews(PercentFrameLayout percentFrameLayout, app.data.JsonData data) {
        // Refreshes value before it is read as the repeat count.
        updateValueKey();
        // The last segment of the binding path is the key that indexes the repeated children
        String bindKey = getBinding().substring(getBinding().lastIndexOf(".") + 1);
        if (value != null) {
            for (int index = 0; index < Integer.parseInt(value); index++) {
                app.data.MessageRegistry.getInstance().setIndex(bindKey, index);
                String resolvedName = app.data.MessageRegistry.getInstance().resolveIndexes(getBinding());
                // Rebuilding from the JSON text gives each repeat its own parameters object.
                app.data.JsonData jsonData = new app.data.JsonData(getOriginalParameters().getJson().toString());
                BaseComponent createComponent = BaseComponent.createComponent(jsonData, this);
                createComponent.setActivity(getActivity());
                createComponent.setGroupName(resolvedName);
                percentFrameLayout.addView(createComponent.createView(getActivity(), data));
            }
            // Removing the index after the loop keeps later resolutions from seeing the last
            // index.
            app.data.MessageRegistry.getInstance().removeIndex(bindKey);
        }
    }

    @Override
    public View createListView(app.data.JsonData data) {
        // Returns null, so this container offers no list form.
        return null;
    }

    @Override
    public View createScrollView(app.data.JsonData data) {
        ScrollView scrollView = new ScrollView(getActivity());
        PercentFrameLayout percentFrameLayout = new PercentFrameLayout(getActivity(), null);
        scrollView.addView(percentFrameLayout);
        // fillViewport stretches the inner layout to at least the viewport height; -1 by -2 is
        // MATCH_PARENT width and WRAP_CONTENT height.
        scrollView.setFillViewport(true);
        percentFrameLayout.setLayoutParams(new PercentFrameLayout.LayoutParams(-1, -2));
        attachView(percentFrameLayout);
        // Unlike createGridView, this adds the fixed children in their declared order rather than
        // repeating by count.
        for (BaseComponent baseComponent : getChildList()) {
            PercentFrameLayout childLayout = percentFrameLayout;
            childLayout.addView(baseComponent.createView(getActivity(), data));
        }
        return scrollView;
    }

    @Override
    public View createGridView(app.data.JsonData data) {
        ScrollView scrollView = new ScrollView(getActivity());
        PercentFrameLayout percentFrameLayout = new PercentFrameLayout(getActivity(), null);
        scrollView.addView(percentFrameLayout);
        scrollView.setFillViewport(true);
        // The child count comes from the bound value, not from the declared child list.
        addChildViews(percentFrameLayout, data);
        return scrollView;
    }

    /**
     * Clears the given layout and then adds the repeated children to it.
     */
    static void populateLayout(ScrollGroupComponent scrollGroupComponent, PercentFrameLayout percentFrameLayout, app.data.JsonData data) {
        // Removing the old views first keeps a rebuild from appending a second set of repeated
        // children.
        percentFrameLayout.removeAllViews();
        scrollGroupComponent.addChildViews(percentFrameLayout, data);
    }

    @Override
    public void onPageError(final String pageId) {
        // The view holder is checked here and again inside the Runnable, since it can be cleared
        // before the posted work runs.
        if (getViewHolder() == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseComponent baseComponent = ScrollGroupComponent.this;
                    if (baseComponent.viewHolder != null) {
                        // On a matching page, the view is refreshed as a first load. A bound
                        // container rebuilds its children in the PercentFrameLayout, the first
                        // child of its ScrollView; otherwise the error goes on to each child.
                        if (baseComponent.matchesLoadTrigger(pageId)) {
                            app.data.JsonData jsonData = new app.data.JsonData();
                            jsonData.putBoolean("isFirstTimePageLoad", true);
                            ScrollGroupComponent.this.refreshView(jsonData);
                            if (ScrollGroupComponent.this.hasBinding()) {
                                ScrollGroupComponent scrollGroupComponent = ScrollGroupComponent.this;
                                ScrollGroupComponent.populateLayout(scrollGroupComponent, (PercentFrameLayout) ((ScrollView) scrollGroupComponent.viewHolder.getView()).getChildAt(0), jsonData);
                            } else {
                                for (BaseComponent child : ScrollGroupComponent.this.getChildList()) {
                                    child.onPageError(pageId);
                                }
                            }
                        } else {
                            for (BaseComponent child : ScrollGroupComponent.this.getChildList()) {
                                child.onPageError(pageId);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPageLoaded(final String pageId) {
        // Follows the same steps as onPageError, but isSelectedFor decides the match and
        // onPageLoaded is passed to the children.
        if (getViewHolder() == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseComponent baseComponent = ScrollGroupComponent.this;
                    if (baseComponent.viewHolder != null) {
                        // This cast chain assumes the view holder still holds the ScrollView made
                        // by createScrollView or createGridView.
                        if (baseComponent.isSelectedFor(pageId)) {
                            app.data.JsonData jsonData = new app.data.JsonData();
                            jsonData.putBoolean("isFirstTimePageLoad", true);
                            ScrollGroupComponent.this.refreshView(jsonData);
                            if (ScrollGroupComponent.this.hasBinding()) {
                                ScrollGroupComponent scrollGroupComponent = ScrollGroupComponent.this;
                                ScrollGroupComponent.populateLayout(scrollGroupComponent, (PercentFrameLayout) ((ScrollView) scrollGroupComponent.viewHolder.getView()).getChildAt(0), jsonData);
                            } else {
                                for (BaseComponent child : ScrollGroupComponent.this.getChildList()) {
                                    child.onPageLoaded(pageId);
                                }
                            }
                        } else {
                            for (BaseComponent child : ScrollGroupComponent.this.getChildList()) {
                                child.onPageLoaded(pageId);
                            }
                        }
                    }
                }
            });
        }
    }
}
