/*
 * Builder builds one OkHttpClient per service, limited to TLS 1.2 and 1.3 and backed by a disk
 * cache, and the service exposes one method per REST resource. Each public method only assembles a
 * URL with api and, for posts, a JSON body, then hands the request to get or send. send enqueues
 * the call on OkHttp's threads and reads and parses the reply there. It then posts either the
 * parsed object or the error to the main looper, where the Async is completed. The client, its
 * cache and the Gson instance are shared by all calls of one service.
 */
package com.salesforce.android.cases.core.internal.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.salesforce.android.cases.core.CaseConfiguration;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListView;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * The community's REST API (Salesforce REST and Connect resources under the configured community
 * URL). Each call is sent at once; its answer is parsed from JSON and handed to the returned Async
 * on the main thread. Requests carry no session of their own: the community answers as it answers
 * its guest user.
 */
public class HttpService {
    /**
     * Every api URL is the community URL followed by this fixed API version path and then the
     * resource segments.
     */
    private static final String API_PATH = "/services/data/v41.0";
    /**
     * Content type of both posted bodies, in createCase and postComment.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Disk cache limit: 10 × 1024 × 1024 = 10,485,760 bytes, passed to the Cache in Builder.build.
     */
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private final String communityUrl;
    private final OkHttpClient client;
    /**
     * Serializes the case record posted by createCase and parses every reply, so dates in both
     * directions use this pattern, with milliseconds and a numeric zone offset.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * Bound to the main looper, so results and errors always reach the Async on the main thread,
     * whichever OkHttp thread produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpService(Builder builder, OkHttpClient client) {
        // Only the community URL is kept from the configuration; the builder's context is used
        // only for the cache directory.
        this.communityUrl = builder.configuration.getCommunityUrl();
        this.client = client;
    }

    public static Builder builder(Context context, CaseConfiguration configuration) {
        return new Builder(context, configuration);
    }

    /** Drops the HTTP responses kept for this community. */
    public void clearCache() {
        // cache() is null for a client built without a cache. Builder.build always sets one, but
        // the check keeps this method from failing on a client without one.
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                // Nothing cached is left behind that a later request would trust; OkHttp checks entries again.
            }
        }
    }

    public Async<List<Community>> getCommunities() {
        // The reply's "communities" member is parsed as the list; see send.
        return get(api("connect", "communities"), "communities", new TypeToken<List<Community>>() {
        }.getType());
    }

    public Async<List<CaseListRecord>> getCaseList(CaseListRequest request) {
        // addQueryParameter percent-encodes the query text, so a query with spaces or quotes is
        // still sent as one q parameter.
        HttpUrl url = api("query").newBuilder().addQueryParameter("q", request.getQuery()).build();
        return get(url, "records", new TypeToken<List<CaseListRecord>>() {
        }.getType());
    }

    public Async<List<ListView>> getCaseListViews() {
        return get(api("sobjects", "Case", "listviews"), "listviews", new TypeToken<List<ListView>>() {
        }.getType());
    }

    public Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request) {
        // No listKey: the whole reply object is parsed as the describe.
        return get(api("sobjects", "Case", "listviews", request.getListViewId(), "describe"), null, ListViewDescribe.class);
    }

    public Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request) {
        return get(api("sobjects", "Case", request.getCaseId()), null, CaseDetailRecord.class);
    }

    public Async<CaseFeed> getCaseFeed(CaseFeedRequest request) {
        // Each id becomes its own path segment, between the fixed segments, in the order given.
        return get(api("connect", "communities", request.getCommunityId(), "chatter", "feeds", "record",
                request.getCaseId(), "feed-elements"), null, CaseFeed.class);
    }

    public Async<CaseLayoutData> getCreateCaseLayoutData(CreateCaseQuickActionRequest request) {
        return get(api("quickActions", request.getQuickActionName(), "describe"), null, CaseLayoutData.class);
    }

    public Async<DefaultValues> getDefaultValues(DefaultValuesRequest request) {
        return get(api("quickActions", request.getQuickActionName(), "defaultValues"), null, DefaultValues.class);
    }

    /** Posts the case record to the request's resource, a path under the community URL. */
    public Async<CreateCaseRecordResult> createCase(CreateCaseRecordRequest request) {
        // The resource is appended to the raw community URL, not to the API path. HttpUrl.get
        // throws IllegalArgumentException here, before any Async exists, if the result is not a
        // valid http or https URL.
        HttpUrl url = HttpUrl.get(communityUrl + request.getResource());
        return send(new Request.Builder().url(url).post(RequestBody.create(gson.toJson(request.getCaseRecord()), JSON)).build(),
                null, CreateCaseRecordResult.class);
    }

    /** Posts the comment as a text feed item on the case, in the request's community. */
    public Async<CommentPost> postComment(CommentPostRequest request) {
        // Builds
        // {"body":{"messageSegments":[{"type":"Text","text":comment}]},"feedElementType":"FeedItem","subjectId":caseId}
        // with Gson's tree types, so quotes or newlines in the comment are escaped instead of
        // breaking the JSON.
        JsonObject segment = new JsonObject();
        segment.addProperty("type", "Text");
        segment.addProperty("text", request.getComment());
        JsonArray segments = new JsonArray();
        segments.add(segment);
        JsonObject body = new JsonObject();
        body.add("messageSegments", segments);
        JsonObject feedItem = new JsonObject();
        feedItem.add("body", body);
        feedItem.addProperty("feedElementType", "FeedItem");
        feedItem.addProperty("subjectId", request.getCaseId());
        HttpUrl url = api("connect", "communities", request.getCommunityId(), "chatter", "feed-elements");
        return send(new Request.Builder().url(url).post(RequestBody.create(feedItem.toString(), JSON)).build(),
                null, CommentPost.class);
    }

    private HttpUrl api(String... segments) {
        // addPathSegment percent-encodes each segment, so a value holding "/" stays one segment.
        // Example: api("sobjects", "Case", "listviews") gives
        // communityUrl/services/data/v41.0/sobjects/Case/listviews. A malformed community URL
        // makes HttpUrl.get throw to the caller of the public method.
        HttpUrl.Builder url = HttpUrl.get(communityUrl + API_PATH).newBuilder();
        for (String segment : segments) {
            url.addPathSegment(segment);
        }
        return url.build();
    }

    private <T> Async<T> get(HttpUrl url, String listKey, Type type) {
        // Plain GET. Whether OkHttp answers it from the disk cache depends on the cache headers of
        // the stored response.
        return send(new Request.Builder().url(url).get().build(), listKey, type);
    }

    /**
     * Sends the request; a 2xx answer is parsed as the type (from the member listKey when given),
     * any other answer or a failure becomes the Async's error.
     */
    private <T> Async<T> send(Request request, final String listKey, final Type type) {
        // Returned to the caller before the call finishes. It is completed once, either by the
        // success runnable or by deliverError.
        final BasicAsync<T> async = BasicAsync.create();
        // enqueue runs the callbacks on OkHttp's background threads, so the body is read and
        // parsed off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(async, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status check, so an error reply's text
                    // can go into the exception message.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // Example: a 404 reply with body [] becomes IOException "HTTP 404: []",
                        // and nothing is parsed.
                        deliverError(async, new IOException("HTTP " + response.code() + ": " + body));
                        return;
                    }
                    // Malformed JSON makes Gson throw a RuntimeException, which is caught below
                    // and delivered as the error.
                    JsonElement json = JsonParser.parseString(body);
                    if (listKey != null) {
                        // The reply must be an object here; otherwise getAsJsonObject throws
                        // IllegalStateException, which also becomes the error. A missing member
                        // gives a null element, and so a null result.
                        json = json.getAsJsonObject().get(listKey);
                    }
                    final T result = gson.fromJson(json, type);
                    // The result is parsed before posting, so the main thread only hands it over.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            async.setResult(result);
                            async.complete();
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    deliverError(async, e);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for an error status.
                    response.close();
                }
            }
        });
        return async;
    }

    private void deliverError(final BasicAsync<?> async, final Throwable throwable) {
        // Errors also go through the main looper, so listeners see results and errors on the same
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                async.setError(throwable);
                async.complete();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final CaseConfiguration configuration;

        Builder(Context context, CaseConfiguration configuration) {
            this.context = context;
            this.configuration = configuration;
        }

        /** Fails when the device offers no TLS 1.2, which the community requires. */
        public HttpService build() throws NoSuchAlgorithmException, KeyManagementException {
            // Only probes the platform: getInstance throws NoSuchAlgorithmException when TLS 1.2
            // is missing, and init can throw KeyManagementException. The context itself is then
            // discarded.
            SSLContext.getInstance("TLSv1.2").init(null, null, null);
            // Uses the MODERN_TLS cipher suites narrowed to TLS 1.2 and 1.3. As the only
            // connection spec, it also rules out older protocols and plain http URLs.
            ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_3)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(tls))
                    .cache(new Cache(new File(context.getCacheDir(), "cases_http"), CACHE_SIZE))
                    .build();
            return new HttpService(this, client);
        }
    }
}
