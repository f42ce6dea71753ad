/*
 * Keeps four lists of search content, and each is replaced as a whole when its request succeeds.
 * Every update method sends its own request with an Update listener. That listener first stores
 * the response in the matching volatile field, then lets the shared listener base tell each
 * registered ContentUpdateListener through the callback for that kind. A failure of any kind ends
 * in onFailedUpdate. Readers call the getters after being told, and until the first success they
 * see the empty starting lists.
 */
package se.solrovex.manager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import se.evrato.communicator.Request;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.QuickLink;
import se.solrovex.api.model.QuickLinks;
import se.solrovex.api.model.SearchCategories;
import se.solrovex.api.model.SearchCategory;
import se.solrovex.api.model.SearchFilter;
import se.solrovex.api.model.SearchFilters;
import se.solrovex.api.model.TypeFilter;
import se.solrovex.api.model.TypeFilters;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.listener.ContentUpdateListener;
import se.solrovex.manager.listener.AbsQueuedResponseListener;
import se.solrovex.manager.listener.ListenerState;

/**
 * The search content from the site: categories, quick links, search filters and type filters.
 * Each update stores the new set, then tells the registered listeners; a failed one tells them
 * onFailedUpdate.
 */
public class ContentManager {

    /**
     * A concurrent map, so adding or removing a listener while a response is being fanned out does
     * not throw ConcurrentModificationException. Every Update is given this same map as the set of
     * listeners to tell.
     */
    private final Map<Object, ListenerState> mListeners = new ConcurrentHashMap<Object, ListenerState>();

    /**
     * Each field is only ever replaced, never changed in place by this class. Volatile means a
     * reader on another thread sees either the old list or the new one. The getters hand out the
     * stored list itself.
     */
    private volatile ArrayList<SearchCategory> mSearchCategories = new ArrayList<SearchCategory>();
    private volatile ArrayList<QuickLink> mQuickLinks = new ArrayList<QuickLink>();
    private volatile ArrayList<SearchFilter> mSearchFilters = new ArrayList<SearchFilter>();
    private volatile ArrayList<TypeFilter> mTypeFilters = new ArrayList<TypeFilter>();

    /** Stores a response, then fans it out to the listeners. */
    private abstract class Update<T> extends AbsQueuedResponseListener<T, ErrorResponse, ContentUpdateListener> {

        /**
         * Update is an inner class, not a static one, so each instance reaches this manager's
         * listener map.
         */
        Update() {
            super(mListeners, ContentUpdateListener.class);
        }

        abstract void store(T response);

        @Override
        public void onResponse(Request.Future<? extends T, ? extends ErrorResponse> request, T response) {
            // Storing comes first, so a listener that calls a getter when told already gets the
            // new list.
            store(response);
            super.onResponse(request, response);
        }

        @Override
        public void onQueuedError(ContentUpdateListener listener,
                Request.Future<? extends T, ? extends ErrorResponse> request, ErrorResponse response, Throwable cause) {
            // Every kind of update fails through this one callback, so a listener cannot tell
            // which request failed.
            listener.onFailedUpdate();
        }
    }

    public void addListener(ContentUpdateListener listener) {
        // Each listener starts active. Adding the same listener again replaces its state with a
        // fresh one.
        final ListenerState state = new ListenerState();
        state.active = true;
        mListeners.put(listener, state);
    }

    public void removeListener(ContentUpdateListener listener) {
        mListeners.remove(listener);
    }

    public void updateSearchCategories() {
        // Each call sends a new request. If two overlap, whichever response arrives last is the
        // one kept.
        AoSApi.Find.getSearchCategories().addListener(new Update<SearchCategories>() {
            @Override
            void store(SearchCategories response) {
                mSearchCategories = response.getSearchCategories();
            }

            @Override
            public void onQueuedResponse(ContentUpdateListener listener,
                    Request.Future<? extends SearchCategories, ? extends ErrorResponse> request, SearchCategories response) {
                listener.onSearchCategoriesUpdated();
            }
        }).execute();
    }

    public void updateQuickLinks() {
        AoSApi.Find.getQuickLinks().addListener(new Update<QuickLinks>() {
            @Override
            void store(QuickLinks response) {
                mQuickLinks = response.getQuickLinks();
            }

            @Override
            public void onQueuedResponse(ContentUpdateListener listener,
                    Request.Future<? extends QuickLinks, ? extends ErrorResponse> request, QuickLinks response) {
                listener.onQuickLinksUpdated();
            }
        }).execute();
    }

    public void updateSearchFilters() {
        AoSApi.Find.getSearchFilters().addListener(new Update<SearchFilters>() {
            @Override
            void store(SearchFilters response) {
                mSearchFilters = response.getSearchFilters();
            }

            @Override
            public void onQueuedResponse(ContentUpdateListener listener,
                    Request.Future<? extends SearchFilters, ? extends ErrorResponse> request, SearchFilters response) {
                listener.onSearchFiltersUpdated();
            }
        }).execute();
    }

    public void updateTypeFilters() {
        AoSApi.Find.getTypeFilters().addListener(new Update<TypeFilters>() {
            @Override
            void store(TypeFilters response) {
                mTypeFilters = response.getTypeFilters();
            }

            @Override
            public void onQueuedResponse(ContentUpdateListener listener,
                    Request.Future<? extends TypeFilters, ? extends ErrorResponse> request, TypeFilters response) {
                listener.onTypeFiltersUpdated();
            }
        }).execute();
    }

    public ArrayList<SearchCategory> getSearchCategories() {
        return mSearchCategories;
    }

    public ArrayList<QuickLink> getQuickLinks() {
        return mQuickLinks;
    }

    public ArrayList<SearchFilter> getSearchFilters() {
        return mSearchFilters;
    }

    public ArrayList<TypeFilter> getTypeFilters() {
        return mTypeFilters;
    }
}
