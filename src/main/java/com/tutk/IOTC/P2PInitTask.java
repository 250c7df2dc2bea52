/*
 * Keeps one process-wide peer-to-peer tunnel to a device named by a UID. init connects with padded
 * credentials, maps several local ports onto device ports through the tunnel and reports the
 * outcome to a listener, while unInit stops those mappings, ends the session and resets state.
 * Both methods run under one ReentrantLock and share the session id, the mapping indices and the
 * isTutkInited flag. A new connection is attempted only after unInit has cleared that flag, and
 * tunnel status events reach an optional disconnect listener through the inner callback filter.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class P2PInitTask {
    public final static String TUTK_LISTEN_LOCAL_IP = "127.0.0.1";

    public final static int TUTK_LISTEN_LOCAL_PORT_DEFAULT_VALUE = 13428;
    /**
     * Starts at the default and grows by a random 0 to 99 on every attempt in mapHttpPort until
     * unInit restores it, so callers must read this field rather than the default to find the
     * listening port.
     */
    public volatile static int TUTK_LISTEN_LOCAL_PORT = TUTK_LISTEN_LOCAL_PORT_DEFAULT_VALUE;

    public final static int TUTK_LISTEN_LOCAL_NATIVE_PORT_DEFAULT_VALUE = 13128;
    /**
     * Drifts the same way as TUTK_LISTEN_LOCAL_PORT, but through mapLocalNativePort, and is also
     * reset by unInit.
     */
    public volatile static int TUTK_LISTEN_LOCAL_NATIVE_PORT = TUTK_LISTEN_LOCAL_NATIVE_PORT_DEFAULT_VALUE;

    public final static int TUTK_LISTEN_LOCAL_BT_PORT_VALUE = 16800;
    /**
     * Nothing in this class changes this port, so the mapping listens on 16800 locally and targets
     * the same number remotely.
     */
    public volatile static int TUTK_LISTEN_BT_PORT = TUTK_LISTEN_LOCAL_BT_PORT_VALUE;

    public final static int TUTK_LISTEN_LOCAL_VERYSYNC_LOCAL_PORT_VALUE = 13328;
    public volatile static int TUTK_LISTEN_VERYSYNC_PORT = TUTK_LISTEN_LOCAL_VERYSYNC_LOCAL_PORT_VALUE;

    private P2PTunnelAPIs m_commApis;
    private int m_nInit = -1;
    /**
     * Session id returned by P2PTunnelAgent_Connect, where a negative value means not connected;
     * it gates the port mappings, chooses between disconnect and connect-stop in unInit, and
     * filters tunnel status events.
     */
    private int nStart = -1;
    private static volatile P2PInitTask mInstance;
    /**
     * Mapping indices returned by P2PTunnelAgent_PortMapping; -1 means no mapping, and unInit
     * stops only the non-negative ones.
     */
    private int m_nMapIndex = -1;
    private int m_nMapIndex2 = -1;
    private int m_nMapIndex3 = -1;
    private int m_nMapIndex4 = -1;
    private int m_nMapIndex5 = -1;

    private Lock mLock = new ReentrantLock();
    public volatile AtomicBoolean isTutkInited = new AtomicBoolean(false);
    /**
     * Kept so that unInit can cancel a connection attempt by UID when no session id was obtained.
     */
    private String gUid;
    private P2PTunnelAPIs.IP2PTunnelCallback mIP2PTunnelCallbackHolder;

    private StatuListenter listenter;


    private P2PInitTask() {
        // The one callback object is handed to every P2PTunnelAPIs instance that init creates.
        mIP2PTunnelCallbackHolder = new IP2PTunnelCallbackFilter();
    }

    /**
     * Double-checked locking on the volatile field, so the lock is taken only until the instance
     * exists.
     */
    public static P2PInitTask getInstance() {
        if (mInstance == null) {
            synchronized (P2PInitTask.class) {
                if (mInstance == null) {
                    mInstance = new P2PInitTask();
                }
            }
        }

        return mInstance;
    }

    public void setTutkStatuChangeListener(StatuListenter l) {
        this.listenter = l;
    }

    public void init(String uid, OnP2PInitListener listener) {
        St_SInfo sInfo = new St_SInfo();
        try {
            mLock.lock();
            // When already initialised, the body is skipped and the finally block reports success
            // from the nStart left by the earlier connect.
            if (!isTutkInited.get()) {
                // p2ptunnel工具类
                m_commApis = new P2PTunnelAPIs(mIP2PTunnelCallbackHolder);
                // 初始化p2p通道，参数为p2p节点数量
                m_nInit = m_commApis.P2PTunnelAgentInitialize(4);
                // 与P2P设备进行连接，用户名和密码各补齐到64个字符
                String szUserName = "Tutk.com";
                String szPassword = "P2P Platform";

                // The username grows from 8 to 64 characters by appending NUL characters; the
                // password is padded from 12 to 64 the same way.
                if (szUserName.length() < 64) {
                    while (szUserName.length() < 64) {
                        szUserName += "\0";
                    }
                }
                if (szPassword.length() < 64) {
                    while (szPassword.length() < 64) {
                        szPassword += "\0";
                    }
                }

                // Both padded parts are ASCII or NUL, so the buffer is 128 bytes, one per
                // character.
                byte[] baAuthData = (szUserName + szPassword).getBytes();
                // One-element array used as an out parameter for the error code the connect call
                // reports.
                final int[] pnErrFromDeviceCB = new int[1];
                String strUID = uid;
                gUid = uid;
                nStart = m_commApis.P2PTunnelAgent_Connect(strUID, baAuthData,
                        baAuthData.length, pnErrFromDeviceCB);

                Log.d("P2PInitTask", "P2PTunnelAgent_Connect(.)=" + nStart);
                Log.d("P2PInitTask", "P2PTunnelAgent_Connect(.) Error Message = "
                        + pnErrFromDeviceCB[0]);
                if (nStart >= 0) {
                    // 设置缓冲区大小
                    int size = 50 << 10;
                    // 50 << 10 gives a buffer of 51200 bytes for this session.
                    m_commApis.P2PTunnel_SetBufSize(nStart, size);

                    // Each mapping runs only once a session id exists and retries on its own, so
                    // one failed mapping leaves its index negative without stopping the others.
                    m_nMapIndex = mapLocalNativePort();
                    m_nMapIndex2 = mapHttpPort();
                    m_nMapIndex3 = mapBtPort();
                    m_nMapIndex5 = mapVerysyncPort();
                    // sInfo is filled only on a successful connect; a failed connect still passes
                    // the empty object to the listener.
                    IOTCAPIs.IOTC_Session_Check(nStart, sInfo);
                }
            }
        } catch (Exception e) {

        } finally {
            // The finally block runs whether or not the body throws, so the flag and the listener
            // always reflect nStart, and the listener is called while the lock is still held.
            isTutkInited.set((nStart >= 0));
            if (listener != null) {
                if (nStart >= 0) {
                    listener.onInitFinish(true, sInfo);
                } else {
                    listener.onInitFinish(false, sInfo);
                }
            }

            mLock.unlock();
        }
    }

    private int mapLocalNativePort() {
        int ret;
        boolean needTryAgain = false;
        int cout = 0;
        do {

            int randomNum = new Random().nextInt(100);
            // Example: on the first call 13128 + 42 gives 13170; if that mapping fails, the next
            // attempt adds another random value, such as 7, to reach 13177.
            TUTK_LISTEN_LOCAL_NATIVE_PORT += randomNum;

            ret = m_commApis.P2PTunnelAgent_PortMapping(nStart,
                    TUTK_LISTEN_LOCAL_NATIVE_PORT, 13111);
            cout++;
            // At most three mapping calls with 50 ms pauses between them; the last result is
            // returned, and it is negative if all three failed.
            needTryAgain = cout < 3 && ret < 0;
            if (needTryAgain) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (needTryAgain);
        return ret;
    }

    private int mapHttpPort() {
        int ret;
        boolean needTryAgain = false;
        int cout = 0;
        do {
            int randomNum = new Random().nextInt(100);
            TUTK_LISTEN_LOCAL_PORT += randomNum;
            ret = m_commApis.P2PTunnelAgent_PortMapping(nStart,
                    TUTK_LISTEN_LOCAL_PORT, 80);
            cout++;
            needTryAgain = cout < 3 && ret < 0;
            if (needTryAgain) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (needTryAgain);
        return ret;
    }

    /**
     * Unlike the local and HTTP mappings, retries here reuse the same local port.
     */
    private int mapBtPort() {
        int ret;
        boolean needTryAgain = false;
        int cout = 0;
        do {
            new Random().nextInt(100);
            ret = m_commApis.P2PTunnelAgent_PortMapping(nStart,
                    TUTK_LISTEN_BT_PORT, TUTK_LISTEN_LOCAL_BT_PORT_VALUE);
            cout++;
            needTryAgain = cout < 3 && ret < 0;
            if (needTryAgain) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (needTryAgain);
        return ret;
    }

    private int mapVerysyncPort() {
        int ret;
        boolean needTryAgain = false;
        int cout = 0;
        do {
            new Random().nextInt(100);
            // Retries reuse the fixed local port and target remote port 8886.
            ret = m_commApis.P2PTunnelAgent_PortMapping(nStart,
                    TUTK_LISTEN_VERYSYNC_PORT, 8886);
            cout++;
            needTryAgain = cout < 3 && ret < 0;
            if (needTryAgain) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (needTryAgain);
        return ret;
    }

    public boolean isP2PInited() {
        return isTutkInited.get();
    }

    public void unInit() {
        try {
            mLock.lock();
            // Teardown runs only after a successful init; the finally block still clears the flag
            // either way.
            if (isTutkInited.get()) {
                if (m_commApis != null) {
                    if (m_nMapIndex >= 0) {
                        m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex);
                    }

                    if (m_nMapIndex2 >= 0) {
                        m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex2);
                    }
                    if (m_nMapIndex3 >= 0) {
                        m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex3);
                    }
                    if (m_nMapIndex4 >= 0) {
                        m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex4);
                    }
                    if (m_nMapIndex5 >= 0) {
                        m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex5);
                    }

                    // With a live session it disconnects, and otherwise it cancels any pending
                    // connect for the stored UID.
                    if (nStart >= 0) {
                        int ret_disconnect = m_commApis
                                .P2PTunnelAgent_Disconnect(nStart);
                        Log.d("P2PInitTask", "AUTO_BACK_UP P2PTunnelAgent_Disconnect:"
                                + ret_disconnect);
                    } else {
                        int ret_stop = m_commApis
                                .P2PTunnelAgent_Connect_Stop(gUid);
                        Log.d("P2PInitTask", "AUTO_BACK_UP P2PTunnelAgent_Stop:"
                                + ret_stop);
                    }

                    int deInitialize_result = m_commApis
                            .P2PTunnelAgentDeInitialize();
                    Log.d("P2PInitTask", "deInitialize_result : " + deInitialize_result);
                    // Detaching the callback stops further status events from reaching the filter
                    // after deinitialisation.
                    m_commApis.setCallBack(null);
                }
                m_nMapIndex = -1;
                m_nMapIndex2 = -1;
                m_nMapIndex3 = -1;
                m_nMapIndex4 = -1;
                m_nMapIndex5 = -1;
                m_nInit = -1;
                nStart = -1;

                // Only these two ports drift during mapping, so only they need to be reset to
                // their defaults.
                TUTK_LISTEN_LOCAL_PORT = TUTK_LISTEN_LOCAL_PORT_DEFAULT_VALUE;
                TUTK_LISTEN_LOCAL_NATIVE_PORT = TUTK_LISTEN_LOCAL_NATIVE_PORT_DEFAULT_VALUE;

            }
        } catch (Exception e) {

        } finally {
            isTutkInited.set(false);
            mLock.unlock();
        }

    }

    public interface StatuListenter {
        void disConnect();
    }

    /**
     * Inner, non-static class, so it reads the outer nStart and listenter at the moment each event
     * arrives.
     */
    public class IP2PTunnelCallbackFilter implements P2PTunnelAPIs.IP2PTunnelCallback {

        @Override
        public void onTunnelStatusChanged(int errorCode, int nSID) {
            System.out.println("TunnelStatusChanged  errorCode : " + errorCode + "   nSID : " + nSID + "   nStart : " + nStart);
            // Events for other sessions are ignored, and only error code -30006 is forwarded as a
            // disconnect.
            if (listenter != null && nStart == nSID) {
                if (errorCode == -30006) {
                    listenter.disConnect();
                }
            }
        }

        @Override
        public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object) {
            System.out.println("sP2PTunnelSessionInfo changed!!!!!!!");
            if (object != null) {
                System.out.println("test getRemoteIP" + object.toString());
            }
            // Logs the change and returns 0 for every call.
            return 0;
        }
    }

    public interface OnP2PInitListener {
        void onInitFinish(boolean success, St_SInfo info);
    }

}
