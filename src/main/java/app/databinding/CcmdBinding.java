/*
 * Holds direct references to the views of the activity's main layout, found once when the binding
 * is created. inflate builds the layout and looks up every view by id, and getRoot returns the
 * view to pass to setContentView. findViewById gives null for an id the layout lacks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaridor.frn.android.R;

/**
 * View binding of layout/ccmd.xml, the CcmdActivity screen: the page root, the custom and session
 * popup roots and the loading overlay with its two spinning images.
 */
public final class CcmdBinding {
    private final FrameLayout rootView;
    public final FrameLayout fallbackContainer;
    public final FrameLayout pageContainer;
    public final FrameLayout sessionContainer;
    public final FrameLayout loadingView;
    public final ImageView progressRing;
    public final ImageView progressBar;

    private CcmdBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.fallbackContainer = rootView.findViewById(R.id.ccmd_page_root);
        this.pageContainer = rootView.findViewById(R.id.ccmd_custom_popup_root);
        this.sessionContainer = rootView.findViewById(R.id.ccmd_session_popup_root);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.progressRing = rootView.findViewById(R.id.progress_ring);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
    }

    public View getRoot() {
        return rootView;
    }

    public static CcmdBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the layout attributes of the root element are ignored;
        // setContentView then gives the root full-size parameters.
        return new CcmdBinding((FrameLayout) inflater.inflate(R.layout.ccmd, null, false));
    }
}
