/*
 * Wraps a WeChat IWXAPI registered with the app id taken from ShareActivity, with install and
 * version checks, opening the client, sign-in and web-page sharing. wechatShare first has
 * ShareImageUtil produce a thumbnail file, and it builds and sends the share request only from the
 * finish callback. The result of a send arrives later in WXEntryActivity.
 */
package com.welritro.tool.wxapi;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.welritro.tool.ShareActivity;
import com.welritro.tool.ShareImageUtil;
import com.welritro.tool.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信操作类
 */
public class WXUtil {
	
	public static String WX_APP_ID = ShareActivity.WXAPPID;
	public static String WX_AppSecret = ShareActivity.WX_APPSECRET;
    private IWXAPI api;
    private Context context = null;
    /**
     * Minimum getWXAppSupportAPI value that supportWXFriend accepts for timeline sharing.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;//支持微信朋友圈

    public WXUtil(Context mContext) {
        context = mContext;
        api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    /**
     * 微信是否安装
     * @return
     */
	public boolean isInstall() {
        return api.isWXAppInstalled();
    }

    /**
     * 微信版本是否支持分享
     * @return
     */
    public boolean supportWXShare(){
        // Short-circuits, so the API support check runs only when the client is installed.
        return isInstall() && api.isWXAppSupportAPI();
    }
    
    public void startWeixin(){
    	api.openWXApp();
    }

    /**
     * 微信版本是否支持朋友圈
     * @return
     */
    public boolean supportWXFriend(){
        return supportWXShare() && api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    public String buildTransaction(final String type) {
        // Prefixes the type to the current time in milliseconds, so "webpage" gives "webpage"
        // followed by that number; null gives the number alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信授权登入
     */
    public void wxLogin(){
        if (!isInstall()){
            ToastUtil.showToastShort(context, "您还未安装微信客户端");
        }else{
            ToastUtil.showToastShort(context, "正在启动微信");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = ShareActivity.WXSCOPE;
            req.state = ShareActivity.WXSTATE;
            // The reply comes back through WXEntryActivity.onResp, whose success branch for
            // non-send types stores nothing.
            api.sendReq(req);
        }
    }
    
    /**
     * 微信分享网页
     * @param flag  0分享给好友，其他分享到朋友圈
     */
    public void wechatShare(final int flag,final String url,final String title,final String description,String thumImageUrl) {
        if (!isInstall()){
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
        }else{
        	
        	ToastUtil.showToastShort(context, "正在启动微信分享");
        	
        	// The listener runs synchronously for a cached file or an empty URL; otherwise it runs
        	// on the Handler's thread after the worker finishes, once this method has returned.
        	ShareImageUtil.getInstance().downloadWebIcon(context, thumImageUrl, new 
        			ShareImageUtil.DownloadListener() {
						
						@Override
						public void finish(String fileName) {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = url;
					        WXMediaMessage wxmsg = new WXMediaMessage(webpage);
					        wxmsg.title = title;
					        wxmsg.description = description;
					        // The thumbnail comes from the file ShareImageUtil saved, already
					        // shrunk by its compressImage.
					        wxmsg.setThumbImage(BitmapFactory.decodeFile(fileName));

					        SendMessageToWX.Req req = new SendMessageToWX.Req();
					        req.transaction = String.valueOf(System.currentTimeMillis());
					        // flag 0 targets a chat session; any other value, such as 1, posts to
					        // the timeline.
					        req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
					        req.message = wxmsg;

					        api.sendReq(req);
						}
						
						@Override
						public void error() {
							// When the thumbnail fails, no request is sent and this toast is the
							// only report.
							ToastUtil.showToastShort(context, "分享失败，图片下载出错");
						}
					});

        }
    }
    
}
