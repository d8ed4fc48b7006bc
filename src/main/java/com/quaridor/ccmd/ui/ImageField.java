/*
 * Displays an image whose source kind, scaling and selected state come from the component's JSON
 * attributes and from DataStore bindings. The constructor reads and checks the attributes once.
 * updateValueKey then pulls the bound image value, selected image value, selected flag and caption
 * from DataStore. render pushes those fields into the ImageSourceView that createView wrapped in a
 * GestureViewHandler. Within this class, selected is set to true only by a binding and set to
 * false only by a matching page error.
 */
package com.quaridor.ccmd.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import app.data.DataStore;
import app.data.JsonData;
import app.action.PendingQueue;
import app.action.ViewUtils2;

public class ImageField extends BaseComponent {
    protected String imageSource;
    protected String selectedValue;
    protected String selectedBinding;
    protected String isSelectedBinding;
    protected String caption;
    protected boolean selected2;
    protected ImageView.ScaleType scaleType;

    private BaseComponent self = this;
    private JsonData attributes;

    ImageField(JsonData originalView, BaseComponent parent) {
        super(originalView, parent);
        attributes = originalView;
        readAttributes(originalView);
    }

    private ImageView.ScaleType parseScaleType(JsonData attr) {
        // Upper-casing makes the match case-insensitive, so "fit" gives CENTER_CROP. An absent key
        // gives an empty string, which falls through to the default.
        String raw = attr.getStringOrEmpty("scale").toUpperCase();

        switch (raw) {
            case "GAP":
                return ImageView.ScaleType.CENTER_INSIDE;
            case "FIT":
                return ImageView.ScaleType.CENTER_CROP;
            case "FILL":
                return ImageView.ScaleType.FIT_XY;
            // FILL and every unrecognised value, including an empty one, both end as FIT_XY.
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }

    private void readAttributes(JsonData attr) {
        imageSource = attr.getStringOrDefault("imageSource", "CDN");
        selectedBinding = attr.getStringOrEmpty("selectedBinding");
        isSelectedBinding = attr.getStringOrEmpty("isSelectedBinding");
        selectedValue = attr.getStringOrEmpty("selectedValue");

        scaleType = parseScaleType(attr);

        // Accepted sources, ignoring case, are exactly "CDN", "local" or "url", or anything
        // containing "CDN|" or "BARCODE". For example, "cdn|logo" passes, while "ftp" is reported
        // to PendingQueue and replaced by "CDN".
        if (!imageSource.equalsIgnoreCase("CDN") && !imageSource.toUpperCase().contains("CDN|") && !imageSource.toUpperCase().contains("BARCODE")
                && !imageSource.equalsIgnoreCase("local") && !imageSource.equalsIgnoreCase("url"))
        {
            PendingQueue.enqueue( "Invalid image source : " + imageSource );
            imageSource = "CDN";
        }
    }

    public boolean isSelected2() {
        return selected2;
    }

    @Override
    public View createView(CcmdActivity activity, JsonData jsonData) {
        setActivity(activity);

        ImageSourceView imageView = new ImageSourceView(this);
        viewHolder = new GestureViewHandler(imageView, this);
        refreshView(jsonData);
        return viewHolder.getView();
    }

    @Override
    public void updateValueKey() {
        super.updateValueKey();

        if (!TextUtils.isEmpty(getBinding())) {
            // Binding keys pass through applyIndexMap with the group name before lookup, and an
            // empty result leaves the previous value untouched.
            String bindValue = DataStore.getInstance().getString(ViewUtils2.applyIndexMap(getGroupName(), getBinding()));

            if (!TextUtils.isEmpty(bindValue))
                value = bindValue;
        }

        if (!TextUtils.isEmpty(selectedBinding)) {
            String bindValue = DataStore.getInstance().getString(ViewUtils2.applyIndexMap(getGroupName(), selectedBinding));

            if (!TextUtils.isEmpty(bindValue))
                selectedValue = bindValue;
        }

        if (!TextUtils.isEmpty(isSelectedBinding)) {
            boolean isSelected = false;
            String isSelectedBindValue = DataStore.getInstance().getString(ViewUtils2.applyIndexMap(getGroupName(), isSelectedBinding));

            // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
            // count as false.
            if (!TextUtils.isEmpty(isSelectedBindValue))
                isSelected = Boolean.parseBoolean(isSelectedBindValue);

            // Because of the OR, a false or missing binding never clears a selection that is
            // already set.
            selected = selected || isSelected;
        }

        if (!TextUtils.isEmpty(boundedActionParam)) {
            String bindValue = DataStore.getInstance().getString(ViewUtils2.applyIndexMap(getGroupName(), boundedActionParam));

            if (!TextUtils.isEmpty(bindValue)) {
                // The caption is bound through boundedActionParam and is later written onto the
                // view as its tags.
                caption = bindValue;
            }
        }
    }

    @Override
    public void onPageError(String errorEncountered) {
        // If view has been destroyed, don't attempt to change visibility and return immediately instead.
        if (getViewHolder() == null)
            return;

        if (matchesLoadTrigger(errorEncountered)) {
            // An error matching this component's load trigger deselects it, so the next render
            // passes false to the view.
            selected = false;
        }

        super.onPageError(errorEncountered);
    }

    private ImageSourceView configureImage(ImageSourceView imageView, CcmdActivity self, String caption, boolean selected, ImageView.ScaleType scaleType) {
        // A null scale type leaves the view's current scaling as it is.
        if (null != scaleType) {
            imageView.setScaleType(scaleType);
        }

        // set tags
        setTags(imageView, caption);

        imageView.setSelected(selected);
        imageView.dispatchSetSelected(selected);

        return imageView;
    }

    @Override
    public void render() {
        if (viewHolder != null) {
            ImageSourceView imageView = (ImageSourceView) viewHolder.getView();
            // The same view instance is updated in place and handed back to the holder through
            // setView.
            imageView.setImageValue(value);
            imageView.setSelectedImageValue(selectedValue);
            imageView.setImageSource(imageSource);
            viewHolder.setView(configureImage(imageView, getActivity(), caption, selected, scaleType));
        }
    }

    @Override
    public void onDestroy() {

    }
}
