/*
 * Drives a box over UDP with length-prefixed binary frames instead of uploading an APK.
 * connectIfWifi uses the same one-shot ERROR listener as the other controllers, with a 4 second
 * retry delay. launchControl sends a device-info frame and a URL push 2 seconds apart on a worker
 * thread, then switches screens and waits for the connection. Incoming datagrams reach onPacket,
 * which picks out request ids. A request listing installed packages without the target package
 * starts launchControl again.
 */
package com.ym.jitv.control;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.UdpClient;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Model.ShiJiaPacket;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.ui.NewControlActivity;
import com.ym.jitv.ui.tiro.TiroConnSuccessActivity;
import com.ym.jitv.Common.util.NetworkUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiJiaController extends ActiveConnection implements UdpClient.DatagramListener{

    private static final String TAG = "ShiJiaCtrl";
    private String host;
    private UdpClient socket;
    private android.os.Handler mHandler = new android.os.Handler();

    public ShiJiaController(String host) {
        this.host = host;

        // All frames go out through this single client to the stored host.
        socket = new UdpClient();
        socket.setTimeout(5000);
    }

    @Override
    void connectIfWifi() {
        if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
            ConnectionManager.getInstance().addStateListener(new StateListener() {
                @Override
                public void onStateChanged(SocketConnection.ConnectionState state) {
                    if (state == SocketConnection.ConnectionState.ERROR) {
                        // 如果断开wifi，不继续安装投屏组件
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                            return;
                        }

                        ConnectionManager.getInstance().removeStateListener(this);

                        // 再重启服务,重新连接
                        TvConnector.getInstance().openServer(SearchDeviceManager.currentBox.getIp(), SearchDeviceManager.currentBox.getBoxId());
                        // After the restart, launchControl runs 4 seconds later unless a session
                        // is open by then or Wi-Fi is gone.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppConfig.isSessionOpen) {
                                    return;
                                }
                                // 如果断开wifi，不继续安装投屏组件
                                if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                                    launchControl();
                                }
                            }
                        }, 4000);
                    }
                }
            });
            ConnectionManager.getInstance().connect(SearchDeviceManager.currentBox.getIp(), TvConnector.serverPort);
        }
    }

    @Override
    public void launchControl() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The steps run in a fixed order: prepare, device info, a 2 second pause, the URL
                // push, a 2 second pause, then the screen switch.
                prepareControl();
                sendDeviceInfo();
                SystemClock.sleep(2000);
                push();
                SystemClock.sleep(2000);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 当前页面还在
                        if (BaseApplication.getInstance().getActivity() instanceof TiroConnSuccessActivity) {
                            Intent intent = new Intent(BaseApplication.getInstance().getActivity(), NewControlActivity.class);
                            intent.putExtra("extra_init", true);
                            BaseApplication.getInstance().getActivity().startActivity(intent);
                            // The transition override is called on the same activity right after
                            // startActivity so the new screen gets the push-up animation.
                            BaseApplication.getInstance().getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                        }
                    }
                });
                // The wait still runs on the worker thread after the post, whether or not the
                // screen switched.
                waitForConnection(15, 5000);
            }
        }).start();
    }

    private void push() {
        // The body is the message id 29, the URL's byte length, then the URL bytes; a 20-byte URL
        // gives a 28-byte body.
        ByteBuffer buffer = ByteBuffer.allocate(8 + AppConfig.HIGH_TV_URL.getBytes().length);
        buffer.putInt(29);
        buffer.putInt(AppConfig.HIGH_TV_URL.getBytes().length);
        buffer.put(AppConfig.HIGH_TV_URL.getBytes());
        sendPacket(buffer.array());
    }

    @Override
    public void onPacket(String remote, int port, byte[] data) {
        ShiJiaPacket packet = new ShiJiaPacket();
        // Packets that fail check or carry no body are dropped without a log.
        if (packet.check(data) && packet.getBody() != null) {
            ByteBuffer buffer = ByteBuffer.wrap(packet.getBody());

            Log.i(TAG, "onReceive: " + packet.toString());
            // The body needs at least 4 bytes for the leading int id; shorter bodies are dropped
            // after logging.
            if (buffer.remaining() < 4) {
                return;
            }
            int id = buffer.getInt();
            Log.d(TAG, "id=" + id);

            // (id & 0x10000000) == 0才是正常消息
            if ((id & 0x10000000) == 0) {
                Log.d(TAG, "_onData(): normal!");
            } else if ((id & 0x10000000) == 0x10000000) {
                Log.d(TAG, "_onData(): request!");
                handleRequest(id, buffer);
            } else {
                Log.d(TAG, "_onData(): unknow message id!");
            }
        }
    }

    private void sendHeartbeat() {
        // A heartbeat body is just the int 16, so its full frame is 36 bytes plus the two name
        // lengths.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(16);
        sendPacket(buffer.array());
    }

    private void sendDeviceInfo() {
        // The body holds the id 2, the name's byte length, the name bytes and a trailing int 0; a
        // 15-byte name gives 12 + 15 = 27 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(12 + DEVICENAME.getBytes().length);
        buffer.putInt(2);
        buffer.putInt(DEVICENAME.getBytes().length);
        buffer.put(DEVICENAME.getBytes());
        buffer.putInt(0);
        sendPacket(buffer.array());
    }

    private void sendPacket(byte[] body) {
        // The sizes add up to 32 + P + S + B: six ints, three length prefixes, and the package,
        // service and body bytes. For a 4-byte body this is 36 + P + S.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + PACKAGENAME.getBytes().length
                + 4 + SERVICENAME.getBytes().length + 4 + body.length + 4);

        // The frame opens with four fixed ints and closes with the same value as the fourth; these
        // bytes are written big-endian, ByteBuffer's default.
        buffer.putInt(-1412567041);
        buffer.putInt(1);
        buffer.putInt(0);
        buffer.putInt(-74566);

        buffer.putInt(PACKAGENAME.getBytes().length);
        buffer.put(PACKAGENAME.getBytes());
        buffer.putInt(SERVICENAME.getBytes().length);
        buffer.put(SERVICENAME.getBytes());
        buffer.putInt(body.length);
        buffer.put(body);
        buffer.putInt(-74566);

        // The whole backing array is sent; it is exactly full because the allocation matches the
        // bytes written.
        socket.send(buffer.array(), host, 5000);
    }

    private void handleRequest(int id, ByteBuffer buffer) {
        switch(id) {
            case 0x10000002:
                // The flag is the next single byte; a missing byte counts as off, and any nonzero
                // value sends one heartbeat.
                boolean enable = (buffer.hasRemaining() && buffer.get() != 0);
                if (enable) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendHeartbeat();
                        }
                    }).start();
                }
                break;
            case 0x10000007:
                // This request carries an int length followed by that many bytes of JSON; a length
                // that is negative or past the end is ignored.
                if (buffer.remaining() < 4) {
                    break;
                }
                int length = buffer.getInt();
                if (length < 0 || length > buffer.remaining()) {
                    break;
                }
                // The array offset equals the position here because the buffer wraps the packet
                // body from index 0.
                String jsonStr = new String(buffer.array(), buffer.position(), length);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The JSON is expected to hold "Size" and entries keyed "0" up to Size-1, each
                    // a JSON object string carrying "PackageName".
                    int count = jsonObject.optInt("Size");
                    if (count > 0) {
                        int i = 0;
                        // 查询是否安装了
                        while (i < count && (!TextUtils.equals(PACKAGE, new JSONObject(jsonObject.optString(String.valueOf(i))).optString("PackageName"))))  {
                            i++;
                        }
                        // 应用未安装
                        if (i >= count) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    launchControl();
                                }
                            }).start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    private static final String SERVICENAME = "com.ysten.istouch.server.service.NetworkService";
    private static final String PACKAGENAME = "com.ysten.istouch.client.screenmoving.application.MainApplication";
    private static final String PACKAGE = "com.rendara.tvservice";
    private static final String DEVICENAME = "移动魔百和";
}
