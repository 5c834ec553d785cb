/*
 * Finds TV boxes on the local Wi-Fi network in two ways at once and keeps those found in a shared
 * list. startSearch clears the list and runs SearchTask on a new thread. SearchTask reads the
 * IP-to-MAC table, sends several UDP discovery packets from one thread, and tries a TCP connect to
 * every known IP on every configured box port through a thread pool. UDP replies come back through
 * onPacket and are tried against each reply parser in turn. Any parser or TCP probe that
 * recognises a box builds a DeviceInfo from a BoxInfo entry and hands it to addDevice. The
 * listener hears onDeviceFound for each hit and onSearchTimeout 15 seconds after the search
 * starts, both on mHandler's thread.
 */
package com.ym.jitv.Common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.device.BoxInfo;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.device.IpMacTable;
import com.ym.jitv.Common.device.MacListReader;
import com.ym.jitv.Model.ShiJiaPacket;
import com.ym.jitv.connection.codec.StringCodec;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device searcher
 */
public class SearchDeviceManager implements UdpClient.DatagramListener {

    private static final String TAG = "SearchDeviceManagerAll";


    /**
     * Read only inside callbacks posted to mHandler; after clearListener sets it to null those
     * callbacks do nothing.
     */
    private SearchListener listener;
    private Context mContext;

    /**
     * Made on the first getInstance call with that call's context. Objects from newInstance are
     * separate but share the static device collections below.
     */
    private static SearchDeviceManager instance;
    public static final int SEARCH_PORT = 7000;
    /**
     * The multicast group of the Skyworth probe; the Java system property jitv.multicast replaces
     * it (127.0.0.1 where the box is a stand-in on this machine).
     */
    private static final String MULTICAST_ADDRESS = System.getProperty("jitv.multicast", "239.253.0.1");

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; the timeout and device-found callbacks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Both collections are static, so every instance, including those from newInstance, fills and
     * clears the same results. The map holds one device per MAC and the list keeps devices in the
     * order they were added.
     */
    private static Map<String, DeviceInfo> devicesByMac = Collections.synchronizedMap(new HashMap<String, DeviceInfo>());
    private static List<DeviceInfo> devices = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * isBoxConnected reports a connection whenever this box's id is anything other than -1.
     */
    public static DeviceInfo currentBox = new DeviceInfo();

    /**
     * Filled by SearchTask before any UDP probe goes out, so the reply handlers can look up the
     * sender's MAC by IP.
     */
    private IpMacTable deviceStore;

    /**
     * Set by startSearch and cleared by stopSearch; replies and probe results that arrive while it
     * is clear are dropped.
     */
    private volatile boolean searching;
    /**
     * UDP clients opened by the current search, kept so stopSearch can close them; keepProbe and
     * stopSearch both lock on this list.
     */
    private final List<UdpClient> probeClients = new ArrayList<>();

    /**
     * Posted 15 seconds after each search that starts; stopSearch, or a new startSearch, removes
     * it first, so only the latest search can time out.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onSearchTimeout();
            }
        }
    };

    private SearchDeviceManager(Context context) {
        init(context);
    }


    /**
     * Later calls return the same object and ignore their context; the context from the first call
     * is the one kept.
     */
    public static SearchDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchDeviceManager(context);
        }
        return instance;
    }

    public static SearchDeviceManager newInstance(Context context) {
        return new SearchDeviceManager(context);
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Runs on the receiver thread of each UDP client, so packets from different probes can be
     * dispatched in parallel. data is the whole 1024-byte receive buffer, not only the datagram's
     * bytes.
     */
    @Override
    public void onPacket(String ip, int port, byte[] data) {
        if (searching) {
            dispatchPacket(ip, port, data);
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.mContext = context;
    }

    /**
     * Cancels the pending timeout callback, closes the probe sockets, and makes the TCP probes that
     * have not run yet return at once. Devices already found stay in the list.
     */
    public void stopSearch() {
        // The flag is cleared before the clients are closed. A probe that registers at the same
        // moment then sees the stop inside keepProbe and closes its own client instead of being
        // left open.
        searching = false;
        mHandler.removeCallbacks(timeoutTask);
        synchronized (probeClients) {
            for (UdpClient client : probeClients) {
                client.stopReceiving();
            }
            probeClients.clear();
        }
    }

    /**
     * A probe client made after stopSearch is closed at once.
     */
    private void keepProbe(UdpClient client) {
        synchronized (probeClients) {
            if (searching) {
                probeClients.add(client);
            } else {
                client.stopReceiving();
            }
        }
    }

    /**
     * When Wi-Fi is down it returns with the old results kept and no timeout posted. When no
     * BoxInfo entries exist, the results have already been cleared and no timeout is posted
     * either.
     */
    public void startSearch() {
        if (!NetworkUtils.isWifiConnected(mContext)) {
            return;
        }

        clearDevices();
        // Checked after clearDevices, so the old results are gone even when no search follows.
        if (BoxInfoManager.getBoxCount() == 0) {
            Log.e(TAG, "boxInfo == null");
            return;
        }
        // Probing runs off the calling thread. The timeout below is posted for every search that
        // gets this far, whether or not a device is found; a search started again replaces it.
        searching = true;
        new Thread(new SearchTask()).start();

        // 15s后回调超时提示
        mHandler.removeCallbacks(timeoutTask);
        mHandler.postDelayed(timeoutTask, 15 * 1000);
    }

    /**
     * For example, 20 table entries and 6 box types give 120 TCP tasks on a pool of at most 300
     * threads. shutdown lets queued tasks run to the end but accepts no new ones; run returns
     * without waiting for them.
     */
    private class SearchTask implements Runnable {
        @Override
        public void run() {
            MacListReader reader = new MacListReader();
            // Must come before the probe thread starts, because the reply handlers read
            // deviceStore as soon as answers arrive.
            deviceStore = reader.refreshMacTable(mContext);
            Thread sendBroadcastThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each of the five senders opens its own UDP client and registers it through
                    // keepProbe; they run one after another on this thread.
                    sendSkyworthSearch();
                    sendBroadcastProbe();
                    sendYstenProbe();
                    sendAnymoteDiscover();
                    sendAmlogicConnect();
                }
            });
            sendBroadcastThread.start();


            ExecutorService executor = Executors.newFixedThreadPool(300);
            if (deviceStore.size() != 0) {
                for (int i = 0; i < deviceStore.size(); i++) {
                    final String ip = deviceStore.getIp(i);
                    final String mac = deviceStore.getMac(ip);
                    for (int j = 0; j < BoxInfoManager.getBoxCount(); j++) {
                        final int index = j;
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The box list is read by index on the pool thread, when the task
                                // runs.
                                BoxInfo boxInfo = BoxInfoManager.getBoxInfoByIndex(index);
                                probeBox(boxInfo, ip, mac);
                            }
                        });
                    }
                }
            }
            executor.shutdown();
        }
    }


    /**
     * A box counts as found when a plain TCP connect to its configured port on that IP succeeds;
     * nothing is sent or read. Box entries with port 0, an empty IP or a stopped search are
     * skipped, and any IO error is treated as no box there.
     */
    private void probeBox(BoxInfo boxInfo, String ip, String mac) {
        Socket socket = new Socket();

        String boxName = boxInfo.getBoxName();
        int boxId = boxInfo.getBoxId();
        int port = boxInfo.getPort();
        int canPush = boxInfo.getCanPush();

        if (port == 0 || TextUtils.isEmpty(ip) || !searching) {
            return;
        }

        try {
            socket.connect(new InetSocketAddress(ip, port));
            socket.setSoTimeout(5000);
            socket.setKeepAlive(false);

            Log.i(TAG, "onReceive() called with: ip = [" + ip + "], port = [" + port + "], data = [conn]");
            DeviceInfo device = new DeviceInfo();
            device.setBoxName(boxName);
            device.setBoxId(boxId);
            device.setPort(port);
            device.setCanPush(canPush);
            addDevice(device, ip, mac);
            // Keeps the connection open for one second before the finally block closes it.
            Thread.sleep(1000);
        } catch (IOException e) {
        } catch (InterruptedException e) {

        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * The first device added for a MAC is kept; later hits with the same MAC, from another probe
     * or box type, are dropped. The listener is still notified on every call, duplicates included.
     */
    private void addDevice(final DeviceInfo device, String ip, String mac) {
        device.setMac(mac);
        device.setIp(ip);
        // The lock makes the lookup and both inserts one step against the other probe threads and
        // against clearDevices, so the map and the list stay in step.
        synchronized (devicesByMac) {
            if (devicesByMac.get(mac) == null) {
                devicesByMac.put(mac, device);
                devices.add(device);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDeviceFound();
                }
            }
        });
    }


    private void sendBroadcastProbe() {
        // The 12-byte header is four shorts and one zero int in ByteBuffer's default big-endian
        // order, followed by the device model name's bytes.
        ByteBuffer packet = ByteBuffer.allocate(12 + Build.MODEL.length());
        packet.putShort((short) 0x0D);
        packet.putShort((short) 0x70);
        packet.putInt(0);
        packet.putShort((short) 0x5);
        packet.putShort((short) 0x100);
        packet.put(Build.MODEL.getBytes());

        UdpClient broadcaster = new UdpClient();
        broadcaster.enableBroadcast();
        broadcaster.setTimeout(SEARCH_PORT);
        // Receiving starts before the sends so early replies are not lost; this one client gets
        // the answers to both ports, 8000 and 8066.
        broadcaster.startReceiving(this);
        keepProbe(broadcaster);
        broadcaster.send(packet.array(), UdpClient.BROADCAST_ADDRESS, 8000);
        broadcaster.send(packet.array(), UdpClient.BROADCAST_ADDRESS, 8066);
    }

    /**
     * Skyworth
     */

    private void sendSkyworthSearch() {
        Log.i(TAG, "searchSkyworth: start");
        // The probe is {"cmd":"FINDSP","param":"","type":"search"}; replies whose cmd is FINDSP
        // are parsed by handleFindspJson.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "FINDSP");
            jsonObject.put("param", "");
            jsonObject.put("type", "search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One client sends the JSON probe and the text command both to the multicast group and as
        // a broadcast on port 1980, then the second text command to the group alone on port 1979.
        // All replies reach this manager through the one receiver.
        UdpClient udpClient = new UdpClient();
        udpClient.enableBroadcast();
        udpClient.setTimeout(SEARCH_PORT);
        udpClient.startReceiving(this);
        keepProbe(udpClient);

        // 组播
        udpClient.send(jsonObject.toString().getBytes(), MULTICAST_ADDRESS, 1980);
        // 广播
        udpClient.sendBroadcast(jsonObject.toString().getBytes(), 1980);
        // 组播
        String searchCommandA = "@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;";
        udpClient.send(searchCommandA.getBytes(), MULTICAST_ADDRESS, 1980);
        // 广播
        udpClient.sendBroadcast(searchCommandA.getBytes(), 1980);
        // 组播
        String searchCommandB = "@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;";
        udpClient.send(searchCommandB.getBytes(), MULTICAST_ADDRESS, 1979);
        Log.i(TAG, "searchSkyworth: end");
    }

    /**
     * YSten
     */

    private void sendYstenProbe() {

        // The command body is a single big-endian int 1, four bytes long.
        ByteBuffer cmd = ByteBuffer.allocate(4);
        cmd.putInt(1);

        // Bound to local port 5001 with address reuse; it broadcasts to port 5000.
        UdpClient udpClient = new UdpClient(5001);
        udpClient.enableBroadcast();
        udpClient.setTimeout(SEARCH_PORT);
        udpClient.startReceiving(this);
        keepProbe(udpClient);

        String packageName = "com.ysten.istouch.client.screenmoving.application.MainApplication";
        String channel = "com.ysten.istouch.server.service.NetworkService";
        int connectId = -74566;
        // The 32 bytes cover the eight ints written below: four leading fields, three length
        // prefixes and the trailing connect id, 8 × 4 = 32. With the two names at 65 and 47 bytes
        // and the 4-byte command, the buffer is 148 bytes and is filled exactly.
        int len = 32 + packageName.getBytes().length + channel.getBytes().length + cmd.array().length;

        ByteBuffer payload = ByteBuffer.allocate(len);
        // Fields in order: a fixed leading int, 1, 0 and the connect id, then each name and the
        // command behind its own length int, then the connect id again.
        payload.putInt(-1412567041);
        payload.putInt(1);
        payload.putInt(0);
        payload.putInt(connectId);
        payload.putInt(packageName.getBytes().length);
        payload.put(packageName.getBytes());
        payload.putInt(channel.getBytes().length);
        payload.put(channel.getBytes());
        payload.putInt(cmd.array().length);
        payload.put(cmd.array());
        payload.putInt(connectId);

        udpClient.sendBroadcast(payload.array(), 5000);
    }

    /**
     * AmLogic
     */
    private void sendAmlogicConnect() {
        UdpClient client = new UdpClient();
        client.enableBroadcast();
        client.setTimeout(SEARCH_PORT);
        client.startReceiving(this);
        keepProbe(client);
        // handleAmlogicReply accepts exactly this text followed by "-yes?" as the answer.
        client.sendBroadcast("amlogic-client-request-connect".getBytes(), 7001);
    }

    /**
     * Anymote
     */
    private void sendAnymoteDiscover() {
        UdpClient client = new UdpClient();
        client.enableBroadcast();
        client.setTimeout(SEARCH_PORT);
        client.startReceiving(this);
        keepProbe(client);
        client.sendBroadcast("discover _anymote._tcp 16789\n".getBytes(), 9101);
    }

    /**
     * Each parser checks the packet against its own format and returns quietly when it does not
     * match; matching one parser does not stop the others from running.
     */
    private void dispatchPacket(String ip, int port, byte[] data) {
        handleKonkaPacket(ip, port, data);
        handleFindspJson(ip, port, data);
        handleShiJiaPacket(ip, port, data);
        handleSplitReply(ip, port, data);
        handleAmlogicReply(ip, port, data);
    }

    /**
     * AmLogic
     * amlogic-client-request-connect-yes?
     */
    private void handleAmlogicReply(String ip, int port, byte[] data) {
        // trim removes the zero padding after the text, since String.trim drops every char up to
        // U+0020, NUL included.
        String val = new String(data).trim();
        String connectYes = "amlogic-client-request-connect-yes?";

        if (connectYes.equals(val)) {
            // The name, push flag, id and port all come from the box entry with id 12; the MAC is
            // looked up from the sender's IP.
            BoxInfo boxInfo = BoxInfoManager.getBoxInfoById(12);
            DeviceInfo device = new DeviceInfo();
            device.setBoxName(boxInfo.getBoxName());
            device.setCanPush(boxInfo.getCanPush());
            device.setBoxId(boxInfo.getBoxId());
            device.setPort(boxInfo.getPort());
            addDevice(device, ip, deviceStore.getMac(ip));
        }
    }

    /**
     * Reply split by " | ": the second field is the box name, the third the port
     */
    private void handleSplitReply(String ip, int port, byte[] data) {
        String dat = new String(data).trim();
        // For a reply like "a | Living Room | 8080", values is [a, Living Room, 8080], so the name
        // is Living Room and boxPort is 8080. Replies with fewer than three fields, or a third
        // field that is not a number, are ignored.
        String[] values = dat.split(" \\| ");

        if (values.length > 2) {
            String boxName = values[1];
            int boxPort;
            try {
                boxPort = Integer.parseInt(values[2]);
            } catch (NumberFormatException e) {
                return;
            }
            // The box entry with id 8 supplies the push flag, id and port. The name comes from the
            // reply, and the reply's port is kept only in the extra info, e.g. {"port":8080}.
            BoxInfo boxInfo = BoxInfoManager.getBoxInfoById(8);
            DeviceInfo device = new DeviceInfo();
            device.setBoxName(boxName);
            device.setCanPush(boxInfo.getCanPush());
            device.setBoxId(boxInfo.getBoxId());
            device.setPort(boxInfo.getPort());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("port", values[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            device.setExtraInfo(jsonObject.toString());
            jsonObject = new JSONObject();
            try {
                jsonObject.put("port", boxPort);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            device.setExtraInfo(jsonObject.toString());
            addDevice(device, ip, deviceStore.getMac(ip));
        }
    }

    /**
     * ShiJia
     */
    private void handleShiJiaPacket(String ip, int port, byte[] data) {
        ShiJiaPacket shiJiaPacket = new ShiJiaPacket();
        // Only when the packet check accepts the data and yields a body is the body's first
        // big-endian int compared with 0x10000001. A match is recorded with the box entry of id
        // 11.
        if (shiJiaPacket.check(data) && shiJiaPacket.getBody() != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(shiJiaPacket.getBody());
            int IDLE = byteBuffer.getInt();
            if (IDLE == 0x10000001) {
                BoxInfo boxInfo = BoxInfoManager.getBoxInfoById(11);
                DeviceInfo device = new DeviceInfo();
                device.setBoxName(boxInfo.getBoxName());
                device.setCanPush(boxInfo.getCanPush());
                device.setBoxId(boxInfo.getBoxId());
                device.setPort(boxInfo.getPort());
                addDevice(device, ip, deviceStore.getMac(ip));
                Log.i(TAG, "onReceive() called with: ip = [" + ip + "], port = [" + port + "], data = [" + "Skyworth" + "]");
                Log.i(TAG, "onReceive: " + new String(data).trim());
            }
        }
    }

    /**
     * find sp
     */
    private void handleFindspJson(String ip, int port, byte[] data) {
        String json = new String(data).trim();
        try {
            // A reply that is not JSON, or whose param is not itself a JSON object string, throws
            // JSONException and is dropped. From param only servicesName and version are copied; a
            // field missing from param is left out, because put with a null value removes the key.
            // Box id 5 supplies the rest.
            JSONObject jsonObject = new JSONObject(json);
            if (!TextUtils.isEmpty(jsonObject.optString("cmd")) && jsonObject.optString("cmd").equals("FINDSP")) {
                BoxInfo boxInfo = BoxInfoManager.getBoxInfoById(5);
                DeviceInfo device = new DeviceInfo();
                device.setBoxName(boxInfo.getBoxName());
                device.setCanPush(boxInfo.getCanPush());
                device.setBoxId(boxInfo.getBoxId());
                device.setPort(boxInfo.getPort());
                String param = jsonObject.optString("param");
                JSONObject paramJson = new JSONObject(param);
                JSONObject extraJson = new JSONObject();
                extraJson.put("servicesName", paramJson.opt("servicesName"));
                extraJson.put("version", paramJson.opt("version"));
                device.setExtraInfo(extraJson.toString());
                addDevice(device, ip, deviceStore.getMac(ip));
                Log.i(TAG, "onReceive() called with: ip = [" + ip + "], port = [" + port + "], data = [" + "Skyworth" + "]");
                Log.i(TAG, "onReceive: " + new String(data).trim());
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Konka
     */
    private void handleKonkaPacket(String ip, int port, byte[] data) {
        // The reply starts with a 12-byte header laid out like the probe's, its first short the
        // type; the box's text, starting with "@p", follows the header.
        ByteBuffer packet = ByteBuffer.wrap(data);
        // The first two bytes, read big-endian, give the type.
        short type = packet.getShort();
        packet.position(12);
        // data is always the full 1024-byte buffer, so the length passed here is 1012 whatever
        // the datagram size; trim() drops the zero padding.
        String info = StringCodec.readString(packet, data.length - 12).trim();
        // Text that does not start with "@p" is ignored without a log entry. Text that does but
        // carries a type other than 0x2ff is only logged. A match is recorded with the box entry
        // of id 7.
        if (info.startsWith("@p")) {
            if (type == 0x2ff) {
                BoxInfo boxInfo = BoxInfoManager.getBoxInfoById(7);
                DeviceInfo device = new DeviceInfo();
                device.setBoxName(boxInfo.getBoxName());
                device.setCanPush(boxInfo.getCanPush());
                device.setBoxId(boxInfo.getBoxId());
                device.setPort(boxInfo.getPort());
                addDevice(device, ip, deviceStore.getMac(ip));
                Log.i(TAG, "onReceive() called with: ip = [" + ip + "], port = [" + port + "], data = [" + "Konka" + "]");
            } else {
                Log.d(TAG, "processKonkaDev : not konka tv, type = " + type + " info = " + info);
            }
        }
    }

    /**
     * Returns the shared synchronized list itself; as Collections.synchronizedList requires,
     * callers that iterate it must hold its lock.
     */
    public static List<DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Locks the map, as addDevice does, so a clear never falls between addDevice's check and its
     * inserts.
     */
    public void clearDevices() {
        synchronized (devicesByMac) {
            devices.clear();
            devicesByMac.clear();
        }
    }

    public int getDeviceCount() {
        return devices.size();
    }

    public DeviceInfo getDeviceByMac(String mac) {
        return devicesByMac.get(mac);
    }

    /**
     * Both callbacks are posted to mHandler and run on its thread.
     */
    public interface SearchListener {
        void onDeviceFound();

        void onSearchTimeout();
    }

    public DeviceInfo getDevice(int index) {
        // Returns null when index is at or past the end of the list; a negative index reaches get
        // and throws.
        return devices.size() > index ? devices.get(index) : null;
    }

    public DeviceInfo getFirstDevice() {
        return devices.size() > 0 ? devices.get(0) : null;
    }

    public boolean containsMac(String mac) {
        // The list is copied to an array first so the loop does not run over the live list while
        // probe threads append to it. A null mac returns false.
        DeviceInfo[] array = devices.toArray(new DeviceInfo[0]);
        if (mac != null) {
            for (DeviceInfo device : array) {
                if (mac.equals(device.getMac())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static: it reads the shared currentBox, whatever instance is in use.
     */
    public static boolean isBoxConnected() {
        return currentBox.getBoxId() != -1;
    }
}
