/*
 * Wraps one org.json JSONObject, which may be null, and offers typed getters, setters, list
 * helpers and merges over it. Most path methods take a dotted path such as "a.items[2].name". A
 * bracket picks an array element by number, and "[selected]" asks MessageRegistry for the index
 * stored under the path up to that segment. The path walkers (putValue, getString, getJsonString,
 * setDataListByPath, getDataListByPath) descend objects directly and enter arrays at the last
 * index seen, and they stop when the final segment names an array. Wrappers from getData and
 * getDataList hold the same child objects, so writes through them change this tree. The static
 * putByPath methods start from a tree that DataStore returns for the path's first segment.
 */
package app.data;

import android.text.TextUtils;

import com.quaridor.ccmd.core.tools.Size;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.crypto.AppLog;
import app.crypto.ColorValue;
import app.crypto.GradientBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {

    /**
     * Log tag that this class passes to every AppLog call.
     */
    public static final String TAG = "q3.n";

    /**
     * The wrapped object, package-private so other instances read it directly as d.json. It is
     * null when the string constructor gets empty, non-object or unparsable text, and many getters
     * return a fallback value in that case.
     */
    JSONObject json;

    public JsonData() {
        json = new JSONObject();
    }


    /**
     * Only text starting with "{" is parsed. Empty or null input, and text such as "[1,2]", leave
     * json null, and a parse failure is logged and also sets json to null.
     */
    public JsonData(String dataString) {
        if(TextUtils.isEmpty(dataString)){
            return;
        }

        try {
            if(dataString.startsWith("{"))
                json = new JSONObject(dataString);
        } catch (Exception e) {
            AppLog.error(TAG, "Exception on Data(String dataString): " + e.getMessage());
            json = null;
        }
    }

    /**
     * Keeps the given object itself, so changes made through this wrapper and through other
     * holders of jObj are shared; getData and getDataList rely on this to hand out live views of
     * child objects.
     */
    public JsonData(JSONObject jObj) {
        json = jObj;
    }

    /**
     * Builds {fieldName: arr}; putOpt leaves the object empty when either argument is null.
     * getDataListByPath uses this to turn a bare array back into wrappers.
     */
    public JsonData(String fieldName, JSONArray arr){
        json = new JSONObject();
        try {
            json.putOpt(fieldName, arr);
        }catch (Exception e){
            AppLog.error(TAG, "Exception on Data(String name, JSONArray jsonArray): " + e.getMessage());
        }
    }

    /**
     * Collects each element's underlying object into a new array. The array is created before the
     * loop, so a failure such as a null list still returns an empty array rather than null.
     */
    private JSONArray listToJsonArray(List<JsonData> list) {
        JSONArray result = null;

        try {
            result = new JSONArray();
            for (JsonData data : list) {
                result.put(data.json);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "JsonException in convertListDataToJsonArray : " + e.getMessage());
        }
        return result;
    }


    /**
     * Writes value at a dotted path and creates missing intermediate objects, e.g. on {} the path
     * "a.b.c" with 5 gives {"a":{"b":{"c":5}}}. Nothing is written when json is null, when
     * [selected] cannot be resolved, when the last segment names an existing array, or when a
     * JSONException occurs.
     */
    private void putValue(String path, Object value) {
        if (json == null ) return;

        try {
            String[] paths = path.split("\\.");
            JSONObject jsonObj = json;
            String key = "";
            // Array index for the next descent into an array. It starts at 0 and keeps the last
            // number seen, so an array segment with no brackets reuses an earlier index.
            int k = 0;
            for (int p = 0; p < paths.length; p++) {
                key = paths[p];
                if (key.contains("[")) {
                    int index = key.indexOf('[');
                    // The text between the brackets, taken on the assumption that the segment ends
                    // with ']'; e.g. "items[3]" gives "3", and key becomes "items".
                    String tag = key.substring(index + 1, key.length() - 1);

                    key = key.substring(0, index);
                    if (!ContentStringUtils.isNumeric(tag) && tag.equalsIgnoreCase("selected")) {
                        // Resolves [selected] through MessageRegistry, keyed by the raw path up to
                        // and including this segment, such as "a.items[selected]". An empty answer
                        // abandons the write.
                        String parentPath = joinPath(paths, p);
                        tag = MessageRegistry.getInstance().getValueString(parentPath);
                        if (TextUtils.isEmpty(tag)) {
                            return;
                        }
                    }

                    if (ContentStringUtils.isNumeric(tag)) {
                        k = Integer.parseInt(tag);
                    }
                }

                if (jsonObj.has(key)) {
                    if (jsonObj.get(key) instanceof JSONObject) {
                        jsonObj = (JSONObject) jsonObj.get(key);
                    } else if (jsonObj.get(key) instanceof JSONArray) {

                        JSONArray jsonArray = jsonObj.getJSONArray(key);
                        String lastKey = paths[paths.length - 1];
                        String newLastKey = "";
                        if (lastKey.contains("[")) {
                            Matcher matcher = Pattern.compile("\\[[0-9]*\\]$").matcher(lastKey);
                            if (matcher.find()) {
                                newLastKey = lastKey.replace(matcher.group(0), "");
                            }
                        }

                        // Stops when this array is what the whole path ends on, written either as
                        // "items" or as "items[2]", so an array value is never overwritten here.
                        if ((path.matches(".*\\[[0-9]*\\]$") && newLastKey.equals(key)) || key.equals(lastKey)) {
                            // Keeps the key of field which is of type JSONArray and got JSONArray
                            // So, don't go deeper.
                            return;
                        }
                        // Enters element k. An out-of-range k or a non-object element throws, and
                        // the write ends silently.
                        jsonObj = jsonArray.getJSONObject(k);
                    } else if (jsonObj.get(key) instanceof String) {
                        // An existing string is replaced and the walk ends, even when more
                        // segments follow.
                        jsonObj.put(key, value);
                        return;
                    }
                } else {
                    // Missing intermediate keys get an empty object; a missing last key is left
                    // for the put after the loop.
                    if (p + 1 < paths.length) {
                        jsonObj.put(key, new JSONObject());
                        jsonObj = (JSONObject) jsonObj.get(key);
                    }
                }
            }
            // key is now the last segment without its brackets, so "a.items[0]" writes under
            // "items" when that key is absent.
            jsonObj.put(key, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Static setter whose first path segment names a DataStore entry. E.g. "profile.user.name"
     * with "Ann" fetches "profile", creates "user" if it is absent and puts name="Ann" inside it.
     * A path with no dot, or one starting with a dot, does nothing, and a value that is neither
     * JsonData nor String fails the cast.
     */
    public static void putByPath(String path, Object value) {
        int firstDot = path.indexOf('.');
        int lastDot = path.lastIndexOf('.');

        if (firstDot > 0) {
            String dataStoreId = path.substring(0, firstDot);

            // The last segment; because names ends with the same text, the final iteration always
            // takes the write branch.
            String field = path.substring(lastDot + 1);
            String name = path.substring(firstDot + 1);

            String[] names = name.split("\\.");
            // Null when the store has no entry for this id, and then nothing is written.
            JsonData data = DataStore.getInstance().getData(dataStoreId);

            int i = 0;
            for (String st : names) {
                if (data != null) {
                    // Any missing segment, the last included, first gets an empty object so that
                    // the descent below has something to enter.
                    if (!data.hasKey(st)) {
                        data.putData(st, new JsonData());
                    }
                    if ((i == names.length - 1) && st.equals(field)) {
                        if (value instanceof JsonData) {
                            data.putData(field, (JsonData) value);
                        } else
                            data.putString(field, (String) value);
                    } else if (st.endsWith("]")) {
                        String arrayName = st.substring(0, st.indexOf('['));
                        // A bracketed segment picks a list element by number, and getDataList
                        // wraps the stored element itself, so writes land in the DataStore tree.
                        // parseInt accepts only digits here, so [selected] is not resolved on this
                        // path.
                        int valueIndex = Integer.parseInt(st.substring(
                                st.indexOf('[') + 1, st.indexOf(']')));
                        data = data.getDataList(arrayName).get(valueIndex);
                    } else {
                        // getData returns null when the value is not an object, and the remaining
                        // segments then do nothing.
                        data = data.getData(st);
                    }
                }
                i++;
            }
        }
    }


    /**
     * Same walk as putByPath, except that the last key's value is removed and rebuilt from
     * listOfData. Without the removal, putDataList would append to the existing array.
     */
    public static void putDataListByPath(String path, List<JsonData> listOfData) {
        int firstDot = path.indexOf('.');
        int lastDot = path.lastIndexOf('.');

        if (firstDot > 0) {
            String dataStoreId = path.substring(0, firstDot);

            String field = path.substring(lastDot + 1);
            String name = path.substring(firstDot + 1);

            String[] names = name.split("\\.");
            JsonData data = DataStore.getInstance().getData(dataStoreId);

            int i = 0;
            for (String st : names) {
                if (data != null) {
                    if (!data.hasKey(st)) {
                        data.putData(st, new JsonData());
                    }
                    if ((i == names.length - 1) && st.equals(field)) {
                        data.remove(st);
                        data.putDataList(field, listOfData);
                    } else if (st.endsWith("]")) {
                        String arrayName = st.substring(0, st.indexOf('['));
                        int valueIndex = Integer.parseInt(st.substring(
                                st.indexOf('[') + 1, st.indexOf(']')));
                        data = data.getDataList(arrayName).get(valueIndex);
                    } else {
                        data = data.getData(st);
                    }
                }
                i++;
            }
        }
    }


    /**
     * Rebuilds the dotted path from segments 0 through end; e.g. ["a","b[selected]","c"] with end
     * 1 gives "a.b[selected]", the key used for MessageRegistry lookups.
     */
    private String joinPath(String[] p, int end) {
        String result = "";
        for (int i = 0; i <= end; i++) {
            result = result + p[i];
            if(i!=end)
                result = result +".";

        }
        return result;
    }

    /**
     * Returns a wrapper around the child object itself, not a copy. It returns null when the key
     * is missing or its value is not an object.
     */
    public JsonData getData(String key) {
        try {
            if (json.has(key) && (json.get(key) instanceof JSONObject)) {
                JSONObject jObj = json.optJSONObject(key);
                return new JsonData(jObj);
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "JSONException on getData : " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds a new object that holds only the keys present in map, each stored under the name map
     * gives for it; e.g. {"a":1,"b":2} with {a: x} gives {"x":1}. If two keys map to the same
     * name, the one iterated later wins.
     */
    public JsonData renameKeys(Map map) {
        try {
            Iterator<String> keyIterator = json.keys();
            JSONObject result = new JSONObject();
            do {
                if(!keyIterator.hasNext())
                    break;
                String key = keyIterator.next();
                if(map.containsKey(key)) {
                    Object value = json.get(key);
                    result.put((String) map.get(key), value);
                }
            } while(true);
            return new JsonData(result);
        }
        catch (Throwable ex) {
            // Rethrows the original exception unchanged, the checked JSONException included,
            // without wrapping it.
            throw sneakyThrow(ex);
        }
    }


    /**
     * Reads the value at a dotted path as text. Strings come back with each double quote escaped
     * as \", whole finite doubles lose the fraction (3.0 becomes "3"), and an array at the end of
     * the path yields its length unless an index picks one element. A missing value, JSON null, a
     * null json or a JSONException gives "".
     */
    public String getString(String path) {
        if (json == null ) return "";

        try {
            String[] paths = path.split("\\.");
            String key = "";
            JSONObject jsonObj = json;
            int k = 0;
            for (int p = 0; p < paths.length; p++) {
                key =paths[p];
                if (key.contains("[")) {
                    int index = key.indexOf('[');
                    String tag = key.substring(index + 1, key.length() - 1);

                    key = key.substring(0, index);
                    if (!ContentStringUtils.isNumeric(tag) && tag.equalsIgnoreCase("selected")) {
                        String parentPath = joinPath(paths, p);
                        tag = MessageRegistry.getInstance().getValueString(parentPath);
                        if (TextUtils.isEmpty(tag)) {
                            return "";
                        }
                    }

                    if (ContentStringUtils.isNumeric(tag)) {
                        k = Integer.parseInt(tag);
                    }
                }

                if (jsonObj.has(key)) {
                    if (jsonObj.get(key) instanceof JSONObject) {
                        jsonObj = (JSONObject) jsonObj.get(key);
                    } else if (jsonObj.get(key) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObj.getJSONArray(key);
                        String lastKey = paths[paths.length-1];
                        String newLastKey = "";
                        if (lastKey.contains("[")) {
                            Matcher matcher = Pattern.compile("\\[[0-9]*\\]$").matcher(lastKey);
                            if (matcher.find()) {
                                newLastKey = lastKey.replace(matcher.group(0), "");
                            }
                        }

                        // Same end-of-path array test as putValue, but here it produces a result
                        // instead of stopping silently.
                        if ((path.matches(".*\\[[0-9]*\\]$") && newLastKey.equals(key)) || key.equals(lastKey)) {
                            // For a string array, "tags[1]" returns that element and "tags"
                            // returns the count; e.g. ["x","y"] gives "y" and "2".
                            if (jsonArray.length() > 0 && (jsonArray.get(0) instanceof String)) {
                                if (path.endsWith("]")) {
                                    return jsonArray.getString(k);
                                } else return "" + jsonArray.length();
                            } else if (path.endsWith("]") && lastKey.contains("[") && (jsonArray.get(k) instanceof JSONObject)) {
                                return jsonArray.get(k).toString();
                            } else return "" + jsonArray.length();
                        }
                        else jsonObj = jsonArray.getJSONObject(k);
                    } else if (jsonObj.get(key) instanceof String) {
                        // A string found in the middle of the path is returned at once, even when
                        // segments remain.
                        return jsonObj.get(key)
                                .toString()
                                .replaceAll("\"", "\\\\\"");
                    } else if (jsonObj.isNull(key)) {
                        return "";
                    }
                } else {
                    // Only a missing first segment is skipped: the walk stays at the root with an
                    // empty key, so "store.name" reads "name" from the root when "store" is
                    // absent. A missing later segment yields "".
                    if (p > 0) return "";
                    key = "";
                }

            }

            // key is the last segment here. A present value is formatted by its type. When the
            // path ended on an object, that object rarely has a member with its own name, so the
            // else branch returns the object's JSON text.
            if (jsonObj.has(key)) {
                return ((!TextUtils.isEmpty(key))
                        && (jsonObj.get(key) != null))
                        ? ((jsonObj.get(key) instanceof String)
                        ? jsonObj.get(key).toString().replaceAll("\"", "\\\\\"")
                        : ((jsonObj.get(key) instanceof Double)
                        ? (((double) jsonObj.get(key) == Math.floor((double) jsonObj.get(key)))
                        && !Double.isInfinite((double) jsonObj.get(key))
                        ? String.valueOf(((Double) jsonObj.get(key)).intValue())
                        : String.valueOf(jsonObj.get(key)))
                        : String.valueOf(jsonObj.get(key))))
                        : "";

            } else if (!(TextUtils.isEmpty(key))) {
                return jsonObj.toString();
            }

        } catch (JSONException e) {
            // do nothing -- value will be empty
        }
        return "";
    }

    /**
     * Like getString, but object and array targets come back as JSON text instead of a
     * length.
     */
    public String getJsonString(String path) {
        if (json == null ) return "";
        try {
            String[] paths = path.split("\\.");
            String key = "";
            JSONObject jsonObj = json;
            // -1 marks that no index has been seen, so an array at the end of the path comes back
            // whole as JSON text. Once set, the index carries over to later segments.
            int k = -1;

            for (int p = 0; p < paths.length; p++) {
                String value = paths[p];
                if (value.contains("[")) {
                    int index = value.indexOf('[');
                    String tag = value.substring(index + 1, value.length() - 1);

                    value = value.substring(0, index);
                    if (!ContentStringUtils.isNumeric(tag) && tag.equalsIgnoreCase("selected")) {
                        String parentPath = joinPath(paths, p);
                        tag = MessageRegistry.getInstance().getValueString(parentPath);

                        if (TextUtils.isEmpty(tag)) {
                            return "";
                        }
                    }

                    if (ContentStringUtils.isNumeric(tag)) {
                        k = Integer.parseInt(tag);
                    }
                }

                // Unlike getString, a missing segment at any depth is skipped, and the walk
                // continues from the same object.
                if (jsonObj.has(value)) {
                    if (jsonObj.get(value) instanceof JSONObject) {
                        jsonObj = (JSONObject) jsonObj.get(value);
                        // Ending on an object returns its JSON text.
                        if (p + 1 == paths.length ) return jsonObj.toString();
                    } else if (jsonObj.get(value) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObj.getJSONArray(value);
                        String lastValue = paths[paths.length -1];
                        String newLastValue = "";
                        if (lastValue.contains("[")) {
                            Matcher matcher = Pattern.compile("\\[[0-9]*\\]$").matcher(lastValue);
                            if (matcher.find()) {
                                newLastValue = lastValue.replace(matcher.group(0), "");
                            }
                        }

                        if ((path.matches(".*\\[[0-9]*\\]$") && newLastValue.equals(value)) || value.equals(lastValue)) {
                            // With an index, the first element's type decides the result: element
                            // k as object JSON text, or as a raw string. Other element types, or
                            // an empty array, fall through, and the array's JSON text is returned
                            // below.
                            if (k < 0)  return jsonArray.toString();
                            if (jsonArray.length() > 0 && (jsonArray.get(0) instanceof JSONObject)) {
                                return jsonArray.getJSONObject(k).toString();
                            } else if(jsonArray.length() > 0 && (jsonArray.get(0) instanceof String)) {
                                return jsonArray.getString(k);
                            }
                        } else jsonObj = jsonArray.getJSONObject(k);
                    } else if (jsonObj.get(value) instanceof String) return  jsonObj.get(value).toString().replaceAll("\"", "\\\\\"");

                    // key tracks the last segment actually found. If it is still empty or absent,
                    // jsonObj.get throws below, and the result is "".
                    key = value;
                }
            }

            // Same formatting as getString: strings escaped, whole finite doubles printed without
            // a fraction, anything else through String.valueOf.
            if (jsonObj.get(key) != null) {
                return ((jsonObj.get(key) instanceof String)
                        ? jsonObj.get(key).toString().replaceAll("\"", "\\\\\"")
                        : ((jsonObj.get(key) instanceof Double)
                        ? (((double) jsonObj.get(key) == Math.floor((double) jsonObj.get(key)))
                        && !Double.isInfinite((double) jsonObj.get(key))
                        ? String.valueOf(((Double) jsonObj.get(key)).intValue())
                        : String.valueOf(jsonObj.get(key)))
                        : String.valueOf(jsonObj.get(key))));
            }

        } catch (JSONException e) {
            // do nothing -- value will be empty
        }
        return "";
    }

    /**
     * Shortcut for the array stored under "children"; the empty and null cases are those of
     * getDataList.
     */
    public List<JsonData> getChildren() {
        return getDataList("children");
    }

    /**
     * Returns the keys that the regular expression s matches in full, so "item" does not match
     * "items" but "item.*" does. An invalid pattern or a null json gives an empty set.
     */
    public HashSet<String> getKeysMatching(String s) {
        HashSet<String> keyList = new HashSet<>();
        if(json == null) {
            return keyList;
        }
        else {
            String matchRegEx = s;
            Iterator keys = json.keys();

            try {
                Pattern e = Pattern.compile(matchRegEx);

                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    Matcher m = e.matcher(key);
                    if(m.matches()) {
                        keyList.add(key);
                    }
                }

                return keyList;
            } catch (PatternSyntaxException ex) {
                return keyList;
            }
        }
    }

    /**
     * True for JSON null and for the text "null" in any case, and also when json itself is null. A
     * missing key throws inside, is logged and gives false.
     */
    public boolean isNull(String key) {
        if(json == null) {
            return true;
        }
        else {
            try {
                Object value = json.get(key);
                return value == JSONObject.NULL || value.toString().equalsIgnoreCase("null");
            } catch (JSONException e) {

                AppLog.error(TAG, "JSONException = " + e.getMessage() );

                return false;
            }
        }
    }

    /**
     * Gives "" for a missing key but null when json is null, because it delegates to
     * getStringOrDefault.
     */
    public String getStringOrEmpty(String key) {
        return getStringOrDefault(key, "");
    }

    /**
     * Wraps each element of the array under key, and the wrappers hold the stored objects, so
     * edits go back into this tree. A missing or non-array key gives an empty list, a null json
     * gives null, and a non-object element becomes a wrapper whose json is null.
     */
    public List<JsonData> getDataList(String key) {
        if (json == null) return null;

        JSONArray jsonArray = json.optJSONArray(key);
        List<JsonData> list = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new JsonData(jsonArray.optJSONObject(i)));
            }
        }

        return list;
    }

    /**
     * DataList receives null when json is null.
     */
    public DataList getWrappedDataList(String key) {
        return new DataList(getDataList(key));
    }


    /**
     * Maps each element's idTag value to a copy of that element made by reparsing its text, and a
     * repeated id keeps the later element. An element without idTag, or a non-object element,
     * throws and stops the loop, returning the entries gathered so far.
     */
    public HashMap<String,JsonData> getDataListAsMap(String key, String idTag) {
        HashMap<String,JsonData> originalData = new HashMap<>();
        if (json == null) return originalData;
        if(!json.has(key))
            return originalData;

        try {
            JSONArray jsonArray = json.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                originalData.put(jsonObject.getString(idTag), new JsonData(jsonObject.toString()));
             }
        } catch (JSONException e) {
            AppLog.error(TAG, "getDataListAsString JSON Exception : " + e.getMessage());
        }
        return originalData;
    }


    /**
     * Returns the array's JSON text, or "" when json is null, the key is missing or the value is
     * not an array.
     */
    public String getDataListAsString(String key) {
        if (json == null) return "";
        if(!json.has(key))
            return "";
        String originalData = "";
        try {
            JSONArray jsonArray = json.getJSONArray(key);
            originalData = jsonArray.toString();
        } catch (JSONException e) {
            AppLog.error(TAG, "getDataListAsString JSON Exception : " + e.getMessage());
        }
        return originalData;
    }

    /**
     * -1.0 stands both for a null json and for a missing or non-numeric value.
     */
    public Double getDouble(String key) {
        if(json==null)
            return -1.0;
        return json.optDouble(key, -1.0);
    }

    /**
     * A null json gives -1, not def; otherwise def covers a missing or non-numeric value.
     */
    public int getIntOrDefault(String key, int def) {
        if(json==null)
            return -1;
        return json.optInt(key, def);
    }

    public boolean getBooleanOrDefault(String key, boolean def) {
        if (json == null) return false;
        return json.optBoolean(key, def);
    }

    /**
     * optLong without a fallback gives 0 for a missing key, while a null json gives -1.
     */
    public long getLong(String key) {
        if(json== null)
            return -1;
        return json.optLong(key);
    }

    /**
     * A missing key gives "" and a null json gives null, and both yield 0. Non-numeric text makes
     * Float.parseFloat throw NumberFormatException.
     */
    public float getFloat(String key) {
        String val = getStringOrDefault(key, "");
        return (!TextUtils.isEmpty(val)) ? Float.parseFloat(val) : 0;
    }

    /**
     * Size receives the stored text or def. The result is null for a null json, or when the key is
     * missing and def is null.
     */
    public Size getSize(String key, String def) {
        if(json==null)
            return null;
        String size = json.optString(key, def);

        if (size == null)
            return null;

        return new Size(size);
    }

    /**
     * A missing key hands ColorValue the literal "NOTSET" together with def.
     */
    public ColorValue getColor(String key, String def) {
        if (json == null) return null;

        return new ColorValue(json.optString(key, "NOTSET"), def);
    }

    /**
     * The "Transparent" test applies to the key name, not to the stored value. A missing key
     * passes "NOTSET" to GradientBuilder.
     */
    public GradientBuilder getGradient(String key) {
        if (json == null || TextUtils.isEmpty(key)) return null;
        if (key.equalsIgnoreCase("Transparent"))
            return null;

        return new GradientBuilder(json.optString(key, "NOTSET"));
    }

    /**
     * Scans the keys for the first one equal to key ignoring case. No match gives "" rather than
     * def, and a null json gives null.
     */
    public String getStringIgnoreCase(String key, String def) {
        if(json== null)
            return null;
        Iterator keys = json.keys();
        while(keys.hasNext()){
            String s = (String)keys.next();
            if(s.equalsIgnoreCase(key))
                return json.optString(s, def);
        }
            return "";
    }

    /**
     * Each element is converted with optString. A missing key gives an empty list, and a null json
     * gives null.
     */
    public ArrayList<String> getStringList(String key) {
        if (json == null) return null;

        JSONArray jsonArray = json.optJSONArray(key);
        ArrayList<String> list = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
        }

        return list;
    }

    /**
     * def applies only when key is missing; a null json gives null whatever def is.
     */
    public String getStringOrDefault(String key, String def) {
        if (json == null) return null;

        return json.optString(key, def);
    }

    public String getFieldName() {
        // Get all the keys
        // If there is only one and it is not null
        // return it, else an empty string

        JSONArray names = json.names();
        if (names == null) return "";
        else if (names.length() == 0 || names.length() > 1) return "";
        else return names.optString(0);
    }

    public boolean getBoolean(String key) {
        if(json==null)
            return false;
        return json.optBoolean(key);
    }

    public boolean hasKey(String key) {
        if(json==null)
            return false;
        return json.has(key);
    }

    /**
     * Linear scan that compares every key with key, ignoring case.
     */
    public boolean hasKeyIgnoreCase(String key) {
        Iterator it = json.keys();
        while(it.hasNext()){
            String s = (String)it.next();
            if(s.equalsIgnoreCase(key))
                return true;
        }
        return false;
    }


    /**
     * True only when the value under key is a JSONArray; missing keys, objects and scalars all
     * give false.
     */
    public boolean isArray(String key) {
        try {
            if (json.has(key)) {
                Object value = json.get(key);
                if (value instanceof JSONObject) {
                    return false;
                } else if (value instanceof JSONArray) {
                    return true;
                }
                return false;
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "JSONException on getData : " + e.getMessage());
        }
        return false;
    }

    /**
     * True only for an array with more than one element whose first element is an object. A
     * single-element object array gives false, and later elements are not inspected.
     */
    public boolean isObjectArray(String key) {
        try {
            if (json.has(key)) {
                Object value = json.get(key);
                if (value instanceof JSONObject) {
                    return false;
                } else if (value instanceof JSONArray) {
                    if (((JSONArray) value).length() > 1 && (((JSONArray) value).opt(0) instanceof JSONObject)) {
                        return true;
                    } else if (((JSONArray) value).length() > 1) {
                        if (((JSONArray) value).opt(0) instanceof String) return false;
                    }
                    return false;
                }
                return false;
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "JSONException on getData : " + e.getMessage());
        }
        return false;
    }


    /**
     * True when the array has at least one element and the first one is a string; unlike
     * isObjectArray, a single element is enough.
     */
    public boolean isStringArray(String key) {
        try {
            if (json.has(key)) {
                Object value = json.get(key);
                if (value instanceof JSONObject) {
                    return false;
                } else if (value instanceof JSONArray) {
                    if (((JSONArray) value).length() >= 1 && (((JSONArray) value).opt(0) instanceof JSONObject)) {
                        return false;
                    } else if (((JSONArray) value).length() >= 1) {
                        if (((JSONArray) value).opt(0) instanceof String) return true;
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "JSONException on getData : " + e.getMessage());
        }
        return false;
    }




    /**
     * Empty means a null json, no keys, or serialized text "{}". A ConcurrentModificationException
     * while serializing is logged, reported to Crashlytics, and the object is then treated as
     * non-empty.
     */
    public boolean isEmpty() {

        if (json == null  || json.length() == 0) return true;
        try {
            String jsonString = json.toString();
            if (TextUtils.isEmpty(jsonString)) return true;

            if (jsonString.equalsIgnoreCase("{}")) return true;
        } catch (ConcurrentModificationException e) {
            AppLog.debug(TAG, "Data.isEmpty() - JSONObject.toString() : ConcurrentModificationException : " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Splits off the last segment, reads the parent with getJsonString and reparses it; e.g.
     * "a.b.list" checks "list" inside the JSON text at "a.b". A missing parent gives false, and a
     * path without dots is checked directly with isArray.
     */
    public boolean isArrayByPath(String path) {

        if(json==null || path == null ||path.isEmpty())
            return false;

        if(path.contains(".")){
            String[] parts = path.split("\\.");
            String fieldName = parts[parts.length-1];
            path = path.replace("."+fieldName, "");

            String value = getJsonString(path);
            if(value == null || value.isEmpty())
                return false;
            else {
                JsonData data = new JsonData(value);
                return data.isArray(fieldName);
            }
        }
        return isArray(path);
    }



    /**
     * Exposes the live object, not a copy, so changes made by the caller affect this wrapper.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Returns null rather than an empty iterator when json is null.
     */
    public Iterator<String> keys() {
        if(json==null)
            return null;
        return json.keys();
    }

    /**
     * Counts by iterating over the keys, and gives 0 for a null json.
     */
    public int keyCount() {
        if(json==null)
            return 0;
        Iterator i = json.keys();
        int count = 0;
        while(i.hasNext()){
            Object k = i.next();
            count++;
        }
        return count;
    }


    /**
     * Copies d's top-level entries over this object's, overwriting same-named keys without merging
     * nested values. A JSONException stops partway, returns false and keeps the keys already
     * copied.
     */
    public boolean assign(JsonData d) {
        try {
            JSONObject src = d.getJson();
            Iterator keys = src.keys();
            while(keys.hasNext()){
                String k = (String)keys.next();
                json.put(k, src.get(k));
            }
            return true;
        }
        catch(JSONException je){
            return false;
        }
    }

    /**
     * Errors from put are swallowed, so a failed write leaves the object unchanged with no signal.
     */
    public void putInt(String s, int d) {
        try {
            json.put(s, d);
        }
        catch(JSONException je){
        }
    }

    @Override
    public String toString() {
        if (json == null) return null;
        return json.toString();
    }

    public void putLong(String s, long d) {
        try {
            json.put(s, d);
        }
        catch(JSONException je){
        }
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with a JSONException, and that exception is
     * swallowed here.
     */
    public void putDouble(String s, Double v) {
        try {
            json.put(s, v);
        }
        catch(JSONException je){
        }
    }

    public void putString(String s, String d) {
        try {
            json.put(s, d);
        }
        catch(JSONException je){
        }
    }

    /**
     * Stores d's own object, so later changes to d show up here; a null d.json removes the key, as
     * org.json put does with null.
     */
    public void putData(String s, JsonData d) {
        try {
            json.put(s, d.json);
        }
        catch(JSONException je){
        }
    }

    public void putBoolean(String s, boolean d) {
        try {
            json.put(s, d);
        }
        catch(JSONException je){
        }
    }

    public void remove(String k) {
        if(json==null)
            return;
        json.remove(k);
    }

    /**
     * Appends to an existing array under key rather than replacing it. A non-array value there is
     * replaced by a fresh array holding only the list.
     */
    public void putDataList(String key, List<JsonData> list) {
        try {
            if (json != null) {
                JSONArray currentJsonArray = json.optJSONArray(key);

                if (currentJsonArray == null) {
                    currentJsonArray = new JSONArray();
                    json.put(key, currentJsonArray);
                }

                for (JsonData data : list) {
                    currentJsonArray.put(data.json);
                }
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "putDataList JSON Exception : " + e.getMessage());
        }
    }


    /**
     * Only text starting with "[" is parsed and stored. Other text is ignored, and malformed array
     * text is logged.
     */
    public void putDataListFromString(String key, String value) {

        try {
            if (value.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(value);
                json.put(key, jsonArray);
            }

        } catch (JSONException e) {
            AppLog.error(TAG, "putDataList JSON Exception : " + e.getMessage());
        }
    }

    /**
     * Appends data's object and creates the array on first use. A non-array value under key is
     * replaced by a one-element array.
     */
    public void addToList(String key, JsonData data) {

        try {
            if (json != null) {
                JSONArray currentJsonArray = json.optJSONArray(key);

                if (currentJsonArray != null) {
                    currentJsonArray.put(data.json);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(data.json);
                    json.put(key, jsonArray);
                }
            }

        } catch (JSONException e) {
            AppLog.error(TAG, "putDataToList JSON Exception : " + e.getMessage());
        }
    }

    /**
     * Same append logic as putDataList, with the items taken from a DataList whose getItems result
     * is cast to a list of JsonData.
     */
    public void putDataListItems(String key, DataList list) {

        try {
            if (json != null) {
                JSONArray currentJsonArray = json.optJSONArray(key);

                if (currentJsonArray == null) {
                    currentJsonArray = new JSONArray();
                    json.put(key, currentJsonArray);
                }

                for (JsonData data : (List<JsonData>) list.getItems()) {
                    currentJsonArray.put(data.json);
                }
            }
        } catch (JSONException e) {
            AppLog.error(TAG, "putDataList JSON Exception : " + e.getMessage());
        }
    }

    /**
     * Nests the current object under each dotted segment; e.g. "a.b" turns {"x":1} into
     * {"a":{"b":{"x":1}}}.
     */
    public void wrapWithPath(String path) {
        if(!path.isEmpty()){
            List<String> list = new ArrayList<String>(Arrays.asList(path.split("\\.")));
            wrapWithKeys(list);
        }
    }

    /**
     * Replaces the array at the end of the dotted path with the objects of the given wrappers. If
     * the path never reaches an existing array, nothing changes, and missing segments are skipped
     * with the walk continuing from the same object.
     */
    public void setDataListByPath(String key, List<JsonData> elms) {
        if(json==null) return;

        try {
            String[] paths = key.split("\\.");
            JSONObject jsonObj = json;
            String field = "";
            int i = 0;
            for(int p=0; p<paths.length; p++) {
                field = paths[p];
                if(field.contains("[")) {
                    int index = field.indexOf('[');
                    String tag = field.substring(index + 1, field.length()-1);
                    field = field.substring(0, index);

                    if(!ContentStringUtils.isNumeric(tag)) {
                        // Look up the id of the selected item by the path so far
                        if (tag.equalsIgnoreCase("selected")) {
                            String parentPath = joinPath(paths, p);
                            tag = MessageRegistry.getInstance()
                                    .getValueString(parentPath);

                            // If we did not get the id of the selected item then return
                            if(TextUtils.isEmpty(tag)) {
                                return;
                            }
                        }
                    }

                    if(ContentStringUtils.isNumeric(tag)) {
                        i = Integer.parseInt(tag);
                    }
                }

                if(jsonObj.has(field)) {
                    if(jsonObj.get(field) instanceof JSONObject) {
                        jsonObj = (JSONObject) jsonObj.get(field);
                    }
                    else if(jsonObj.get(field) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObj.getJSONArray(field);
                        String lastKey = paths[paths.length-1];
                        String newLastKey = "";
                        if(lastKey.contains("[")) {
                            Matcher matcher = Pattern.compile("\\[[0-9]*\\]$").matcher(lastKey);
                            if (matcher.find()) {
                                newLastKey = lastKey.replace(matcher.group(0), "");
                            }
                        }

                        if (( key.matches(".*\\[[0-9]*\\]$") && newLastKey.equals(field))
                                || field.equals(lastKey)) {
                            // Keeps the key of field which is of type JSONArray and got JSONArray
                            // So, don't go deeper.
                            jsonObj.put(field, listToJsonArray(elms));
                            // Ends the walk once the array has been replaced.
                            break;
                        }
                        // Enters element i for an array in the middle of the path; i keeps the
                        // last index seen.
                        jsonObj = jsonArray.getJSONObject(i);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Wraps from the innermost key outward, which is why the list is reversed first; the caller's
     * list stays reversed. A key containing "[]" puts the current object in a one-element array,
     * e.g. ["a","items[]"] gives {"a":{"items":[old]}}, and empty keys are skipped.
     */
    public void wrapWithKeys(List<String> keys ) {
        if(keys==null||keys.isEmpty()){
            return;
        }
        Collections.reverse(keys);
        for(String k : keys){
            if(!k.isEmpty()){
                JSONObject obj = new JSONObject();
                try {
                    if(k.contains("[]")) {
                        JSONArray array = new JSONArray();
                        array.put(json);
                        obj.put(k.replace("[]", ""), array);
                    }
                    else {
                        obj.put(k, json);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                json = obj;
            }
        }
    }


    /**
     * Merges with ignoreDuplicate true, so every element of an incoming array is appended.
     */
    public boolean merge(JsonData newData) {
        return deepMerge(newData, true);
    }

    /**
     * Folds newData into this object. New keys are added, nested objects merge recursively through
     * the live wrapper from getData, scalars overwrite, and arrays are appended. With
     * ignoreDuplicate true every element is appended; with false, elements whose text already
     * appears are skipped, e.g. [1,2] plus [2,3] gives [1,2,3]. An existing non-object under a key
     * whose new value is an object is kept.
     */
    public boolean deepMerge(JsonData newData, boolean ignoreDuplicate) {
        try {
            Iterator it = newData.json.keys();
            while(it.hasNext()){
                String k = (String)it.next();
                Object value = newData.json.get(k);
                if(!json.has(k)){
                    json.put(k, value);
                }
                else{
                    if(value instanceof JSONObject){
                        JSONObject v = (JSONObject)value;
                        JsonData d = getData(k);
                        if(d != null)
                            d.deepMerge(new JsonData(v), ignoreDuplicate);
                    }
                    else if(value instanceof JSONArray) {
                        JSONArray v = (JSONArray)value;
                        JSONArray currentVal = json.optJSONArray(k);
                        // An existing non-array value is replaced by a new array that holds only
                        // the incoming elements.
                        if(currentVal == null ) currentVal = new JSONArray();
                        if (ignoreDuplicate) {
                            for (int j = 0; j < v.length(); j++) {
                                currentVal.put(v.get(j));
                            }
                        }
                        else{
                            Set<String> hs = new HashSet<>();
                            for(int j=0;j<currentVal.length();j++){
                                hs.add(currentVal.get(j).toString());
                            }
                            for(int j = 0;j<v.length();j++){
                                if(!hs.contains(v.get(j).toString()))
                                    currentVal.put(v.get(j));
                            }
                        }
                        json.put(k, currentVal);
                    }
                    else{
                        json.put(k, value);
                    }
                }
            }
            return true;
        }
        catch(JSONException e){
            AppLog.error(TAG, "Error on deepMerge : "+e.getMessage());
            return false;
        }
    }

    /**
     * Same walk as deepMerge, but an incoming array replaces the existing value outright instead
     * of being appended to it.
     */
    public boolean deepReplace(JsonData newData) {
        try {
            Iterator it = newData.json.keys();
            while(it.hasNext()){
                String k = (String)it.next();
                Object value = newData.json.get(k);
                if(!json.has(k)){
                    json.put(k, value);
                }
                else{
                    if(value instanceof JSONObject){
                        JSONObject v = (JSONObject)value;
                        JsonData d = getData(k);
                        if(d != null)
                            d.deepReplace(new JsonData(v));
                    }
                    else if(value instanceof JSONArray) {
                        JSONArray v = (JSONArray)value;
                        json.put(k, v);
                    }
                    else{
                        json.put(k, value);
                    }
                }
            }
            return true;
        }
        catch(JSONException e){
            AppLog.error(TAG, "Error on deepReplace : "+e.getMessage());
            return false;
        }
    }


    /**
     * Deep copy made by serializing and reparsing; a parse failure returns an empty object
     * instead.
     */
    public JsonData copy() {
        JSONObject tmp = new JSONObject();
        try {
            tmp = new JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonData temp = new JsonData(tmp);
        return temp;
    }

    /**
     * The path setters all go through putValue, which defines the path syntax and the cases in
     * which nothing is written.
     */
    public void putIntByPath(String key, int val) {
        putValue(key, val);
    }

    public void putDoubleByPath(String key, Double val) {
        putValue(key, val);
    }

    public void putStringByPath(String key, String val) {
        putValue(key, val);
    }

    /**
     * Returns wrappers for the array at the end of a dotted path, using the same index and
     * [selected] rules as the other walkers. A missing segment, an unresolved [selected] or a
     * JSONException gives an empty list.
     */
    public List<JsonData> getDataListByPath(String key) {
        List<JsonData> list = new ArrayList<>();
        if (json == null) return list;
        try {
            String[] paths = key.split("\\.");

            String field = "";
            JSONObject jsonObj = json;
            int i = 0;
            for (int p = 0; p < paths.length; p++) {
                field = paths[p];
                if (field.contains("[")) {
                    int index = field.indexOf('[');
                    String tag = field.substring(index + 1, field.length() - 1);
                    field = field.substring(0, index);

                    if (!ContentStringUtils.isNumeric(tag)) {
                        // Look up the id of the selected item by the path so far
                        if (tag.equalsIgnoreCase("selected")) {
                            String parentPath = joinPath(paths, p);
                            tag = MessageRegistry.getInstance()
                                    .getValueString(parentPath);

                            // If we did not get the id of the selected item then return
                            if (TextUtils.isEmpty(tag)) {
                                return list;
                            }
                        }
                    }

                    if (ContentStringUtils.isNumeric(tag)) {
                        i = Integer.parseInt(tag);
                    }
                }

                if (jsonObj.has(field)) {
                    if (jsonObj.get(field) instanceof JSONObject) {
                        jsonObj = (JSONObject) jsonObj.get(field);
                    } else if (jsonObj.get(field) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObj.getJSONArray(field);
                        String lastKey = paths[paths.length-1];
                        String newLastKey = "";
                        if (lastKey.contains("[")) {
                            Matcher matcher = Pattern.compile("\\[[0-9]*\\]$").matcher(lastKey);
                            if (matcher.find()) {
                                newLastKey = lastKey.replace(matcher.group(0), "");
                            }
                        }

                        // The array found is wrapped under a temporary key so that getDataList can
                        // build the wrappers, and those wrappers still hold the stored objects.
                        if ((key.matches(".*\\[[0-9]*\\]$") && newLastKey.equals(field))
                                || field.equals(lastKey)) {
                            // Keeps the key of field which is of type JSONArray and got JSONArray
                            // So, don't go deeper.
                            return new JsonData("listData", jsonArray).getDataList("listData");
                        }
                        jsonObj = jsonArray.getJSONObject(i);
                    }
                } else {
                    return list;
                }
            }
        } catch (JSONException e) {
            // do nothing -- value will be empty
        }
        return list;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable passes through as it is;
        // the RuntimeException return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
