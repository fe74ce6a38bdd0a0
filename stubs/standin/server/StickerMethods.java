/*
 * Stand-in for the app's server (a server that can't be had): stickers and GIFs (stickerproxy.*,
 * gifproxy.*). The sticker store and the GIFs a search finds are the server's catalogs
 * (StandinState.stickers, gifCatalog), empty until filled; each user's custom stickers and saved
 * GIFs are kept per user and synced to the user's devices.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.compgif.proto.GifPB;
import com.selvevik.javaserver.compgif.proto.SearchGifRequest;
import com.selvevik.javaserver.compgif.proto.SearchGifResponse;
import com.selvevik.javaserver.compgif.proto.SyncUserGifRequest;
import com.selvevik.javaserver.compgif.proto.SyncUserGifResponse;
import com.selvevik.javaserver.compgif.proto.UserAddGifRequest;
import com.selvevik.javaserver.compgif.proto.UserAddGifResponse;
import com.selvevik.javaserver.compgif.proto.UserDelGifRequest;
import com.selvevik.javaserver.compgif.proto.UserDelGifResponse;
import com.selvevik.javaserver.compsticker.proto.GetStickerDetailRequest;
import com.selvevik.javaserver.compsticker.proto.GetStickerDetailResponse;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.compsticker.proto.SyncStickerListRequest;
import com.selvevik.javaserver.compsticker.proto.SyncStickerListResponse;
import com.selvevik.javaserver.compsticker.proto.UploadStickerCustomizeRequest;
import com.selvevik.javaserver.compsticker.proto.UploadStickerCustomizeResponse;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okio.ByteString;

final class StickerMethods extends Methods {

    /** GIFs per page of a search. */
    static final int GIF_PAGE = 25;

    private StickerMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        StickerMethods m = new StickerMethods(server);
        server.addRpcMethod("stickerproxy.syncStickerList", m::syncStickerList);
        server.addRpcMethod("stickerproxy.getStickerDetail", m::getStickerDetail);
        server.addRpcMethod("stickerproxy.uploadStickerCustomize", m::uploadStickerCustomize);
        server.addRpcMethod("gifproxy.searchGif", m::searchGif);
        server.addRpcMethod("gifproxy.syncUserGif", m::syncUserGif);
        server.addRpcMethod("gifproxy.userAddGif", m::userAddGif);
        server.addRpcMethod("gifproxy.userDelGif", m::userDelGif);
    }

    /**
     * The store's sticker sets when the app's copy is older than the store, and the caller's custom
     * stickers when its copy of them is older; with the times of both.
     */
    private byte[] syncStickerList(long uid, byte[] req) throws Exception {
        SyncStickerListRequest r = parse(req, SyncStickerListRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            SyncStickerListResponse.Builder b = new SyncStickerListResponse.Builder()
                    .ret(OK)
                    .serverStickerSyncTimestamp(state.stickerTime)
                    .serverCustomizeSyncTimestamp(me.customStickerTime);
            if (val(r.clientStickerSyncTimestamp) != state.stickerTime) {
                List<StickerPB> online = new ArrayList<StickerPB>();
                for (StickerPB s : state.stickers.values()) {
                    if (val(s.online)) {
                        online.add(s);
                    }
                }
                b.stickerList(online);
            }
            if (val(r.clientCustomizeSyncTimestamp) != me.customStickerTime) {
                b.stickerCustomizeList(new ArrayList<StickerCustomizePB>(me.customStickers.values()));
            }
            return b.build().toByteArray();
        }
    }

    private byte[] getStickerDetail(long uid, byte[] req) throws Exception {
        GetStickerDetailRequest r = parse(req, GetStickerDetailRequest.class);
        synchronized (state) {
            StickerPB s = state.stickers.get(val(r.sid));
            if (s == null) {
                return new GetStickerDetailResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_STICKER_NOT_EXISTS)).build().toByteArray();
            }
            return new GetStickerDetailResponse.Builder().ret(OK).stickerDetail(s).build().toByteArray();
        }
    }

    /** Takes the caller's custom stickers sent (added, reordered or deleted) by sticker id. */
    private byte[] uploadStickerCustomize(long uid, byte[] req) throws Exception {
        UploadStickerCustomizeRequest r = parse(req, UploadStickerCustomizeRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            for (StickerCustomizePB c : list(r.stickerCustomize)) {
                me.customStickers.put(val(c.sid), new StickerCustomizePB.Builder(c).uid(uid).build());
            }
            me.customStickerTime = state.nextSrvTime();
        }
        return new UploadStickerCustomizeResponse.Builder().ret(OK).uploadSuccess(true).build().toByteArray();
    }

    /**
     * GIFs of the catalog whose words hold the keyword, a page at a time; extra_info carries where
     * the next page starts.
     */
    private byte[] searchGif(long uid, byte[] req) throws Exception {
        SearchGifRequest r = parse(req, SearchGifRequest.class);
        String key = val(r.keyword).trim().toLowerCase(Locale.ROOT);
        int from = 0;
        if (r.extra_info != null && r.extra_info.size() > 0) {
            from = Integer.parseInt(r.extra_info.string(Charset.forName("UTF-8")));
        }
        List<GifPB> found = new ArrayList<GifPB>();
        synchronized (state) {
            for (Map.Entry<GifPB, String> e : state.gifCatalog.entrySet()) {
                if (key.isEmpty() || e.getValue().toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(e.getKey());
                }
            }
        }
        int to = Math.min(found.size(), from + GIF_PAGE);
        SearchGifResponse.Builder b = new SearchGifResponse.Builder()
                .ret(OK)
                .gif(from < to ? found.subList(from, to) : new ArrayList<GifPB>())
                .has_more(to < found.size());
        if (to < found.size()) {
            b.next_extra_info(ByteString.encodeUtf8(String.valueOf(to)));
        }
        return b.build().toByteArray();
    }

    private byte[] syncUserGif(long uid, byte[] req) throws Exception {
        parse(req, SyncUserGifRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new SyncUserGifResponse.Builder().ret(OK).gif(new ArrayList<GifPB>(me.gifs.values())).build().toByteArray();
        }
    }

    private byte[] userAddGif(long uid, byte[] req) throws Exception {
        UserAddGifRequest r = parse(req, UserAddGifRequest.class);
        StandinState.User me = caller(uid);
        if (r.gif == null || r.gif.gifid == null) {
            return new UserAddGifResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        synchronized (state) {
            me.gifs.put(r.gif.gifid, r.gif);
        }
        return new UserAddGifResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] userDelGif(long uid, byte[] req) throws Exception {
        UserDelGifRequest r = parse(req, UserDelGifRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.gifs.remove(r.gif_id);
        }
        return new UserDelGifResponse.Builder().ret(OK).build().toByteArray();
    }
}
