/*
 * Plays the sound for the given resource id through SoundPlayer on every call, then shows the text
 * in a short Toast only when some is given. resetCode passes no text, so it plays the sound alone.
 */
package com.ym.jitv.Common.util;

import android.content.Context;
import android.widget.Toast;

import com.ym.jitv.Common.SoundPlayer;

public class ToastUtils {

    public static void showToast(Context context,int title_sound_res_id,String title){
        SoundPlayer.getInstance(context).playSound(title_sound_res_id);
        if(title != null) {
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastFromResource(Context context,int title_sound_res_id,int title_res_id){
        SoundPlayer.getInstance(context).playSound(title_sound_res_id);
        // Valid resource ids are positive, so zero or less means sound only.
        if(title_res_id > 0) {
            Toast.makeText(context, context.getResources().getString(title_res_id), Toast.LENGTH_SHORT).show();
        }
    }

    public static void resetCode(Context context,int sound_resid){
        showToast(context,sound_resid,null);
    }


}
