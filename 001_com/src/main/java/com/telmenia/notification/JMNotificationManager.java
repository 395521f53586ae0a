/*
 * Keeps one shared instance that is created lazily and exposes static notification hooks. As
 * written, the preference getters return an empty string, the clear methods do nothing, and
 * addMessage and clearMessageList return false.
 */
package com.telmenia.notification;

import android.content.Context;

public class JMNotificationManager {
	private static JMNotificationManager mInstance;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static JMNotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new JMNotificationManager();
		}
		return mInstance;
	}

	public static String getNotificationSentFromPreferences(Context mContext){
    	return "";
    }
    
    public static void clearNotificationSent(Context mContext){

    }
    
    public static String getNotificationClickedFromPreferences(Context mContext){
    	return "";
    }
    
    public static void clearNotificationClicked(Context mContext){

    }
	
	public boolean addMessage(Context mContext, String title, String text, int index){
       return false;
    }

	public boolean clearMessageList(Context context){ return false; }
}
