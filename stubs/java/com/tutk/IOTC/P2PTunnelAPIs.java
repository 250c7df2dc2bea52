// Stands in for TUTK's P2PTunnel agent (JNI over TUTK's native library): a UID the vendor cloud
// stand-in knows is reached on loopback, and each port mapping forwards 127.0.0.1:local to the device.
package com.tutk.IOTC;

import standin.cloud.Cloud;
import standin.device.AirDisk;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class P2PTunnelAPIs {
    public static final int TUNNEL_ER_NOT_INITIALIZED = -30000;
    public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -30002;
    public static final int TUNNEL_ER_DISCONNECTED = -30006;
    public static final int TUNNEL_ER_INVALID_SID = -30014;
    public static final int IOTC_ER_UNLICENSE = -10;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<Integer, Mapping> MAPPINGS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SID = new AtomicInteger();
    private static final AtomicInteger NEXT_MAP = new AtomicInteger();

    private volatile IP2PTunnelCallback callback;
    private volatile boolean initialized;

    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int errorCode, int sid);

        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info);
    }

    static final class Session {
        final int sid;
        final String uid;
        final AirDisk device;
        final P2PTunnelAPIs agent;

        Session(int sid, String uid, AirDisk device, P2PTunnelAPIs agent) {
            this.sid = sid;
            this.uid = uid;
            this.device = device;
            this.agent = agent;
        }
    }

    private static final class Mapping {
        final int sid;
        final ServerSocket server;
        final Set<Socket> links = ConcurrentHashMap.newKeySet();

        Mapping(int sid, ServerSocket server) {
            this.sid = sid;
            this.server = server;
        }

        void close() {
            P2PTunnelAPIs.close(server);
            for (Socket s : links) {
                P2PTunnelAPIs.close(s);
            }
        }
    }

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
        this.callback = callback;
    }

    public void setCallBack(IP2PTunnelCallback callback) {
        this.callback = callback;
    }

    /**
     * maxServers is ignored and the call always succeeds, whereas TUTK's agent uses it to bound
     * how many servers it serves.
     */
    public int P2PTunnelAgentInitialize(int maxServers) {
        initialized = true;
        return 0;
    }

    public int P2PTunnelAgentDeInitialize() {
        for (Session s : SESSIONS.values()) {
            if (s.agent == this) {
                end(s.sid);
            }
        }
        initialized = false;
        return 0;
    }

    /**
     * Asks the cloud for the device of uid; it must be on with remote access enabled. Returns the
     * session id, or an error (also put in errFromDevice[0]).
     */
    public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errFromDevice) {
        int ret;
        AirDisk device = Cloud.deviceByUid(uid);
        if (!initialized) {
            ret = TUNNEL_ER_NOT_INITIALIZED;
        } else if (device == null) {
            ret = IOTC_ER_UNLICENSE;
        } else if (!device.isOnline() || !device.isRemoteEnabled()) {
            ret = IOTC_ER_DEVICE_OFFLINE;
        } else {
            ret = NEXT_SID.getAndIncrement();
            SESSIONS.put(ret, new Session(ret, uid, device, this));
            watch(ret, device);
            sP2PTunnelSessionInfo info = new sP2PTunnelSessionInfo();
            info.SID = ret;
            info.RemoteIP = device.ip;
            info.RemotePort = device.port;
            IP2PTunnelCallback cb = callback;
            if (cb != null) {
                cb.onTunnelSessionInfoChanged(info);
            }
        }
        if (errFromDevice != null && errFromDevice.length > 0) {
            errFromDevice[0] = ret < 0 ? ret : 0;
        }
        return ret;
    }

    /**
     * The size is ignored, while TUTK's agent applies it to the session's buffer.
     */
    public void P2PTunnel_SetBufSize(int sid, int size) {
    }

    /** Listens on 127.0.0.1:localPort; every connection is forwarded to remotePort on the device. */
    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        Session s = SESSIONS.get(sid);
        if (s == null) {
            return TUNNEL_ER_INVALID_SID;
        }
        // Remote port 13111 goes to the device's port and 80 to its httpPort; any other number is
        // dialled unchanged, so 8080 stays 8080.
        int port = remotePort == 13111 ? s.device.port : remotePort == 80 ? s.device.httpPort : remotePort;
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), localPort));
        } catch (IOException e) {
            return TUNNEL_ER_BIND_LOCAL_SERVICE;
        }
        int index = NEXT_MAP.getAndIncrement();
        Mapping m = new Mapping(sid, server);
        MAPPINGS.put(index, m);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket in = server.accept();
                    Socket out = new Socket();
                    m.links.add(in);
                    m.links.add(out);
                    AtomicInteger open = new AtomicInteger(2);
                    Runnable done = () -> {
                        if (open.decrementAndGet() == 0) {
                            close(in);
                            close(out);
                            m.links.remove(in);
                            m.links.remove(out);
                        }
                    };
                    daemon(() -> {
                        try {
                            out.connect(new InetSocketAddress(s.device.ip, port), 3000);
                        } catch (IOException e) {
                            close(in);
                            close(out);
                        }
                        daemon(() -> pump(out, in, done), "p2ptunnel-down").start();
                        pump(in, out, done);
                    }, "p2ptunnel-up").start();
                } catch (IOException e) {
                    // mapping stopped
                }
            }
        }, "p2ptunnel-map@" + localPort).start();
        return index;
    }

    public void P2PTunnelAgent_StopPortMapping(int index) {
        Mapping m = MAPPINGS.remove(index);
        if (m != null) {
            m.close();
        }
    }

    public int P2PTunnelAgent_Disconnect(int sid) {
        return end(sid) ? 0 : TUNNEL_ER_INVALID_SID;
    }

    public int P2PTunnelAgent_Connect_Stop(String uid) {
        for (Session s : SESSIONS.values()) {
            if (s.uid.equals(uid)) {
                end(s.sid);
            }
        }
        return 0;
    }

    private static boolean end(int sid) {
        Session s = SESSIONS.remove(sid);
        for (Map.Entry<Integer, Mapping> e : MAPPINGS.entrySet()) {
            if (e.getValue().sid == sid) {
                MAPPINGS.remove(e.getKey());
                e.getValue().close();
            }
        }
        return s != null;
    }

    /** Ends the session when the device goes off or disables remote access, and reports it. */
    private void watch(int sid, AirDisk device) {
        daemon(() -> {
            while (SESSIONS.containsKey(sid)) {
                if (!device.isOnline() || !device.isRemoteEnabled()) {
                    end(sid);
                    IP2PTunnelCallback cb = callback;
                    if (cb != null) {
                        cb.onTunnelStatusChanged(TUNNEL_ER_DISCONNECTED, sid);
                    }
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "p2ptunnel-session").start();
    }

    /** Copies one direction; its end half-closes the other side, a failure closes both. */
    private static void pump(Socket from, Socket to, Runnable done) {
        byte[] buf = new byte[50 << 10];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            close(from);
            close(to);
        } finally {
            done.run();
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
