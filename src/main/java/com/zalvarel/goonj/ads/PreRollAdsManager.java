/*
 * Keeps pre-roll ad settings in the private "goonjPrefs" shared preferences behind one lazily
 * created instance. The first getDefault call with a non-null context writes the VOD and live
 * frequencies from Constants, plus the tag of the first entry in Constants.adTagModels, or null
 * when that list is empty. Later getDefault calls return the same instance and ignore their
 * context.
 */
package com.zalvarel.goonj.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvarel.goonj.models.AdTagModel;
import com.zalvarel.goonj.utility.Constants;

public class PreRollAdsManager {
    private static PreRollAdsManager preRollAdsManager;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Held in memory only: increaseWatchCounterByOne raises it, and nothing writes it to
     * preferences.
     */
    private int videoWatchCounter=0;

    private PreRollAdsManager(Context context) {
        if(context!=null){
            this.context = context;
            prefs = context.getSharedPreferences("goonjPrefs", Context.MODE_PRIVATE);
            // This single editor is reused by every setter, and each setter commits synchronously.
            editor = prefs.edit();
            setVodAdFrequency(Constants.PREROLL_VOD_FREQ);
            setLiveAdFrequency(Constants.PREROLL_LIVE_FREQ);
            if(Constants.adTagModels.size()>0){
                setTagUrl(Constants.adTagModels.get(0).getTag());
            }else {
                setTagUrl(null);
            }
        }
    }

    public void increaseWatchCounterByOne(){
        videoWatchCounter++;
    }

    public static PreRollAdsManager getDefault(Context context){
        if(preRollAdsManager==null)
            preRollAdsManager = new PreRollAdsManager(context);
        return preRollAdsManager;
    }

    public void setVodAdFrequency(int val){
        editor.putInt("preRollFreqVod", val).commit();
    }
    private int getVodAdFrequency(){
        return prefs.getInt("preRollFreqVod", 0);
    }
    public void setLiveAdFrequency(int val){
        editor.putInt("preRollFreqLive", val).commit();
    }
    public int getLiveAdFrequency(){
        return prefs.getInt("preRollFreqLive", 0);
    }
    public void setTagUrl(String url){
        editor.putString("adTag", url).commit();
    }

    /**
     * Returns the tag of the first model whose source equals the category exactly, or null for a
     * null category or no match.
     */
    private String getDefaultTagUrl(String category){
        if(category!=null){
            for(AdTagModel tagModel : Constants.adTagModels){
                if (tagModel.getSource().equals(category)){
                    return tagModel.getTag();
                }
            }
        }
        return null;
    }

    // Pre-roll ads are disabled: no ad tag is ever returned.
    public String getAdTag(boolean isLive, String category){
        return null;
    }
    public String getAdTag(boolean isLive){
        return null;
    }

    public String getDefaultTagUrl(){
        return null;
    }
}
