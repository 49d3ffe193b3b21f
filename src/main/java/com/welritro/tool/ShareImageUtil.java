/*
 * Produces a small local thumbnail file for sharing and hands its path to a DownloadListener. With
 * an empty URL, the launcher icon is shrunk and saved on the caller's thread. With a URL, a cached
 * file that still decodes is reported at once; otherwise a worker thread downloads, shrinks and
 * saves the image, and a Handler posts the result back. compressImage does the shrinking and
 * saveBitmap the writing on the download path.
 */
package com.welritro.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ShareImageUtil {
		public static final String TAG = "ShareImageUtil";
		private final String rootFileName = Environment.getExternalStorageDirectory().toString()+"/jky/100赞/";
		private String fileName,imageUrl;
		private Context context;
		private DownloadListener onDownloadListener;//下载图片监听
		private ArrayList<String> files = new ArrayList<String>();
		private static ShareImageUtil instance;
		/**
		 * One shared instance: each downloadWebIcon call overwrites context, listener, URL and
		 * file name; a download keeps its own URL, file name and listener.
		 */
		public static ShareImageUtil getInstance(){
			if(instance == null){
				synchronized (ShareImageUtil.class) {
					if(instance == null){
						instance = new ShareImageUtil();
					}
				}
			}
			return instance;
		}
		
		public interface DownloadListener {

			public void finish(String fileName);
			public void error();

		}
		
	    public interface DownLoadFinishListener {  
	    	void onDownload(int progress);//进度
	    	void finish(ArrayList<String> files);//完成下载
	    	void onError();//出错了
	    }  
	    
		/**
		 * 下载图片
		 * @param context
		 * @param iconUrl 图片地址
		 * @param onDownloadListener
		 */
		public void downloadWebIcon(Context context,String iconUrl,DownloadListener onDownloadListener){
			this.context = context;
			this.onDownloadListener = onDownloadListener;
			this.imageUrl = iconUrl;
			if(TextUtils.isEmpty(imageUrl)){
				iconImage();
			}else{
				downloadIconImage();
			}
		}
		/**
		 * 压缩自己图标,并存入文件
		 */
		private void iconImage(){
			// The name embeds the integer id R.string.app_name, and the download path reuses this
			// same name when it falls back to the icon.
			fileName = rootFileName +"icon"+ R.string.app_name + ".png";
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			File path = new File(rootFileName);
			if(!path.exists()){
				path.mkdirs();
			}
			File file = new File(fileName);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					onDownloadListener.error();
				}
			}
			
			try {
				// The non-null icon takes compressImage's scaling branch, so it is scaled until
				// its JPEG encoding is at most 32768 bytes before the PNG is written.
				bitmap = compressImage(bitmap, 32);
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				onDownloadListener.finish(fileName);
			} catch (Exception e) {
				e.printStackTrace();
				onDownloadListener.error();
			}
			
		}

		/**
		 * 下载图片,并压缩，放到自己的目录下
		 */
		private void downloadIconImage(){
			// Locals are copied from the shared fields, so a later downloadWebIcon call on the
			// singleton cannot change the URL or listener that this download reports to.
			final String imageUrl = this.imageUrl;
			final DownloadListener onDownloadListener = this.onDownloadListener;
			final String fileName = rootFileName +urlToFileName(imageUrl); 
			// A valid cached file skips the network, and finish is called synchronously before
			// this method returns.
			if(imageIsExists(fileName)){
				onDownloadListener.finish(fileName);
			}else{
				// With no Looper argument this binds to the calling thread's Looper, so the caller
				// must run on a Looper thread and both callbacks run there; what 0 carries the
				// saved path in obj, and what 1 means failure.
				final Handler mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							onDownloadListener.finish((String) msg.obj);
							break;
						case 1:
							onDownloadListener.error();
							break;
						}
					}
				};
				//这些下载和各种转换都是在子线程中执行
				new Thread(new Runnable() {
					public void run() {
						// getBitmap returns null on failure. compressImage then substitutes the
						// launcher icon, so a failed download still reports finish. That icon is
						// saved under the launcher icon's file, so the next share downloads again.
						Bitmap bitmap = getBitmap(imageUrl);
						String savedName = bitmap == null ? rootFileName +"icon"+ R.string.app_name + ".png" : fileName;
						bitmap = compressImage(bitmap, 32);
						
						boolean isSave = saveBitmap(savedName, bitmap);
						if(isSave){
							mHandler.obtainMessage(0, savedName).sendToTarget();
						}else{
							mHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
			
		}
		/**
		 * 文件是否存在
		 * @param filePath
		 * @return
		 */
		private boolean imageIsExists(String filePath){
			try{
		        File f=new File(filePath);
		        if(f.exists()) {
		        	// Only the header is decoded; an outWidth or outHeight of -1 means the file is
		        	// not a readable image, so it is deleted and reported missing, and the next
		        	// call downloads it again.
		        	BitmapFactory.Options options = new BitmapFactory.Options();
		        	options.inJustDecodeBounds = true;
		        	BitmapFactory.decodeFile(filePath, options);
		        	if(options.mCancel || options.outWidth == -1
		        	        || options.outHeight == -1) {
		        		f.delete();
		        	    return false;
		        	} 
		            return true;
		        }
			} catch (Exception e) {
		        return false;
		    }
			return false;
		}
		/**
		 * url转换成文件名
		 * @param imageUrl
		 * @return
		 */
	    private String urlToFileName(String imageUrl){
	    	// Keeps the text after the last '/', so a URL ending in /a/b.png gives iconb.png; with
	    	// no '/' the index is -1 and the whole string is used.
	    	int idx = imageUrl.lastIndexOf("/");
	        String fileName = imageUrl.substring(idx + 1);
	        return "icon"+fileName;
	    }
	    
	    private String urlToFileImageName(String imageUrl){
	    	int idx = imageUrl.lastIndexOf("/");
	        String fileName = imageUrl.substring(idx + 1);
	        return fileName;
	    }
		
		/**
		 * 压缩图片
		 * @param image
		 * @param size
		 * @return
		 */
		private Bitmap compressImage(Bitmap image,int size) {  
			if(image == null){//没有找到图片，就加载自己的的图片
				image = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
			}else{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			    image.compress(Bitmap.CompressFormat.JPEG, 85, baos);//质量压缩方法，这里85表示保留85%的质量，把压缩后的数据存放到baos中  
			    // Encoded size grows roughly with pixel area, hence the square root: with size 32
			    // the target is 32768 bytes, so a first encoding of 131072 bytes gives zoom
			    // sqrt(0.25) = 0.5 and halves each side, while a smaller first encoding gives zoom
			    // above 1 and enlarges the image.
			    float zoom=(float)Math.sqrt((float)(size*1024)/baos.toByteArray().length); //获取缩放比例  
			    //创建矩阵对象  
			    Matrix matrix=new Matrix(); 
			    //水平方向与垂直方向都按缩放比例缩放  
			    matrix.setScale(zoom, zoom);  
			    //创建新的图片  
			    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);  
			    baos.reset();  
			    image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			    
	            // Each pass shrinks the current bitmap again by 0.9 per side, about 81% of the
	            // area, and re-encodes until the JPEG fits the budget.
	            while(baos.toByteArray().length > size*1024){//循环判断如果压缩后图片是否大于 size kb,大于继续压缩，每次缩小到0.9  
	                matrix.setScale(0.9f, 0.9f);  
	                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);  
	                baos.reset();
	                image.compress(Bitmap.CompressFormat.JPEG, 85, baos); 
	            }
		    
			}
	        return image;
		    
		} 
		
		/**
		 * 保存图片
		 * @param filePath
		 * @param bm
		 * @return
		 */
		private boolean saveBitmap(String filePath, Bitmap bm) {
	        // Only the root directory is created.
	        File dir = new File(rootFileName);
	        if(!dir.exists())
	            dir.mkdirs();
	        // 保存图片  
	        File f = new File(filePath);// 将要保存图片的路径  
	        if (f.exists()) {
	        	f.delete();
	        }
	        // Returns true only after the PNG is written, flushed and closed; either exception
	        // prints its trace and yields false, which the worker reports as what 1.
	        try {  
	            FileOutputStream out = new FileOutputStream(f);  
	            bm.compress(Bitmap.CompressFormat.PNG, 100, out);// 转换完成  
	            out.flush();
	            out.close();  
	            return true;
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return false;
	    }  
		
		private Bitmap getBitmap(String urlpath) {
		    Bitmap map = null;
		    try {
		        // 创建URL对象
		        URL url = new URL(urlpath);
		        // 创建URLConnection对象
		        URLConnection conn = url.openConnection();
		        // 连接
		        conn.connect();
		        // 取得流
		        InputStream in = conn.getInputStream();
		        // decodeStream gives null for bytes that are not an image, and an IOException also
		        // leaves map null, so a failed connection or bad data returns null rather than
		        // throwing.
		        map = BitmapFactory.decodeStream(in);
		        in.close();
		
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    return map;
		}
		
}
