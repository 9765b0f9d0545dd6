/*
 * Shows banners one at a time in a fullscreen dialog, downloads each image on a background thread
 * and passes display work back through a Handler. closeTimes is the index of the banner on screen,
 * bitmap holds the shown image, bitmap2 holds the prefetched next image, and bitmap1 holds the
 * first image until it is recycled. The close button either moves on to the prefetched banner or,
 * on the last banner, recycles the images, saves state and dismisses.
 */
package com.ixraro.cyisdk.banner.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixraro.cyisdk.banner.R;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerDialog extends Dialog {

	String imageUrl = "http://www.hkstv.hk:8080/adver/picture/2014/5/0c64828b-8e37-4d11-8a58-880382981731.jpg";
	
	String[] url = {
		"url",
		"http://pic10.nipic.com/20101014/4768360_230901509000_2.jpg",
		"http://pic5.nipic.com/20100121/4183722_103138000079_2.jpg",
		"http://pic4.nipic.com/20091104/2645351_152840096265_2.jpg"
	};
	Bitmap bitmap = null;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	
	ImageView imgView;
	Dialog dialog;
	private ImageView button;
	
	CheckBox cb;
	
	int closeTimes = 0;
	Banner[] banners;
	
	boolean isChecked;
	boolean isOver = false;
	
	public BannerDialog(final Context context, final Banner[] banner, final ISDKMsgCallback bannerCallback) {
		super(context);
		// All content goes on this inner dialog, which is shown before its views are looked up.
		// The handler field already exists here because field initializers run before this body.
		dialog = new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_main_info);
		
		imgView = dialog.findViewById(R.id.imgview);
		button = dialog.findViewById(R.id.buttonclose);
		
		cb = dialog.findViewById(R.id.checkbox);
		
		banners = banner;
		
		// Message 0 from loadBitmap shows the first banner and sets the checkbox visibility.
		if(banners == null || banners[0] == null){
			Log.e("banner", "banners is null or banners[0] is null ");
			dialog.dismiss();
		}else{
			loadBitmap(banners[0].getUrl());
		}

		if(banners != null && banners.length>1 && banners[1] != null){
			// The second image is prefetched into bitmap2 while the first one is still
			// downloading.
			loadNextBitmap(banners[1].getUrl());
		}
		
		// setOnClickListener below makes the view clickable again, so taps still reach the
		// listener.
		imgView.setClickable(false);
		
		if(imgView != null){
			imgView.setOnClickListener(new View.OnClickListener() {
				
				//跳转到下个界面
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "click png", Toast.LENGTH_LONG).show();
					String cyid = SPUtils.getCYIDSP(context);
					String clickTime = "";
					MBILogManager.printBannerClickLog(context, clickTime, cyid, banners[closeTimes].getId()+"");
					// Type 3 hands the game JSON to the callback and type 2 opens the click URL;
					// any other type is only logged.
					if(banners[closeTimes].getType() == 3){
						bannerCallback.getMsg(banners[closeTimes].getGameJson());
					}else if(banner[closeTimes].getType() == 2){
						Log.e("banner", "click url: "+banners[closeTimes].getClickUrl());
						SystemUtils.openUrl(context, banners[closeTimes].getClickUrl(), true);
					}
				}
			});
		}else{
			Log.e("demo", "---------------------------imageView is null");
		}
		
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				
				 @Override
				 public void onClick(View v) { 
					 // isOver stays true unless a banner after the next one is being prefetched,
					 // and that tells a late download to show itself at once. Example with three
					 // banners: the first close shows banner 1 and prefetches banner 2, the second
					 // close shows banner 2, and the third close saves and dismisses.
					 isOver = true;
					 isChecked = cb.isChecked();
					 if(closeTimes<banners.length-1){
						 bitmap = bitmap2;
						 if(closeTimes+2 < banners.length){
							 isOver = false;
							 loadNextBitmap(banners[closeTimes+2].getUrl());
						 }
						 // Message 1 runs only after this listener returns, so closeTimes keeps
						 // the old index until then.
						 handler.sendEmptyMessage(1);
						 // The view lets go of the first image before it is recycled.
						 imgView.setImageBitmap(bitmap);
						 // bitmap1 is assigned only by message 0, so this recycles the first
						 // banner's image on the first close and finds null on later closes.
						 if(bitmap1 != null){
			        		bitmap1.recycle();
			        		bitmap1 = null;
			        	 }
					 }else{
						 if(bitmap != null){
				        	bitmap.recycle();
				        	bitmap = null;
				         }
						 if(bitmap2 != null){
							 bitmap2.recycle();
							 bitmap2 = null;
						 }
						 // commit writes the date and the checkbox state to the show_Banner
						 // preferences synchronously.
						 SharedPreferences sp = context.getSharedPreferences("show_Banner", Context.MODE_PRIVATE);
						 SharedPreferences.Editor edit = sp.edit();
						 edit.putInt("date", SystemUtils.getDate());
						 edit.putBoolean("show", isChecked);
						 edit.commit();
						 dialog.dismiss();
					 }
				 }
				
			});
        }
	}
	
	
	 public void loadBitmap(final String url) {
		  
		 if(url == null || url.equals("")){
			 handler.sendEmptyMessage(0);
			 return;
		 }
		 
		 new Thread() {
		        @Override
		        public void run() {
		       
		        
		         URL imageurl = null;
		       
		         try {
		         // A malformed address fails here, like a failed download.
		         imageurl = new URL(url);
		         HttpURLConnection conn =  (HttpURLConnection)imageurl.openConnection();
		         conn.setDoInput(true);
		         
		         conn.connect();
		         InputStream is = conn.getInputStream();
		         bitmap = BitmapFactory.decodeStream(is);
		         is.close();
		         
		         } 
		         catch (IOException e) {
		         e.printStackTrace();
		         }
		        
		         // Sent after the try block, so message 0 also follows a failed or undecodable
		         // download and shows a null or earlier bitmap.
		         handler.sendEmptyMessage(0);
		        }
		 }.start();
	 }
	 
	 public void loadNextBitmap(final String url) {
		  
		 if(url == null || url.equals("")){
			 handler.sendEmptyMessage(2);
			 return;
		 }
		 
		 new Thread() {
		        @Override
		        public void run() {
		       
		        
		         URL imageurl = null;
		       
		         try {
		         // A malformed address fails here, like a failed download.
		         imageurl = new URL(url);
		         HttpURLConnection conn =  (HttpURLConnection)imageurl.openConnection();
		         conn.setDoInput(true);
		         
		         conn.connect();
		         InputStream is = conn.getInputStream();
		         bitmap2 = BitmapFactory.decodeStream(is);
		         is.close();
		         // 关闭按钮已按下时，或关闭时它还没下载完，直接显示刚下载的图片
		         if(isOver || bitmap == null){
		        	 bitmap = bitmap2;
		        	 handler.sendEmptyMessage(2);
		         }
		         } 
		         catch (IOException e) {
		         // On failure no message is posted and bitmap2 keeps its earlier value.
		         e.printStackTrace();
		         }
		         
		        }
		 }.start();
	 }
	 
	 /**
	  * Built with the no-argument constructor, so it is bound to the looper of the thread that
	  * creates the dialog. Message 0 shows the first banner, message 1 moves closeTimes to the
	  * next banner, and message 2 redraws bitmap.
	  */
	 Handler handler = new Handler() 
	 {
		 @Override
		 public void handleMessage(Message msg) { 
		  super.handleMessage(msg);
		  
		  if(msg.what == 0){
			  if(!banners[closeTimes].getIsForced()){
				  cb.setVisibility(View.VISIBLE);
			  }else{
				  cb.setVisibility(View.GONE);
			  }
			  bitmap1 = bitmap;
			  imgView.setImageBitmap(bitmap1);
			  
		  }
		  if(msg.what == 1){
			  // The close listener sends message 1 only while closeTimes < length - 1, so the new
			  // index stays in range.
			  closeTimes++;
			  if(!banners[closeTimes].getIsForced()){
				  cb.setVisibility(View.VISIBLE);
			  }else{
				  cb.setVisibility(View.GONE);
			  }
			  imgView.setImageBitmap(bitmap);
		  }
		  if(msg.what == 2){
			  imgView.setImageBitmap(bitmap);
		  }
		  
		 }
		};

}
