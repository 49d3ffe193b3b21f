/*
 * Shared keys: three share-result broadcast actions built from one prefix, and the preference key
 * that holds the stored result code.
 */
package com.welritro.tool;

/**
 * 所用到的常量
 * 
 *
 */
public class Constants {
	public static final String APP_PKG = "shareUtil02_";
	public static final String INTENT_ACTION_SHARE_ERR = APP_PKG + "for_share_err";
	public static final String INTENT_ACTION_SHARE_CANCELED = APP_PKG + "for_share_canceled";
	public static final String INTENT_ACTION_SHARE_SUCCESS = APP_PKG + "for_share_success";
	/**
	 * 分享状态  2成功 3取消  4 error
	 */
	public static final String SP_SHARE_STATE = "shareState";
}
