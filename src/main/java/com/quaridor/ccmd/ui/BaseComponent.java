/*
 * Defines the abstract base for every page element. It turns a component's JSON description into
 * typed fields, builds the matching subclass from a type string, and links the Android view it
 * creates back to the component. Construction runs in a fixed order: parent link, static-parameter
 * merge, static-content resolution, snapshot and instance id, then the property loaders. Most
 * later mutators (updateParameters, setSelected, show, hide) write into the parameters JSON or
 * fields and then call refreshState so the view holder refreshes. A process-wide map, keyed by
 * name plus instance id, holds parameter objects outside any one instance. View-tree listeners
 * record measured sizes once layout happens, so borders, elevation and percentage text sizes can
 * be applied.
 */
package com.quaridor.ccmd.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.percentlayout.widget.PercentLayoutHelper;

import app.action.ActionDispatcher;
import app.action.PendingQueue;
import app.action.ViewUtils2;
import app.member.AnalyticsTracker;
import app.data.DataStore;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.data.PageCache2;
import app.data.PageListener;
import app.crypto.ColorValue;
import app.crypto.GradientBuilder;
import app.crypto.ImageLoader;
import app.pager.RoundedPercentViewPager;
import app.ui.InputPanel;
import app.ui.SizeConstrainedLayoutParams;
import app.ui.TypefaceCache;
import app.ui.NodeBinder;

import com.quaridor.ccmd.core.tools.Format;
import com.quaridor.ccmd.core.tools.Size;
import com.quaridor.ccmd.core.tools.Visibility;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.quaridor.frn.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for all page components (containers, fields, buttons, etc.).
 * Holds JSON property state, rendering delegation via {@link GestureViewHandler},
 * and view tagging so action dispatch can resolve targets.
 */

abstract public class BaseComponent implements PageListener {
	//	region - Variables
	private JsonData staticParameters;

	/**
	 * Accumulated static parameters built by buildMergedParameters; resolveStaticContent expands
	 * StaticParameters tokens only once this is non-null.
	 */
	protected JsonData mergedParameters;
	/**
	 * Live property JSON that the mutators write into and the loaders read. renameBinding and
	 * resolveReference replace the whole object, so a reference held across those calls goes
	 * stale.
	 */
	protected JsonData parameters;
	/**
	 * Snapshot taken after static-content resolution; resetWith reloads every property from it,
	 * discarding later parameter writes.
	 */
	private JsonData originalParameters;
	/**
	 * For a root this points to the component itself, not null (see setParent), so walks up the
	 * tree must stop by comparing against root.
	 */
	protected BaseComponent parent; //Parent Component
	/**
	 * Copied from the parent at construction, so every component in one tree shares the same root
	 * object.
	 */
	protected BaseComponent root; //Root Component.

	protected boolean required;

	protected boolean autoSelect;

	/**
	 * bound is set at load when the parent has a binding or is bound, so it spreads down the tree;
	 * inheritedFlag is set by propagateFlag on this component and all its ancestors.
	 */
	protected boolean selected, inheritedFlag, bound;

	private CcmdActivity activity;
	//	endregion

	// region - JSON Properties
	protected String name;
	private String componentType;
	/**
	 * Each event has a list form (JSON array) and a single form (JSON object). loadActionLists
	 * fills one or the other depending on the JSON shape, and for click and swipe events takes
	 * both from the parent when the key is absent.
	 */
	private List clickActions = new ArrayList<>();
	private JsonData clickAction;
	private List deepLinkActions = new ArrayList<>();
	private JsonData deepLinkAction;
	private List loadActions = new ArrayList<>();
	private JsonData loadAction;
	private List swipeActions = new ArrayList<>();
	private JsonData swipeAction;
	private List swipeLeftActions = new ArrayList<>();
	private JsonData swipeLeftAction;
	private List swipeRightActions = new ArrayList<>();
	private JsonData swipeRightAction;
	private List swipeUpActions = new ArrayList<>();
	private JsonData swipeUpAction;
	private List swipeDownActions = new ArrayList<>();
	private JsonData swipeDownAction;
	/**
	 * Change, focus, lost-focus, key and visible events exist only in list form and are never
	 * taken from the parent.
	 */
	protected List changeActions = new ArrayList<>();
	protected List focusActions = new ArrayList<>(); // focus events will go to this actions list
	protected List lostFocusActions = new ArrayList<>(); // lost focus actions
	protected List keyActions = new ArrayList<>();
	protected List visibleActions = new ArrayList<>();
	/**
	 * Read from the visibility key on every property load; show, hide and collapse replace it
	 * directly.
	 */
	protected Visibility visibility;
	/**
	 * Raw tag that may hold ${ or |~ placeholders; resolveAnalyticsText turns it into
	 * analyticsText, which the analytics calls read.
	 */
	protected String analyticsTag = "";
	protected String analyticsText = "";
	/**
	 * Cached result of looking up selectedElement through searchComponent, so the search runs at
	 * most until a match is found.
	 */
	protected BaseComponent selectedElementComponent;
	// endregion


	// region - GUI Properties.
	protected String value;
	/**
	 * Overwritten at load: a root takes the project's textFont, and a child falls back to its
	 * parent's font when its own JSON has none.
	 */
	protected String textFont = "OPENSANS-REGULAR";
	protected ColorValue textColor;
	/**
	 * Margins and sizes come from loadMarginsAndSizes; min and max sizes may be null when the JSON
	 * lacks them.
	 */
	protected Size marginLeft, marginRight, marginTop, marginBottom, widthSize, heightSize, minWidthSize, minHeightSize, maxWidthSize,
			maxHeightSize;
	protected Size textSize;
	protected GradientBuilder backColor, foreColor;
	/**
	 * Gravity constants from parseHorizontalAlign and parseVerticalAlign, OR-ed together into the
	 * layout gravity in applyLayoutParams.
	 */
	protected int horizontalAlignment, verticalAlignment;

	protected boolean enabled;
	/**
	 * Binding as written in the JSON; renameBinding leaves it unchanged and stores the prefixed
	 * form separately.
	 */
	private String binding;
	/**
	 * Set by renameBinding; getBinding returns this instead of binding whenever it is non-empty.
	 */
	private String resolvedBinding;

	/**
	 * Combined with the binding through ViewUtils2.applyIndexMap when the component is bound, to
	 * form valueKey.
	 */
	private String groupName;
	/**
	 * DataStore key that value was last read from in updateValueKey.
	 */
	private String valueKey;
	protected Format format = null;
	protected boolean debugMode;


	/**
	 * When non-empty, loadStyleProperties does not read backColor, so an image wins over a
	 * background colour.
	 */
	protected String backImage;
	protected Size borderSize, borderRadius;
	protected ColorValue borderColor;
	protected String style;
	// endregion

	// region - Instance Variables
	protected String boundedActionParam;
	private Fragment fragment = null;
	/**
	 * Null until bindView finds a view tagged with this name; many methods return early while it
	 * is null, and unbindView sets it back to null.
	 */
	protected GestureViewHandler viewHolder;
	/**
	 * -1 means not measured yet; the listeners below fill these in, and the getters fall back to
	 * the view's own measurement when the stored value is 0 or -1.
	 */
	private int measuredWidth = -1, measuredHeight = -1;
	/**
	 * Keeps VISIBLE actions to one dispatch; unbindView, onPageLoaded and onPageError set it back
	 * to false.
	 */
	private boolean visibleActionFired = false;
	private String pageName;
	protected boolean oneTimeContent;
	/**
	 * Stored here and also written into parameters as currentIndex by setCurrentIndex.
	 */
	private int currentIndex = -1;

	// region - Page Properties
	protected boolean loggedOutRequired;
	protected boolean loggedOutAllowed;
	protected boolean locationRequired;

	/**
	 * When true, applyBorderAndElevation sets an elevation computed from the elevation string.
	 */
	protected boolean shadow;

	private String selectedElement;
	/**
	 * Integer count of dp kept as a string, default "10"; it is converted to pixels with the
	 * screen density in applyBorderAndElevation.
	 */
	protected String elevation;
	/**
	 * Static counter shared by all components in the process; nextInstanceId hands out its values
	 * and resetInstanceIds sets it back to 0.
	 */
	private static int instanceCount;

	// region - Methods

	public Integer instanceId;

	/**
	 * Built once in the constructor by appending "-" and the name to the parent's fullId, giving a
	 * dash-separated path down the tree.
	 */
	private String fullId;

	/**
	 * Reads one parameter as a string from the cache entry for componentName plus instanceId. It
	 * returns null for an empty parameter name or a missing entry, and the JsonData empty-string
	 * fallback when the entry lacks the key; a null componentName counts as empty.
	 */
	public static String lookupParameter(String componentName, int instanceId, String paramName) {
		if (componentName == null) {
			componentName = "";
		}
		if (paramName == null || paramName.length() == 0) {
			return null;
		}

		JsonData result = getCachedParameters(componentName, instanceId);
		if (result == null) {
			return null;
		}
		return result.getStringOrEmpty(paramName);
	}

	/**
	 * Process-wide store keyed by the component name directly followed by the instance id digits;
	 * e.g. name "Card" with id 12 gives the key "Card12". ensureCache creates it lazily.
	 */
	static private HashMap pageCache;

	/**
	 * Resets the instance counter used to generate unique component IDs.
	 */
	public static void resetInstanceIds(String tag) {
		// After this call the next component created receives id 0 again.
		instanceCount = 0;
	}

	/**
	 * Returns a unique incrementing integer for this component instance.
	 */
	private static int nextInstanceId() {
		// Returns the value before the increment, so the first call after a reset returns 0, then
		// 1, 2 and so on.
		instanceCount = instanceCount + 1;
		return instanceCount - 1;
	}

	/**
	 * A negative id returns null before the cache is touched; otherwise the key is built the same
	 * way as in storeCachedParameters.
	 */
	public static JsonData getCachedParameters(String componentName, Integer instanceId) {
		if (componentName == null) {
			componentName = "";
		}
		if (instanceId < 0) {
			return null;
		}

		ensureCache();

		StringBuilder key = new StringBuilder();
		key.append(componentName);
		key.append(instanceId.toString());
		return (JsonData) pageCache.get(key.toString());
	}

	/**
	 * Border width and corner radius are resolved with Size.toPixels against the measured height;
	 * the radius goes to the view holder as well, so its own drawing matches the rounded border.
	 */
	private void applyBorderAndElevation(int measuredHeight, View targetView) {
		// An outline taken from the background lets setClipToOutline below clip the content to the
		// rounded shape.
		targetView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
		int borderPx = borderSize.toPixels(measuredHeight);
		int cornerPx = borderRadius.toPixels(measuredHeight);
		if (viewHolder != null)
			viewHolder.setCornerRadius(cornerPx);
		// Transparent fill, so this drawable draws only the stroke and can sit on top of the
		// existing background.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(0);
		gradientDrawable.setStroke(borderPx, borderColor.getValue());
		gradientDrawable.setCornerRadius(cornerPx);
		// No border layer is added when the border width is zero, but elevation is still applied
		// below.
		if (borderSize.getValue() > 0.0F) {
			// A stroke layer from an earlier call is stripped first: if the foreground is the
			// background itself, or the background is a two-layer stack whose top layer is the
			// foreground, the original fill underneath is used. Repeated layout passes therefore
			// replace the border instead of stacking new ones.
			Drawable background = targetView.getBackground();
			if (background != null && background == targetView.getForeground()) {
				background = null;
			} else if (background instanceof LayerDrawable && ((LayerDrawable) background).getNumberOfLayers() == 2
					&& ((LayerDrawable) background).getDrawable(1) == targetView.getForeground()) {
				background = ((LayerDrawable) background).getDrawable(0);
			}
			if (background != null) {
				targetView.setBackground(new LayerDrawable(new Drawable[]{background, gradientDrawable}));
			} else {
				targetView.setBackground(gradientDrawable);
			}
			// Rounds the fill underneath to the same radius as the stroke, so the corners of the
			// fill and the border line up.
			if (background instanceof GradientDrawable) {
				GradientDrawable backgroundGradientDrawable = ((GradientDrawable) background);
				backgroundGradientDrawable.setCornerRadius(cornerPx);
			} else if (background instanceof RoundedBitmapDrawable)
				((RoundedBitmapDrawable) background).setCornerRadius(cornerPx);
			// The stroke is also set as foreground, so it is drawn above any child content.
			targetView.setForeground(gradientDrawable);
			targetView.setClipToOutline(true);
		}

		if (shadow) {
			float density = getActivity().getResources().getDisplayMetrics().density;
			// The dp count is multiplied by the screen density and 0.5 is added; e.g. "10" at
			// density 2.0 gives an elevation of 20.5 px.
			targetView.setElevation(Integer.parseInt(elevation) * density + 0.5F);
		}
	}

	/**
	 * Same lookup as lookupParameter but as an int; a missing key yields 0, while an empty name or
	 * a missing entry yields null.
	 */
	public static Integer lookupIntegerParameter(String componentName, int instanceId, String paramName) {
		if (componentName == null) {
			componentName = "";
		}
		if (paramName == null || paramName.length() == 0) {
			return null;
		}

		JsonData result = getCachedParameters(componentName, instanceId);
		if (result == null) {
			return null;
		}
		return result.getIntOrDefault(paramName, 0);
	}

	/**
	 * Factory: maps a component {@code type} string to the corresponding subclass instance.
	 * REFERENCE types are resolved to their referenced definition first.
	 */
	public static BaseComponent createComponent(JsonData component, BaseComponent parent) {
		// The type is upper-cased, so matching ignores case. Unknown types are reported through
		// PendingQueue and give null, so callers must handle a null result.
		String type = component.getStringOrEmpty("type").toUpperCase();
		switch (type) {
			case "CONTAINERHORIZONTAL":
				return new InputPanel(component, parent);
			case "CONTAINERVERTICAL":
				return new NodeBinder(component, parent);
			case "CONTAINEROVERLAY":
				return new OverlayContainer(component, parent);
			case "CONTAINERTAB":
				return new TabWidget(component, parent);
			case "MAP":
				return new MapElement(component, parent);
			case "LABEL":
				return new LinkedTextPage(component, parent);
			case "IMAGE":
				return new ImageField(component, parent);
			case "INPUTTEXT":
				return new TextEntryField(component, parent);
			case "DATEPICKER":
				return new DatePickerField(component, parent);
			case "BUTTON":
				return new ButtonWidget(component, parent);
			case "TOGGLE":
				return new SwitchWidget(component, parent);
			case "WEB":
				return new WebPage(component, parent);
			case "CONTAINERPUNCHES":
				return new PunchesContainer(component, parent);
			case "SPLITVIEW":
				return new DragResizeLayout(component, parent);
			case "CONTAINERPROGRESS":
				return new ProgressScreen(component, parent);
			case "REFERENCE":
				// Works on a copy, because resolveReference removes keys from the JSON it
				// receives.
				return resolveReference(new JsonData(component.toString()), parent);
			case "DYNAMICREFERENCE":
				return new DynamicReferenceElement(component, parent);
			default:
				PendingQueue.enqueue("Invalid Type :" + type + "  name" + component.getStringOrEmpty("name"));
				return null;
		}
	}

	/**
	 * Removes every cache entry whose key starts with the given text, so entries under all
	 * instance ids go, along with any other names that begin with the same text. It returns false
	 * for a null or empty name, otherwise true even when nothing matched.
	 */
	public static boolean clearCachedPrefix(String componentName) {
		if (componentName == null || componentName.length() == 0) {
			return false;
		}

		ensureCache();
		// Removing through the iterator is what allows entries to be deleted while the map is
		// being walked.
		Iterator iterator = pageCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			if (key.startsWith(componentName)) {
				iterator.remove();
			}
		}

		return true;
	}

	/**
	 * Removes the single entry for name plus id; it returns true even when no such entry existed.
	 */
	public static boolean removeCachedParameters(String componentName, Integer instanceId) {
		if (componentName == null) {
			componentName = "";
		}
		if (instanceId < 0) {
			return false;
		}

		ensureCache();

		StringBuilder key = new StringBuilder();
		key.append(componentName);
		key.append(instanceId.toString());
		pageCache.remove(key.toString());
		return true;
	}

	/**
	 * Called only for a root from setParent; children get their font through the parent fallback
	 * in loadTextProperties.
	 */
	private void loadDefaultFont() {
		JsonData projectData = DataStore.getInstance().getProjectData(null);
		if (projectData != null) {
			textFont = projectData.getStringOrDefault("textFont", "OPENSANS-REGULAR");
		}
	}

	/**
	 * Read-modify-write: fetches the existing entry or starts a new JsonData, sets one string key,
	 * then stores it back. A negative id or empty parameter name makes it do nothing.
	 */
	public static void putCachedParameter(String componentName, Integer instanceId, String paramName, String paramValue) {
		if (componentName == null) {
			componentName = "";
		}
		if (instanceId < 0) {
			return;
		}
		if (paramName == null || paramName.length() == 0) {
			return;
		}

		JsonData jd = getCachedParameters(componentName, instanceId);
		if (jd == null) {
			jd = new JsonData();
		}
		jd.putString(paramName, paramValue);

		storeCachedParameters(componentName, instanceId, jd);
	}

	/**
	 * Expands a REFERENCE node. The reference string is resolved through
	 * ContentStringUtils.resolveTemplate into JSON, and the node's remaining keys are merged into
	 * it. The parent's parameters are then rebuilt by text substitution of the old node string
	 * with the expanded one. If the reference resolves to nothing, the node is queued with
	 * PageCache2 for a rebuild against the root (or the parent when there is none) and null is
	 * returned; a missing reference also returns null.
	 */
	private static BaseComponent resolveReference(JsonData component, BaseComponent parent) {
		String referenceString = component.getStringOrEmpty("reference");
		String originalString = component.toString();

		if (!TextUtils.isEmpty(referenceString)) {
			String staticContent = ContentStringUtils.resolveTemplate(referenceString, null);
			if (!TextUtils.isEmpty(staticContent)) {
				String replacementString = staticContent;

				JsonData replacementJsonData = new JsonData(replacementString);
				// Removed so that these two keys are not merged into the expanded definition.
				component.remove("reference");
				component.remove("type");
				replacementJsonData.merge(component);

				String parentJSONString = parent.getParameters().toString();
				// An exact-text replacement; the parent's serialized JSON changes only if it
				// contains the node string exactly as component.toString() produced it.
				parentJSONString = parentJSONString.replace(originalString, replacementJsonData.toString());
				parent.parameters = new JsonData(parentJSONString);

				// Ensures a staticParameters key exists; mergeStaticParameters treats the value {}
				// as no override, so the child shares its parent's static parameters.
				if (!replacementJsonData.hasKey("staticParameters")) {
					replacementJsonData.putData("staticParameters", new JsonData("{}"));
				}

				BaseComponent basecomponent = createComponent(replacementJsonData, parent);

				return basecomponent;
			} else {
				BaseComponent eRoot = parent.getRoot();

				PageCache2.getInstance().queueRebuild(component, parent, (eRoot != null ? eRoot : parent));
			}
		}
		return null;
	}

	/**
	 * A null parent makes this the root: parent and root both point to this and the project's
	 * default font is loaded. Otherwise root is copied from the parent, so the parent's root must
	 * already be set.
	 */
	private void setParent(BaseComponent parent) {
		if (parent == null) {
			this.parent = this;
			this.root = this;
			loadDefaultFont();
		} else {
			this.parent = parent;
			this.root = this.parent.root;
		}
	}

	/**
	 * Stores the given object itself, so later edits to that JsonData are visible through the
	 * cache. It returns false for a negative id or null parameters.
	 */
	public static boolean storeCachedParameters(String componentName, Integer instanceId, JsonData parameters) {
		if (componentName == null) {
			componentName = "";
		}
		if (instanceId < 0) {
			return false;
		}
		if (parameters == null) {
			return false;
		}

		ensureCache();

		StringBuilder key = new StringBuilder();
		key.append(componentName);
		key.append(instanceId.toString());
		pageCache.put(key.toString(), parameters);
		return true;
	}

	/**
	 * Replaces values holding StaticContent or StaticParameters tokens in place and returns the
	 * same object. A text search of the whole JSON skips the loop when neither token appears. The
	 * children key is skipped, so each child resolves its own values when it is constructed. A
	 * resolved value that starts with { becomes an object, one that starts with [ becomes a list,
	 * and anything else stays a string.
	 */
	private JsonData resolveStaticContent(JsonData parameters) {
		// If parameters does not have StaticContent or StaticParameter, return it.
		String inputString = parameters.toString();
		if (!inputString.contains("StaticContent") && !inputString.contains("StaticParameters")) {
			return parameters;
		}

		Iterator parameterKeys = parameters.keys();

		while (parameterKeys.hasNext()) {
			String key = (String) parameterKeys.next();
			if (key.equalsIgnoreCase("children")) {
				continue;
			}

			String parameterValue = parameters.getStringOrEmpty(key);
			if (parameterValue.contains("StaticContent")) {
				String staticContent = ContentStringUtils.resolveStaticContent(parameterValue);
				if (!TextUtils.isEmpty(staticContent)) {
					if (staticContent.startsWith("{")) {
						parameters.putData(key, new JsonData(staticContent));
					} else if (staticContent.startsWith("[")) {
						parameters.putDataListFromString(key, staticContent);
					} else {
						parameters.putString(key, staticContent);
					}
				} else {
					// An unresolved StaticContent value registers this component with PageCache2,
					// under its name and parent.
					PageCache2.getInstance().putDereferencedProperty(parameters.getStringOrEmpty("name"), this, parent);
				}
			}

			// StaticParameters tokens are expanded only when mergedParameters exists; the
			// constructor builds it before calling this.
			if (parameterValue.contains("StaticParameters") && this.mergedParameters != null) {
				String structContent = ContentStringUtils.resolveDelimited("|~ StaticParameters.", parameterValue, mergedParameters);

				// A static parameter may itself hold a StaticContent token, which a second pass
				// resolves with no source data.
				if (structContent.contains("StaticContent")) {
					structContent = ContentStringUtils.resolveDelimited("|~ StaticContent.", structContent, null);
					if (!TextUtils.isEmpty(structContent)) {
						if (structContent.startsWith("{")) {
							parameters.putData(key, new JsonData(structContent));
						} else if (structContent.startsWith("[")) {
							parameters.putDataListFromString(key, structContent);
						} else {
							parameters.putString(key, structContent);
						}
					} else {
						PageCache2.getInstance().putDereferencedProperty(parameters.getStringOrEmpty("name"), this, parent);
					}
				}

				if (!TextUtils.isEmpty(structContent)) {
					if (structContent.startsWith("{")) {
						parameters.putData(key, new JsonData(structContent));
					} else if (structContent.startsWith("[")) {
						parameters.putDataListFromString(key, structContent);
					} else {
						parameters.putString(key, structContent);
					}
				}
			}

		}
		return parameters;
	}

	/**
	 * Defaults are a zero width, zero radius and Transparent, so applyBorderAndElevation adds no
	 * stroke layer unless borderSize is given.
	 */
	private void loadBorder(JsonData data) {
		borderSize = data.getSize("borderSize", "0m");
		borderRadius = data.getSize("borderRadius", "0m");
		borderColor = data.getColor("borderColor", "Transparent");
	}

	/**
	 * Reads value, binding, flags and the other plain properties from {@code data}.
	 */
	private void loadProperties(JsonData data) {
		// An absent value key clears value to an empty string, so a reload never keeps a stale
		// value.
		if (data.hasKey("value")) {
			value = data.getStringOrEmpty("value");
		} else {
			value = "";
		}
		debugMode = data.getBooleanOrDefault("debugMode", false);

		// The binding changes only when the key is present, so a reload without it keeps the
		// binding already set.
		if (data.hasKey("binding")) {
			setBinding(data.getStringOrEmpty("binding"));
		}

		// Any text other than "true" gives false. loadMarginsAndSizes runs after this in both
		// loadAllProperties and updateParameters and sets selected again, with false as its
		// default.
		if (data.hasKey("selected")) {
			selected = Boolean.parseBoolean(data.getStringOrEmpty("selected"));
		}

		// A component under a bound or binding parent is treated as bound too.
		if (getParent2().hasBinding() || getParent2().isBound()) {
			bound = true;
		}

		if (data.hasKey("analyticsTag")) {
			analyticsTag = data.getStringOrEmpty("analyticsTag");
		}

		if (data.hasKey("boundedActionParam")) {
			boundedActionParam = data.getStringOrEmpty("boundedActionParam");
		}

		if (data.hasKey("format")) {
			format = new Format(data.getStringOrEmpty("format"));
		}

		if (data.hasKey("style")) {
			style = data.getStringOrEmpty("style");
		}

		if (data.hasKey("oneTimeContent")) {
			oneTimeContent = data.getBoolean("oneTimeContent");
		}

		if (data.hasKey("locationRequired")) {
			locationRequired = data.getBoolean("locationRequired");
		}

		if (data.hasKey("loggedOutAllowed")) {
			loggedOutAllowed = data.getBoolean("loggedOutAllowed");
		}

		if (data.hasKey("loggedOutRequired")) {
			loggedOutRequired = data.getBoolean("loggedOutRequired");
		}

		if (data.hasKey("type")) {
			componentType = data.getStringOrEmpty("type");
		}

		if (data.hasKey("selectedElement")) {
			selectedElement = data.getStringOrEmpty("selectedElement");
		}

		if (data.hasKey("autoSelect")) {
			String isAutoSelect = data.getStringOrEmpty("autoSelect");
			// An empty autoSelect value leaves the previous setting unchanged.
			if (!TextUtils.isEmpty(isAutoSelect)) {
				autoSelect = Boolean.parseBoolean(isAutoSelect);
			}
		}

		if (data.hasKey("required")) {
			required = data.getBoolean("required");
		}
	}

	/**
	 * A height of 0 means the view has not been laid out yet; a LayoutChangeListener then applies
	 * border and elevation on each later layout change instead.
	 */
	private void setupLayoutListener(int height, View targetView) {
		// Wait for a layout pass when the height is not known yet.
		if (height == 0) {
			targetView.addOnLayoutChangeListener(new LayoutChangeListener(this));
			return;
		}
		applyBorderAndElevation(height, targetView);
	}

	/**
	 * Reads this component's static parameters and merges the parent's static parameters into them.
	 */
	private void mergeStaticParameters(JsonData parent) {
		if (parent.hasKey("staticParameters") && !parent.getStringOrEmpty("staticParameters").equalsIgnoreCase("{}")) {
			this.staticParameters = parent.getData("staticParameters");
			if (this.parent != null && this.parent.staticParameters != null) {
				staticParameters.merge(this.parent.staticParameters);
			}
		} else {
			this.staticParameters = this.parent.staticParameters;
		}
	}

	/**
	 * If a selectedElement name is set, looks the component up once, caches it, and asks the
	 * parent, cast to ChildContainerView, to select it.
	 */
	private void linkSelectedElement() {
		if (!TextUtils.isEmpty(selectedElement)) {
			if (selectedElementComponent == null) {
				selectedElementComponent = searchComponent(selectedElement, null);
			}

			if (selectedElementComponent != null) {
				((ChildContainerView) getParent2()).selectChild(selectedElementComponent);
			}
		}
	}

	/**
	 * Every static cache method calls this first, so the map exists before any read or write.
	 */
	public static void ensureCache() {
		if (pageCache == null) {
			pageCache = new HashMap<>();
		}
	}

	public String getPageName() {
		return pageName;
	}

	/**
	 * Container-ness is decided only by implementing ChildContainerView; isContainerComponent
	 * returns the same answer.
	 */
	public boolean isPageLike() {
		return (this instanceof ChildContainerView);
	}

	/**
	 * Fires VISIBLE actions at most once until visibleActionFired is reset. It returns early when
	 * the flag is already set, when there are no VISIBLE actions, when there is no view, or when
	 * the view lies outside the scroll view's visible area.
	 */
	public void notifyVisibleOnScroll(ScrollView scrollView) {
		if (visibleActionFired) {
			return;
		}

		if (getActionList("VISIBLE").isEmpty()) {
			return;
		}

		if ((getViewHolder() == null)) {
			return;
		}

		if (getViewHolder().getView() == null) {
			return;
		}

		if (scrollView != null && isVisibleInScroll(scrollView)) {
			ActionDispatcher.dispatchEvent(this, "VISIBLE", activity, getViewHolder().getView());
			visibleActionFired = true;
		}
	}

	/**
	 * Shared task that re-renders with isFirstTimePageLoad set to true; onPageLoaded and
	 * onPageError post it to the UI thread.
	 */
	private Runnable pageRefreshRun = new Runnable() {
		@Override
		public void run() {
			JsonData jsonObject = new JsonData();
			jsonObject.putBoolean("isFirstTimePageLoad", true);
			refreshView(jsonObject);
		}
	};

	/**
	 * Goes through updateParameters, so setting the index also reloads the properties and
	 * refreshes the view.
	 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		updateParameters(new String[]{"currentIndex"}, new String[]{"" + index});
	}

	public String getBinding() {
		if (TextUtils.isEmpty(resolvedBinding)) {
			return binding;
		}
		return resolvedBinding;
	}

	/**
	 * Returns true when the first segment of {@code loadActions} is referenced by this
	 * component's binding or load actions.
	 */
	public boolean matchesLoadTrigger(String loadActions) {
		String[] tags = loadActions.split("\\.");

		if (!getParameters().toString().contains(tags[0])) {
			return false;
		}

		if (!TextUtils.isEmpty(getParameters().getStringOrEmpty("binding"))
				&& getParameters().getStringOrEmpty("binding").contains(tags[0])) {
			return true;
		}

		if (getParameters().getJsonString("loadActions").contains(tags[0])) {
			return true;
		}
		return false;
	}

	/**
	 * Re-reads the bound value from the DataStore and calls
	 * {@link GestureViewHandler#update()} to push it to the view.
	 */
	public void refreshState() {
		updateValueKey();
		if (viewHolder != null) {
			viewHolder.attachView();
		}
	}

	public CcmdActivity getActivity() {
		return activity;
	}

	/**
	 * True only when the visible rectangle on screen has the view's full width and height, so
	 * nothing is clipped by a parent or by the screen edge.
	 */
	public boolean isFullyVisible() {
		if (getViewHolder() == null) {
			return false;
		}

		if (getViewHolder().getView() == null) {
			return false;
		}

		Rect globalBounds = new Rect();
		boolean isVisible = getViewHolder().getView().getGlobalVisibleRect(globalBounds);

		return isVisible && getViewHolder().getView().getHeight() == globalBounds.height() && getViewHolder().getView().getWidth() == globalBounds.width();
	}

	public GestureViewHandler getViewHolder() {
		return viewHolder;
	}

	/**
	 * Tracks a View analytics event only while the whole view is on screen.
	 */
	public void notifyIfFullyVisible() {
		if (isFullyVisible()) {
			reportView();
		}
	}

	public String getValueKey() {
		return valueKey;
	}

	/**
	 * getLocalVisibleRect overwrites the hit rectangle with the visible part of the view and
	 * reports whether any of it is visible, so partial visibility counts.
	 */
	public boolean isVisibleInScroll(ScrollView scrollView) {
		if (getViewHolder() == null) {
			return false;
		}

		if (getViewHolder().getView() == null) {
			return false;
		}

		Rect scrollBounds = new Rect();
		scrollView.getHitRect(scrollBounds);

		return getViewHolder().getView().getLocalVisibleRect(scrollBounds);
	}

	public JsonData getParameters() {
		return parameters;
	}

	/**
	 * Checks each |~ ... ~| token of expectedValue in turn and returns true as soon as the text
	 * inside a token contains attributeValue. E.g. for "Cart" against "|~ Orders.x ~| and |~
	 * Cart[selected] ~|", the first token fails and is removed, and the second one matches. It
	 * returns false when no complete pair remains or when the first ~| comes before the text of
	 * the first |~.
	 */
	protected boolean containsActionToken(String attributeValue, String expectedValue) {
		if (TextUtils.isEmpty(expectedValue)) {
			return false;
		}

		if (!expectedValue.contains("|~")) {
			return false;
		}

		if (!expectedValue.contains("~|")) {
			return false;
		}

		int colorBindingStart = expectedValue.indexOf("|~") + 2;
		if (colorBindingStart < expectedValue.indexOf("~|")) {
			String colorBinding = expectedValue.substring(expectedValue.indexOf("|~") + 2, expectedValue.indexOf("~|"));
			if (colorBinding.contains(attributeValue)) {
				return true;
			}

			// Drop the checked token and look at the next one.
			String originalString = "|~" + colorBinding + "~|";
			return containsActionToken(attributeValue, expectedValue.replace(originalString, ""));
		}

		return false;
	}

	/**
	 * visibility must already be loaded (loadMarginsAndSizes) before this is called; keyPress is
	 * read through getParameter, which gives "" when it is absent.
	 */
	public JsonData toJsonObject() {
		JsonData object = new JsonData();
		object.putString("name", name);
		object.putString("value", value);
		if (clickActions != null) object.putDataList("actions", clickActions);
		if (loadActions != null) object.putDataList("loadActions", loadActions);
		object.putString("visibility", visibility.toString());
		object.putString("keyPress", getParameter("keyPress"));

		return object;
	}

	/**
	 * Key matching ignores case, unlike getParameter, which reads the exact key.
	 */
	boolean hasParameter(String parameterName) {
		if (parameters == null) {
			return false;
		}

		/** Match using JSON object. */
		Iterator iterator = parameters.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (key.equalsIgnoreCase(parameterName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the single-object form of an event; it is null for events set as a list, events with
	 * no action, and unknown names.
	 */
	public JsonData getEventAction(String action) {
		switch (action.toUpperCase()) {
			case "CLICK": {
				return clickAction;
			}
			case "LOAD": {
				return loadAction;
			}
			case "SWIPE": {
				return swipeAction;
			}
			case "SWIPEUP": {
				return swipeUpAction;
			}
			case "SWIPEDOWN": {
				return swipeDownAction;
			}
			case "SWIPELEFT": {
				return swipeLeftAction;
			}
			case "SWIPERIGHT": {
				return swipeRightAction;
			}
			case "DEEPLINK": {
				return deepLinkAction;
			}
		}

		return null;
	}

	/**
	 * Leaf version: matches only this component's own name, ignoring case.
	 */
	public BaseComponent findComponentById(String componentName, HashSet visited) {
		if ((this.getName().equalsIgnoreCase(componentName))) {
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Walks up from the parent and returns the child fragment manager of the first ancestor that
	 * has both a view holder and a fragment, so nested fragments attach inside it; otherwise it
	 * returns the activity's current manager. The loop stops at the ancestor whose name is the
	 * same String object as the root's, so the root itself is not checked. Returns null without an
	 * activity.
	 */
	public FragmentManager getFragmentManager() {
		if (getActivity() == null) return null;

		FragmentManager manager = getActivity().currentFragmentManager();
		BaseComponent root = getRoot();

		for (BaseComponent current = getParent2(); root.getName() != current.getName(); current = current.getParent2()) {
			if (current.getViewHolder() != null && current.getFragment() != null) {
				return current.getFragment().getChildFragmentManager();
			}
		}

		return manager;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public String getFullId() {
		return fullId;
	}

	/**
	 * True when the binding, or a loadActions token, refers to the first segment of value together
	 * with [selected]; e.g. value "Cart.items" with binding "Cart[selected].name" matches.
	 */
	public boolean isSelectedFor(String value) {
		String[] tags = value.split("\\.");
		return (!TextUtils.isEmpty(getBinding()) && getBinding().contains(tags[0]) && getBinding().contains("[selected]"))
				|| (containsActionToken(tags[0], getParameters().getStringOrEmpty("loadActions"))
				&& containsActionToken("[selected]", getParameters().getStringOrEmpty("loadActions")));
	}

	/**
	 * Resolves a "Field.property" reference against this component: the whole parameter JSON
	 * when no property is given, otherwise the property's value, or "" when the field does not match.
	 */

	public String resolveValue(String reference) {
		String elementName;
		String property = "";

		if (TextUtils.isEmpty(reference)) return "";

		// Three or more dot-separated parts yield "". A trailing dot, as in "Card.", splits into
		// one part because split drops trailing empty strings, so the whole JSON is returned.
		if (reference.contains(".")) {
			String[] resolvedValues = reference.split("\\.");

			if (resolvedValues.length == 2) {
				elementName = resolvedValues[0];
				property = resolvedValues[1];
			} else if (resolvedValues.length == 1) {
				elementName = resolvedValues[0];
			} else {
				return "";
			}
		} else {
			elementName = reference;
		}

		// An empty element name, as from ".title", skips the name check, so any component answers
		// with its own property.
		if (!TextUtils.isEmpty(elementName)) {
			if (!this.getName().equalsIgnoreCase(elementName)) {
				return "";
			}
		}

		if (TextUtils.isEmpty(property)) {
			return this.getParameters().toString();
		} else {
			boolean contains = hasParameter(property);
			if (contains) {
				return this.getParameter(property);
			} else {
				return "";
			}
		}
	}

	/**
	 * Only click and swipe actions count; load, deep-link, change, focus, key and visible actions
	 * are not considered.
	 */
	public boolean hasActions() {
		return ((clickActions.size() > 0 || swipeActions.size() > 0 || swipeLeftActions.size() > 0 || swipeUpActions.size() > 0 ||
				swipeRightActions.size() > 0 || swipeDownActions.size() > 0) || clickAction != null || swipeAction != null || swipeUpAction != null ||
				swipeDownAction != null || swipeLeftAction != null || swipeRightAction != null);
	}

	/**
	 * Delegates view creation to the cached selected element; null when none has been linked.
	 */
	public View createChildView(CcmdActivity activity, JsonData parentParameters) {
		BaseComponent selectedElementComponent = this.selectedElementComponent;
		return (selectedElementComponent != null) ? selectedElementComponent.createView(activity, parentParameters) : null;
	}

	public boolean isVisibleState() {
		return visibility.isVisible();
	}

	public abstract View createView(CcmdActivity activity, JsonData parent);

	/**
	 * Hands the image source and the view holder to ImageLoader, which loads the image into that
	 * holder.
	 */
	protected void saveBackImage() {
		if (!TextUtils.isEmpty(backImage)) {
			ImageLoader.getInstance().loadIntoTarget(backImage, viewHolder);
		}
	}

	/**
	 * Prefers the value recorded by the pre-draw or layout listener. It falls back to the view's
	 * own measured height when that value is 0 or -1, and returns the stored value, possibly -1,
	 * when there is no view.
	 */
	public int getMeasuredHeight2() {
		if (getViewHolder() == null) {
			return measuredHeight;
		}

		if (getViewHolder().getView() == null) {
			return measuredHeight;
		}

		if ((measuredHeight == 0) || (measuredHeight == -1)) {
			return getViewHolder().getView().getMeasuredHeight();
		}

		return measuredHeight;
	}

	/**
	 * Only components with non-empty View analytics text are tracked; that text comes from
	 * resolveAnalyticsText.
	 */
	public void reportView() {
		if (TextUtils.isEmpty(getAnalyticsText("View"))) {
			return;
		}

		AnalyticsTracker.Companion.getInstance().track("View", this);
	}

	/**
	 * Same fallback rules as getMeasuredHeight2, applied to the width.
	 */
	public int getMeasuredWidth2() {
		if (getViewHolder() == null) {
			return measuredWidth;
		}

		if (getViewHolder().getView() == null) {
			return measuredWidth;
		}

		if ((measuredWidth == 0) || (measuredWidth == -1)) {
			return getViewHolder().getView().getMeasuredWidth();
		}

		return measuredWidth;
	}

	/**
	 * Prefixes the binding, e.g. binding "items.name" with prefix "list[2]." gives resolvedBinding
	 * "list[2].items.name". It then rewrites the parameter JSON as text: every first segment right
	 * after a quote or a space gets the prefix, so "\"items.name\"" becomes
	 * "\"list[2].items.name\"". The binding field keeps its unprefixed value.
	 */
	public void renameBinding(String relativeBinding) {
		if (binding == null) {
			return;
		}

		resolvedBinding = relativeBinding + binding;

		String bindingSegment = binding.split("\\.")[0];
		String rebindingSegment = relativeBinding + bindingSegment;

		String parameterJson = parameters.toString();
		String rebindingJson = parameterJson.replace("\"" + bindingSegment, "\"" + rebindingSegment);
		rebindingJson = rebindingJson.replace(" " + bindingSegment, " " + rebindingSegment);

		parameters = new JsonData(rebindingJson);
	}

	public Fragment getFragment() {
		return fragment;
	}

	/**
	 * A tag without ${ or |~ is used as-is; otherwise ContentStringUtils.resolveAll fills in the
	 * placeholders, with no source data given.
	 */
	public void resolveAnalyticsText() {
		if (TextUtils.isEmpty(analyticsTag)) {
			return;
		}

		if (!analyticsTag.contains("${") && !analyticsTag.contains("|~")) {
			this.analyticsText = analyticsTag;
		} else {
			this.analyticsText = ContentStringUtils.resolveAll(analyticsTag, null);
		}
	}

	public Size getHeightSize() {
		return heightSize;
	}

	/**
	 * Writes index 0 as the selection for the binding when autoSelect is on and nothing is selected yet.
	 */
	protected void applyAutoSelect() {
		if (autoSelect) {
			if (MessageRegistry.getInstance().getValueString(getBinding() + "[selected]").length() == 0) {
				// The stored entry is the binding followed by [selected]:0, e.g.
				// "items[selected]:0".
				MessageRegistry.getInstance().storeSelection(getBinding() + "[selected]:0");
			}
		}
	}

	/**
	 * MAX, MID and MIN map to right, centre and left, ignoring case; anything else is reported and
	 * treated as MIN.
	 */
	protected int parseHorizontalAlign(String align) {
		switch (align.toUpperCase()) {
			case "MAX":
				return Gravity.RIGHT;
			case "MID":
				return Gravity.CENTER_HORIZONTAL;
			case "MIN":
				return Gravity.LEFT;
		}

		PendingQueue.enqueue("Invalid Alignment : " + align);
		return Gravity.LEFT;
	}

	/**
	 * Assigns a fresh instance id, so cache entries stored under the old id are no longer reached
	 * through this component.
	 */
	public void reloadParameters() {
		/** Load all properties. */
		parameters = resolveStaticContent(parameters);
		name = parameters.getStringOrEmpty("name");

		originalParameters = new JsonData(parameters.toString());
		instanceId = nextInstanceId();

		loadAllProperties(parameters);
	}

	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * Bound components rewrite the binding through applyIndexMap with their group name; others use
	 * the binding as it is. A non-empty key reloads value from DataStore and mirrors it into
	 * parameters, while an empty key leaves value unchanged.
	 */
	public void updateValueKey() {
		valueKey = (isBound()) ? ViewUtils2.applyIndexMap(getGroupName(), getBinding()) : getBinding();
		if (!TextUtils.isEmpty(valueKey)) {
			DataStore dataStore = DataStore.getInstance();
			value = dataStore.getString(valueKey);
			parameters.putString("value", value);
		}
	}

	public List getLoadActions() {
		return loadActions;
	}

	/**
	 * Does nothing until a view is bound; the data is passed unchanged to the view holder's
	 * render.
	 */
	public void refreshView(JsonData data) {
		if (viewHolder != null && viewHolder.getView() != null) {
			this.viewHolder.render(data);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Unless overrides has withPreviousState set to "true", this instance's cache entry is
	 * dropped; a null overrides keeps it. The view is then unbound and all properties are reloaded
	 * from the snapshot, keeping the instance id.
	 */
	public void resetWith(JsonData overrides) {
		if (overrides != null) {
			if (!overrides.hasKey("withPreviousState") || !overrides.getStringOrEmpty("withPreviousState").equalsIgnoreCase("true")) {
				removeFromCache();
			}
		}

		unbindView();
		loadAllProperties(getOriginalParameters());
	}

	public JsonData getOriginalParameters() {
		return originalParameters;
	}

	/**
	 * Hook with no behaviour here, for subclasses to override.
	 */
	public void onBindParameters(JsonData data) {

	}

	public BaseComponent getParent2() {
		return parent;
	}

	public void select() {
		setSelected(true);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	/**
	 * Bound items leave the refresh to the parent container through notifyPageChanged. Otherwise
	 * VISIBLE actions are re-armed and the re-render is posted to the UI thread, because it
	 * touches views.
	 */
	@Override
	public void onPageLoaded(String pageToRefresh) {
		if (getViewHolder() == null) {
			return;
		}

		if (isSelectedFor(pageToRefresh)) {

			if (bound) {
				/** Bound to a data item; let the parent container refresh this item. */
				notifyPageChanged();
				return;
			}

			/** Refresh page. */
			visibleActionFired = false;
			Activity activity = this.activity;
			if (activity != null) {
				activity.runOnUiThread(pageRefreshRun);
			}
		}
	}

	public void setActivity(CcmdActivity context) {
		this.activity = context;
	}

	/**
	 * Uses matchesLoadTrigger rather than isSelectedFor, and has no separate handling for bound
	 * items.
	 */
	@Override
	public void onPageError(String pageToRefresh) {
		if (getViewHolder() == null) {
			return;
		}
		if (matchesLoadTrigger(pageToRefresh)) {
			/** Refresh page. */
			visibleActionFired = false;
			Activity activity = this.activity;
			if (activity != null) {
				activity.runOnUiThread(pageRefreshRun);
			}
		}
	}

	/**
	 * Returns "" when there are no parameters or the name is empty, so callers never get null from
	 * this method.
	 */
	public String getParameter(String parameterName) {
		if (parameters == null) {
			return "";
		}

		if (parameterName == null || parameterName.length() == 0) {
			return "";
		}

		return parameters.getStringOrEmpty(parameterName);
	}

	public BaseComponent getRoot() {
		return this.root;
	}

	/**
	 * Uses the view itself when its tag equals the name, ignoring case; otherwise it uses
	 * findViewWithTag, which needs an exact equals match. If neither matches, the previous
	 * viewHolder is kept.
	 */
	public void bindView(View view) {
		if (view.getTag() != null && view.getTag().toString().equalsIgnoreCase(name)) {
			viewHolder = new GestureViewHandler(view, this);
		} else {
			View taggedView = view.findViewWithTag(name);
			if (taggedView != null) {
				viewHolder = new GestureViewHandler(taggedView, this);
			}
		}
	}

	/**
	 * Merges into the same object on every call, so keys accumulate across calls; returns null
	 * when there are no static parameters.
	 */
	public JsonData buildMergedParameters() {
		if (staticParameters != null) {
			if (mergedParameters == null) {
				mergedParameters = new JsonData("{}");
			}

			mergedParameters.merge(staticParameters);

			return mergedParameters;
		}
		return null;
	}

	/**
	 * The flag is also written into parameters, so later property reloads keep it.
	 */
	public void setEnabledState(boolean isEnabled) {
		enabled = isEnabled;
		putParameter("enabled", Boolean.toString(enabled));
		refreshState();
	}

	/**
	 * Background and text style apply at once; anything that needs the measured size waits for
	 * PreDrawListener, which runs once before the next draw.
	 */
	protected void attachView(View view) {
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		applyBackground(view);
		applyTextStyle(view, getActivity());
		viewTreeObserver.addOnPreDrawListener(new PreDrawListener(this, view));
	}

	public String getTypeName() {
		return componentType;
	}

	public void setMeasuredHeight(int height) {
		this.measuredHeight = height;
	}

	/**
	 * configureView passes exactly one non-null parameter object. Pixel margins are set first,
	 * then percentage margins and sizes are written to the percent info as fractions; e.g. marginL
	 * "5%" gives leftMarginPercent 0.05. A percentage width or height of 0 is skipped, which
	 * leaves the wrap-content size.
	 */
	public void applyLayoutParams(SizeConstrainedLayoutParams layoutParams,
								  PercentLinearLayout.PercentLayoutParams percentLayoutParams,
								  RoundedPercentViewPager.PercentPagerLayoutParams percentPagerLayoutParams,
								  View view) {
		ViewGroup.MarginLayoutParams marginParams = percentLayoutParams;
		ViewGroup.LayoutParams finalParams = percentPagerLayoutParams;

		// Reference size 0, because percentage margins go through the percent info below rather
		// than through pixels.
		int margeLeft2 = marginLeft.toPixels(0);
		int margeTop2 = marginTop.toPixels(0);
		int margeRight2 = marginRight.toPixels(0);
		int margeBottom2 = marginBottom.toPixels(0);

		PercentLayoutHelper.PercentLayoutInfo info = null;
		if (layoutParams != null) {
			layoutParams.setMargins(margeLeft2, margeTop2, margeRight2, margeBottom2);
			layoutParams.gravity = verticalAlignment | horizontalAlignment;
			info = layoutParams.getPercentLayoutInfo();
		}
		if (percentLayoutParams != null) {
			percentLayoutParams.setMargins(margeLeft2, margeTop2, margeRight2, margeBottom2);
			percentLayoutParams.gravity = verticalAlignment | horizontalAlignment;
			info = percentLayoutParams.getPercentLayoutInfo();
		} else {
			// With only layoutParams given, marginParams becomes it here and finalParams takes it
			// below, so the view always gets the object that was passed.
			marginParams = layoutParams;
		}
		if (percentPagerLayoutParams != null) {
			percentPagerLayoutParams.gravity = verticalAlignment | horizontalAlignment;
			info = percentPagerLayoutParams.getPercentLayoutInfo();
		} else {
			finalParams = marginParams;
		}

		if (marginLeft.isPercentage()) info.leftMarginPercent = marginLeft.getValue() / 100.0F;
		if (marginTop.isPercentage()) info.topMarginPercent = marginTop.getValue() / 100.0F;
		if (marginRight.isPercentage()) info.rightMarginPercent = marginRight.getValue() / 100.0F;
		if (marginBottom.isPercentage()) info.bottomMarginPercent = marginBottom.getValue() / 100.0F;
		if (heightSize.isPercentage() && heightSize.getValue() != 0.0F) info.heightPercent = heightSize.getValue() / 100.0F;
		if (widthSize.isPercentage() && widthSize.getValue() != 0.0F) info.widthPercent = widthSize.getValue() / 100.0F;

		view.setLayoutParams(finalParams);
	}

	public String getValue2() {
		return value;
	}

	public void setMeasuredWidth(int width) {
		this.measuredWidth = width;
	}

	public abstract void render();

	/**
	 * MAX, MID and MIN map to bottom, centre and top, ignoring case; anything else is reported and
	 * treated as MIN.
	 */
	protected int parseVerticalAlign(String align) {
		switch (align.toUpperCase()) {
			case "MAX":
				return Gravity.BOTTOM;
			case "MID":
				return Gravity.CENTER_VERTICAL;
			case "MIN":
				return Gravity.TOP;
		}

		PendingQueue.enqueue("Invalid Alignment : " + align);
		return Gravity.TOP;
	}

	/**
	 * Non-percentage sizes are set in pixels straight away. Percentage sizes are resolved against
	 * the view width; when that width is 0, a layout listener records the width and applies the
	 * size on each layout.
	 */
	protected void applyTextSize(int totalWidth, View targetView, CcmdActivity context) {
		if (targetView instanceof TextView) {
			if (textSize.getType() != Size.SizeType.PERCENTAGE) {
				((TextView) targetView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toPixels(0));
				return;
			}
			if (totalWidth == 0) {
				// Percentage text size needs the measured width first.
				targetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						int measuredWidth = v.getMeasuredWidth();
						BaseComponent.this.setMeasuredWidth(measuredWidth);
						((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseComponent.this.textSize.toPixels(measuredWidth));
					}
				});
				return;
			}
			((TextView) targetView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toPixels(totalWidth));
		}
	}

	public Size getWidthSize() {
		return widthSize;
	}

	/**
	 * Unknown font names fall back to the default entry. Any exception is caught and ignored,
	 * which leaves the view's current typeface.
	 */
	protected void applyTextStyle(View targetView, CcmdActivity activity) {
		if (targetView instanceof TextView) {
			if (textColor != null) {
				((TextView) targetView).setTextColor(textColor.getValue());
			}
			try {
				Map typefaces = TypefaceCache.typefaces;
				Typeface defaultTypeface = (Typeface) typefaces.get("OPENSANS-REGULAR");
				Typeface selectedTypeface = typefaces.get(textFont.toUpperCase()) != null ? (Typeface) typefaces.get(textFont.toUpperCase()) : defaultTypeface;
				((TextView) targetView).setTypeface(selectedTypeface, Typeface.NORMAL);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also re-arms VISIBLE actions, so they can fire again after the next bind.
	 */
	public void unbindView() {
		viewHolder = null;
		visibleActionFired = false;
	}

	public boolean isContainerComponent() {
		return isPageLike();
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public boolean hasBinding() {
		return !TextUtils.isEmpty(getBinding());
	}

	/**
	 * Sets the flag on this component and on each ancestor up to and including the root; the root
	 * check ends the recursion, because a root's parent is itself.
	 */
	public void propagateFlag(boolean flag) {
		inheritedFlag = flag;

		//If this component is not root component move the chain to its parent.
		if (this != getRoot()) {
			getParent2().propagateFlag(flag);
		}
	}

	public boolean isBound() {
		return bound;
	}

	/**
	 * Children of OverlayContainer or MapElement get SizeConstrainedLayoutParams. Other
	 * components, and any root (parent == this), get pager params when the view sits in a
	 * RoundedPercentViewPager, otherwise PercentLinearLayout params. A size of 0 becomes -2, which
	 * is WRAP_CONTENT.
	 */
	protected void configureView(View view) {
		tagView(view);
		view.setEnabled(enabled);
		ViewDecorator.INSTANCE.decorate(this, view);

		// Pixels with reference 0; percentage sizes are handled later by applyLayoutParams through
		// the percent info.
		int heightPx = heightSize.toPixels(0);
		int widthPx = widthSize.toPixels(0);

		BaseComponent parent = this.parent;
		if (!(parent instanceof OverlayContainer) && !(parent instanceof MapElement) || parent == this) {
			if (view.getParent() instanceof RoundedPercentViewPager) {
				RoundedPercentViewPager.PercentPagerLayoutParams params = new RoundedPercentViewPager.PercentPagerLayoutParams(
						widthSize.getValue() == 0.0F ? -2 : widthPx, heightSize.getValue() == 0.0F ? -2 : heightPx,
						minWidthSize, minHeightSize, maxWidthSize, maxHeightSize);
				applyLayoutParams(null, null, params, view);
			} else {
				PercentLinearLayout.PercentLayoutParams params = new PercentLinearLayout.PercentLayoutParams(
						widthSize.getValue() == 0.0F ? -2 : widthPx, heightSize.getValue() == 0.0F ? -2 : heightPx,
						minWidthSize, minHeightSize, maxWidthSize, maxHeightSize);
				applyLayoutParams(null, params, null, view);
			}
		} else {
			SizeConstrainedLayoutParams params = new SizeConstrainedLayoutParams(
					widthSize.getValue() == 0.0F ? -2 : widthPx, heightSize.getValue() == 0.0F ? -2 : heightPx,
					minWidthSize, minHeightSize, maxWidthSize, maxHeightSize);
			applyLayoutParams(params, null, null, view);
		}
	}

	/**
	 * Uses the root's name with this component's id, matching how the cache is keyed for
	 * components of one page.
	 */
	public boolean removeFromCache() {
		return removeCachedParameters(root.name, instanceId);
	}

	public boolean isInheritedFlag() {
		return inheritedFlag;
	}

	/**
	 * Asks a container parent to refresh the child with this instance id; it does nothing under a
	 * non-container parent.
	 */
	public void notifyPageChanged() {
		if (getParent2().isPageLike()) {
			((ChildContainerView) getParent2()).refreshChild(getInstanceId());
		}
	}

	public void onDestroy() {
	}

	/**
	 * Visibility is changed in memory only; loadMarginsAndSizes resets it from the JSON on the
	 * next reload.
	 */
	public void hide() {
		visibility = new Visibility(false);
		refreshState();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void collapse() {
		visibility = new Visibility("collapsed");
		refreshState();
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void deselect() {
		setSelected(false);
	}

	/**
	 * For click, generic swipe and the four swipe directions, an absent key makes this component
	 * share the parent's List objects and single action. An array replaces the list and an object
	 * sets the single action. For a root, parent is itself, so those assignments copy its own
	 * values.
	 */
	protected void loadActionLists(JsonData parameters) {
		// CLICK ACTION
		if (!parameters.hasKey("actions")) {
			this.clickActions = parent.clickActions;
			this.clickAction = parent.clickAction;
		} else if (parameters.isArray("actions")) {
			this.clickActions = new ArrayList<>();
			this.clickActions = parameters.getDataList("actions");
		} else {
			clickAction = parameters.getData("actions");
		}

		// SWIPE ACTION
		if (!parameters.hasKey("swipeActions")) {
			this.swipeActions = parent.swipeActions;
			this.swipeAction = parent.swipeAction;
		} else if (parameters.isArray("swipeActions")) {
			this.swipeActions = new ArrayList<>();
			this.swipeActions = parameters.getDataList("swipeActions");
		} else {
			swipeAction = parameters.getData("swipeActions");
		}

		if (!parameters.hasKey("swipeLeftActions")) {
			this.swipeLeftActions = parent.swipeLeftActions;
			this.swipeLeftAction = parent.swipeLeftAction;
		} else if (parameters.isArray("swipeLeftActions")) {
			this.swipeLeftActions = new ArrayList<>();
			this.swipeLeftActions = parameters.getDataList("swipeLeftActions");
		} else {
			swipeLeftAction = parameters.getData("swipeLeftActions");
		}

		if (!parameters.hasKey("swipeRightActions")) {
			this.swipeRightActions = parent.swipeRightActions;
			this.swipeRightAction = parent.swipeRightAction;
		} else if (parameters.isArray("swipeRightActions")) {
			this.swipeRightActions = new ArrayList<>();
			this.swipeRightActions = parameters.getDataList("swipeRightActions");
		} else {
			swipeRightAction = parameters.getData("swipeRightActions");
		}

		if (!parameters.hasKey("swipeUpActions")) {
			this.swipeUpActions = parent.swipeUpActions;
			this.swipeUpAction = parent.swipeUpAction;
		} else if (parameters.isArray("swipeUpActions")) {
			this.swipeUpActions = new ArrayList<>();
			this.swipeUpActions = parameters.getDataList("swipeUpActions");
		} else {
			swipeUpAction = parameters.getData("swipeUpActions");
		}

		if (!parameters.hasKey("swipeDownActions")) {
			this.swipeDownActions = parent.swipeDownActions;
			this.swipeDownAction = parent.swipeDownAction;
		} else if (parameters.isArray("swipeDownActions")) {
			this.swipeDownActions = new ArrayList<>();
			this.swipeDownActions = parameters.getDataList("swipeDownActions");
		} else {
			swipeDownAction = parameters.getData("swipeDownActions");
		}

		// LOAD ACTION
		if (parameters.hasKey("loadActions")) {
			// Load and deep-link actions are never taken from the parent; without the key the
			// existing values stay.
			if (parameters.isArray("loadActions")) {
				this.loadActions.clear();
				this.loadActions = parameters.getDataList("loadActions");
			} else {
				loadAction = parameters.getData("loadActions");
			}
		}

		if (parameters.hasKey("deepLinkActions")) {
			if (parameters.isArray("deepLinkActions")) {
				this.deepLinkActions.clear();
				this.deepLinkActions = parameters.getDataList("deepLinkActions");
			} else {
				deepLinkAction = parameters.getData("deepLinkActions");
			}
		}

		if (parameters.hasKey("changeActions") && parameters.isArray("changeActions")) {
			this.changeActions.clear();
			this.changeActions = parameters.getDataList("changeActions");
		}

		if (parameters.hasKey("focusActions") && parameters.isArray("focusActions")) {
			this.focusActions.clear();
			this.focusActions = parameters.getDataList("focusActions");
		}

		if (parameters.hasKey("lostFocusActions") && parameters.isArray("lostFocusActions")) {
			this.lostFocusActions.clear();
			this.lostFocusActions = parameters.getDataList("lostFocusActions");
		}

		// KEY ACTION
		if (parameters.isArray("keyActions")) {
			this.keyActions.clear();
			this.keyActions = parameters.getDataList("keyActions");
		}

		// VISIBLE ACTIONS
		if (parameters.isArray("visibleActions")) {
			this.visibleActions.clear();
			this.visibleActions = parameters.getDataList("visibleActions");
			// VISIBLE actions mark this component and every ancestor through propagateFlag.
			this.propagateFlag(true);
		}
	}

	/**
	 * backColor is read only when there is no backImage, otherwise it keeps its earlier value.
	 * foreColor and shadow change only when their keys are present.
	 */
	protected void loadStyleProperties(JsonData parameters) {
		// BACK COLOR
		backImage = parameters.getStringOrEmpty("backImage");

		if (TextUtils.isEmpty(backImage)) {
			this.backColor = parameters.getGradient("backColor");
		}

		if (parameters.hasKey("foreColor")) {
			this.foreColor = parameters.getGradient("foreColor");
		}

		if (parameters.hasKey("shadow")) {
			this.shadow = Boolean.parseBoolean(parameters.getStringOrEmpty("shadow"));
		}
		if (parameters.hasKey("elevation")) {
			elevation = parameters.getStringOrDefault("elevation", "10");
		} else {
			elevation = "10";
		}
	}

	/**
	 * Writes only to the JSON; callers such as setSelected call refreshState themselves.
	 */
	public void putParameter(String key, String val) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		parameters.putString(key, val);

	}

	/**
	 * Detaches the view, clears a container's children, then drops the view holder.
	 */
	public void dispose() {
		if (viewHolder != null) {
			viewHolder.removeFromParent();
		}

		if (isContainerComponent()) {
			((ChildContainerView) this).clearChildren();
		}

		unbindView();
	}

	/**
	 * Writes the name/value pairs, then reloads every property group except the action lists and
	 * refreshes the view. Null values become "" and are written back into the caller's array. A
	 * null or empty name returns false at that point, with earlier pairs already written and no
	 * reload done.
	 */
	public boolean updateParameters(String[] names, String[] values) {
		if (parameters == null) {
			return false;
		}

		if (names.length != values.length) {
			return false;
		}
		/** Fill values in place of names. */
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null || names[i].length() == 0) {
				return false;
			}

			if (values[i] == null) {
				values[i] = "";
			}

			parameters.putString(names[i], values[i]);
		}

		this.loadProperties(parameters);
		this.loadMarginsAndSizes(parameters);
		this.loadStyleProperties(parameters);
		this.loadTextProperties(parameters);
		loadBorder(parameters);
		refreshState();

		return true;
	}

	public void disable() {
		setEnabledState(false);
	}

	/**
	 * Defaults: size "10m", colour Black, and the parent's font; for a root, parent is itself, so
	 * it keeps the project font loaded earlier.
	 */
	protected void loadTextProperties(JsonData parameters) {
		this.textSize = parameters.getSize("textSize", "10m");
		this.textColor = parameters.getColor("textColor", "Black");
		this.textFont = parameters.getStringOrDefault("textFont", parent != null ? parent.textFont : "OPENSANS-REGULAR");
	}

	/**
	 * Written into parameters as well, so the choice survives the selected reset in
	 * loadMarginsAndSizes.
	 */
	public void setSelected(boolean isSelected) {
		selected = isSelected;
		putParameter("selected", Boolean.toString(selected));
		refreshState();
	}

	/**
	 * apply background color
	 */
	public void applyBackground(View backgroundView) {
		GradientBuilder backColor = this.backColor;
		if (backColor != null) {
			backgroundView.setBackground(backColor.createDrawable());
		}
	}

	/**
	 * tag view
	 */
	/**
	 * Takes view out of its parent, if it has one, so it can be added elsewhere.
	 */
	public void removeFromParent(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Passes a null action parameter, so that keyed tag is set to null.
	 */
	public void tagView(View view) {
		setTags(view, null);
	}

	/**
	 * Margins default to 0% and sizes to 100% of the parent; min and max sizes have no default and
	 * may be null. selected, enabled and visibility are also reset from the JSON, so they follow
	 * the parameters on every reload.
	 */
	protected void loadMarginsAndSizes(JsonData parameters) {
		// Load margins.
		this.marginLeft = parameters.getSize("marginL", "0%");
		this.marginTop = parameters.getSize("marginT", "0%");
		this.marginRight = parameters.getSize("marginR", "0%");
		this.marginBottom = parameters.getSize("marginB", "0%");

		// Load sizes, Default height&width 100% of parent Component.
		this.heightSize = parameters.getSize("sizeV", "100%");
		this.widthSize = parameters.getSize("sizeH", "100%");

		// Load max sizes.
		this.maxHeightSize = parameters.getSize("maxSizeV", null);
		this.maxWidthSize = parameters.getSize("maxSizeH", null);

		// Load min sizes.
		this.minHeightSize = parameters.getSize("minSizeV", null);
		this.minWidthSize = parameters.getSize("minSizeH", null);

		//Loading Alignment paramaeters
		this.horizontalAlignment = parseHorizontalAlign(parameters.getStringOrDefault("alignH", "MIN"));
		this.verticalAlignment = parseVerticalAlign(parameters.getStringOrDefault("alignV", "MIN"));

		this.selected = parameters.getBooleanOrDefault("selected", false);
		this.enabled = Boolean.parseBoolean(parameters.getStringOrDefault("enabled", "true"));
		this.visibility = new Visibility(parameters.getStringOrDefault("visibility", "VISIBLE"));
	}

	/**
	 * The name goes into the plain tag, which bindView matches; the instance id, action parameter
	 * and analytics tag use keyed tags for action dispatch.
	 */
	public void setTags(View view, String type) {
		// Tagging business logic.
		view.setTag(name);
		view.setTag(R.id.instance_tag, instanceId);
		view.setTag(R.id.action_param_tag, type);
		view.setTag(R.id.analytics_tag, analyticsTag);
	}

	public void enable() {
		setEnabledState(true);
	}

	/**
	 * loadProperties runs before loadMarginsAndSizes, so the latter's selected value wins;
	 * linkSelectedElement runs last because searching needs the name and parent in place.
	 */
	public void loadAllProperties(JsonData objJsonData) {
		loadProperties(objJsonData);
		loadActionLists(objJsonData);
		loadMarginsAndSizes(objJsonData);
		loadStyleProperties(objJsonData);
		loadTextProperties(objJsonData);
		loadBorder(objJsonData);
		linkSelectedElement();
	}

	public void show() {
		visibility = new Visibility(true);
		refreshState();
	}

	/**
	 * Searches the nearest container first: this component if it is one, otherwise its parent, or
	 * the MapElement's own parent when that is a container. It matches the container's name, then
	 * its children, then climbs to the container's parent or grandparent container and repeats.
	 * Container names already searched go into componentsList, which is passed to searchChildren
	 * and to the next level.
	 */
	public BaseComponent searchComponent(String searchQuery, HashSet componentsList) {
		if (componentsList == null) {
			componentsList = new HashSet<>();
		}

		ChildContainerView currentRoot;
		if (this instanceof ChildContainerView) {
			currentRoot = (ChildContainerView) this;
		} else {
			// A root, or a component whose name equals its parent's or root's, stops the search
			// with null.
			if (parent == null || parent.getName().equalsIgnoreCase(getName()) || root.getName().equalsIgnoreCase(getName())) {
				currentRoot = null;
			} else if (parent instanceof ChildContainerView || parent instanceof MapElement) {
				currentRoot = (parent instanceof MapElement && ((MapElement) parent).parent instanceof ChildContainerView) ?
						(ChildContainerView) ((MapElement) parent).parent : (ChildContainerView) parent;
			} else {
				currentRoot = null;
			}
		}

		if (currentRoot == null) return null;

		ChildContainerView rootContainer = currentRoot;
		BaseComponent foundComponent = rootContainer.getName().equalsIgnoreCase(searchQuery) ? rootContainer : null;

		// Search inside the container before moving up.
		if (foundComponent == null) {
			foundComponent = rootContainer.searchChildren(searchQuery, componentsList);
		}
		componentsList.add(rootContainer.getName());

		if (foundComponent == null) {
			BaseComponent compositeRoot = null;
			// Climbing happens only when this component's direct parent is a ChildContainerView;
			// otherwise the search ends after the first container.
			if (parent != null && !parent.getName().equalsIgnoreCase(getName()) && !root.getName().equalsIgnoreCase(getName())
					&& parent instanceof ChildContainerView) {
				BaseComponent containerParent = rootContainer.parent;
				if (containerParent instanceof ChildContainerView) {
					compositeRoot = containerParent;
				} else if (containerParent.parent instanceof ChildContainerView) {
					compositeRoot = containerParent.parent;
				}
			}

			if (compositeRoot != null) {
				return compositeRoot.searchComponent(searchQuery, componentsList);
			}
		}

		return foundComponent;
	}

	public void resetView() {
		if (viewHolder != null) {
			viewHolder.removeFromParent();
		}
	}

	/**
	 * List form for any event name, ignoring case. The keys here differ from the JSON keys (e.g.
	 * ON_FOCUS for focusActions), and unknown names return null.
	 */
	public List getActionList(String name) {
		switch (name.toUpperCase()) {
			case "CLICK": {
				return clickActions;
			}
			case "LOAD": {
				return loadActions;
			}
			case "SWIPE": {
				return swipeActions;
			}
			case "SWIPEUP": {
				return swipeUpActions;
			}
			case "SWIPEDOWN": {
				return swipeDownActions;
			}
			case "SWIPELEFT": {
				return swipeLeftActions;
			}
			case "SWIPERIGHT": {
				return swipeRightActions;
			}
			case "DEEPLINK": {
				return deepLinkActions;
			}
			case "CHANGE": {
				return changeActions;
			}
			case "ON_FOCUS": {
				return focusActions;
			}
			case "LOST_FOCUS": {
				return lostFocusActions;
			}
			case "KEYPRESS": {
				return keyActions;
			}
			case "VISIBLE": {
				return visibleActions;
			}
		}

		return null;
	}

	public void toggleSelected() {
		setSelected(!isSelected());
	}

	/**
	 * Returns the analytics text; a "Tap" without an own analytics tag falls back to the parents.
	 */
	public String getAnalyticsText(String event) {
		if ("Tap".equalsIgnoreCase(event) && TextUtils.isEmpty(analyticsTag)) {
			if (getRoot() == this) {
				return analyticsText;
			}
			// The walk stops at the root, where an empty tag gives the root's own analyticsText.
			return getParent2().getAnalyticsText(event);
		}
		return analyticsText;
	}

	/**
	 * Scroll callbacks forward the scroll view to notifyVisibleOnScroll, which decides whether
	 * VISIBLE actions fire.
	 */
	public void onScrolled(ScrollView scrollView) {
		notifyVisibleOnScroll(scrollView);
	}

	/**
	 * The order matters. setParent supplies parent and root for the static merge, and
	 * mergedParameters must exist before resolveStaticContent expands StaticParameters. The
	 * snapshot and instance id come after resolution, and fullId comes last, once the name is
	 * known.
	 */
	public BaseComponent(JsonData componentParameters, BaseComponent parent) {
		this.setParent(parent);

		//merge the static parameters
		this.mergeStaticParameters(componentParameters);
		this.mergedParameters = buildMergedParameters();

		/** Resolve static content. */
		parameters = resolveStaticContent(componentParameters);

		/** Initialize name and originalParameters. */
		this.name = parameters.getStringOrEmpty("name");

		/** Clone parameters for future use. */
		originalParameters = new JsonData(parameters.toString());
		instanceId = nextInstanceId();
		/** Load all properties. */
		loadAllProperties(parameters);

		fullId = this.parent.fullId + "-" + name;

	}

	/**
	 * One-shot: it removes itself on the first pre-draw, records the measured size, and sets the
	 * gradient radius to half the smaller side (e.g. 200 by 120 gives 60). It then applies the
	 * border and the text size, and returning true lets the draw go ahead.
	 */
	class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		final BaseComponent outer;
		final View view;

		PreDrawListener(BaseComponent outer, View view) {
			this.outer = outer;
			this.view = view;
		}

		@Override
		public boolean onPreDraw() {
			view.getViewTreeObserver().removeOnPreDrawListener(this);

			final int height = view.getMeasuredHeight();
			final int width = view.getMeasuredWidth();
			outer.setMeasuredWidth(width);
			outer.setMeasuredHeight(height);

			if (view.getBackground() instanceof GradientDrawable) {
				((GradientDrawable) view.getBackground()).setGradientRadius(Math.min(height, width) / 2);
			}

			/** Check border size. */
			outer.setupLayoutListener(height, view);
			outer.applyTextSize(width, view, outer.getActivity());
			return true;
		}
	}

	/**
	 * Stays attached, so the height is recorded and border and elevation are re-applied on every
	 * layout change of the view.
	 */
	class LayoutChangeListener implements View.OnLayoutChangeListener {
		final BaseComponent outer;

		LayoutChangeListener(BaseComponent outer) {
			this.outer = outer;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			final int height = v.getMeasuredHeight();
			this.outer.setMeasuredHeight(height);
			this.outer.applyBorderAndElevation(height, v);
		}
	}
}
