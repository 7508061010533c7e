/*
 * Sends named user-action events and user properties to Firebase Analytics through one shared
 * instance. getInstance must be called first, because it builds the FirebaseAnalytics client and
 * the GoonjPrefs store held in static fields; later calls reuse them and ignore their context.
 * Most methods log a fixed event name, some with a Bundle of string or number parameters. Others
 * build the event name from the caller's text, replacing spaces with underscores or removing them.
 * shootDirectLive is the only method that reads GoonjPrefs, and it uses it to decide whether to
 * add a paid flag.
 */
package com.zalvarel.goonj.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ReportEvent {

    /**
     * Static, so the client set by the first getInstance call serves every later caller.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static GoonjPrefs goonjPrefs;
    private static ReportEvent reportEvent;

    private ReportEvent(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Sets a user property on the shared Firebase client, with the key and value passed through
     * unchanged.
     */
    public void setUserProperty(String key,String value){
        mFirebaseAnalytics.setUserProperty(key,value);
    }

    public static ReportEvent getInstance(Context context){
        if (reportEvent==null){
            reportEvent=new ReportEvent(context);
            // goonjPrefs is assigned here rather than in the constructor, so it is set only when
            // the instance is created through this method.
            goonjPrefs = new GoonjPrefs(context);
        }

        return reportEvent;
    }

    /**
     * The load time goes under the key "value"; for example, 3 seconds logs Splash_Screen with
     * value=3.
     */
    public void splashLoadingTime(int secondsToLoad){
        Bundle params = new Bundle();
        params.putInt("value",secondsToLoad);
        mFirebaseAnalytics.logEvent("Splash_Screen",params);
    }

    public void agree(){
        mFirebaseAnalytics.logEvent("Agree",null);
    }

    public void disagree(){
        mFirebaseAnalytics.logEvent("Disagree",null);
    }

    public void newsTabView(){mFirebaseAnalytics.logEvent("News_Tab_View",null);}
    /**
     * Logged under a paywall event name, not a tab-view name like its neighbours.
     */
    public void comedyTabView(){mFirebaseAnalytics.logEvent("Comedy_Paywall_View",null);}
    public void liveTabView(){mFirebaseAnalytics.logEvent("Live_Tab_View",null);}
    public void followTabView(){mFirebaseAnalytics.logEvent("Follow_Tab_View",null);}
    public void settingsTabView(){mFirebaseAnalytics.logEvent("Settings_Tab_View",null);}

    public void myFeedFollowMoreClick(){mFirebaseAnalytics.logEvent("Myfeed_Follow_More_Click",null);}

    public void videoClick(String videoTitle, String videoSection){
        Bundle b = new Bundle();
        b.putString("Video_Title",videoTitle);
        b.putString("Video_Category",videoSection);
        mFirebaseAnalytics.logEvent("Video_Click",b);
        // A section equal to "myfeed" in any letter case adds a second event named from the
        // caller's text as given, e.g. "MyFeed" gives MyFeed_Video_Click.
        if(videoSection.equalsIgnoreCase("myfeed")){
            mFirebaseAnalytics.logEvent(videoSection+"_Video_Click",null);
        }
    }

    public void categoryView(String category){
        // Every space becomes an underscore, so "Top Stories" logs Top_Stories_Category_View.
        mFirebaseAnalytics.logEvent(category.replaceAll(" ","_")+"_Category_View",null);
    }

    public void viewTermsAndConditions(){mFirebaseAnalytics.logEvent("View_Term_And_Conditions",null);}
    public void viewPrivacyPolicy(){mFirebaseAnalytics.logEvent("View_Privacy",null);}

    public void globalBitrateChange(String bitrateLevel){
        Bundle b = new Bundle();
        b.putString("Video_Quality",bitrateLevel);
        mFirebaseAnalytics.logEvent("Video_Quality_Setting_Changed",b);
    }

    public void carouselClick(String carouselName){
        // The name is used exactly as given, spaces included: "Home" gives Home_Click.
        String event=carouselName+"_Click";
        mFirebaseAnalytics.logEvent(event,null);
    }

    public void livePause(){mFirebaseAnalytics.logEvent("Live_Pause",null);}
    public void liveFullScreen(){mFirebaseAnalytics.logEvent("Live_Tab_Fullscreen",null);}

    /**
     * Two events per play: a generic one, then one named after the channel, e.g. "Channel One"
     * gives Live_Tab_Channel_One_Play.
     */
    public void liveTabVideoPlay(String channelName){
        mFirebaseAnalytics.logEvent("Live_Tab_Video_Play",null);
        channelName = channelName.replace(" ","_");
        mFirebaseAnalytics.logEvent("Live_Tab_"+channelName+"_Play",null);
    }

    public void liveTabChannelSelect(String channelName){
        // The underscored name goes into a parameter here, not into the event name.
        channelName=channelName.replace(" ","_");
        Bundle b = new Bundle();
        b.putString("Channel_Name",channelName);
        mFirebaseAnalytics.logEvent("Live_Tab_Channel_Select",b);
    }

    public void liveQualityChanged(String quality){
        quality=quality.replace(" ","_");
        Bundle b = new Bundle();
        b.putString("Video_Quality",quality);
        mFirebaseAnalytics.logEvent("Live_Quality_Changed",b);
    }

    public void channelLoaded(String channelName,double timeToLoad){
        channelName=channelName.replace(" ","_");
        Bundle b = new Bundle();
        b.putString("Channel_Name",channelName);
        // timeToLoad is stored as a double under "value", in whatever unit the caller measured.
        b.putDouble("value",timeToLoad);
        mFirebaseAnalytics.logEvent("Channel_Loaded",b);
    }

    public void shootFollowAnchorView(){mFirebaseAnalytics.logEvent("Anchors_Follow_View",null);}
    public void shootFollowTopicView(){mFirebaseAnalytics.logEvent("Topics_Follow_View",null);}
    public void shootFollowProgramView(){mFirebaseAnalytics.logEvent("Programs_Follow_View",null);}

    public void shootAnchorFollowSelect(String anchorName){
        Bundle b = new Bundle();
        b.putString("Anchor_Name",anchorName);
        mFirebaseAnalytics.logEvent("Anchor_Follow_Select",b);
    }

    public void shootTopicFollowSelect(String topicName){
        Bundle b = new Bundle();
        b.putString("Topic_Name",topicName);
        mFirebaseAnalytics.logEvent("Topic_Follow_Select",b);
    }

    public void shootProgramsFollowSelect(String programName){
        Bundle b = new Bundle();
        b.putString("Program_Name",programName);
        mFirebaseAnalytics.logEvent("Programs_Follow_Select",b);
    }

    public void shootAnchorUnFollowSelect(String anchorName){
        Bundle b = new Bundle();
        b.putString("Anchor_Name",anchorName);
        mFirebaseAnalytics.logEvent("Anchors_Unfollow_Select",b);
    }

    public void shootProgramUnFollowSelect(String programName){
        Bundle b = new Bundle();
        b.putString("Program_Name",programName);
        mFirebaseAnalytics.logEvent("Programs_Unfollow_Select",b);
    }

    public void shootTopicUnFollowSelect(String topicName){
        Bundle b = new Bundle();
        b.putString("Topic_Name",topicName);
        mFirebaseAnalytics.logEvent("Topic_Unfollow_Select",b);
    }

    public void shootMoreVideosFollow(String videoSection){
        Bundle b = new Bundle();
        b.putString("Tab",videoSection);
        mFirebaseAnalytics.logEvent("More_Videos_Follow",b);
    }

    public void shootMoreVideosUnfollow(String videoSection){
        Bundle b = new Bundle();
        b.putString("Tab",videoSection);
        mFirebaseAnalytics.logEvent("More_Videos_Unfollow",b);
    }

    public void shootLandingPagePlayEvent(int videoId,String videoTitle){
        Bundle b = new Bundle();
        // Reuses the key "value", here holding the video id rather than a duration.
        b.putInt("value",videoId);
        b.putString("Video_Title",videoTitle);
        mFirebaseAnalytics.logEvent("Play",b);
    }

    public void shootLandingPageChannelWisePlay(String channel,String videoTitle){
        Bundle b = new Bundle();
        b.putString("Video_Title",videoTitle);
        // Spaces are removed, not replaced: "Channel One" gives ChannelOne_Play.
        String eventToLog = channel.replaceAll(" ","").concat("_Play");
        mFirebaseAnalytics.logEvent(eventToLog,b);
    }

    public void shootLandingPageCategoryPlay(String section){
        // The event name comes from EventNames.EVENT_CATEGORY_PLAY for the section, and no
        // parameters are sent.
        String event = EventNames.EVENT_CATEGORY_PLAY(section);
        mFirebaseAnalytics.logEvent(event,null);
    }

    public void shootLandingPageProgramsPlay(String section, String program){
        Utility.log("Program_Name: "+program);
        Bundle b = new Bundle();
        b.putString("Program_Name",program);
        // Uses the same event name as shootLandingPageCategoryPlay for the section, and only adds
        // the program as a parameter.
        String event = EventNames.EVENT_CATEGORY_PLAY(section);
        mFirebaseAnalytics.logEvent(event,b);
    }

    public void shootLandingPageView(){mFirebaseAnalytics.logEvent("Landing_Page_View",null);}

    public void shootLandingPageLike(String videoTitle){
        Bundle b = new Bundle();
        b.putString("Video_Title",videoTitle);
        mFirebaseAnalytics.logEvent("Landing_Page_Like",b);
    }

    public void shootLandingPageExpand(){mFirebaseAnalytics.logEvent("Landing_Page_Info_Expand",null);}

    public void shootLandingPageShare(String videoTitle){
        Bundle b = new Bundle();
        b.putString("Video_Title",videoTitle);
        mFirebaseAnalytics.logEvent("Landing_Page_Share",b);
    }

    public void shootLandingPageBack(){mFirebaseAnalytics.logEvent("Landing_Page_Back",null);}
    public void shootLandingPageFullscreen(){mFirebaseAnalytics.logEvent("Landing_Page_Fullscreen",null);}

    public void shootLandingPageRelatedVideo(String videoTitle){
        Bundle b = new Bundle();
        b.putString("Video_Title",videoTitle);
        mFirebaseAnalytics.logEvent("Landing_Page_Related_Video_Click",b);
    }

    public void shootLandingPagePause(){mFirebaseAnalytics.logEvent("Landing_Page_Pause",null);}
    public void shootLandingPagePrevious(){mFirebaseAnalytics.logEvent("Landing_Page_Previous_Video",null);}
    public void shootLandingPageNext(){mFirebaseAnalytics.logEvent("Landing_Page_Next_Video",null);}

    public void shootLandingPageTopicClicked(String tag){
        Bundle b = new Bundle();
        b.putString("Tag",tag);
        mFirebaseAnalytics.logEvent("Landing_Page_Video_Topic_Click",b);
    }

    public void shootLandingPageChannelClicked(String channelName){
        Bundle b = new Bundle();
        // The channel name is stored under "Tag", the same key shootLandingPageTopicClicked uses
        // for topics.
        b.putString("Tag",channelName);
        mFirebaseAnalytics.logEvent("Landing_Page_Channel_Click",b);
    }

    public void shootLandingPageVideoQualityChange(String quality){
        Bundle b = new Bundle();
        b.putString("Video_Quality",quality);
        // This event name differs from the ones globalBitrateChange and liveQualityChanged send,
        // so the three quality changes are reported separately.
        mFirebaseAnalytics.logEvent("Video_Quality_Changed",b);
    }

    public void searchScreenView(){mFirebaseAnalytics.logEvent("Search_Screen_View",null);}
    public void searchSuggestedAnchorsScroll(){mFirebaseAnalytics.logEvent("Search_Suggested_Anchors_Scroll",null);}
    public void searchSuggestedTopicsClick(){mFirebaseAnalytics.logEvent("Search_Suggested_Topics_Click",null);}

    public void textualSearchResults(String searchText){
        Bundle b = new Bundle();
        // Spaces become underscores before sending, e.g. "cricket score" gives cricket_score.
        searchText = searchText.replace(" ","_");
        b.putString("Search_Text",searchText);
        mFirebaseAnalytics.logEvent("Textual_Search_Results",b);
    }

    public void searchResultsVideoClick(){mFirebaseAnalytics.logEvent("Search_Results_Video_Click",null);}



    public void agreeToShareLocation(){mFirebaseAnalytics.logEvent("Location_Agree",null);}
    public void disagreeToShareLocation(){mFirebaseAnalytics.logEvent("Location_Disagree",null);}

    public void shootLivePlusVodPlay(){mFirebaseAnalytics.logEvent("Live_and_Vod_Play",null);}

    public void shootDirectLive(String category){
        // A null or empty category logs nothing at all.
        if(category!=null&&!TextUtils.isEmpty(category)){
            Bundle b = null;
            // paid=true is added only when a msisdn is stored for "live" or "comedy" and either of
            // those is streamable; the two checks need not concern the same key. Otherwise the
            // Bundle stays null and the event carries no parameters.
            if((goonjPrefs.getMsisdn("live")!=null||goonjPrefs.getMsisdn("comedy")!=null)&&(goonjPrefs.isStreamable("live")|| goonjPrefs.isStreamable("comedy"))){
                b = new Bundle();
                b.putBoolean("paid",true);
            }
            // For example, "Breaking News" gives Breaking_News_Direct_Stream.
            String eventtoLog = category.replaceAll(" ","_").concat("_Direct_Stream");
            // The event name is printed to the console before it is sent to Firebase.
            new Logger().printConsoleLog(eventtoLog);
            mFirebaseAnalytics.logEvent(eventtoLog,b);
        }
    }

    public void timeSpent(String category, long timeFrom, long timeTo){
        // Whole minutes, truncated: 150000 ms apart gives 150 s, then 2 minutes. A span under 60 s
        // gives 0, and timeTo before timeFrom gives a negative count.
        int minutes = (int) ((timeTo-timeFrom)/1000)/60;
        Bundle b = new Bundle();
        // Same naming as shootDirectLive with a suffix added, e.g. "Breaking News" gives
        // Breaking_News_Direct_Stream_TimeSpent.
        String eventToLog = category.replaceAll(" ","_").concat("_Direct_Stream_TimeSpent");
        b.putInt("minutes",minutes);
        mFirebaseAnalytics.logEvent(eventToLog,b);
    }

    /**
     * The caller's event name is sent unchanged and without parameters.
     */
    public void shootGoonjPlusEvent(String event){mFirebaseAnalytics.logEvent(event,null);}

}
