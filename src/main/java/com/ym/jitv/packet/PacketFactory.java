/*
 * Maps an integer control type to a new packet object of the matching class. Each call builds a
 * fresh instance through a switch over 18 of the constants. Any other value, including every
 * TYPE_n constant without a case, returns null, so callers must check the result before calling
 * parseBody.
 */
package com.ym.jitv.packet;

import com.ym.jitv.a.d.download.AppInstallEvent;
import com.ym.jitv.a.d.download.AppNameMessage;
import com.ym.jitv.a.d.download.AppRemovedEvent;
import com.ym.jitv.a.d.download.DownloadRequest;
import com.ym.jitv.a.d.download.DownloadTask;
import com.ym.jitv.a.d.download.PlaybackEvent;
import com.ym.jitv.a.d.message.AckMessage;
import com.ym.jitv.a.d.message.AppDetailMessage;
import com.ym.jitv.a.d.message.AppOpenRequest;
import com.ym.jitv.a.d.message.AppPanelMessage;
import com.ym.jitv.a.d.message.InstalledAppEntry;
import com.ym.jitv.a.d.message.MemoryInfoMessage;
import com.ym.jitv.a.d.message.PackageVersionMessage;
import com.ym.jitv.a.d.message.PingMessage;
import com.ym.jitv.a.d.message.PlayListMessage;

public class PacketFactory {

    public static final int PLAY_LIST = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_10 = 10;
    public static final int DOWNLOAD_REQUEST = 11;
    public static final int TYPE_12 = 12;
    public static final int APP_INSTALL_EVENT = 13;
    public static final int TYPE_14 = 14;
    public static final int DOWNLOAD_TASK = 15;
    public static final int PLAYBACK_EVENT = 16;
    public static final int APP_OPEN_REQUEST = 18;
    public static final int INSTALLED_APP_ENTRY = 19;
    public static final int TYPE_21 = 21;
    public static final int MEMORY_INFO_PACKET = 22;
    public static final int APP_PANEL = 23;
    public static final int ACK = 24;
    public static final int TYPE_25 = 25;
    public static final int APP_INFO = 26;
    public static final int APP_REMOVED = 27;
    public static final int TYPE_28 = 28;
    public static final int MEMORY_INFO_MESSAGE = 30;
    public static final int APP_DETAIL = 32;
    public static final int TYPE_33 = 33;
    public static final int TYPE_34 = 34;
    public static final int TYPE_35 = 35;
    /**
     * PING and TYPE_37 share the value 37, so create(37) always yields a PingMessage.
     */
    public static final int PING = 37;
    public static final int TYPE_37 = 37;
    public static final int TYPE_38 = 38;
    /**
     * This constant is declared out of numeric order; its value is 36.
     */
    public static final int PACKAGE_VERSION = 36;
    public static final int APP_NAME = 39;
    public static final int TYPE_40 = 40;
    public static final int TYPE_41 = 41;
    public static final int VERSION_INFO = 100;
    public static final int TYPE_101 = 101;
    public static final int TYPE_102 = 102;

    /**
     * For example, create(22) gives a MemoryInfoPacket built with control type 22. create(26)
     * gives an AppInfoPacket whose control type stays 0, since that class uses the no-arg
     * constructor.
     */
    public static BasePacket create(int type) {
        BasePacket packet = null;
        switch (type) {
            case PLAY_LIST:
                packet = new PlayListMessage();
                break;

            case APP_OPEN_REQUEST:
                packet = new AppOpenRequest();
                break;

            case PING:
                packet = new PingMessage();
                break;

            case ACK:
                packet = new AckMessage();
                break;

            case INSTALLED_APP_ENTRY:
                packet = new InstalledAppEntry();
                break;

            case PACKAGE_VERSION:
                packet = new PackageVersionMessage();
                break;

            case APP_REMOVED:
                packet = new AppRemovedEvent();
                break;

            case APP_NAME:
                packet = new AppNameMessage();
                break;

            case PLAYBACK_EVENT:
                packet = new PlaybackEvent();
                break;

            case APP_INSTALL_EVENT:
                packet = new AppInstallEvent();
                break;

            case DOWNLOAD_REQUEST:
                packet = new DownloadRequest();
                break;

            case DOWNLOAD_TASK:
                packet = new DownloadTask();
                break;

            // The value 30 is distinct from MEMORY_INFO_PACKET (22), and the two map to different
            // classes.
            case MEMORY_INFO_MESSAGE:
                packet = new MemoryInfoMessage();
                break;

            case APP_DETAIL:
                packet = new AppDetailMessage();
                break;

            case APP_PANEL:
                packet = new AppPanelMessage();
                break;

            // The value 100 stands well apart from the 1 to 41 range of the other constants.
            case VERSION_INFO:
                packet = new VersionInfoPacket();
                break;

            case MEMORY_INFO_PACKET:
                packet = new MemoryInfoPacket();
                break;

            case APP_INFO:
                packet = new AppInfoPacket();
                break;

            // Unknown types leave packet null rather than throwing.
            default:
                break;
        }
        return packet;
    }
}
