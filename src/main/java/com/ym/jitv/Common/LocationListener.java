/*
 * Receives location results through its override of a, forwards latitude and longitude to an
 * optional LocationCallback, then builds a multi-line text report of the result and logs it at
 * debug level. The callback runs first, so it gets coordinates even if building the report later
 * fails. setCallback may be called at any time; while the callback is null, forwarding is skipped.
 */
package com.ym.jitv.Common;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.ym.util.Logger;

import java.util.List;

public class LocationListener implements com.baidu.location.b_2
{

    /**
     * Holds one callback; setting another replaces it.
     */
    private LocationCallback callback;

    @Override
    public void a(BDLocation location) {

        if(callback!=null){
            callback.onLocationChanged(location.getLatitude(),location.getLongitude());
        }

        // 256 is only the initial capacity; the buffer grows for long POI lists.
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.sy());
        sb.append("\nerror code : ");
        sb.append(location.sB());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.bg());
        // The value of sB() picks which extra fields and which fixed description line are
        // appended; any value other than the six listed adds no description.
        if (location.sB() == 61) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.sC());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.sE());
            sb.append("\naddr : ");
            sb.append(location.sI());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");
        } else if (location.sB() == 161) {
            sb.append("\naddr : ");
            sb.append(location.sI());
            sb.append("\noperationers : ");
            sb.append(location.ta());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.sB() == 66) {
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.sB() == 167) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.sB() == 63) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.sB() == 62) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.sP());
        // A null list adds no POI section; otherwise each POI becomes one line joining its id,
        // name and tB() with spaces.
        List<Poi> list = location.sw();
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.tB());
            }
        }
        Logger.debug(sb.toString());
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public interface LocationCallback{
        void onLocationChanged(double latitude, double longitude);
    }
    
}
