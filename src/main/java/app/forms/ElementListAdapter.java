/*
 * Feeds a RecyclerView with the children of a PageView, one row each. Ungrouped, the row position
 * is the child index. Grouped, the count comes from the group container, but every row renders the
 * page's first child: the expanded child view for the selected index, the normal view otherwise.
 * Each bind discards the row's old views and builds new ones.
 */
package app.forms;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.JsonData;

import com.quaridor.ccmd.ui.BaseComponent;

public class ElementListAdapter extends RecyclerView.Adapter {
    private JsonData appContext;
    private PageView formController;

    public ElementListAdapter(JsonData context, PageView controller) {
        this.appContext = context;
        this.formController = controller;
    }

    public void bindItem(GroupHolder holder, int position) {
        if(formController.isGrouped()) {
            // Every grouped row draws the same first child; only the selected row differs, by
            // using createChildView.
            BaseComponent child = (BaseComponent) formController.getChildList().get(0);
            holder.container.removeAllViews();

            View view = null;
            if(formController.getSelectedIndex() == position) {
                view = child.createChildView(this.formController.getActivity(), this.appContext);
            }
            else {
                view = child.createView(this.formController.getActivity(), this.appContext);
            }
            // createChildView or createView may return null, in which case the row stays empty.
            if(view != null) {
                holder.container.addView(view);
            }
        } else {
            BaseComponent child = (BaseComponent) formController.getChildList().get(position);
            if(holder.container.getChildCount() > 0) {
                holder.container.removeAllViews();
            }
            holder.container.addView(child.createView(this.formController.getActivity(), this.appContext));
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup container = formController.createContainer(parent.getContext());
        return new GroupHolder(container);
    }

    @Override
    public int getItemCount() {
        // The two modes count different lists, so bindItem must use the same mode to stay in
        // range.
        if(formController.isGrouped()) {
            return formController.getGroupContainer().getChildList().size();
        }
        else {
            return formController.getChildList().size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupHolder) holder, position);
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        ViewGroup container;

        public GroupHolder(ViewGroup itemView) {
            super(itemView);
            container = itemView;
        }
    }
}
