/*
 * Singleton that turns each decoded Envelope from UdpServer into replies, pad add/remove notices
 * and input events, and queues outgoing packets for the network loop. It registers itself as
 * UdpServer's packet handler when constructed. onMessage runs on whatever thread runs SelectorLoop
 * and picks its work from the message's sequence value. Pad creation, removal notices and page
 * changes are posted to handler. Input events go straight to eventListener on the calling thread.
 * Replies go into pendingResponses under its lock, and enqueue wakes the selector so
 * SelectorLoop's hasPending and poll drain them one packet per writable event. updateGame stores
 * the current ControllerConfig and pushes it to every known virtual pad.
 */
package cn.elreza.gamepad.server;

import android.os.Handler;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.utils.GamePadLog;
import cn.elreza.gamepad.vo.GamePad;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Android TV Server的实现，负责client连接的管理以及消息的处理
 */
public class GamePadServer
        implements UdpServer.PacketHandler {
    public static final String TAG = GamePadServer.class.getSimpleName();

    /**
     * Created lazily in getInstance, which synchronizes on the class so only one instance is ever
     * built.
     */
    private static GamePadServer instance;
    final String brandName = "KO-VGP";
    public String serverId;
    public String serverName;

    public PadListener padListener;
    public GameListProvider gameListProvider;
    public PadEventListener eventListener;
    public Handler handler;
    public ControllerConfig currentGame;
    public Thread thread;
    /**
     * Stays 1 inside this class. It is sent as the host-level port field of every update message,
     * while the per-pad id travels in the nested config.
     */
    private int playerIndex = 1;

    /**
     * Shared between the threads that call enqueue (network loop, handler thread, updateGame
     * callers) and the network loop that drains it. Every access locks on the list itself.
     */
    private final LinkedList<UdpServer.OutPacket> pendingResponses = new LinkedList<UdpServer.OutPacket>();

    /**
     * Hooks this object into UdpServer so the network loop delivers packets here and polls its
     * queue. Being private, it only runs through getInstance.
     */
    private GamePadServer() {
        UdpServer.getInstance().listener = this;
    }

    public static synchronized GamePadServer getInstance() {
        if (instance == null) {
            instance = new GamePadServer();
        }
        return instance;
    }

    /**
     * The pad is looked up on the handler thread when the Runnable runs, not when this is called,
     * so a pad that is gone by then produces no callback. If handler or padListener is null at
     * call time, the notice is dropped. padListener is checked again inside because it may change
     * before the post runs.
     */
    void notifyPadRemoved(final String address) {
        if (handler != null && padListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GamePad gamePad = GamePadManager.getInstance().getVirtualGamePad(address);
                    if (gamePad != null) {
                        if (padListener != null) {
                            padListener.onPadRemoved(gamePad);
                        }
                    }
                }
            });
        }
    }

    /**
     * least holds the last-seen wall-clock time in ms. KeepAliveHandler compares it against its
     * 9000 ms limit.
     */
    static void refreshPadTimestamp(GamePad gamePad) {
        if (gamePad != null) {
            gamePad.least = System.currentTimeMillis();
        }
    }

    /**
     * Status reply with sequence 6, carrying serverId in the page-name field and index 0. It is
     * sent for disconnect requests (5) and for input from senders that are not a known pad (7).
     */
    private cn.elreza.gamepad.server.Envelope buildStatusMessage() {
        cn.elreza.gamepad.server.Envelope envelope = cn.elreza.gamepad.server.Envelope
                .newBuilder()
                .setSequence(6)
                .setInfo(cn.elreza.gamepad.server.StatusMessage.newBuilder()
                        .setPageName(serverId)
                        .setPageIndex(0)
                        .build())
                .build();
        return envelope;
    }

    /**
     * Update reply with sequence 4. The HostInfo port uses the field this.playerIndex (always 1),
     * while the nested config port uses the parameter. The config's fields are read directly, so
     * currentGame must be set through updateGame before any client connects.
     */
    private cn.elreza.gamepad.server.Envelope buildUpdateMessage(ControllerConfig controllerConfig, int playerIndex) {
        cn.elreza.gamepad.server.Envelope envelope = cn.elreza.gamepad.server.Envelope
                .newBuilder()
                .setSequence(4)
                .setConfig(cn.elreza.gamepad.server.HostInfo.newBuilder()
                        .setName(serverId)
                        .setAddress(serverName)
                        .setPort(this.playerIndex)
                        .setExtra("1.2")
                        .setConfig(cn.elreza.gamepad.server.ControllerConfigMessage
                                .newBuilder()
                                .setName(controllerConfig.name)
                                .setPort(playerIndex)
                                .setWidth(controllerConfig.buttonNumber)
                                .setBitrate(controllerConfig.stickType)
                                .setHeight(controllerConfig.stickWays)
                                .setFrameRate(controllerConfig.controllerId)
                                .setQuality(controllerConfig.extraFlags)
                                .build())
                        .build())
                .build();
        return envelope;
    }

    /**
     * Game-list page with sequence 9. The JSON page goes in the address field and the stage in the
     * port field: 1 marks the first page and 2 marks every later page.
     */
    private cn.elreza.gamepad.server.Envelope buildGameListResponse(int stage, String returnString) {
        GamePadLog.printInfo("buildResponseGameList() returnString = " + returnString);

        cn.elreza.gamepad.server.Envelope envelope = cn.elreza.gamepad.server.Envelope
                .newBuilder()
                .setSequence(9)
                .setExtra(cn.elreza.gamepad.server.GameListPage.newBuilder()
                        .setName(serverId)
                        .setAddress(returnString)
                        .setPort(stage)
                        .build())
                .build();
        return envelope;
    }

    /**
     * Returns null when the queue is empty, which SelectorLoop treats as nothing to send.
     */
    private UdpServer.OutPacket dequeue() {
        synchronized (pendingResponses) {
            return pendingResponses.poll();
        }
    }

    private void enqueue(UdpServer.OutPacket response) {
        synchronized (pendingResponses) {
            pendingResponses.add(response);
        }
        // Makes a select that is blocked return early so SelectorLoop checks hasPending again and
        // adds write interest. Without it the packet waits for the current select timeout, which
        // is up to 16 ms.
        UdpServer.getInstance().selector.wakeup();
    }

    /**
     * Dispatches on the sequence value. 1 is discovery and gets a sequence 2 reply with serverId
     * and serverName. 3 is connect, 5 is disconnect, 7 is input, 8 asks for the game list and 10
     * selects a page. Any other value is ignored. Every reply goes to the sender's address.
     */
    @Override
    public final void onMessage(cn.elreza.gamepad.server.Envelope komsg, SocketAddress address) {
        GamePadLog.printInfo(" komsg.Cmdtype:" + komsg.getSequence() + "socket address:" + address.toString());
        switch (komsg.getSequence()) {
            case 1:
                cn.elreza.gamepad.server.Envelope envelope = cn.elreza.gamepad.server.Envelope
                        .newBuilder()
                        .setSequence(2)
                        .setPayload(cn.elreza.gamepad.server.StringPairMessage.newBuilder()
                                .setFirst(serverId)
                                .setSecond(serverName)
                                .build())
                        .build();
                UdpServer.OutPacket response = new UdpServer.OutPacket(envelope, address);
                enqueue(response);
                break;
            case 3: {
                // Pads are keyed by the sender address string. A known pad that sends connect
                // again gets the current config again and has its timestamp refreshed.
                GamePad gamePad = GamePadManager.getInstance().getVirtualGamePad(address.toString());
                if (gamePad != null) {
                    cn.elreza.gamepad.server.Envelope resp = buildUpdateMessage(currentGame, gamePad.playerId);
                    response = new UdpServer.OutPacket(resp, address);
                    enqueue(response);
                    refreshPadTimestamp(gamePad);
                } else {
                    // A new client is only created when handler is set; otherwise the request is
                    // dropped. Its details are copied into VirtualPadInfo because the pad is built
                    // later on the handler thread.
                    final cn.elreza.gamepad.server.ConnectReq connectReq = komsg.getAudio();
                    if (connectReq != null) {
                        final VirtualPadInfo pInfo = new VirtualPadInfo();
                        pInfo.address = address;
                        pInfo.name = connectReq.getName();
                        pInfo.extra = connectReq.getPid();
                        pInfo.version = connectReq.getClientVersion();

                        //创建Virtual GamePad并通知有add事件
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GamePad gamePad = new GamePad();
                                    gamePad.isVirtual = true;
                                    gamePad.name = pInfo.name;
                                    gamePad.label = pInfo.name;
                                    gamePad.sAddress = pInfo.address;
                                    gamePad.version = pInfo.version;
                                    gamePad.descriptor = new StringBuilder(pInfo.address.toString()).append(pInfo.name).append(pInfo.version).toString();
                                    gamePad.isActive = true;
                                    try {
                                        int v = ((InetSocketAddress) pInfo.address).getAddress().getAddress()[3] & 0xff;
                                        gamePad.deviceId = -1 * v;
                                    } catch (Exception e) {
                                        gamePad.deviceId = -1;
                                    }
                                    gamePad.brandName = brandName;

                                    if (padListener != null) {
                                        // playerId is read only after onPadAdded returns, so
                                        // whatever the listener sets on the pad is what the client
                                        // receives in its update message.
                                        padListener.onPadAdded(gamePad);
                                    }

                                    int playerId = gamePad.playerId;
                                    GamePadLog.printInfo("playerId = " + playerId);

                                    cn.elreza.gamepad.server.Envelope resp = buildUpdateMessage(currentGame, playerId);
                                    UdpServer.OutPacket response = new UdpServer.OutPacket(resp, address);
                                    enqueue(response);
                                    refreshPadTimestamp(gamePad);

                                    // Called after the new pad's config has been queued, not
                                    // before.
                                    if (gameListProvider != null) {
                                        gameListProvider.onReady();
                                    }

                                }
                            });
                        }
                    }
                }
            }
            break;
            case 5:
                // Only a message carrying the power part is answered. The status reply is queued
                // first, then the removal notice is posted for this address.
                if (komsg.getPower() != null) {
                    response = new UdpServer.OutPacket(buildStatusMessage(), address);
                    enqueue(response);

                    notifyPadRemoved(address.toString());
                }
                break;
            case 8:
                if (gameListProvider != null) {
                    // The list must not be null. The loop sends pages of 4 games. For 10 games: at
                    // i=3 it sends items 0–3 as stage 1, at i=7 it sends items 4–7 as stage 2, and
                    // the tail sends items 8–9 as stage 2.
                    List<MGameSummary> data = gameListProvider.fetchGames();
                    int stage = 1;
                    int count = 0;
                    int gsize = 4;
                    int total = data.size();
                    for (int i = 0; i < total; i++) {
                        count++;
                        if (count == gsize) {
                            String returnString = GameSummaryJson.toJsonPage(data, i - gsize + 1, gsize);
                            // Only the first full page carries stage 1; after it, stage is 2 for
                            // the rest of the loop.
                            if (stage == 1) {
                                response = new UdpServer.OutPacket(buildGameListResponse(stage, returnString), address);
                                stage = 2;
                            } else {
                                response = new UdpServer.OutPacket(buildGameListResponse(stage, returnString), address);
                            }
                            enqueue(response);
                            count = 0;

                        }
                    }
                    // count is always below 4 here, so a last page is always sent. When the total
                    // is a multiple of 4, including 0, that page starts at total and holds 0
                    // items.
                    if (count < gsize) {
                        String returnString = GameSummaryJson.toJsonPage(data, total - count, count);

                        // Fewer than 4 games means no full page went out, so this single page is
                        // marked stage 1.
                        if (total < gsize) {
                            response = new UdpServer.OutPacket(buildGameListResponse(1, returnString), address);
                        } else {
                            response = new UdpServer.OutPacket(buildGameListResponse(2, returnString), address);
                        }
                        enqueue(response);
                    }

                }
                break;
            case 10:
                if (gameListProvider != null) {
                    // The page number is read on the network thread, but setPage runs on the
                    // handler thread. With no handler the request is dropped.
                    final int page = komsg.getDetail().getPage();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                gameListProvider.setPage(page);
                            }
                        });
                    }
                }
                break;
            case 7:
            // Input from a known pad that carries an input part is converted by
            // PadKeyEvents.fromState and delivered on this thread with no reply. Anything else
            // gets a status reply.
            GamePad gamePad = null;
            gamePad = GamePadManager.getInstance().getVirtualGamePad(address.toString());
            cn.elreza.gamepad.server.PadInputMessage event = komsg.getNetwork();
            if ((gamePad != null) && (event != null)) {
                PadKeyEvents keyEvent = PadKeyEvents.fromState(event);
                if (eventListener != null) {
                    eventListener.onPadEvent(gamePad, keyEvent);
                }
                break;
            }
            response = new UdpServer.OutPacket(buildStatusMessage(), address);
            enqueue(response);
            break;
        }
    }


    /**
     * Stores the config for later connects, then queues one update for each pad in the manager's
     * map. The map is iterated on the caller's thread. Each pad gets its own playerId, and the
     * packet is sent to its stored address.
     */
    public final void updateGame(ControllerConfig controllerConfig) {
        currentGame = controllerConfig;
        Map<String, GamePad> virtualGamePads = GamePadManager.getInstance().getVirtualGamePads();
        for (Map.Entry<String, GamePad> entry :
                virtualGamePads.entrySet()) {
            GamePad gamePad = entry.getValue();
            cn.elreza.gamepad.server.Envelope resp = buildUpdateMessage(controllerConfig, gamePad.playerId);
            GamePadLog.printInfo("updateGame: " + controllerConfig.name);
            UdpServer.OutPacket response = new UdpServer.OutPacket(resp, gamePad.sAddress);
            enqueue(response);
        }
    }

    //callback from UdpServer
    @Override
    public final UdpServer.OutPacket poll() {
        // Called by SelectorLoop once per writable event, so each event sends at most one queued
        // packet.
        return dequeue();
    }

    @Override
    public final boolean hasPending() {
        // Checked by SelectorLoop after every select pass to decide whether to ask for write
        // readiness.
        synchronized (pendingResponses) {
            return !pendingResponses.isEmpty();
        }
    }

    /**
     * Both callbacks run on the handler's thread.
     */
    public interface PadListener {
        void onPadAdded(GamePad gamePad);

        void onPadRemoved(GamePad gamePad);
    }

    /**
     * Called on the network loop's thread, not through handler.
     */
    public interface PadEventListener {
        void onPadEvent(GamePad gamePad, PadKeyEvents keyEvents);
    }

    /**
     * fetchGames runs on the network thread; setPage and onReady run on the handler thread.
     */
    public interface GameListProvider {
        List<MGameSummary> fetchGames();

        void setPage(int var);

        void onReady();
    }
}
