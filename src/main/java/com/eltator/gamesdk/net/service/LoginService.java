package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.ContextHolder;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

/** Game-info upload, sent synchronously on the caller's thread. */
public class LoginService {

    /** The answer's ret, -1 when the request or its parsing fails. The info is kept: the player is in the game. */
    public int uploadGameInfo(String info, String appId, String time) {
        // Saved before sending, so the info is kept even when the upload fails.
        SPUtils.put(ContextHolder.getContext(), SPUtils.GAME_USR_INFO, info);
        // Blocks the caller's thread; appid here replaces gAppId in the body, while sign is still
        // computed from gAppId and the given time.
        String body = TwHttpUtils.getInstance().post().url(BaseService.GAME_INFO_URL).addDo("game_info")
                .addParams("info", info).addParams("appid", appId).overWriteTime(time).build().executeSync();
        BaseData answer = JsonUtils.fromJson(body, BaseData.class);
        return answer == null ? -1 : answer.getRet();
    }
}
