/*
 * Main activity: it loads the native libraries, tells native code whether the payment helper app
 * is present, starts ServiceManager's service, and offers static entry points for payment, web
 * pages and an external trade screen. The entry points store their input in static fields such as
 * g_orderIdBytes or g_weixinOrder and send a Message to the inherited handler; myhandleMessage
 * later reads those fields and runs the matching payment step with mDemo or this activity as
 * context. mDemo is set in onCreate and cleared in myDestroy, so payment messages rely on the
 * activity being alive between those calls. Results return through the native sqageAlipayResult
 * or, for activities started for a result, through onActivityResult.
 */
package org.cocos2dx.tests;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.MobileSecurePayHelper;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.io.UnsupportedEncodingException;

import org.elderen.client.ServiceManager;
import org.cocos2dx.lib.Cocos2dxActivity;

public class TestsDemo extends Cocos2dxActivity 
 {
		
	 	/**
	 	 * Message codes read by myhandleMessage; each is sent by one static method, namely
	 	 * sqageAlipay, installAlipay and weixinPay.
	 	 */
	 	final static int HANDLE_ALI_PAY = 10000;
		final static int HANDLE_ALI_PAY_AGUS = 10001;
		final static int HANDLE_WEIXIN_PAY = 10002;
	    public static TestsDemo mDemo;
	    
	    /**
	     * Result codes sent to native sqageAlipayResult when decoding the order fails or the
	     * helper app is missing.
	     */
	    public static int ALIPAY_RESULT_ERROR = 1;
	    public static int ALIPAY_RESULT_NOT_INSTALL = 2;
	    
	    /**
	     * Told 0 when the helper is present and -1 when it is not, in onCreate and again in every
	     * onResume.
	     */
	    private native static void setAlipayInstall(int installState);
	    
	    public static native void sqageAlipayResult(int providerType);
	    
	    /**
	     * Filled by weixinPay and read by the HANDLE_WEIXIN_PAY case, so the order is set before
	     * that message is handled.
	     */
	    public static String g_weixinOrder="";
	    
		/**
		 * Clears the static reference taken in onCreate so it does not keep the finished activity
		 * alive.
		 */
		@Override 
		protected void myDestroy()
		{
		    mDemo = null;			
		}
   
		 /**
		  * Runs on the inherited handler for the codes above; any other code is ignored.
		  */
		 @Override
		 protected void myhandleMessage(Message msg){
			switch(msg.what) { 
				
				case HANDLE_ALI_PAY: { 
					
					MobileSecurePayHelper msp = new MobileSecurePayHelper(mDemo);  			 
					// Only when detectMobile_sp returns true is the order decoded from
					// g_orderIdBytes and paid; otherwise native code gets
					// ALIPAY_RESULT_NOT_INSTALL.
					if( msp.detectMobile_sp())
					{
						String orderId="";
						 try {
							orderId = new String(g_orderIdBytes, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							sqageAlipayResult(ALIPAY_RESULT_ERROR);
							return;
						}
					 
						System.out.println("[HANDLE_ALI_PAY]"+orderId);
					 	msp.pay(orderId);
					}else{
						sqageAlipayResult(ALIPAY_RESULT_NOT_INSTALL);
					}
				}
				break;
				
				// Only runs detectMobile_sp and drops its result.
				case HANDLE_ALI_PAY_AGUS:{
					MobileSecurePayHelper msp = new MobileSecurePayHelper(mDemo);  
					msp.detectMobile_sp();
				}
				break;
				
				case HANDLE_WEIXIN_PAY:{
					// Uses this activity rather than mDemo as the context for the pay plugin.
					IpaynowPlugin.pay(this, g_weixinOrder);
				}
				break;
			}

		 }
		   
		 static{ 
			    // Runs once when the class is initialised, loading cocos2d, cocosdenshion and
			    // tests in that order, so the native methods declared here are bound before any
			    // instance or static entry point uses them.
			    System.out.println("==========find library===============");
		        System.loadLibrary("cocos2d");
		        System.out.println("==========find cocos2d===============");
		        System.loadLibrary("cocosdenshion"); 
		        System.out.println("==========find cocosdenshion===============");
		        System.loadLibrary("tests"); 
		        System.out.println("==========find test===============");
		 }
		   
		   
		 public TestsDemo(){
			 
		 }
		 
		 /**
		  * Does nothing until g_context is set; the message only triggers the detection step in
		  * myhandleMessage.
		  */
		 public static void installAlipay(){
			
			 if( g_context != null ) 
			 {System.out.println("------installAlipay------");
		   
		     Message msg = new Message(); 
		     msg.what = HANDLE_ALI_PAY_AGUS;  
		   	 handler.sendMessage(msg);
			 }
		 }
		

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {

			   super.onCreate(savedInstanceState);
			   
			   mDemo = this;
			   System.out.println("================TestsDemo::onCreate() =============");
			   // onResume repeats this check, so an install made while the app was in the
			   // background is reported.
			   if( MobileSecurePayHelper.isMobile_spExist(this) )
			   {
				   setAlipayInstall(0);
			   }else{
				   setAlipayInstall(-1);
			   }

			   Log.e("TAG MESSAGE TEST" + "\u3000  ", "ACTIVITY START SERVICE.....");
			    
				// A failure to start the service is logged and swallowed so the activity still
				// finishes creating.
				try {
					ServiceManager serviceManager = new ServiceManager(this);
					serviceManager.setNotificationIcon(Cocos2dxActivity.iconId);
					serviceManager.startService();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("TAG MIESHI BROADCAST",String.valueOf(e.getMessage()));
				}
				
		}
		
	 	/**
	 	 * Written by sqageAlipay and decoded as UTF-8 by the HANDLE_ALI_PAY case.
	 	 */
	 	static byte[] g_orderIdBytes = null; 
	 	
	 	 
	 	 
		 /**
		  * Ignored while g_context is null; otherwise the bytes are kept and the payment itself
		  * happens later in myhandleMessage.
		  */
		 public static void sqageAlipay(byte[] orderIdBytes){
		 

			if (g_context != null) {
				g_orderIdBytes = orderIdBytes;
				Message msg = new Message();
				msg.what = HANDLE_ALI_PAY;
				handler.sendMessage(msg);
			}
		}
		  
 
		@Override
		protected void onPause() {
			super.onPause();
			  // mGLView gets onPause and onResume in step with the activity.
			  mGLView.onPause();
			  System.out.println("================TestsDemo::onPause() =============");
		}
		 

		   @Override
		protected void onResume() {
			super.onResume();
			mGLView.onResume();
			if( MobileSecurePayHelper.isMobile_spExist(this) ){
				setAlipayInstall(0);
			}else{
				setAlipayInstall(-1);
			}
			System.out.println("================TestsDemo::onResume() =============");
		} 

		@Override
		protected void onRestart() {
			super.onRestart();
			System.out.println("================TestsDemo::onRestart() =============");
		}

		@Override
		protected void onStart() {
			super.onStart();
			System.out.println("================TestsDemo::onStart() =============");
		}

		@Override
		protected void onStop() {
			super.onStop();
			System.out.println("================TestsDemo::onStop() =============");
	    }   
		
		/**
		 * Decodes urlBytes as UTF-8 and, through the handler, shows a dialog holding a
		 * JavaScript-enabled WebView on that URL with one button that dismisses it; nothing
		 * happens while g_context is null.
		 */
		static void showWebView(byte[] urlBytes){
		 
			if( g_context != null )
			{	String url="";
				try {
					url = new String(urlBytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return ;
				}
				
				// Copied into a final local so the anonymous Runnable can capture it.
				final String shareUrl = url; 
				//---webview
				handler.post(new Runnable(){  
			             public void run() {  
			                  AlertDialog.Builder alert = new AlertDialog.Builder( Cocos2dxActivity.g_context ); 
			                  alert.setTitle("充值结果");//充值提示信息...
			                  final WebView wv = new WebView(Cocos2dxActivity.g_context);
			                  WebSettings webSettings = wv.getSettings();  
			                  webSettings.setJavaScriptEnabled(true);
			              
			                  wv.loadUrl(shareUrl);
			 
			                  alert.setView(wv);
			                  DialogInterface.OnClickListener dialogBtOnClickListener =  
			                               new DialogInterface.OnClickListener() {  
			                                  public void onClick(DialogInterface dialog, int id) {  
			                                	  dialog.dismiss(); 
			                                  }  
			                              };  
			                     
			                  alert.setNeutralButton("返回游戏", dialogBtOnClickListener);  
			                  alert.show();  
			        	}  
			});
				
			}
		}
		/**
		 * Starts an activity of another app by explicit package and class name, passing the
		 * decoded token as the extra "token".
		 */
		static void jumpToMiguTrade(byte[] token){
			String strToken="";
			try {
				strToken = new String(token, "UTF-8");
				Intent it = new Intent();
				it.setClassName("com.migu.wangx", "com.migu.wangx.EntryActivity");
				it.putExtra("token", strToken);
				g_context.startActivity(it);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Stores the decoded order and sends HANDLE_WEIXIN_PAY so myhandleMessage passes it to the
		 * pay plugin.
		 */
		public static void weixinPay(byte[] order){
			try {
				g_weixinOrder = new String(order, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("---微信支付订单  : "+g_weixinOrder+"---");
			 Message msg = new Message(); 
			 msg.what = HANDLE_WEIXIN_PAY;
			 handler.sendMessage(msg); 
		}
		
	 
		/**
		 * Any result that carries an Intent is shown as a dialog with its "pay_result" extra; a
		 * null Intent is ignored, and requestCode and resultCode are not checked.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (data != null) {
				String msg = data.getExtras().getString("pay_result");
 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			}
		}
   
}
