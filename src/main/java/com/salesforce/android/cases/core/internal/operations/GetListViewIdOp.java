/*
 * Looks up the id of the case list view whose developer name matches the request's case list name.
 * It supplies the three steps that CaseFetchSaveOperation works with: reading the id from the
 * local repository, deriving it remotely from the full list of case list views, and saving a value
 * back to the local repository under the same request.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.ListView;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.List;

public class GetListViewIdOp extends CaseFetchSaveOperation<ListViewRequest, String> {

    @NonNull
    @Override
    protected Async<String> fetchFromLocalRepository(LocalRepository localRepository, ListViewRequest request) {
        return localRepository.getListViewId(request);
    }

    @NonNull
    @Override
    protected Async<String> fetchFromRemoteRepository(RemoteRepository remoteRepository, final ListViewRequest request) {
        // No remote exposed for a Listview Id, populate from the List of views
        return remoteRepository.getCaseListViews().map(new Function<List<ListView>, String>() {
            @Nullable
            @Override
            public String apply(@Nullable List<ListView> listViews) {
                // Scans the views in list order and returns the id of the first one whose
                // developer name equals the requested name exactly, using case-sensitive
                // String.equals. Any later view with the same developer name is never reached.
                for (ListView listView : listViews) {
                    if (listView.getDeveloperName().equals(request.getCaseListName())) {
                        return listView.getId();
                    }
                }
                // When no view matches, the mapped result is an empty string rather than null. For
                // example, a request naming a list that is not among the fetched views yields "".
                return "";
            }
        });
    }

    @Override
    protected Async<Void> storeInLocalRepository(LocalRepository localRepository, ListViewRequest request, String value) {
        // Saves the given id through the local repository's list-view-id store, keyed by the same
        // request object that the local fetch reads with.
        return localRepository.storeListViewId(request, value);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        return "Cannot Get List View Id, Offline";
    }

    public GetListViewIdOp(ListViewRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }
}
