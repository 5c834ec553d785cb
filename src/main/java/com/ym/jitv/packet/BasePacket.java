/*
 * Base type for JSON-bodied packets, framed as a 16-byte header followed by the JSON text.
 * toByteBuffer fills three default keys, lets the subclass return its own body text, and writes
 * version 0, control type, total length and body length as ints ahead of the bytes. Subclasses
 * supply parseBody for incoming JSON and buildBody for outgoing JSON.
 */
package com.ym.jitv.packet;

import android.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePacket {
    private final String LOG_TAG = BasePacket.class.getSimpleName();
    /**
     * The header is four 4-byte ints: version, control type, total length and body length.
     */
    public static final int HEADER_LENGTH = 16;

    private PacketHeader header;
    public String msg;
    public int resultCode;

    public BasePacket() {
        header = new PacketHeader();
    }
    public BasePacket(int controlType) {
        header = new PacketHeader();
        header.controlType = controlType;
    }

    public String getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public abstract boolean parseBody(String dataJson);

    public abstract String buildBody(JSONObject body);

    public final ByteBuffer toByteBuffer() {
        JSONObject body = new JSONObject();
        fillDefaults(body);
        String dataJson;
        // buildBody runs once for this check and again for the result. A null result means the
        // default JSON is sent unchanged.
        if (buildBody(body) == null) {
            dataJson = body.toString();
        } else {
            dataJson = buildBody(body);
        }

        // The bytes are taken from the platform charset, so non-ASCII text makes bodyLen larger
        // than the string length.
        int bodyLen = dataJson.getBytes().length;
        // With only the defaults the body is {"deviceId":"","deviceName":"","msg":""}, which is 40
        // bytes, so the total is 56.
        int totalLength = HEADER_LENGTH + bodyLen;

        ByteBuffer buff = ByteBuffer.allocate(totalLength);
        buff.putInt(0);
        buff.putInt(header.controlType);
        // 总长度
        buff.putInt(totalLength);
        // 包体长度
        buff.putInt(bodyLen);
        buff.put(dataJson.getBytes());

        Log.i(LOG_TAG, " ------------------ send packet ------------------ \n " +
                " controlType: " + header.controlType + "\n " +
                " data: " + dataJson + "\n ------------------ send over.. ------------------ " );
        // The buffer is returned without flip, so its position is at the end; callers read it with
        // array() or flip it first.
        return buff;

    }

    private void fillDefaults(JSONObject body) {
        try {
            body.put("deviceId", "");
            body.put("deviceName", "");
            body.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setControlType(int controlType) {
        this.header.controlType = controlType;
    }

    public int getControlType() {
        return header.controlType;
    }

    public class PacketHeader {
        public int version;
        public int totalLength;
        public int bodyLength;
        public int controlType;
    }

    @Override
    public String toString() {
        return "BasePacket{" +
                "msg='" + msg + '\'' +
                ", resultCode=" + resultCode +
                ", header=" + header +
                '}';
    }
}
