/*
 * A data-driven widget that shows a progress value against a total in one of three styles: a
 * rounded horizontal bar, a row of child components (one per segment), or a circular fill.
 * initFromData reads the values from JSON parameters, and updateValueKey can replace them from the
 * DataStore through the two bindings. createView builds the root layout, and render rebuilds its
 * children for the current style. resolveValue falls through to the segment children, and
 * unbindView reparses the parameters so that bound values revert.
 */
package com.quaridor.ccmd.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentLayoutHelper;

import app.ui.CircleProgressView;
import app.action.ViewUtils2;
import app.crypto.ColorValue;
import app.data.DataStore;
import app.data.JsonData;

import com.quaridor.ccmd.core.tools.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressScreen extends BaseComponent {

    /**
     * render upper-cases displayType before matching, so these upper-case constants match any
     * capitalisation read from the data.
     */
    private final String typeProgressBar = "PROGRESSBAR";
    private final String typeSegmented = "SEGMENTEDPROGRESS";
    private final String typeFill = "FILLPROGRESS";

    private String displayType;
    private String totalBinding;
    private String progressBinding;
    private ColorValue backColorValue;
    private ColorValue progressColorValue;
    /**
     * Both default to 0 when the key is missing or empty. A non-numeric string makes Float.valueOf
     * throw out of initFromData.
     */
    private Float totalValue;
    private Float progressValue;
    private Size progressSize;
    /**
     * Returned by getActionList for the "PROGRESS" action. It is replaced wholesale when the data
     * holds a progressActions array.
     */
    protected List progressActions = new ArrayList();
    /**
     * Segment components created by render, searched in order by resolveValue.
     */
    private List childElements = new ArrayList();

    public ProgressScreen(JsonData data, BaseComponent parentComp) {

        super(data, parentComp);
        initFromData(data);
    }

    /**
     * The index is the list size before adding, so children are numbered 0, 1, 2… in the order
     * they are added.
     */
    private void addChild(BaseComponent comp) {
        comp.setCurrentIndex(childElements.size());
        childElements.add(comp);
    }

    private Drawable createRoundedDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        // The eight values are x/y radius pairs for the four corners, so every corner is rounded
        // by 30 px.
        shape.setCornerRadii(new float[]{30, 30, 30, 30, 30, 30, 30, 30});
        shape.setColor(color);

        return shape;
    }

    private void initFromData(JsonData data) {

        displayType = data.getStringOrDefault("displayType", typeProgressBar);

        totalBinding = data.getStringOrEmpty("totalBinding");
        progressBinding = data.getStringOrEmpty("progressBinding");

        backColorValue = data.getColor("backColor", "Transparent");
        progressColorValue = data.getColor("progressColor", "Transparent");

        String ltotalValue = data.getStringOrEmpty("totalValue");

        if (!TextUtils.isEmpty(ltotalValue))
            totalValue = Float.valueOf(ltotalValue);
        else
            totalValue = 0f;

        ltotalValue = data.getStringOrEmpty("progressValue");
        if (!TextUtils.isEmpty(ltotalValue))
            progressValue = Float.valueOf(ltotalValue);
        else
            progressValue = 0f;


        // Fill mode keeps the border size as the ring thickness for CircleProgressView. It then
        // overrides the base border size, background colour and background image with zero,
        // transparent and empty values.
        if (displayType.equalsIgnoreCase(typeFill)) {

            progressSize = borderSize;

            updateParameters(new String[]{"borderSize", "backColor", "backImage"}, new String[]{"0m", "Transparent", ""});
        }

        if (data.isArray("progressActions")) {
            progressActions.clear();

            progressActions = data.getDataList("progressActions");
        }
    }

    /**
     * Returns 0 rather than dividing when either value is zero. The result is not clamped: 3 of 4
     * gives 0.75, and 6 of 4 gives 1.5.
     */
    public float getProgressRatio() {
        float ratio = 0;
        if (totalValue == 0)
            return ratio;

        if (progressValue == 0)
            return ratio;

        return progressValue / totalValue;
    }

    public Float getProgressValue() {
        return progressValue;
    }

    @Override
    public boolean matchesLoadTrigger(String trigger) {
        boolean result = super.matchesLoadTrigger(trigger);

        // Only the first dot-separated segment of the trigger is used, as a substring test. For
        // example, trigger "order.count" matches any binding containing "order".
        String[] keys = trigger.split("\\.");

        if (!TextUtils.isEmpty(totalBinding) && totalBinding.contains(keys[0])) {
            result = true;
        }

        if (!TextUtils.isEmpty(progressBinding) && progressBinding.contains(keys[0])) {
            result = true;
        }

        return result;
    }

    /**
     * Walks root → first child → its first child. In bar mode this is the filled inner layout. It
     * returns null if the view or either child is absent.
     */
    public View getProgressView() {
        if (viewHolder == null)
            return null;

        if (viewHolder.getView() == null)
            return null;

        PercentLinearLayout child1 = (PercentLinearLayout) viewHolder.getView();

        if (child1.getChildAt(0) != null) {
            child1 = (PercentLinearLayout) child1.getChildAt(0); // PercentLinearaLayout


            if (child1.getChildAt(0) != null) {

                child1 = (PercentLinearLayout) child1.getChildAt(0);

                return child1;
            }

        }
        return null;
    }

    public Float getTotalValue() {
        return totalValue;
    }

    @Override
    public boolean isSelectedFor(String trigger) {
        boolean result = super.isSelectedFor(trigger);

        String[] keys = trigger.split("\\.");

        // Beyond the base result, a trigger counts as selected only when it matches a binding that
        // also contains "[selected]".
        if (!TextUtils.isEmpty(totalBinding) && totalBinding.contains(keys[0])) {
            if (totalBinding.contains("[selected]"))
                result = true;
        }

        if (!TextUtils.isEmpty(progressBinding) && progressBinding.contains(keys[0])) {
            if (progressBinding.contains("[selected]"))
                result = true;
        }

        return result;
    }

    @Override
    public String resolveValue(String valueKey) {

        String parentName = "";

        // A key such as "other.value" that is qualified by a different component name yields ""
        // without consulting the base or the children.
        if (valueKey.contains(".")) {
            String[] splitKeys = valueKey.split("\\.");
            parentName = splitKeys[0];
        }

        if (!TextUtils.isEmpty(parentName)) {
            if (!getName().equalsIgnoreCase(parentName))
                return "";
        }

        String result = super.resolveValue(valueKey);

        if (TextUtils.isEmpty(result)) {
            // The children are asked with this component's name prefix removed, and the first
            // non-empty answer wins.
            String emElementKey = valueKey.replaceFirst(getName() + ".", "");

            for (Iterator i = childElements.iterator(); i.hasNext(); ) {
                BaseComponent comp = (BaseComponent) i.next();
                result = comp.resolveValue(emElementKey);
                if (!TextUtils.isEmpty(result))
                    break;
            }
        }


        return result;
    }

    @Override
    public View createView(CcmdActivity activity, JsonData parentData) {

        // The activity must be set first, because the layout is constructed with getActivity().
        // viewHolder must exist before refreshView, because render reads its view.
        setActivity(activity);

        PercentLinearLayout rootLayout = new PercentLinearLayout(getActivity(), null);
        tagView(rootLayout);

        viewHolder = new GestureViewHandler(rootLayout, this);

        refreshView(parentData);

        return viewHolder.getView();
    }

    @Override
    public void updateValueKey() {
        super.updateValueKey();

        try {
            if (!TextUtils.isEmpty(totalBinding)) {
                String vKey = getValueKey();
                // The binding is mapped against the current value key and then looked up in the
                // DataStore. An empty lookup keeps the previous total, while a parse failure
                // resets it to 0.
                vKey = ViewUtils2.applyIndexMap(vKey, totalBinding);

                vKey = DataStore.getInstance().getString(vKey);
                if (!TextUtils.isEmpty(vKey))
                    totalValue = Float.valueOf(vKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            totalValue = 0f;
        }

        try {

            if (!TextUtils.isEmpty(progressBinding)) {
                String vKey = getValueKey();
                // Same scheme as the total: an empty lookup keeps the old progress, and an
                // exception sets it to 0.
                vKey = ViewUtils2.applyIndexMap(vKey, progressBinding);

                vKey = DataStore.getInstance().getString(vKey);
                if (!TextUtils.isEmpty(vKey))
                    progressValue = Float.valueOf(vKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            progressValue = 0f;
        }

    }


    @Override
    public void render() {
        // Cleared on every render, so segment indices restart at 0 and stale children are not
        // searched.
        childElements.clear();

        PercentLinearLayout rootLayout = (PercentLinearLayout) viewHolder.getView();

        switch (displayType.toUpperCase()) {
            case typeProgressBar: {
                GradientDrawable backGradient = new GradientDrawable();
                backGradient.setColor(Color.TRANSPARENT);

                rootLayout.setBackground(backGradient);

                PercentLinearLayout progBase = new PercentLinearLayout(getActivity(), null);
                progBase.setBackgroundColor(backColorValue.getValue());

                progBase.setLayoutParams(new PercentLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // This replaces the colour set just above with a rounded drawable taken from the
                // base backColor's first colour.
                progBase.setBackground(createRoundedDrawable(backColor.getFirstColor()));

                PercentLinearLayout progressValue = new PercentLinearLayout(getActivity(), null);
                progressValue.setBackgroundColor(progressColorValue.getValue());

                PercentLinearLayout.PercentLayoutParams params = new PercentLinearLayout.PercentLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();

                // 0/0 gives NaN, which is mapped to a width of 0. Otherwise 25 of 100 gives a
                // width percent of 0.25.
                float currentValue = this.progressValue / totalValue;
                if (!Float.isNaN(currentValue))
                    info.widthPercent = currentValue;
                else
                    info.widthPercent = 0.0f;

                progressValue.setLayoutParams(params);
                progressValue.setBackground(createRoundedDrawable(progressColorValue.getValue()));
                progBase.addView(progressValue);

                rootLayout.removeAllViews();
                rootLayout.addView(progBase);
            }
            break;

            case typeSegmented: {
                JsonData pageData = new JsonData();
                // Each segment child is created with isFirstTimePageLoad set to false.
                pageData.putBoolean("isFirstTimePageLoad", false);

                rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                rootLayout.removeAllViews();

                // intValue truncates. With a total of 5.9 and progress of 2.4, this gives 2
                // progress elements and 3 default elements. If progress exceeds the total,
                // remaining is negative and the second loop adds nothing.
                int total = totalValue.intValue();
                int progress = progressValue.intValue();
                int remaining = total - progress;

                // one element per completed segment, then the remaining ones
                for (int i = 0; i < progress; i++) {
                    BaseComponent comp = BaseComponent.createComponent(parameters.getData("progressElement"), this);
                    addChild(comp);
                    rootLayout.addView(comp.createView(getActivity(), pageData));
                }

                for (int i = 0; i < remaining; i++) {
                    BaseComponent comp = BaseComponent.createComponent(parameters.getData("defaultElement"), this);
                    addChild(comp);
                    rootLayout.addView(comp.createView(getActivity(), pageData));
                }
            }
            break;

            case typeFill: {

                rootLayout.removeAllViews();

                // The ratio is passed as a raw division, and progressSize carries the border size
                // captured in initFromData.
                CircleProgressView circleProgressView = new CircleProgressView(getActivity(),
                        backColorValue.getValue(),  progressColorValue.getValue(), borderColor.getValue(),
                        progressValue / totalValue, progressSize);
                rootLayout.addView(circleProgressView);

            }
            break;
        }
    }

    @Override
    public void unbindView() {
        super.unbindView();

        // Reparsing the stored parameters discards values loaded through the bindings and restores
        // the progressActions and defaults from the data.
        initFromData(parameters);
    }

    @Override
    public List getActionList(String action) {
        // The action name is matched case-insensitively. Any other name falls back to the base
        // lookup.
        switch (action.toUpperCase()) {
            case "PROGRESS":
                return progressActions;
        }

        return super.getActionList(action);
    }

}
