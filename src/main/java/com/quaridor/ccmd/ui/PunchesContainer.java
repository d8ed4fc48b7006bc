/*
 * Builds up to twelve punch images from a design, then shows and selects them according to two
 * counts. createView first expands the design into one or two horizontal rows of six image
 * components. Each image gets numbered variants of the base value and selected value image names,
 * and its name is recorded in order. updateValueKey can replace both counts with numbers read from
 * the data store through bindings. render then walks the recorded names, hiding punches past the
 * shown count and selecting those up to the selected count.
 */
package com.quaridor.ccmd.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.action.ViewUtils2;
import app.data.DataStore;
import app.data.JsonData;
import app.ui.InputPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PunchesContainer extends BaseComponent {

    /**
     * Base image names captured at build time; each punch receives a numbered variant of them.
     */
    protected String valueBase;
    protected String selectedValueBase;
    protected String imageSourceName;
    /**
     * The row components made by buildPunches, one or two, in top-to-bottom order.
     */
    List children;
    /**
     * Number of punches shown, replaced by the design's replicatingChildCount (default 12) or a
     * bound store value.
     */
    private int replicatingCount = 1;
    private int selectedCount = 0;
    /**
     * Names of the punch images in display order; a name's position is the zero-based index render
     * compares with the counts.
     */
    private ArrayList childNames = new ArrayList();
    /**
     * Stays null when the design has no selectedCountBinding key, which makes updateValueKey skip
     * the selected-count lookup.
     */
    private String selectedCountExpression;
    JsonData config;

    // Constructor, base on design, parent
    public PunchesContainer(JsonData design, BaseComponent parent) {
        super(design, parent);
        config = design;

        if (design.hasKey("selectedCountBinding"))
            selectedCountExpression = design.getStringOrEmpty("selectedCountBinding");
    }

    /**
     * Inserts the index before a .png, .jpg, .jpeg or .gif extension, or appends it when there is
     * none: (3, "punch.png") gives "punch_3.png" and (3, "punch") gives "punch_3". The chained
     * assignments leave ext holding whichever extension matched; the empty statement keeps it and
     * the else clears it.
     */
    private String indexedName(int index, String name) {
        String ext = "";

        if (name.endsWith(ext = ".png") || name.endsWith(ext = ".jpg")
                || name.endsWith(ext = ".jpeg") || name.endsWith(ext = ".gif"))
            ;
        else
            ext = "";

        return TextUtils.isEmpty(ext) ? name + "_" + index : name.replace(ext,
                "_" + index + ext);
    }

    private void buildPunches(JsonData config) {
        int numPunches = config.getIntOrDefault("replicatingChildCount", 12);
        replicatingCount = numPunches;

        int selectedPunches = config.getIntOrDefault("selectedChildCount", 0);
        selectedCount = selectedPunches;

        children = new ArrayList();
        String imageSourceName = config.getStringOrEmpty("imageSource");
        this.imageSourceName = imageSourceName;
        valueBase = this.value;
        selectedValueBase = config.getStringOrEmpty("selectedValue");

        // Six or fewer punches use one row, so only six image slots exist; a larger shown count
        // still shows all six.
        if (numPunches <= 6) {
            //create one container
            JsonData punchesContainerJson = new JsonData("{\"type\":\"ContainerHorizontal\",\"name\":\"PunchesHorizontalContainer11\",\"sizeV\":\"45%\",\"marginT\":\"25.5%\",\"children\":[{\"type\":\"Image\",\"name\":\"Punch11\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch12\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch13\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch14\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch15\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch16\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"}]}");
            // Each template child gets image names numbered 1 to 6 and the shared image source,
            // and its name is recorded for render.
            for (int i = 0; i < punchesContainerJson.getChildren().size(); i++) {
                JsonData jsonChild = (JsonData) punchesContainerJson
                        .getChildren().get(i);
                jsonChild.putString("value",
                        indexedName(i + 1, valueBase));
                jsonChild.putString("selectedValue",
                        indexedName(i + 1, selectedValueBase));
                jsonChild.putString("imageSource",
                        imageSourceName);
                childNames.add(jsonChild.getStringOrEmpty("name"));
            }
            // The row becomes a component parented to this container; the cast expects the
            // ContainerHorizontal type to yield an InputPanel.
            InputPanel punchesContainer = (InputPanel) BaseComponent
                    .createComponent(punchesContainerJson, this);
            children.add(punchesContainer);
        } else {
            //create two container
            JsonData punchesContainerJson1 = new JsonData("{\"type\":\"ContainerHorizontal\",\"name\":\"PunchesHorizontalContainer21\",\"sizeV\":\"45%\",\"marginT\":\"2.5%\",\"marginB\":\"2.5%\",\"children\":[{\"type\":\"Image\",\"name\":\"Punch21\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch22\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch23\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch24\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch25\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch26\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"}]}");
            for (int i = 0; i < punchesContainerJson1.getChildren().size(); i++) {
                JsonData jsonChild = (JsonData) punchesContainerJson1
                        .getChildren().get(i);
                jsonChild.putString("value",
                        indexedName(i + 1, valueBase));
                jsonChild.putString("selectedValue",
                        indexedName(i + 1, selectedValueBase));
                jsonChild.putString("imageSource",
                        imageSourceName);
                childNames.add(jsonChild.getStringOrEmpty("name"));
            }
            // The second row's images are numbered 7 to 12, continuing after the first row so
            // render's order runs across both rows.
            JsonData punchesContainerJson2 = new JsonData("{\"type\":\"ContainerHorizontal\",\"name\":\"PunchesHorizontalContainer22\",\"sizeV\":\"45%\",\"marginT\":\"2.5%\",\"marginB\":\"2.5%\",\"children\":[{\"type\":\"Image\",\"name\":\"Punch31\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch32\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch33\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch34\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch35\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"},{\"type\":\"Image\",\"name\":\"Punch36\",\"scale\":\"Gap\",\"sizeV\":\"100%\",\"sizeH\":\"15%\",\"alignH\":\"Mid\",\"marginR\":\"2%\",\"value\":\"\",\"selectedValue\":\"\"}]}");
            for (int i = 0; i < punchesContainerJson2.getChildren().size(); i++) {
                JsonData jsonChild = (JsonData) punchesContainerJson2
                        .getChildren().get(i);
                jsonChild.putString("value",
                        indexedName(i + 7, valueBase));
                jsonChild.putString("selectedValue",
                        indexedName(i + 7, selectedValueBase));
                jsonChild.putString("imageSource",
                        imageSourceName);
                childNames.add(jsonChild.getStringOrEmpty("name"));
            }
            InputPanel punchesContainer1 = (InputPanel) BaseComponent
                    .createComponent(punchesContainerJson1, this);
            InputPanel punchesContainer2 = (InputPanel) BaseComponent
                    .createComponent(punchesContainerJson2, this);

            // Rows are added top row first so the layout order matches the order of childNames.
            this.children.add(punchesContainer1);
            this.children.add(punchesContainer2);
        }
    }

    // Create or attach the presenter layout
    @Override
    public View createView(CcmdActivity activity, JsonData data) {
        // Punches are built when the view is created, so the rows and names exist before the
        // layout is filled and rendered.
        buildPunches(this.config);
        setActivity(activity);

        PercentLinearLayout ll = new PercentLinearLayout(activity, null);
        // render reads the layout back from this holder, so the holder is assigned before
        // refreshView runs.
        this.viewHolder = new GestureViewHandler(ll, this);

        ll.setOrientation(LinearLayout.VERTICAL);
        Iterator iterator = children.iterator();

        while (iterator.hasNext()) {
            BaseComponent child = (BaseComponent) iterator.next();
            ll.addView(child.createView(activity, data));

        }

        refreshView(data);
        return this.viewHolder.getView();
    }

    @Override
    public void updateValueKey() {
        super.updateValueKey();
        //look for replicatingCount
        if (!TextUtils.isEmpty(this.getBinding())) {
            // The store key is the group name passed through the index map with the binding. A
            // value such as "4.0" or "4.7" becomes 4 after parsing as a double and truncating. An
            // empty or missing value leaves the count unchanged, and a non-numeric value makes
            // parseDouble throw NumberFormatException.
            String key = getGroupName();
            key = ViewUtils2.applyIndexMap(key, this.getBinding());
            String resolved = DataStore.getInstance().getString(key);
            if (!TextUtils.isEmpty(resolved)) {
                replicatingCount = (int) Double.parseDouble(resolved);
            }
        }
        //look for selectedCount
        if (!TextUtils.isEmpty(selectedCountExpression)) {
            String key = getGroupName();
            key = ViewUtils2.applyIndexMap(key, selectedCountExpression);
            String resolved = DataStore.getInstance().getString(key);
            if (!TextUtils.isEmpty(resolved)) {
                selectedCount = (int) Double.parseDouble(resolved);
            }
        }
    }

    // Show the punches up to the count and mark the selected ones
    @Override
    public void render() {
        PercentLinearLayout ll = (PercentLinearLayout) this.viewHolder
                .getView();
        // Example with twelve names, a shown count of 8 and a selected count of 3: punches 1 to 8
        // are visible, 9 to 12 are invisible, and 1 to 3 are selected.
        for (int i = 0; i < childNames.size(); i++) {
            ImageSourceView pchImage = (ImageSourceView) ll
                    .findViewWithTag(childNames.get(i));
            if (pchImage != null) {
                if (i > replicatingCount - 1) {
                    // INVISIBLE rather than GONE keeps the hidden punch's space, so the visible
                    // punches do not shift.
                    pchImage.setVisibility(View.INVISIBLE);
                } else {
                    pchImage.setVisibility(View.VISIBLE);
                }
                if (i + 1 <= selectedCount) {
                    pchImage.dispatchSetSelected(true);
                } else {
                    pchImage.dispatchSetSelected(false);
                }
            }
        }
    }
}
