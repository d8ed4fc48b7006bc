/*
 * Image view for an ImageField that picks its picture whenever its selected state is dispatched:
 * the selected value when selected, the plain value otherwise. The image source picks how that
 * value becomes a picture. "local" uses a drawable resource by name, a source containing "barcode"
 * uses a generated barcode bitmap, and anything else uses an address loaded through the shared
 * ImageLoader. Value, selected value and source are copied from the field at construction and can
 * be replaced through the setters. Any exception while producing the image is swallowed.
 */
package com.quaridor.ccmd.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;

import app.action.ViewUtils2;
import app.ui.AppInitializer;
import barcode.BarcodeEncoder;
import app.crypto.ImageLoader;
import com.google.zxing.BarcodeFormat;

public class ImageSourceView extends AppCompatImageView {
    private final Context context;
    private String imageValue;
    private String selectedImageValue;
    private String imageSource;
    private final ImageLoader imageLoader;
    private ImageField field;

    public ImageSourceView(ImageField field) {
        super(field.getActivity());
        this.context = field.getActivity();
        this.imageValue = field.value;
        this.selectedImageValue = field.selectedValue;
        this.imageSource = field.imageSource;
        this.imageLoader = ImageLoader.getInstance();

        this.field = field;
    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        // Writes the new state back to the field before loading, so the field reflects it even if
        // loading fails.
        this.field.selected = selected;
        String value = selected ? this.selectedImageValue : this.imageValue;

        try {
            if (!TextUtils.isEmpty(this.imageSource)) {
                String url;
                // The value is lowercased and looked up as "@drawable/<value>" in this app's
                // package. An unknown name gives id 0, and the resulting exception is swallowed
                // below.
                if (this.imageSource.equalsIgnoreCase("local")) {
                    Resources resources = this.context.getResources();
                    StringBuilder builder = new StringBuilder();
                    builder.append("@drawable/");
                    builder.append(value.toLowerCase());
                    int resourceId = resources.getIdentifier(builder.toString(), (String) null, this.context.getPackageName());
                    this.setImageDrawable(this.context.getResources().getDrawable(resourceId));
                } else if (this.imageSource.toLowerCase().contains("barcode")) {
                    Bitmap bitmap;
                    // Exactly "barcode" gives a 600 by 300 CODE_128 image. Other barcode sources
                    // take their format from the source string and draw a square, as large as the
                    // field's minimum size, in the field's first background color.
                    if (this.imageSource.equalsIgnoreCase("barcode")) {
                        bitmap = BarcodeEncoder.encode(value, BarcodeFormat.CODE_128, 600, 300);
                    } else {
                        int size = ViewUtils2.getMinSize(this.field);
                        bitmap = BarcodeEncoder.encodeColored(value, ViewUtils2.parseBarcodeFormat(this.imageSource), size, size, this.field.backColor.getFirstColor());
                    }

                    this.setImageBitmap(bitmap);
                } else if (this.imageSource.toUpperCase().contains("CDN")) {
                    url = AppInitializer.resolveUrl(this.imageSource, value);
                    this.imageLoader.load(url, this);
                } else if (this.imageSource.equalsIgnoreCase("URL")) {
                    // With source "URL" the value itself is the address, used unchanged.
                    this.imageLoader.load(value, this);
                } else {
                    url = AppInitializer.resolveUrl(this.imageSource, value);
                    this.imageLoader.load(url, this);
                }
            } else {
                // An empty source is still passed to resolveUrl with the value.
                String url = AppInitializer.resolveUrl(this.imageSource, value);
                this.imageLoader.load(url, this);
            }
        } catch (Exception e) {
        }

    }

    public String getImageSource() {
        return imageSource;
    }

    public String getImageValue() {
        return imageValue;
    }

    public String getSelectedImageValue() {
        return selectedImageValue;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public void setImageValue(String imageValue) {
        this.imageValue = imageValue;
    }

    public void setSelectedImageValue(String selectedImageValue) {
        this.selectedImageValue = selectedImageValue;
    }
}
