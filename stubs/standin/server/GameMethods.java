/*
 * Stand-in for the app's server (a server that can't be had): the catalog-type miscproxy calls of
 * the game centre, ads, playground, social plugins, chat backgrounds and mini-games, each answered
 * from its catalog in StandinState (empty until a test fills it), and the ids the server gives
 * users in mini-game apps (miscproxy.getPlayerId) and in registered third-party apps
 * (miscproxy.thirdPartyLogin).
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;
import com.selvevik.javaserver.misc.proto.GetBoxGameCenterInfoRequest;
import com.selvevik.javaserver.misc.proto.GetBoxGameCenterInfoResponse;
import com.selvevik.javaserver.misc.proto.GetChatBackgroundListRequest;
import com.selvevik.javaserver.misc.proto.GetChatBackgroundListResponse;
import com.selvevik.javaserver.misc.proto.GetGameCenterAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGameCenterAdInfoResponse;
import com.selvevik.javaserver.misc.proto.GetGameCenterJointAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGameCenterJointAdInfoResponse;
import com.selvevik.javaserver.misc.proto.GetHomeAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetHomeAdInfoResponse;
import com.selvevik.javaserver.misc.proto.GetMiniGameListRequest;
import com.selvevik.javaserver.misc.proto.GetMiniGameListResponse;
import com.selvevik.javaserver.misc.proto.GetMiniGameRequest;
import com.selvevik.javaserver.misc.proto.GetMiniGameResponse;
import com.selvevik.javaserver.misc.proto.GetPlayerIdRequest;
import com.selvevik.javaserver.misc.proto.GetPlayerIdResponse;
import com.selvevik.javaserver.misc.proto.GetPlaygroundInfoRequest;
import com.selvevik.javaserver.misc.proto.GetPlaygroundInfoResponse;
import com.selvevik.javaserver.misc.proto.GetSocialPluginRequest;
import com.selvevik.javaserver.misc.proto.GetSocialPluginResponse;
import com.selvevik.javaserver.misc.proto.HomeAppAdInfoPB;
import com.selvevik.javaserver.misc.proto.HomePageAdInfoPB;
import com.selvevik.javaserver.misc.proto.AppInfoPB;
import com.selvevik.javaserver.misc.proto.SocialPluginPB;
import com.selvevik.javaserver.misc.proto.ThirdPartyLoginRequest;
import com.selvevik.javaserver.misc.proto.ThirdPartyLoginResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.ByteString;

final class GameMethods extends Methods {

    /** Games per page of a box game centre list. */
    static final int BOX_PAGE = 20;
    /** GetHomeAdInfoResponse.ad_type of an app ad and of a page ad. */
    static final int AD_APP = 1;
    static final int AD_PAGE = 0;
    /** A third-party app's token stays valid this long. */
    static final long THIRD_PARTY_TOKEN_LIFETIME = 2 * 3600 * 1000L;

    private static final int NOT_FOUND = ECocoErrorcode.ECocoErrorcode_FAILED_ACCESS_RESOURCE.getValue();

    private GameMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        GameMethods m = new GameMethods(server);
        server.addRpcMethod("miscproxy.getGameCenterAdInfo", m::getGameCenterAdInfo);
        server.addRpcMethod("miscproxy.getGameCenterJointAdInfo", m::getGameCenterJointAdInfo);
        server.addRpcMethod("miscproxy.getBoxGameCenterInfo", m::getBoxGameCenterInfo);
        server.addRpcMethod("miscproxy.getHomeAdInfo", m::getHomeAdInfo);
        server.addRpcMethod("miscproxy.getPlaygroundInfo", m::getPlaygroundInfo);
        server.addRpcMethod("miscproxy.getSocialPlugin", m::getSocialPlugin);
        server.addRpcMethod("miscproxy.getChatBackgroundList", m::getChatBackgroundList);
        server.addRpcMethod("miscproxy.getMiniGameList", m::getMiniGameList);
        server.addRpcMethod("miscproxy.getMiniGame", m::getMiniGame);
        server.addRpcMethod("miscproxy.getPlayerId", m::getPlayerId);
        server.addRpcMethod("miscproxy.thirdPartyLogin", m::thirdPartyLogin);
    }

    private byte[] getGameCenterAdInfo(long uid, byte[] req) throws Exception {
        parse(req, GetGameCenterAdInfoRequest.class);
        synchronized (state) {
            return new GetGameCenterAdInfoResponse.Builder().ret(OK)
                    .ad_info(new ArrayList<GameCenterAdInfoPB>(state.gameCenterAds)).build().toByteArray();
        }
    }

    private byte[] getGameCenterJointAdInfo(long uid, byte[] req) throws Exception {
        parse(req, GetGameCenterJointAdInfoRequest.class);
        synchronized (state) {
            return new GetGameCenterJointAdInfoResponse.Builder().ret(OK)
                    .ad_info(new ArrayList<GameCenterJointAdInfoPB>(state.gameCenterJointAds)).build().toByteArray();
        }
    }

    /** Page pageNo (from 1) of the box list at the position. */
    private List<GameCenterAdInfoPB> boxPage(int position, int pageNo) {
        List<GameCenterAdInfoPB> l = state.boxGames.get(position);
        if (l == null || pageNo < 1) {
            return Collections.emptyList();
        }
        int from = (pageNo - 1) * BOX_PAGE;
        return new ArrayList<GameCenterAdInfoPB>(l.subList(Math.min(from, l.size()), Math.min(from + BOX_PAGE, l.size())));
    }

    /**
     * The game centre page (game_position below 0): the first page of each list with the titles;
     * one list (position 0 top, 1 middle, 2 bottom): its page pageNo, in the field of its
     * position.
     */
    private byte[] getBoxGameCenterInfo(long uid, byte[] req) throws Exception {
        GetBoxGameCenterInfoRequest r = parse(req, GetBoxGameCenterInfoRequest.class);
        int position = r.game_position == null ? -1 : r.game_position;
        int pageNo = r.pageNo == null ? 1 : r.pageNo;
        GetBoxGameCenterInfoResponse.Builder b = new GetBoxGameCenterInfoResponse.Builder().ret(OK);
        synchronized (state) {
            if (position < 0 || position == 0) {
                b.top(boxPage(0, position < 0 ? 1 : pageNo));
            }
            if (position < 0 || position == 1) {
                b.middle(boxPage(1, position < 0 ? 1 : pageNo));
            }
            if (position < 0 || position == 2) {
                b.bottom(boxPage(2, position < 0 ? 1 : pageNo));
            }
            b.top_title(state.boxTitles.get(0)).bottom_title(state.boxTitles.get(2));
        }
        return b.build().toByteArray();
    }

    /** The launch ad, as an app ad or a page ad; no ad type when there is none. */
    private byte[] getHomeAdInfo(long uid, byte[] req) throws Exception {
        parse(req, GetHomeAdInfoRequest.class);
        com.squareup.wire.Message ad;
        synchronized (state) {
            ad = state.homeAd;
        }
        GetHomeAdInfoResponse.Builder b = new GetHomeAdInfoResponse.Builder().ret(OK);
        if (ad instanceof HomeAppAdInfoPB || ad instanceof HomePageAdInfoPB) {
            b.ad_type(ad instanceof HomeAppAdInfoPB ? AD_APP : AD_PAGE).ad_info(ByteString.of(ad.toByteArray()));
        }
        return b.build().toByteArray();
    }

    private byte[] getPlaygroundInfo(long uid, byte[] req) throws Exception {
        parse(req, GetPlaygroundInfoRequest.class);
        synchronized (state) {
            return new GetPlaygroundInfoResponse.Builder().ret(OK).app(new ArrayList<AppInfoPB>(state.playground)).build().toByteArray();
        }
    }

    private byte[] getSocialPlugin(long uid, byte[] req) throws Exception {
        parse(req, GetSocialPluginRequest.class);
        synchronized (state) {
            return new GetSocialPluginResponse.Builder().ret(OK)
                    .plugin(new ArrayList<SocialPluginPB>(state.socialPlugins)).game_center_banner(state.gameCenterBanner).build().toByteArray();
        }
    }

    /**
     * The chat backgrounds with their thumbnails; the version is when the list last changed, in
     * digits of one width, so a newer list compares greater.
     */
    private byte[] getChatBackgroundList(long uid, byte[] req) throws Exception {
        parse(req, GetChatBackgroundListRequest.class);
        List<String> images = new ArrayList<String>();
        List<String> thumbs = new ArrayList<String>();
        String version;
        synchronized (state) {
            for (Map.Entry<String, String> e : state.chatBackgrounds.entrySet()) {
                images.add(e.getKey());
                thumbs.add(e.getValue());
            }
            version = String.format("%019d", state.chatBackgroundTime);
        }
        return new GetChatBackgroundListResponse.Builder().ret(OK).version(version).images(images).thumbs(thumbs).build().toByteArray();
    }

    private byte[] getMiniGameList(long uid, byte[] req) throws Exception {
        parse(req, GetMiniGameListRequest.class);
        synchronized (state) {
            return new GetMiniGameListResponse.Builder().ret(OK).game(new ArrayList<MiniGamePB>(state.miniGames.values())).build().toByteArray();
        }
    }

    /** The mini-game with the game id (and of the app, when one is given). */
    private byte[] getMiniGame(long uid, byte[] req) throws Exception {
        GetMiniGameRequest r = parse(req, GetMiniGameRequest.class);
        MiniGamePB g;
        synchronized (state) {
            g = r.game_id == null ? null : state.miniGames.get(r.game_id);
        }
        if (g == null || (r.app_id != null && g.app_id != null && !r.app_id.equals(g.app_id))) {
            return new GetMiniGameResponse.Builder().ret(NOT_FOUND).build().toByteArray();
        }
        return new GetMiniGameResponse.Builder().ret(OK).game(g).build().toByteArray();
    }

    /** The id of the user (uid of the request) in the app: made on first ask, then kept. */
    private byte[] getPlayerId(long uid, byte[] req) throws Exception {
        GetPlayerIdRequest r = parse(req, GetPlayerIdRequest.class);
        long user = val(r.uid);
        if (state.userByUid(user) == null || r.app_id == null) {
            return new GetPlayerIdResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
        }
        synchronized (state) {
            String key = r.app_id + ":" + user;
            Long id = state.playerIds.get(key);
            if (id == null) {
                id = state.nextId();
                state.playerIds.put(key, id);
            }
            return new GetPlayerIdResponse.Builder().ret(OK).player_id(id).build().toByteArray();
        }
    }

    /**
     * Signs the caller in to a registered app: its open id there (made on first sign-in, then
     * kept) and a new token valid for THIRD_PARTY_TOKEN_LIFETIME.
     */
    private byte[] thirdPartyLogin(long uid, byte[] req) throws Exception {
        ThirdPartyLoginRequest r = parse(req, ThirdPartyLoginRequest.class);
        caller(uid);
        synchronized (state) {
            String domain = r.app_id == null ? null : state.thirdPartyApps.get(r.app_id);
            if (domain == null) {
                return new ThirdPartyLoginResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_THIRD_PARTY_APP_ID_NOT_REGISTERED)).build().toByteArray();
            }
            String key = r.app_id + ":" + uid;
            String[] old = state.thirdPartyLogins.get(key);
            long expires = System.currentTimeMillis() + THIRD_PARTY_TOKEN_LIFETIME;
            String[] login = {old == null ? state.newQrCode() : old[0], state.newQrCode() + state.newQrCode(), String.valueOf(expires)};
            state.thirdPartyLogins.put(key, login);
            server.log("third-party login of uid " + uid + " to app " + r.app_id);
            return new ThirdPartyLoginResponse.Builder().ret(OK)
                    .open_id(login[0]).token(login[1]).expired(expires).domain(domain).build().toByteArray();
        }
    }
}
