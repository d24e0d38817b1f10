/*
 * Fetches the game's event and link data with one POST and keeps the raw answer in preferences.
 * eventInfo() sends the current username, or "" when there is no user. On a parsed answer it
 * stores the whole response string under SPUtils.EVENT_INFO. It then fills the image disk cache
 * when the event is active and its icon is a GIF. The nested Data, Event and Game classes follow
 * the JSON nesting of the answer, and failures are only logged.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.SPUtils;

/** The game's event (red packet) and links; the answer is cached whole in SPUtils "event_info". */
public class EventInfo extends BaseData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static void eventInfo(final Context ctx) {
        TwUser user = TWSDK.getInstance().getUser();
        TwHttpUtils.getInstance().post().url(BaseService.EVENT_INFO_URL).addDo("event_info")
                .addParams("uname", user == null ? "" : user.getUsername()).build()
                .execute(new Callback<EventInfo>(EventInfo.class) {
                    @Override
                    public void onNextData(EventInfo bean, String url, String parameters, String response) {
                        // The raw response string is stored rather than the bean, so readers parse
                        // it again into this same structure.
                        SPUtils.put(ctx, SPUtils.EVENT_INFO, response);
                        // A missing data or event both give null here and skip the icon step.
                        Event e = bean.data == null ? null : bean.data.event;
                        // The user center shows a .gif icon only from the disk cache: fill it now.
                        if (e != null && e.status && e.icon.endsWith(".gif")) {
                            // A null view makes ImageLoader download to disk only, with no decode
                            // and no memory caching.
                            ImageLoader.getInstance().loadImage(e.icon, null, true);
                        }
                    }

                    @Override
                    protected void onNext(EventInfo data) {
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Errors are only logged: no toast is shown and the previously saved
                        // answer is left as it was.
                        Log.e("event_info: " + code + " " + msg);
                    }
                });
    }

    public static class Data {
        private Event event;
        private Game game;

        public Event getEvent() {
            return event;
        }

        public Game getGame() {
            return game;
        }
    }

    public static class Event {
        private boolean status;
        private String icon;
        private String address;

        public boolean isStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class Game {
        private String gameUrl;
        private String downloadUrl;

        public String getGameUrl() {
            return gameUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
