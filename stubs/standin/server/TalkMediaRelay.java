/*
 * Stand-in for the app's server (a server that can't be had): the walkie-talkie rooms' media
 * address, a UDP relay. A device says which room it is in with the head packet (opcode 1, the
 * room id, the user id) and is answered (opcode 2, the room id); each voice packet (opcode 3, the
 * room id in the same place) goes on to the other devices of that room as it came. It looks into
 * no sound.
 */
package standin.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TalkMediaRelay implements Runnable {

    private static final int MAGIC = 446687019;

    private final StandinServer server;
    private final DatagramSocket socket;
    /** the devices' addresses, by room id */
    private final Map<Integer, Set<SocketAddress>> rooms = new HashMap<Integer, Set<SocketAddress>>();

    private TalkMediaRelay(StandinServer server, DatagramSocket socket) {
        this.server = server;
        this.socket = socket;
    }

    /** Listens on the host and port (0: a free one). */
    static TalkMediaRelay start(StandinServer server, String host, int port) throws IOException {
        TalkMediaRelay relay = new TalkMediaRelay(server, new DatagramSocket(port, InetAddress.getByName(host)));
        Thread t = new Thread(relay, "standin-talk-media");
        t.setDaemon(true);
        t.start();
        return relay;
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                ByteBuffer bb = ByteBuffer.wrap(in.getData(), 0, in.getLength());
                if (in.getLength() < 9 || bb.getInt(1) != MAGIC) {
                    continue;
                }
                int room = bb.getInt(5);
                if (bb.get(0) == 1) {
                    synchronized (rooms) {
                        Set<SocketAddress> members = rooms.get(room);
                        if (members == null) {
                            members = new LinkedHashSet<SocketAddress>();
                            rooms.put(room, members);
                        }
                        members.add(in.getSocketAddress());
                    }
                    ByteBuffer answer = ByteBuffer.allocate(9).put((byte) 2).putInt(MAGIC).putInt(room);
                    socket.send(new DatagramPacket(answer.array(), 9, in.getSocketAddress()));
                } else if (bb.get(0) == 3) {
                    List<SocketAddress> others = new ArrayList<SocketAddress>();
                    synchronized (rooms) {
                        Set<SocketAddress> members = rooms.get(room);
                        if (members != null) {
                            others.addAll(members);
                        }
                    }
                    others.remove(in.getSocketAddress());
                    for (SocketAddress to : others) {
                        socket.send(new DatagramPacket(in.getData(), in.getLength(), to));
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    server.log("talk media: " + e);
                }
            }
        }
    }
}
