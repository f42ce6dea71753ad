/*
 * Static entry points for the app's server API, grouped by area. Each endpoint method asks the
 * shared HELPER for a GET, POST or DELETE Request.Builder on a relative path. It names the model
 * class a success is parsed into and uses ErrorResponse for errors. It then returns the builder,
 * and the caller adds listeners and calls execute, as Menu.updateMenu does. HELPER and BASE_IP are
 * static state that must be assigned before any method here runs. Menu also keeps the parsed menu
 * in a static field and reports each update to its listener.
 */
package se.solrovex.api;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import se.solrovex.api.model.AoSMenu;
import se.solrovex.api.model.EventsResponse;
import se.solrovex.api.model.FavoritesResponse;
import se.solrovex.api.model.QuickLinks;
import se.solrovex.api.model.SearchCategories;
import se.solrovex.api.model.SearchFilters;
import se.solrovex.api.model.SearchResults;
import se.solrovex.api.model.SpidToken;
import se.solrovex.api.model.TypeFilters;
import se.solrovex.api.response.BaseResponse;
import se.solrovex.api.response.ErrorResponse;
import se.evrato.communicator.ApiHelper;
import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;

public class AoSApi {

    /**
     * Host marker that getAppifiedUrl looks for; a URL containing it counts as one of this
     * server's pages.
     */
    public static String BASE_IP;

    public static final int API_VERSION = 1;
    /**
     * Used by every endpoint method below; while it is null each of them throws a
     * NullPointerException.
     */
    public static ApiHelper HELPER;

    private AoSApi() {
    }

    public static String getAppifiedUrl(String url) {
        if (url.contains(BASE_IP)) {
            try {
                return Uri.parse(url).buildUpon().appendQueryParameter("app", "true").build().toString();
            } catch (Exception e) {
            }
        }
        return url;
    }


    public static class User {

        /**
         * GET of the user resource, parsed into the model User class rather than this nested User
         * holder, whose name it shares.
         */
        public static Request.Builder<se.solrovex.api.model.User, ErrorResponse> getUser() {
            return HELPER.get(HELPER.rel("user"), se.solrovex.api.model.User.class,
                    ErrorResponse.class);
        }

        public static Request.Builder<se.solrovex.api.model.User, ErrorResponse> login(
                long customerId, String token, String fbAuthToken) {
            // The customer id is sent under the key userId.
            Map<String, Object> params = HELPER.paramPairs("userId", customerId, "token", token);
            // isEmpty is true for both null and "", so the Facebook token is sent only when it has
            // at least one character.
            if (!TextUtils.isEmpty(fbAuthToken)) {
                params.put("fbAuthToken", fbAuthToken);
            }
            return HELPER.post(HELPER.rel("user/login"), params,
                    se.solrovex.api.model.User.class, ErrorResponse.class);
        }

        public static Request.Builder<BaseResponse, ErrorResponse> createTestUser() {
            return HELPER.get(HELPER.rel("find/typeFilters"),
                    BaseResponse.class, ErrorResponse.class);
        }

    }


    /**
     * The e-mail/password sign-in service ("spid"): it registers accounts and, for a correct
     * e-mail and password, issues the customer id and token that User.login takes.
     */
    public static class Spid {

        /**
         * Success parses into SpidToken; register below sends the same two pairs but parses only a
         * BaseResponse.
         */
        public static Request.Builder<SpidToken, ErrorResponse> login(String email,
                String password) {
            return HELPER.post(HELPER.rel("spid/login"),
                    HELPER.paramPairs("email", email, "password", password), SpidToken.class,
                    ErrorResponse.class);
        }

        public static Request.Builder<BaseResponse, ErrorResponse> register(String email,
                String password) {
            return HELPER.post(HELPER.rel("spid/register"),
                    HELPER.paramPairs("email", email, "password", password), BaseResponse.class,
                    ErrorResponse.class);
        }
    }


    /**
     * Keeps the menu in memory once fetched and tells the registered listener whether an update
     * produced a usable menu.
     */
    public static class Menu {
        public static interface MenuUpdatelistener {
            public void onMenuUpdated(boolean updated);
        }

        /**
         * Holds at most one listener, since setMenuUpdateListener clears it before adding; it is
         * also the lock for both registration and notification.
         */
        private static final ArrayList<MenuUpdatelistener> mListeners = new ArrayList<MenuUpdatelistener>();
        /**
         * Null until a fetch returns at least one menu item; nothing here clears it afterwards, so
         * later updateMenu calls reuse it without a request.
         */
        private static AoSMenu mMenu = null;

        /**
         * Returns null before the first successful updateMenu.
         */
        public static AoSMenu getMenu() {
            return mMenu;
        }

        /**
         * Replaces any earlier listener instead of adding to it, so a second registration silences
         * the first listener.
         */
        public static void setMenuUpdateListener(MenuUpdatelistener updateListener) {
            synchronized (mListeners) {
                mListeners.clear();
                mListeners.add(updateListener);
            }
        }

        /**
         * With a cached menu the listener hears true at once, on the calling thread; otherwise a
         * GET of menu is executed and the listener hears its outcome later.
         */
        public static void updateMenu() {
            if (mMenu != null) {
                notifyListeners(true);
            } else {
                HELPER.get(HELPER.rel("menu"), AoSMenu.class, ErrorResponse.class)
                        .addListener(new ResponseListener<AoSMenu, ErrorResponse>() {

                            @Override
                            public void onResponse(
                                    Request.Future<? extends AoSMenu, ? extends ErrorResponse> request,
                                    AoSMenu response) {
                                // A null body, a null list or an empty list all count as failure:
                                // nothing is cached and false is reported, so the next updateMenu
                                // requests the menu again.
                                if (response != null && response.getMenuItems() != null
                                        && response.getMenuItems().size() > 0) {
                                    mMenu = response;
                                    notifyListeners(true);
                                } else {
                                    notifyListeners(false);
                                }
                            }

                            @Override
                            public void onError(
                                    Request.Future<? extends AoSMenu, ? extends ErrorResponse> request,
                                    ErrorResponse response, Throwable error) {
                                // Transport and server errors are reported the same way as an
                                // empty menu.
                                notifyListeners(false);
                            }
                        }).execute();
            }
        }

        /**
         * Calls the listener while holding the list lock. An exception thrown by a listener is
         * printed and does not stop the loop, and with no listener registered the result is
         * dropped.
         */
        private static void notifyListeners(final boolean updated) {
            synchronized (mListeners) {
                for (MenuUpdatelistener listener : mListeners) {
                    try {
                        listener.onMenuUpdated(updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static class Find {

        public static Request.Builder<QuickLinks, ErrorResponse> getQuickLinks() {
            return HELPER
                    .get(HELPER.rel("find/quickLinks"), QuickLinks.class, ErrorResponse.class);
        }

        public static Request.Builder<TypeFilters, ErrorResponse> getTypeFilters() {
            return HELPER.get(HELPER.rel("find/typeFilters"), TypeFilters.class,
                    ErrorResponse.class);
        }

        public static Request.Builder<SearchFilters, ErrorResponse> getSearchFilters() {
            return HELPER.get(HELPER.rel("find/searchFilters"), SearchFilters.class,
                    ErrorResponse.class);
        }

        public static Request.Builder<SearchCategories, ErrorResponse> getSearchCategories() {
            return HELPER.get(HELPER.rel("find/searchcategories"), SearchCategories.class,
                    ErrorResponse.class);
        }

        /**
         * One page of a search. The parameters go in the query string: q (free text),
         * searchFilterId, typeFilter, dateFrom and dateTo (millis), page, and any filter name
         * with its chosen value.
         */
        public static Request.Builder<SearchResults, ErrorResponse> search(
                Map<String, Object> params) {
            return HELPER.get(HELPER.rel("find/search"), params, SearchResults.class,
                    ErrorResponse.class);
        }
    }


    public static class Attending {

        /**
         * Returns the user's attended items as Favorite entries, the same element type as the
         * favourites list.
         */
        public static Request.Builder<EventsResponse, ErrorResponse> getAllAttending() {
            return HELPER.get(HELPER.rel("attending"), EventsResponse.class,
                    ErrorResponse.class);
        }

        /**
         * One path per article, for example articleId 42 gives attending/42; GET reads, POST marks
         * and DELETE removes the mark, each answering with a bare BaseResponse.
         */
        public static Request.Builder<BaseResponse, ErrorResponse> getAttending(int articleId) {
            return HELPER.get(HELPER.rel(String.format("attending/%d", articleId)),
                    BaseResponse.class, ErrorResponse.class);
        }

        public static Request.Builder<BaseResponse, ErrorResponse> setAttending(int articleId) {
            return HELPER.post(HELPER.rel(String.format("attending/%d", articleId)),
                    BaseResponse.class, ErrorResponse.class);
        }

        public static Request.Builder<BaseResponse, ErrorResponse> deleteAttending(int articleId) {
            return HELPER.delete(HELPER.rel(String.format("attending/%d", articleId)),
                    BaseResponse.class, ErrorResponse.class);
        }
    }


    public static class Favourites {

        /**
         * The path is spelled favourites while the method names say Favorite; the path is what the
         * server receives.
         */
        public static Request.Builder<FavoritesResponse, ErrorResponse> getAllFavorites() {
            return HELPER.get(HELPER.rel("favourites"), FavoritesResponse.class,
                    ErrorResponse.class);
        }

        /**
         * Same per-article scheme as Attending: articleId 7 gives favourites/7, with GET, POST and
         * DELETE to read, add and remove.
         */
        public static Request.Builder<BaseResponse, ErrorResponse> getFavourite(int articleId) {
            return HELPER.get(HELPER.rel(String.format("favourites/%d", articleId)),
                    BaseResponse.class, ErrorResponse.class);
        }

        public static Request.Builder<BaseResponse, ErrorResponse> setFavorite(int articleId) {
            return HELPER.post(HELPER.rel(String.format("favourites/%d", articleId)),
                    BaseResponse.class, ErrorResponse.class);
        }

        public static Request.Builder<BaseResponse, ErrorResponse> deleteFavorite(int articleId) {
            return HELPER.delete(HELPER.rel(String.format("favourites/%d", articleId)),
                    BaseResponse.class, ErrorResponse.class);
        }
    }
}
