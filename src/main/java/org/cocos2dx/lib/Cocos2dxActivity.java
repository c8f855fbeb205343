/*
 * Hosts the game's GL surface and serves as the Java side of the native engine. onCreate gathers
 * display, device, network and storage details, passes them to native code, builds the UI-thread
 * handler, and wires up a hidden text-entry overlay. Static methods take UTF-8 byte arrays from
 * native code and mostly post Messages to that handler, so they only work after onCreate has run.
 * Downloads share a current task plus a FIFO queue, which a background thread drains through a
 * resumable HTTP fetch. Audio, accelerometer, logging, hashing, zipping and file-search helpers
 * wrap platform calls for native use.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.tests.R;

/**
 * Much of the state is static and shared across instances; onCreate fills it, and onDestroy,
 * finish and exitMyApp partly clear it.
 */
public class Cocos2dxActivity extends Activity{
    private Dialog dialog ;
	/**
	 * Set in onCreate and nulled in finish and exitMyApp; static helpers such as updateApkFromUrl,
	 * isInstallPackage and the keyboard runnables reach the activity through it.
	 */
	public static Cocos2dxActivity g_context;
	/**
	 * Refreshed on create, start, restart and resume, and nulled on pause and stop, so it is
	 * non-null only while the activity is in the foreground.
	 */
	static Resources g_resources;
	private static Cocos2dxAccelerometer accelerometer;
	/**
	 * Remembers whether native code asked for sensor input, so onResume and onPause can re-enable
	 * or disable the sensor without losing that choice.
	 */
	private static boolean accelerometerEnabled = false;
	private static Cocos2dxMusic backgroundMusicPlayer;
	private static Cocos2dxSound soundPlayer;
	public static Cocos2dxGLSurfaceView mGLView;
	/**
	 * First taken from the display metrics, then replaced by the GL view's laid-out size once the
	 * view has been measured.
	 */
	public static int screenWidth,screenHeight;
	public static int iconId = R.drawable.icon;
	private List<ApplicationInfo> allAppList;
	ArrayList<String> aryListProcessInfo, aryListProcessName;
	int intProcessNum;
	MyBroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Device identifiers stay empty strings when the telephony or wifi service returns null, and
	 * are passed to native code as they are.
	 */
	String m_deviceId="";
	String m_imsi="";
	String m_macaddress="";
	String languageName="";
	String platform="";
	String packageName="";
	String apkFilePath="";
	/**
	 * Created in onCreate on the UI thread; every static sender calls handler.sendMessage, so a
	 * call made before onCreate throws NullPointerException.
	 */
	protected static Handler handler;
	/**
	 * Message codes that handleMessage switches on; any other code falls through to
	 * myhandleMessage.
	 */
	private final static int HANDLER_SHOW_DIALOG = 1;
	private final static int HANDDLER_UPDATA_CLIENT = 2;
    
	private final static int HANDDLER_SDCARD_FAIL = 4;
	private final static int HANDDLER_OPEN_URL = 5;
	private final static int HANDDLER_OPEN_WEBVIEW = 6;
	/**
	 * Result codes handed to Cocos2dxRenderer.addMyNotifyZipFinish when a zip download ends.
	 */
	public static final int DOWNLOAD_ZIP_SUCESS = 1;
	public static final int DOWNLOAD_ZIP_FAIL = 2;
	
	/**
	 * Always ends with "/" after onCreate, so callers add file names straight onto it.
	 */
	public static String sdcardPath;
	private static boolean isWIFI = false;
	private static boolean isCMWAP = false;
	private static String netType="unknow";
	/**
	 * curDownloadTask is the task being downloaded; m_downloadTasks holds waiting tasks, taken
	 * from index 0 when the current one finishes.
	 */
	static MyDownloadTask curDownloadTask = null;
	static ArrayList<MyDownloadTask> m_downloadTasks = new ArrayList<MyDownloadTask>();
	
	
    /**
     * Each field is overwritten only when its service and value are non-null, so missing data
     * leaves the previous value (initially "").
     */
    public void getUIIDMacAddress(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		if(tm!=null){
			String s=tm.getDeviceId();
			if(s!=null){
				m_deviceId=s;
			}
			s=tm.getSubscriberId();
			if(s!=null){
				m_imsi=s;
			}
		}
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);   
		if(wifi!=null){
			WifiInfo info = wifi.getConnectionInfo();
			if(info!=null){
				String s=info.getMacAddress();
				if(s!=null){
					m_macaddress=s;
				}
			}
		}
    }
    /**
     * Resets all three network fields before reading, so with no active network the result is
     * netType "unknow" with both flags false.
     */
    private void getNetState(){
    	isWIFI=false;
    	isCMWAP=false;
        netType ="unknow";
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo ni = connMgr.getActiveNetworkInfo();   
        if(ni!=null){   
        	// For wifi, netType stays the type name; for other networks, a non-null APN from
        	// getExtraInfo replaces it. Example: a mobile APN "cmwap" gives netType "cmwap" and
        	// isCMWAP true, because the comparison ignores case.
        	netType = ni.getTypeName();   
        	if(ni.getType() == ConnectivityManager.TYPE_WIFI){   
//            type is “WIFI”   
            	isWIFI=true;
        	}else{   
  //          get default apn   
        		String apn=ni.getExtraInfo();
        		if(apn!=null){
        			netType=apn;
        			if(apn.equalsIgnoreCase("CMWAP")){
        				isCMWAP=true;
        			}
        		}
        	}    
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        System.out.println("width:"+screenWidth+"height:"+screenHeight);
    	g_context=this;
        g_resources = getResources();

        // Audio and sensor singletons are created only once and reused if the activity is created
        // again, so their state survives recreation.
        if (Cocos2dxActivity.accelerometer == null) {
        	Cocos2dxActivity.accelerometer = new Cocos2dxAccelerometer(this.getApplicationContext());
        }
        if (backgroundMusicPlayer == null) {
            backgroundMusicPlayer = new Cocos2dxMusic();
        }
        if (soundPlayer == null) {
            soundPlayer = new Cocos2dxSound();
        }

        languageName=Locale.getDefault().getLanguage();
        platform=Build.MANUFACTURER+","+Build.MODEL;
        packageName  = this.getApplication().getPackageName() ;
        // Falls back to "" when the line number is null or the telephony lookup throws, so native
        // code never receives null.
        String phoneNum="";
        try{
    		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
    		phoneNum=tm.getLine1Number();
    		if(phoneNum==null){
    			phoneNum="";
    		}
        }catch(Exception e)
        {
        }
        
    	PackageManager packMgmr = this.getApplication().getPackageManager();
    	// Without its own package info the activity cannot give native code an APK path, so this
    	// failure aborts startup.
    	try {
    			apkFilePath = packMgmr.getApplicationInfo(this.packageName, 0).sourceDir;
    	} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    			throw new RuntimeException("Unable to locate assets, aborting...");
    	}
    	try {
    		// Canonicalised and given a trailing slash; for example "/sdcard" becomes "/sdcard/".
    		sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath();
    		if (sdcardPath != null && ! sdcardPath.endsWith("/")) {
    			sdcardPath += "/";
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    		throw new RuntimeException("Unable to locate sdcard, aborting...");
    	}
    	// Must run before nativeSetPaths, which receives the netType computed here.
    	getNetState();
    	getUIIDMacAddress();
    	
    	// Runs the keytool command and echoes its output to stdout; any failure, including a
    	// missing binary, is printed and ignored.
    	Runtime runTime=Runtime.getRuntime();
    	try {
    	    final Process process = runTime.exec("keytool");
    	    BufferedReader rd=new BufferedReader(new InputStreamReader(process.getInputStream()));
    	    String line=rd.readLine();
    		while(line!=null){
    		    System.out.println(line);
    			line=rd.readLine();
    		}
            process.destroy();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
        // Receiver for connectivity changes; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mBroadcastReceiver=new MyBroadcastReceiver();
        registerReceiver(mBroadcastReceiver, intentFilter);
        
        System.out.println("mieshi Cocos2dxActivity platform:"+platform+",apkpath="+apkFilePath+",sdcardPath="+sdcardPath+",netType="+netType
         		+",lang="+languageName+",packageName="+packageName);
        nativeSetPaths(apkFilePath,sdcardPath,netType,languageName,platform,packageName);
        nativeSetUIIDMacAddress( m_deviceId, m_imsi,  m_macaddress,  phoneNum);

        	// A no-argument Handler binds to the looper of the thread that creates it, so these
        	// cases run on the UI thread even when the senders are native or download threads.
        	handler = new Handler() {
        		@Override
        		public void handleMessage(Message msg) {
        			switch(msg.what){
        				case HANDDLER_OPEN_URL:
        					Intent it=new Intent(Intent.ACTION_VIEW,(Uri)msg.obj);
        					Cocos2dxActivity.this.startActivity(it);
        					break;
        				case HANDDLER_SDCARD_FAIL:
        					sdcardFail();
        					break;
        					
        				case HANDLER_SHOW_DIALOG:
        					// The sender packs obj as String[]{title, message}.
        					showDialog(((String[])msg.obj)[0],((String[])msg.obj)[1]);
        					break;
        				case HANDDLER_UPDATA_CLIENT:
        					runDownLoadTask();
							break;
        				case HANDDLER_OPEN_WEBVIEW:
        					Bundle data=msg.getData();
        					String url = data.getString("url");
        					WebViewDialog dialog = new WebViewDialog(Cocos2dxActivity.g_context,url,null);
        					dialog.show();
        					break;
        				default:
        					// Codes not handled above go to the overridable hook.
        					myhandleMessage(msg);
        					break;
        			}
        		}
        	};

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.test_demo);
    	
        Cocos2dxActivity.mGLView = findViewById(R.id.test_demo_gl_surfaceview);
        // Runs after layout, when the view has real dimensions, and replaces the display-metric
        // sizes taken earlier.
        Cocos2dxActivity.mGLView.post(new Runnable() {
        	@Override
        	public void run() {
        		System.out.println("width:"+Cocos2dxActivity.mGLView.getWidth()+",height:"+Cocos2dxActivity.mGLView.getHeight());
        		screenHeight = Cocos2dxActivity.mGLView.getHeight();
        		screenWidth = Cocos2dxActivity.mGLView.getWidth();
        	}
        });
        // Container for the edit field and button; it starts GONE and openIMEKeyboard makes it
        // visible.
        Cocos2dxActivity.mLinearLayoutView = findViewById(R.id.hidecontainer);
        Cocos2dxActivity.mLinearLayoutView.setVisibility(View.GONE);
        Cocos2dxActivity.mLinearLayoutView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("---mLinearLayoutView--OnClickListener--");
				// Text is handed to native code on the GL thread through queueEvent;
				// closeIMEKeyboard then posts the UI work back to the main handler.
				Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						String inputText = Cocos2dxActivity.mEditText.getText().toString();
						Cocos2dxRenderer.nativeInsertText(-1, inputText);
						Cocos2dxActivity.closeIMEKeyboard();
					}
				});
			}
        });
        Cocos2dxActivity.mButton = Cocos2dxActivity.mLinearLayoutView.findViewById(R.id.button1);
    	Cocos2dxActivity.mEditText = Cocos2dxActivity.mLinearLayoutView.findViewById(R.id.editText1);
    	Cocos2dxActivity.mEditText.setMaxLines(1); 
    	Cocos2dxActivity.mEditText.setOnKeyListener(new View.OnKeyListener() {
    	         @Override
    	         public boolean onKey(View v, int keyCode, KeyEvent event) {
       	         	System.out.println("onKey actionId="+keyCode+"KeyEvent="+event);
    	        	boolean result=false;
    	        	// Enter, back and menu all commit the current text, close the overlay, and
    	        	// consume the key by returning true.
    	        	if(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_MENU){
	    	         	Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
	    	         		@Override
	    	         		public void run() {
	    	         			String inputText = Cocos2dxActivity.mEditText.getText().toString();
	    	         			Cocos2dxRenderer.nativeInsertText(-1, inputText);
	    						Cocos2dxActivity.closeIMEKeyboard();
	    	         		}
	    	         	});    	         			
	    	         	result=true;
	    	         }else if (keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_MENU) {
		    	         Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
		    	         		@Override
		    	         		public void run() {
		    						Cocos2dxActivity.closeIMEKeyboard();
		    	         		}
		    	         });    	         			
		    	         result=true;
    	         }
    	          return result;
     	    	}
    	 }); 
    	 Cocos2dxActivity.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
   	         @Override
   	         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
 	    	        	boolean result=false;
 	    	        	// The Done action commits text the same way, but the listener returns
 	    	        	// false for every action.
 	    	        	if(actionId==EditorInfo.IME_ACTION_DONE){
 	    	         	Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
 	    	         		@Override
 	    	         		public void run() {
 	    	         			String inputText = Cocos2dxActivity.mEditText.getText().toString();
 	    	         			Cocos2dxRenderer.nativeInsertText(-1, inputText);
 	    						Cocos2dxActivity.closeIMEKeyboard();
 	    	         		}
 	    	         	});    	         			
 	    	         }
   	          return result;
 	 	    	}
   	    }); 
    	 // The button is a third path to the same commit-and-close sequence.
    	 mButton.setOnClickListener(new View.OnClickListener() {
    	    	    @Override
    	    	    public void onClick(View v) {
    	    	     	Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
 	    	         		@Override
 	    	         		public void run() {
 	    	         			String inputText = Cocos2dxActivity.mEditText.getText().toString();
 	    	         			Cocos2dxRenderer.nativeInsertText(-1, inputText);
     	    	         		Cocos2dxActivity.closeIMEKeyboard();
 	    	         		}
 	    	         	});    	         			
    	    	    }
    	    });
		// Clears leftover recordings at startup: regular files directly in this folder are
		// deleted, subfolders are kept, and errors are only printed.
		String audioRecord = sdcardPath+"mieshi_resource/tempRecord/";
		System.out.println("------audioRecord path="+audioRecord);
    	try{
    		File audioFile=new File(audioRecord);
    		if(audioFile!=null&&audioFile.exists()){
    			 File [] audioFiles=audioFile.listFiles();
    			 for(int i=0;i<audioFiles.length;i++)
    			 {
    				 if(audioFiles[i].isFile())
    				 {
    					 System.out.println("delete audio File name is --"+audioFiles[i].getAbsolutePath());
    					 audioFiles[i].delete();
    				 }
    			 }
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	iconId = R.drawable.icon;
    }
    /**
     * Static views set in onCreate and nulled in onDestroy; the keyboard helpers dereference them
     * without null checks.
     */
    public static LinearLayout mLinearLayoutView;
    public static boolean isShowKeyboard = false;
    static EditText mEditText;
    static Button mButton;
    public void myFinishInput(View v) {
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	mGLView=null;
    	mLinearLayoutView=null;
    	mEditText=null;
    	mButton=null;
    	if(mBroadcastReceiver!=null){
    		unregisterReceiver(mBroadcastReceiver);
    	}
    }
    /**
     * Empty hook for subclasses, called by both exitMyApp and finish before the process or
     * activity ends.
     */
    protected void myDestroy(){
    }
    /**
     * Clears the static context, runs the hook, and then ends the whole VM with System.exit(0), so
     * onDestroy cleanup may not run.
     */
    protected void exitMyApp(){
		System.out.println("-------------------exitMyApp---------------");
    	g_context=null;
		myDestroy();
    	System.exit(0);
    }
    @Override
    public void finish(){
    	g_context=null;
		System.out.println("-------------------finish---------------");
		myDestroy();
    	super.finish();
    }
    
    /**
     * Empty hook for subclasses, receiving any message code the built-in switch does not handle.
     */
    protected void myhandleMessage(Message msg){
    	
    }
    public void myGlThread(){
    	
    }

	/**
	 * Overload for native callers; if the bytes cannot be decoded it returns without showing
	 * anything.
	 */
	public static void showMessageBox(byte[] titleUtf8, byte[] messageUtf8) {
		String title;
		String message;
		try {
			title = new String (titleUtf8, "UTF-8");
			message = new String (messageUtf8, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		showMessageBox(title, message);
	}
		
	/**
	 * Safe to call from any thread because the dialog is built on the handler's thread; showDialog
	 * then skips it once the SD card has been reported missing.
	 */
	public static void showMessageBox(String title,String message) {
		Message msg=new Message();
		msg.what=HANDLER_SHOW_DIALOG;
		msg.obj= new String[]{title,message};
		handler.sendMessage(msg);
	}
	
	static public native void nativeMieshiResourceZipFinish(String savefilename,int result);
	public static native void nativeSetProgress( int total);
	public static native void nativeSetMaxProgress(int maxSize, int receivedSize);
    private static native void nativeSetPaths(String apkPath, String sdcardPath, String netType, String language, String platform, String packageName);
	protected static native void nativeSetUIIDMacAddress(String deviceId,String imsi,String macAddress,String phoneNum);
    
	public static void getMieshiResourceZip(byte[] urlUtf8, int received) {
		if(isSDok){
			String url;
			try {
				url = new String (urlUtf8, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			System.out.println("Activity getMieshiResourceZip:"+url+",received:"+received);
			int i=url.lastIndexOf("/");
            if(i<0){
				System.out.println("Activity getMieshiResourceZip: error1"+i);
            	return;
            }
        	String zipFile=url.substring(i+1);
			MyDownloadTask t = new MyDownloadTask();
			t.m_receivedSize=received;
    		t.savefilename=new File(Environment.getExternalStorageDirectory(), zipFile);
	        t.m_downloadUrl=url;
	        t.m_downloadTitle="资源更新（kb）";
	        // The description shown to the user depends on whether the last network check found
	        // wifi.
	        if(isWIFI){
	        	t.m_downloadDescript="您是第一次开启灭世，需要下载大约50M的资源包，根据您的WIFI网速不同，可能需要5～30分钟！请耐心等待！（支持断点续传）";
	        }else{
	        	t.m_downloadDescript="您是第一次开启灭世，需要下载大约50M的资源包，建议您退出后选择在WIFI环境下载！您也可以继续下载，但需要较长时间，请耐心等待！（支持断点续传）";
	        }
	        t.m_forceDown="true";
	        System.out.println("Activity getMieshiResourceZip: want download");
	        // With no active task this one becomes current and a message starts the download
	        // thread; otherwise it waits in the queue, which the running thread will reach.
	        if(curDownloadTask==null){
	        	curDownloadTask=t;
				Message msg=new Message();
				msg.what= HANDDLER_UPDATA_CLIENT;
				handler.sendMessage(msg);
	        }else{
	        	m_downloadTasks.add(t);
	        }
		}
	}
	/**
	 * Opens the URL in whatever activity handles ACTION_VIEW, started from the UI thread.
	 */
	public static void openUrl(byte[] urlUtf8) {
		try {
			String s = new String (urlUtf8, "UTF-8");
			Uri uri = Uri.parse(s);
			Message msg=new Message();
			msg.what=HANDDLER_OPEN_URL;
			msg.obj=uri;
			handler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The URL travels in the message's Bundle under "url" and is opened in a WebViewDialog on the
	 * UI thread.
	 */
	public static void openWebView(byte[] urlUtf8) {
		try {
			String s = new String (urlUtf8, "UTF-8");
			Message msg=new Message();
			msg.what=HANDDLER_OPEN_WEBVIEW;
			Bundle bundle = new Bundle();
			bundle.putString("url", s);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Kills the current process right away, skipping lifecycle callbacks and the hooks used by
	 * exitMyApp.
	 */
	public static void terminateProcess() {
	        System.out.println("mieshi Cocos2dxActivity::terminateProcess()");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    /**
     * Queues an APK download into the app cache dir. The name comes from the last URL segment only
     * when the slash is past index 0 and not the final character; otherwise "mieshi_update.apk" is
     * used. Requires g_context to be non-null.
     */
    public static void updateApkFromUrl(byte[] urlUtf8, byte[] descriptUtf8, byte[] forceUpdateUtf8) {
		if(isSDok){
    		String url;
			String descript;
			try {
				url = new String (urlUtf8, "UTF-8");
				descript = new String (descriptUtf8, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			MyDownloadTask t = new MyDownloadTask();
			String fileName="mieshi_update.apk";
			int i=url.lastIndexOf("/");
			if(i>0&&i+1<url.length()){
				fileName=url.substring(i+1);
			}
    		t.savefilename=new File(g_context.getCacheDir(), fileName);
			System.out.println("update apk file name: "+t.savefilename.getAbsolutePath());
	        t.m_downloadUrl=url;
	        t.m_downloadTitle="版本升级";
	        t.m_downloadDescript=descript;
	        t.m_forceDown="true";
	        if(curDownloadTask==null){
	        	curDownloadTask=t;
				Message msg=new Message();
				msg.what= HANDDLER_UPDATA_CLIENT;
				handler.sendMessage(msg);
	        }else{
	        	m_downloadTasks.add(t);
	        }
		}
    }
	/**
	 * Ends the current task and picks the next one. It returns true when the download thread must
	 * stop, and false after moving the queue head into curDownloadTask (or null when the queue is
	 * empty). Zip paths notify the renderer with the success or failure code and continue.
	 */
	private boolean nextDownloadTask(boolean sucess){
        if(curDownloadTask!=null){
        	if(curDownloadTask.savefilename.getAbsolutePath().indexOf(".zip")>0){
        		Cocos2dxRenderer.addMyNotifyZipFinish(curDownloadTask.m_downloadUrl,sucess?DOWNLOAD_ZIP_SUCESS:DOWNLOAD_ZIP_FAIL);
        	}else if(curDownloadTask.savefilename.getAbsolutePath().indexOf(".apk")>0){
    	        if(sucess){
    	        	// The file lives in the private cache dir, so it is made readable to all
    	        	// before the installer activity is asked to open it.
    	        	curDownloadTask.savefilename.setReadable(true, false);
    	        	Intent intent = new Intent();
    	        	intent.setAction(Intent.ACTION_VIEW);     
    	        	intent.setDataAndType(Uri.fromFile(curDownloadTask.savefilename), "application/vnd.android.package-archive");
    	        	startActivity(intent);
    	        	// A successful APK download launches the installer, drops every pending task,
    	        	// and exits the app.
    	        	m_downloadTasks.clear();
    	        	curDownloadTask=null;
    	        	exitMyApp();
    	        	return true;
    	        }else{
    	        	// A failed APK download shows a dialog whose only button exits, and the thread
    	        	// stops.
    	        	handler.post(new Runnable(){
    	    			@Override
    	    			public void run() {
    						quitWindow("","忘仙升级失败，请检查您的网络！");
    	    			}
    	    		});
    	        	return true;
    	        }
        	}
        }
    	curDownloadTask=null;
    	if(m_downloadTasks.size()>0){
    		curDownloadTask=m_downloadTasks.remove(0);
    	}
    	return false;
	}
	
    /**
     * Starts one worker thread that drains curDownloadTask and the queue in order. needfinish
     * becomes false once any zip task is seen; otherwise the app exits after the queue empties.
     */
    private void runDownLoadTask() {
		if(isSDok){
			new Thread() {
				@Override
				public void run() {
					boolean needfinish=true;
					while(curDownloadTask!=null){
						try {
							if(curDownloadTask!=null){
								if(curDownloadTask.savefilename.getAbsolutePath().indexOf(".zip")>0){
									needfinish=false;
								}
								System.out.println("Activity getFileFromServer:"+curDownloadTask.m_downloadUrl);
								boolean bSuccess = false;
								// Up to three attempts, each followed by a 3-second sleep, ending
								// early on the first success.
								for(int i=0;i<3;i++){
									bSuccess=getFileFromServer(curDownloadTask.m_downloadUrl,curDownloadTask.m_receivedSize,curDownloadTask.savefilename);
									sleep(3000);
									if(bSuccess){
										System.out.println("download mieshi sucess");
										break;
									}
								}
								if(nextDownloadTask(bSuccess)){
									return;
								}
							}
						} catch (Exception e) {  
							showMessageBox("下载失败", curDownloadTask.m_downloadDescript);
							e.printStackTrace();
							if(nextDownloadTask(false)){
								return;
							}
						}
					}
					if(needfinish){
						exitMyApp();
					}
				}
			}.start();
		}
    }
    /**
     * Downloads path into file, resuming when possible, and reports progress to native code. It
     * returns true when the bytes written reach the earlier count plus the server's content
     * length.
     */
    private boolean getFileFromServer(String path, long receivedSize, File file) throws Exception {  
    	System.out.println("===getFileFromServer:"+path);
    	getNetState();
    	URL url = new URL(path);
        HttpURLConnection conn;
        // On a CMWAP network the request goes to a fixed host address, and the real host and port
        // (default port when none is given) travel in the X-Online-Host header.
        if(isCMWAP){
        	String newPath=url.getProtocol()+"://10.0.0.172:80/"+url.getPath();
        	System.out.println("getFileFromServer cmwap url:"+newPath);
        	conn=(HttpURLConnection) new URL(newPath).openConnection();
        	conn.addRequestProperty("X-Online-Host",url.getHost()+":"+(url.getPort()<0?url.getDefaultPort():url.getPort()));
        }else{
        	conn=(HttpURLConnection) url.openConnection();
        }
    	// A resume offset is trusted only if the file's available() size equals it; any mismatch
    	// or read error restarts from 0.
    	if(receivedSize>0){
    		int size=0;
    		try{
    			FileInputStream fis=new FileInputStream(file);
    			size=fis.available();
    			fis.close();
    			if(receivedSize!=size){
    	    		receivedSize=0;
    	    	}
    		}catch(Exception e){
    			e.printStackTrace();
    			if(receivedSize!=size){
    	    		receivedSize=0;
    	    	}
    		}
    	}
    	conn.addRequestProperty("Range","bytes="+receivedSize+"-");
        conn.setConnectTimeout(65*1000);  
        int contentl=conn.getContentLength();
        // Anything other than 206 Partial Content means the server sent the whole file, so the
        // offset drops to 0 and the file is overwritten rather than appended.
        if(conn.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL){
        	receivedSize=0;
        }
        // Example: 1000 bytes on disk and a 206 response with length 4000 give a maximum of 5001
        // and a starting value of 1000; the loop then appends and should finish at 5000, which
        // meets the 1000 + 4000 success test.
        int maxsize=(int) (contentl+receivedSize+1);
       	nativeSetMaxProgress(maxsize,(int)receivedSize);
        InputStream is = conn.getInputStream();  
        BufferedInputStream bis=new BufferedInputStream(is);
        FileOutputStream fos = new FileOutputStream(file, receivedSize>0); 
        byte[] buffer = new byte[100*1024];  
        int len;  
        int total=(int) receivedSize;  
        while((len = bis.read(buffer))!=-1){  
            fos.write(buffer, 0, len);
            total+=len;  
            nativeSetProgress(total);
        }  
        fos.flush();  
        fos.close();  
        bis.close();
        is.close();  
        System.out.println("mieshi getFileFromServer finish total="+total+",contentl="+contentl);
        return total>=receivedSize+contentl;
    }
    /**
     * Sensor and audio wrappers use the statics created in onCreate and fail with
     * NullPointerException if called earlier.
     */
    public static void enableAccelerometer()
    {
    	accelerometerEnabled = true;
        accelerometer.enable();
    }
    public static void disableAccelerometer()
    {
    	accelerometerEnabled = false;
    	accelerometer.disable();
    }
    /**
     * The path arrives as UTF-8 bytes; a decoding failure is printed and nothing plays.
     */
    public static void playBackgroundMusic(byte[] paths,boolean isLoop) {
       	try {
				String path = new String (paths, "UTF-8");
		        backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }
    
    /**
     * Returns the player's effect id, or -1 when the path bytes cannot be decoded.
     */
    public static int playEffect(byte[] paths,boolean isLoop) {
    	int id=-1;
       	try {
			String path = new String (paths, "UTF-8");
			id=soundPlayer.playEffect(path, isLoop);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return id;
    }

    public static void stopEffect(int id) {
    	soundPlayer.stopEffect(id);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(float volume) {
        soundPlayer.setEffectsVolume(volume);
    }

    public static void preloadEffect(byte[] paths) {
       	try {
			String path = new String (paths, "UTF-8");
	        soundPlayer.preloadEffect(path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    }

    public static void unloadEffect(byte[] paths) {
       	try {
			String path = new String (paths, "UTF-8");
	        soundPlayer.unloadEffect(path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

    /**
     * Calls end on both audio singletons; later audio calls go to the same objects.
     */
    public static void end() {
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }
    public static void initRecord(){
    	soundPlayer.initRecord();
    }
    public static void startRecord(String filePath){
    	soundPlayer.startRecord(filePath);
    }
    public static void endRecord(){
    	soundPlayer.endRecord();
    }
    public static void AccelerometerEnable(){
    	accelerometer.enable();
    }
    public static void AccelerometerDisable(){
    	accelerometer.disable();
    }
    /**
     * Starts true and, once set false by checkSDCard, never becomes true again; downloads and
     * showDialog are skipped while it is false.
     */
    static boolean isSDok=true;
    /**
     * Reports a missing card only on the first failed check, because the outer test stops any
     * later re-check.
     */
    public static void checkSDCard(){
    	if(isSDok){
			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				 isSDok=true;
			 }else{
				 if(isSDok){
					 isSDok=false;
					Message msg=new Message();
					msg.what=HANDDLER_SDCARD_FAIL;
					handler.sendMessage(msg);
				 }
			 }
    	}
    }
	/**
	 * Overridable reaction to a missing SD card; by default it shows the exit-only dialog.
	 */
	protected  void sdcardFail() {
		quitWindow("SD卡不存在","您的SD卡没准备好!可能是您手机中没有SD卡或正在用USB接口方式连接电脑。");
	}
	/**
	 * Dialog that cannot be cancelled or dismissed by touch, and swallows every key, back
	 * included, so only its buttons close it.
	 */
	class MyDialog extends AlertDialog{  
	    protected MyDialog(Context context) {  
	        super(context); 
	        setCancelable(false);
	        setCanceledOnTouchOutside(false);
	    }

		@Override  
	    public boolean onKeyDown ( int keyCode, KeyEvent event ){  
			System.out.println("mieshi MyDialog keydown :"+keyCode);
			return true;
	    }

		@Override  
	    public boolean onKeyUp ( int keyCode, KeyEvent event ){  
			System.out.println("mieshi MyDialog keyup :"+keyCode);
			return true;
	    }

	}
	/**
	 * Blocking notice whose only button exits the whole app through exitMyApp.
	 */
	public void quitWindow(String title,String message) {
		MyDialog dialog=new MyDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "退出游戏",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						exitMyApp();
					}
				});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
    @Override
    protected void onResume(){
    	g_resources = getResources();
        super.onResume();
        // Restores the sensor only if native code had enabled it, and resumes the background
        // music.
        if(accelerometerEnabled){
        	accelerometer.enable();
        }
        resumeBackgroundMusic();
    }
    @Override
    protected void onRestart(){
    	g_resources = getResources();
        super.onRestart();
    }
    @Override
    protected void onStart(){
    	g_resources = getResources();
        super.onStart();
    }
    @Override
    protected void onPause(){
        // Stops the sensor and pauses music while in the background; onResume reverses both.
        super.onPause();
        if(accelerometerEnabled)
        	accelerometer.disable();
        pauseBackgroundMusic();
    	g_resources = null;
    }
    @Override
    protected void onStop(){
    	super.onStop();
    	g_resources = null;
    }
    
    
    /**
     * Keeps at most one info dialog open by dismissing the previous one first. Skipped when the SD
     * card has failed, so the exit-only SD dialog is not covered by later messages.
     */
    protected void showDialog(String title,String message) {
    	if(isSDok){
	    	if (this.dialog  != null){
	            this.dialog .dismiss();
	        }
			MyDialog dialog=new MyDialog(this);
			this.dialog=dialog;
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
	    	    	}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
    	}
    }
    /**
     * Shows the overlay only when it is hidden; the UI work is posted through
     * Cocos2dxGLSurfaceView.handler. The field is filled with the native content text, focused,
     * and the cursor placed at the end of that text.
     */
    public static void openIMEKeyboard() {
    	isShowKeyboard = true;
    	if(Cocos2dxActivity.mLinearLayoutView.getVisibility() == View.GONE){
    		Cocos2dxGLSurfaceView.handler.post(new Runnable() {
				@Override
				public void run() {
					Cocos2dxActivity.mLinearLayoutView.setVisibility(View.VISIBLE);
						
					String text = Cocos2dxRenderer.nativeGetContentText();
					Cocos2dxActivity.mEditText.setText(text);
			    	if (Cocos2dxActivity.g_context != null) {
						Cocos2dxActivity.mEditText.requestFocus();
			    		InputMethodManager imm = (InputMethodManager)Cocos2dxActivity.g_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    		imm.showSoftInput(Cocos2dxActivity.mEditText, InputMethodManager.SHOW_FORCED);
			    		if(text != null){Cocos2dxActivity.mEditText.setSelection(text.length());}
			    	}
				}
			});
    	}
    }
    /**
     * Usable from the GL thread because the hide runs on the activity handler; it does nothing if
     * the overlay is already gone.
     */
    public static void closeIMEKeyboard() {
    	isShowKeyboard = false;
    	handler.post(new Runnable(){
			@Override
			public void run() {
				if(Cocos2dxActivity.mLinearLayoutView.getVisibility() == View.VISIBLE){
					Cocos2dxActivity.mLinearLayoutView.setVisibility(View.GONE);
			    	if (Cocos2dxActivity.g_context != null) {
			    		InputMethodManager imm = (InputMethodManager)Cocos2dxActivity.g_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    		imm.hideSoftInputFromWindow(Cocos2dxActivity.mEditText.getWindowToken(),0);
	    				Log.d("Cocos2dxActivity", "aaa HideSoftInput");
			    	}
				}
			}});
    }
    
   /**
    * Sends native code a list of running processes, each given as "label,processName" when an
    * installed app matches, and as the bare process name otherwise. intProcessNum is never reset,
    * so its logged value keeps growing across calls.
    */
   public void getProcess(){
		try {
			ActivityManager  mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
			PackageManager  packageManager = getPackageManager(); 
			aryListProcessInfo = new ArrayList<String>();
			aryListProcessName = new ArrayList<String>();
			List<ActivityManager.RunningAppProcessInfo> apps = mActivityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo app : apps) {
				ApplicationInfo tempAppInfo = getApplicationInfo(app.processName);
				if(tempAppInfo != null){
					try{
						aryListProcessName.add(tempAppInfo.loadLabel(packageManager).toString()+","+app.processName);
					}catch(Exception e){
						System.out.println("----aryListProcessName--"+tempAppInfo+packageManager);
						aryListProcessName.add(app.processName);					
					}
				}else{
					aryListProcessName.add(app.processName);	
				}
				intProcessNum ++;
			}
			String[] processNames = new String[aryListProcessName.size()];
			for(int i=0;i<aryListProcessName.size();i++){
				String tmp=aryListProcessName.get(i);
				try {
					// Re-encodes each entry by converting it to bytes with the default charset and
					// decoding those bytes as UTF-8.
					processNames[i] = new String (tmp.getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			nativeSendProcessName(processNames);
			System.out.println("程序数量："+intProcessNum);
		} catch (Exception e) {
			System.out.println("exception111111");
			e.printStackTrace();
		}
	}
	  /**
	   * Finds the installed app whose processName equals appName. The installed-app list is loaded
	   * on the first call and cached in allAppList; null input or no match returns null.
	   */
	  public ApplicationInfo getApplicationInfo(String appName) {
		  if(appName == null){
			  return null;
		  }
		  if(allAppList == null){
			  Context context = getApplicationContext();
			  PackageManager pm = context.getPackageManager(); 
			  allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			  pm.getInstalledPackages(0);
		  }
		  for(ApplicationInfo app : allAppList) {
			  if(appName.equals(app.processName)) {
				  return app;
			  }
		  }
		  return null;
	  }  
    /**
     * Skipped when no activity is registered, so native callers get no list after finish or
     * exitMyApp.
     */
    public static void refreshNowProcess(){
    	if(g_context!=null){
    		g_context.getProcess();
    	}
    }
	private static native void nativeSendProcessName(String[] processNames);
	
	/**
	 * Re-sends the path and network info to native code only when the network name actually
	 * changed, which avoids repeat calls for duplicate broadcasts.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			String last=netType;
	    	getNetState();
	    	if(!netType.equals(last))
	    	{
		        nativeSetPaths(apkFilePath,sdcardPath,netType,languageName,platform,packageName);
	    	}
	    }
	  }
   
   /**
    * Dumps the last 1000 logcat lines into two files under sdcardPath. Lines containing both
    * "org.cocos2dx" and "pc" go to the crash file, and every line goes to the full file. Each file
    * is written as an int line count, then for every line a short byte length and its UTF-8 bytes
    * with a trailing newline. Example: a single line "ab" gives writeInt(1), writeShort(3), then
    * three bytes. Both files are truncated first and stay empty when no lines match.
    */
   public static void noNativeCrashed(){
		try{
			System.out.println("--noNativeCrashed--");
			Runtime runTime=Runtime.getRuntime();
			DataOutputStream crashLog;
			DataOutputStream fullLog;
			final Process process = runTime.exec(new String[]{ "logcat","-d","-t","1000","-v","threadtime"});
			BufferedReader rd=new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line=rd.readLine();
			File crashLogFile = new File(sdcardPath+"mieshi_log.txt");
			File fullLogFile = new File(sdcardPath+"mieshi_log1.txt");
			crashLog=new DataOutputStream(new FileOutputStream(crashLogFile));
			fullLog=new DataOutputStream(new FileOutputStream(fullLogFile));
			ArrayList<String> crashLines=new ArrayList<String>();
			ArrayList<String> allLines=new ArrayList<String>();
			while(line!=null){
				if(line.indexOf("org.cocos2dx")>=0&&line.indexOf("pc")>=0){
					crashLines.add(line+"\n");
				}
				allLines.add(line+"\n");
				line=rd.readLine();
			}
			if(crashLines.size()>0){
				crashLog.writeInt(crashLines.size());
				for(int i=0;i<crashLines.size();i++){
					System.out.println("Crash log 1111="+crashLines.get(i));
					byte[] lineBytes = crashLines.get(i).getBytes("UTF-8");
					crashLog.writeShort(lineBytes.length);
					crashLog.write(lineBytes);
				}
			}
			if(allLines.size()>0){
				fullLog.writeInt(allLines.size());
				for(int i=0;i<allLines.size();i++){
					byte[] lineBytes = allLines.get(i).getBytes("UTF-8");
					fullLog.writeShort(lineBytes.length);
					fullLog.write(lineBytes);
				}
			}
			fullLog.close();
			crashLog.close();
		}catch (Exception e) {
	 		Log.e("noNativeCrashed",e.toString());
	 	}
  }
   /**
    * Returns the lowercase hex MD5 of the decoded text, two digits per byte (32 characters), or ""
    * if hashing fails. Example: byte -1 becomes 255, giving "ff"; byte 10 becomes "0a" through the
    * leading-zero step.
    */
   public static String md5Encrypt(byte[] texts,int start,int end) {
		String text = "";
		try {
			text = new String(texts, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    MessageDigest md=null;
	    String result="";
	    try {
	      md = MessageDigest.getInstance("MD5");
	      md.update(text.getBytes());
	      byte[] digest=md.digest();
	      StringBuffer buf = new StringBuffer("");
	        for (int offset=0;offset<digest.length; offset++) {
	        int i=digest[offset];
	        if (i<0) i+=256;
	        if (i<16) buf.append("0");
	        buf.append(Integer.toHexString(i));
	      }
	      result=buf.toString();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return result;
	}
  /**
   * Zips the files into fileTo, naming each entry after the last path segment, and deletes the
   * sources only after every file has been written. Returns 1 on success; any exception returns 0
   * and leaves the sources, for example a missing input or two inputs with the same name, which
   * ZipOutputStream rejects as a duplicate entry.
   */
  public static int zipFile(String[] fileFroms,String fileTo) {
	  String curFileName="";
	  System.out.println("fileFroms length "+fileFroms.length+"  file[0]="+fileFroms[0]);
		try {
			File outZipFile = new File(fileTo);
			if (!outZipFile.exists()) outZipFile.createNewFile();
			FileOutputStream out = new FileOutputStream(outZipFile);
			ZipOutputStream zipOut = new ZipOutputStream(out);
			for (int i = 0; i < fileFroms.length; i++) {
				System.out.println("addFile "+ fileFroms[i] + " to zip file "+ fileTo);
				curFileName=fileFroms[i];
				FileInputStream in = new FileInputStream(fileFroms[i]);
				ZipEntry entry = new ZipEntry(fileFroms[i].substring(fileFroms[i].lastIndexOf('/')+1));
				zipOut.putNextEntry(entry);
				byte[] buffer=new byte[512]; 
				while (true) {
					int nNumber = in.read(buffer);
					if (nNumber == -1)
						break;
					zipOut.write(buffer, 0, nNumber);
				}
				in.close();
				System.out.println("addFile "+ fileFroms[i] + " to zip file "+ fileTo + " sucess!!");
			}
			zipOut.close();
			out.close();
			for (int i = 0; i < fileFroms.length; i++) {
				new File(fileFroms[i]).delete();
			}
		} catch (Exception e) {
			System.out.println("addFile "+ curFileName + " to zip file "+ fileTo + " failed!!");
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
  /**
   * Recursively adds every file whose absolute path contains fileExist; unreadable directories
   * return null from listFiles and are skipped.
   */
  public static void listFiles(File parentFile,Vector<String> pathFiles,String fileExist){
		File [] curFiles = parentFile.listFiles();
		if(curFiles==null){
			return;
		}
		for(File curfile:curFiles){
			if(curfile.isDirectory()){
				listFiles(curfile,pathFiles,fileExist);
			}else{
				if(curfile.getAbsolutePath().contains(fileExist)){
					pathFiles.addElement(curfile.getAbsolutePath());
				}
			}
		}
  }
  /**
   * Searches one level or recursively, depending on isLoopSearch. An empty result is returned as
   * the single string "null" rather than an empty array, so native callers always receive at least
   * one element.
   */
  public static String[] searchPathFile(String rootPath,String fileExist,boolean isLoopSearch){
	System.out.print("rootPath="+rootPath+"fileExist="+fileExist);
	File dir=new File(rootPath);
	Vector<String> pathFiles = new Vector<String>();
	if(isLoopSearch){
		listFiles(dir,pathFiles,fileExist);
	}else{
		File [] curFiles = dir.listFiles();
		if(curFiles==null){
			curFiles=new File[0];
		}
		for(File curfile:curFiles){
			if(!curfile.isDirectory()){
				if(curfile.getAbsolutePath().contains(fileExist))
				{
					pathFiles.addElement(curfile.getAbsolutePath());
				}
			}
		}
	}
	String [] results = new String[pathFiles.size()];
	for(int i=0;i<pathFiles.size();i++){
		results[i]=pathFiles.elementAt(i);
	}
	System.out.println(" results="+results.length);
	for(int i=0;i<results.length;i++){
		System.out.println("第"+i+"个"+results[i]);
	}
	if(results.length==0){
		results=new String[]{"null"};
	}
	return results;
}
  /**
   * Returns 1 when the package manager knows the package and 0 otherwise; g_context must be
   * non-null.
   */
  public static int isInstallPackage(byte[] packageNames){
  		PackageInfo packageInfo = null; 
  		int installed=0;
  		try{
  			String packageName ="";
  			try {
				packageName = new String (packageNames, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
  			packageInfo = g_context.getPackageManager().getPackageInfo(packageName, 0); 
  		}catch(PackageManager.NameNotFoundException e){ 
  			packageInfo = null; 
  			e.printStackTrace(); 
  		} 

  		if(packageInfo ==null){ 
  			System.out.println("没有安装"); 
  			installed=0;
  		}else{ 
  			System.out.println("已经安装"); 
  			installed=1;
  		} 
  		return installed;
  }
  
}
