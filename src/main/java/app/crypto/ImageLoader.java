/*
 * Process-wide singleton that hands image loads to Picasso for three kinds of destination: an
 * ImageView, a GestureViewHandler target and a map Marker icon. String specs for the handler are
 * split into a type, an optional name and a path, then turned into a URL that is either used as
 * given or built with AppInitializer.withPrefix. Marker loads are tracked in a set so that their
 * callbacks can still arrive.
 */
package app.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ui.AppInitializer;

import com.quaridor.ccmd.ui.GestureViewHandler;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageLoader {
    private Context context;
    // Picasso holds targets weakly, so marker targets are kept here until their load completes.
    private final Set<Target> pendingMarkerTargets = Collections.synchronizedSet(new HashSet<Target>());
    /**
     * The nested holder is initialized on the first getInstance call, which gives lazy creation
     * without locking.
     */
    private static abstract class InstanceHolder {
        public static final ImageLoader INSTANCE = new ImageLoader();
    }

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void load(String url, ImageView imageView) {
        Picasso.get()
                .load(url)
                .into(imageView);


    }




    public void init(Context context) {
        this.context=context.getApplicationContext();
    }

    public void loadIntoTarget(String str, GestureViewHandler target) {

        String resourceIdentifier;
        String path;
        String name;
        // Format: "TYPE|path" or "TYPE|name|path"
        String data[]=str.split("\\|");
        resourceIdentifier="";
        name="default";
        path="";
        if (data.length==2) {
            resourceIdentifier=data[0].trim().toUpperCase();
            path=data[1];
        }
        if (data.length==3) {
            resourceIdentifier=data[0].trim().toUpperCase();
            name=data[1].trim();
            path=data[2].trim();
        }

        String url="";

        switch (resourceIdentifier) {
            case "URL":
                // For URL the second segment is used as is, without trimming.
                url = data[1];
                break;
            case "CDN":
                url = AppInitializer.withPrefix(resourceIdentifier+" | "+name,path);
                break;

            default:
                url = AppInitializer.withPrefix("",path);
                break;
        }
        // An empty URL skips the request entirely.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get()
                    .load(url)
                    .into(target);
        }
    }

    public void loadMarkerIcon(String url, final Marker marker) {
        final Target markerTarget = new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                pendingMarkerTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
            @Override
            public  void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                pendingMarkerTargets.remove(this);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
                marker.setIcon(markerIcon);
            }
        };
        // The target is added before into() so the set already holds it if the callback runs
        // during that call, as a memory-cache hit can.
        pendingMarkerTargets.add(markerTarget);
        Picasso.get().load(url).into(markerTarget);
    }
}
