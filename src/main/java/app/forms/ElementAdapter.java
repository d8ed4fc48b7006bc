/*
 * Drives a RecyclerView whose row count and row data come from a bound data path, one row per
 * indexed item under that path. The constructor derives the full path from the page's binding and
 * the adapter's item path, then reads the row count from DataStore. Each bind first stores the row
 * position in the shared MessageRegistry under the binding's last segment, then resolves the full
 * path into a group name. That group name is handed to the row's template and to any nested list,
 * which gets its own ElementAdapter, so lists can nest. refreshTree walks a view tree to reload
 * the counts of all such adapters.
 */
package app.forms;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.action.ViewUtils2;
import app.data.DataStore;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.ui.InputPanel;
import app.ui.NodeBinder;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.ChildContainerView;
import com.quaridor.ccmd.ui.ScrollGroupComponent;
import com.quaridor.frn.android.R;

public class ElementAdapter extends RecyclerView.Adapter {

    private int itemCount;
    private String itemPath;
    private String fullPath;
    private String shortName;
    private PageView formController;
    private JsonData appContext;

    public ElementAdapter(JsonData appContext, String bindExpression, PageView context) {
        this.appContext = appContext;
        formController = context;
        this.itemPath = bindExpression;

        // Strips every bracketed index, including empty "[]", so the plain path can be found
        // inside the page binding: item path "form.orders[1]" gives "form.orders", and binding
        // "form.orders.lines" then yields full path "form.orders[1].lines".
        String indexPath = itemPath.replaceAll("\\[[0-9]*\\]", "");
        fullPath = formController.getBinding().replace(indexPath, itemPath);

        // Takes the text after the last dot, e.g. "lines"; with no dot, lastIndexOf returns -1 and
        // the whole binding is used.
        shortName = formController.getBinding().substring(formController.getBinding().lastIndexOf(".") + 1);
        MessageRegistry.getInstance().setIndex(shortName, 0);
        
        loadCount();
    }

    /**
     * Recursively walks a template tree; list-like components with a non-empty binding get a child
     * ElementAdapter on the RecyclerView tagged with their name, using the current row's group as
     * its item path. These components are cast to PageView, so they must be one.
     */
    private void attachNestedAdapters(View view, BaseComponent inflationTpl, String selectedGroup) {
        if((inflationTpl instanceof NodeBinder || inflationTpl instanceof InputPanel || inflationTpl instanceof ScrollGroupComponent) && !TextUtils.isEmpty(inflationTpl.getBinding())) {
            RecyclerView list = (RecyclerView) view.findViewWithTag(inflationTpl.getName());
            if(list != null) {
                PageView pageView = (PageView) inflationTpl;
                list.setAdapter(new ElementAdapter(this.appContext, selectedGroup, pageView));
            }
        } else if(inflationTpl instanceof ChildContainerView) {
            ChildContainerView container = (ChildContainerView)inflationTpl;
            for(int i = 0; i < container.getChildList().size(); i++) {
                attachNestedAdapters(view, (BaseComponent) container.getChildList().get(i), selectedGroup);
            }
        }
    }

    /**
     * Depth-first over the whole tree; any RecyclerView found is assumed to hold an
     * ElementAdapter, and its children are visited too since a RecyclerView is a ViewGroup.
     */
    public void refreshTree(View v) {
        if(v instanceof RecyclerView) {
            ElementAdapter adapter = (ElementAdapter) ((RecyclerView) v).getAdapter();
            adapter.loadCount();
            adapter.notifyDataSetChanged();
        }
        if(v instanceof ViewGroup) {
            ViewGroup container = (ViewGroup)v;
            for(int i = 0; i < container.getChildCount(); i++) {
                refreshTree(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public void bindElement(BaseHolder holder, int position) {
        // The index must be set before resolving, otherwise selectedGroup would point at the
        // previously bound row.
        MessageRegistry.getInstance().setIndex(shortName, position);
        String selectedGroup = MessageRegistry.getInstance().resolveIndexes(fullPath);
        ViewGroup container = null;

        if(holder instanceof ControlHolder) {
            container = ((ControlHolder) holder).container;
            this.attachNestedAdapters(((ControlHolder) holder).container, ((ControlHolder) holder).element, selectedGroup);

            ((ControlHolder) holder).container.setTag(R.id.selected_cursor_tag, new StringBuilder().append(formController.getBinding()).append("[selected]:").append(position).toString());
        }
        else if(holder instanceof ContainerHolder) {
            container = ((ContainerHolder) holder).container;
            ((ContainerHolder) holder).container.setTag(R.id.selected_cursor_tag, new StringBuilder().append(formController.getBinding()).append("[selected]:").append(position).toString());
        }

        // A recycled holder drops the padding view that an earlier bind at position 0 added
        if(container != null && container.getChildCount() > 0 && "paddingT".equals(container.getChildAt(0).getTag())) {
            container.removeViewAt(0);
        }

        // Only the first row gets top padding; it is inserted at child index 0 so it sits above
        // the row content.
        View paddingView = position == 0 ? formController.createPaddingView("paddingT") : null;
        if(paddingView != null) {
            paddingView.setTag("paddingT");
            container.addView(paddingView, 0);
        }

        // Looked up after the padding change, so the template sees the container as it will be
        // displayed.
        BaseComponent template = formController.getChildForView(container, position);
        if(holder instanceof ContainerHolder) {
            ((ContainerHolder) holder).container.setTag(R.id.view_element_tag, template);
        }

        if(template != null) {
            if(template instanceof ChildContainerView) {
                ((ChildContainerView) template).bindChildViews(container);
            }
            else {
                template.bindView(container);
            }
            // The group name is set after binding, so it applies to this row's position.
            template.setGroupName(selectedGroup);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; all rows share one layout built from the page's template.
        ViewGroup container = formController.createContainer(parent.getContext());
        BaseHolder holder = new BaseHolder(container);

        BaseComponent inflationTpl = formController.getTemplate();
        if(inflationTpl != null) {
            // Templates with content keep a ControlHolder that remembers the template, which
            // bindElement needs for nested adapters; others get a ContainerHolder. With no
            // template the plain BaseHolder leaves bindElement without a container.
            if(ViewUtils2.hasContent(inflationTpl)) {
                ChildContainerView wrapper = (ChildContainerView) inflationTpl;
                holder = new ControlHolder(container, inflationTpl);
                container.addView(wrapper.createView(formController.getActivity(), this.appContext));
            }
            else {
                holder = new ContainerHolder(container);
                container.addView(inflationTpl.createView(formController.getActivity(), this.appContext));
            }
        }
        return holder;
    }

    public void loadCount() {
        MessageRegistry.getInstance().resolveIndexes(fullPath);

        // The stored value is the row count as text, e.g. "3" gives three rows; empty or null
        // gives 0, and a non-numeric value leaves the previous count in place.
        String calcCount = DataStore.getInstance().getString(fullPath);
        if (!TextUtils.isEmpty(calcCount)) {
            try {
                itemCount = Integer.parseInt(calcCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            itemCount = 0;
        }
        // Children are reloaded after every count change so the page matches the new row count.
        formController.reloadChildren();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindElement((BaseHolder) holder, position);
    }

    static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ControlHolder extends BaseHolder {
        ViewGroup container;
        BaseComponent element;

        public ControlHolder(ViewGroup itemView, BaseComponent element) {
            super(itemView);
            container = itemView;
            this.element = element;
        }
    }

    public static class ContainerHolder extends BaseHolder {
        ViewGroup container;

        public ContainerHolder(ViewGroup itemView) {
            super(itemView);
            container = itemView;
        }
    }
}
