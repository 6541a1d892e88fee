/*
 * Bridges the Unity game to Android services: public methods take strings (often pipe-separated)
 * from the game and hand them to ShareSDK sharing, voice recording, Amap location, a barcode
 * scanner activity, the clipboard, the media scanner and a UDP voice channel. Results go back to
 * named Unity objects through UnityPlayer.UnitySendMessage. onCreate stores the application
 * context and builds the location client, which later calls rely on. The voice methods build
 * little-endian byte packets for P2PManager, and RegisterMic and DegisterMic put AudioManager's
 * playerID into them, so SetUDPIP must set that id first.
 */
package com.valrovo.wob;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.audio.Record.GameVoiceListener;
import com.audio.Record.GameVoiceManager;
import com.unity3d.player.UnityPlayer;
import com.zeus.animal.R;
import com.ztgame.audio.AudioManager;
import com.ztgame.audio.net.P2PManager;
import com.ztgame.barcode.activity.BarcodeActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MainEntry extends UnityPlayerActivity{
	/**
	 * Base for the share links in showShare, which add "cl/index_ms_az.html" and the id and
	 * Account query.
	 */
	private static final String OFFICIAL_URL = "http://www.gamesite.example/";    //官方网站地址
    private static final String OFFICIAL_HEAD_URL = "";
    /**
     * Set in onCreate and read by the UI-thread runnables in UpdataPic and PasteBoard; being the
     * application context, it outlives this activity instance.
     */
    private static Context contextNow;
    private String _ID;
    private String _Account;
    /**
     * Null until InitPlugins runs, so GetGPS, GetPoiSearch and onDestroy check it first.
     */
    private AmapLocation mLocationClient;
    private String TAG="tag";
    public static String UNITY_GAMEOBJECT_NAME = "sdkObj";
	/**
	 * Both flags are set once and never reset, so the socket setup and startListen happen at most
	 * once per activity instance.
	 */
	public boolean isInitSocket = false;
	public boolean isListen = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextNow = this.getApplicationContext();
		//ShareSDK初始化
		ShareSDK.initSDK(this);
		//插件初始化
		InitPlugins();
	}
    
    //分享，参数格式：id|账号
    private void showShare(String param){
    	// The pipe is escaped because split takes a regex. "123|abc" gives _ID "123" and _Account
    	// "abc"; with no pipe, paramAry[1] throws ArrayIndexOutOfBoundsException.
    	String[] paramAry=param.split("\\|");
    	_ID=paramAry[0];
    	_Account=paramAry[1];
    	
    	OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
    	oks.disableSSOWhenAuthorize();
    	
         // title标题
        oks.setTitle("丛林大作战，体验动物进化之路！");
         // titleUrl是标题的网络链接
        oks.setTitleUrl(OFFICIAL_URL+"cl/index_ms_az.html"+"?id="+_ID+"&Account="+_Account);
         // text是分享文本
        oks.setText("模拟丛林，强者生存，准备好了么？让我们向着食物链顶端进发吧！");
        oks.setImageUrl("http://download.gamecdn.example/mopeImg/1.png");
         // url是分享链接
        oks.setUrl(OFFICIAL_URL+"cl/index_ms_az.html"+"?id="+_ID+"&Account="+_Account);
         // comment是我对这条分享的评论
        oks.setComment("模拟丛林，强者生存，准备好了么？让我们向着食物链顶端进发吧！");
         // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
         // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(OFFICIAL_URL+"cl/index_ms_az.html"+"?id="+_ID+"&Account="+_Account);

        // 启动分享GUI
         oks.show(this);
    }
    /**
     * Shares only a local image file plus the site name, with no title, text or link.
     */
    private void showImageShare(String path){
    	
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
    	oks.disableSSOWhenAuthorize();
    	
        oks.setImagePath(path);  //分享本地图片
        
         // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
         
        // 启动分享GUI
         oks.show(this);
    }
    
    //GetVersion
    public void GetVersion()
	    {
	    	try {
	    		
				// Reads this app's own versionName and sends it to "javaObject".SetVersion; if
				// NameNotFoundException is thrown, the catch does nothing and no message is sent.
				PackageInfo pkg = this.getPackageManager().getPackageInfo(getApplication().getPackageName(),0);
				String version = pkg.versionName;
				Log.v(TAG, version);
				UnityPlayer.UnitySendMessage("javaObject", "SetVersion", version);
			} catch (PackageManager.NameNotFoundException e) {
	}
    }

    
    /**
     * 插件初始化
     */
	private void InitPlugins()
	{
		//语音录制初始化
		GameVoiceManager.getIntance().setGameVoiceListener(new GameVoiceListener() {
            @Override
            public void onRecordError(String error, int playTime) {
            }

            @Override
            public void onRecordCompletion(String filePath, int playTime) {
                // Record errors are ignored; on completion a file "/sdcard/v.amr" with playTime 5
                // reaches Unity as "/sdcard/v.amr|5".
                UnityPlayer.UnitySendMessage("Main Camera", "RecordOver", filePath + "|" + playTime);
            }
        });
		// Created after the voice listener is set, and must exist before GetGPS or GetPoiSearch
		// can do anything.
		mLocationClient = new AmapLocation();
        mLocationClient.Init(this);
	}
    
	//开始录音
	public void StartRecording(int maxTime,String path){
		//启动录音（时间，保存路径）
		GameVoiceManager.getIntance().startRecording(maxTime, path);
	}
	//停止录音
	public void StopRecording(){
		//停止录音
		GameVoiceManager.getIntance().stopRecording();
	}
	//播放语音
	public void PlayVoice(String voicePath)
	{
		GameVoiceManager.getIntance().startPlayVoice(voicePath);
	}
	//停止播放
	public void StopVoice(){
		GameVoiceManager.getIntance().stopPlayVoice();
	}
	
	//刷新相册
	public void UpdataPic(final String data){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// data is a path relative to the public DCIM folder, so "Camera/a.png" scans
				// <DCIM>/Camera/a.png; the broadcast below then asks for a scan of the whole
				// external storage root.
				MediaScannerConnection.scanFile(contextNow, new String[] { Environment.getExternalStoragePublicDirectory(
					    Environment.DIRECTORY_DCIM).getPath()+"/"+data }, null,
					    null);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					    .parse("file://"+  Environment.getExternalStorageDirectory())));
			}
		});
		
	}
    
    
	
	//粘贴到剪贴板
	public void PasteBoard(final String text){
		// Runs on the UI thread and uses the legacy android.content.ClipboardManager text call.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ClipboardManager clip = (ClipboardManager) contextNow.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(text); // 复制
				
			}
			
		});
		
	}
	/**
	 * 启动二维码对象
	 */
	public void StartBarcode(String s)
	{
		Log.d("micPhone", "调用二维码");
		// The argument s is not used; the scanner activity is started on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				startBarcodeActivity();
			}
			
		});
	}
	private void startBarcodeActivity() {
		Log.d("micPhone", "开启二维码");
		Intent intent = new Intent(this, BarcodeActivity.class);
		// Result code 100 is how BarcodeActivity reports a scan (see onActivityResult).
		startActivityForResult(intent, 100);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests the result code, not the request code, so BarcodeActivity must finish with result
		// code 100; cancels and other codes are only logged. data and its extras are assumed
		// non-null here.
		if (resultCode == 100) {
			Log.d("micPhone", "传递给客户端的二维码结果onActivityResult:" + 1);
			Bundle bundle = data.getExtras();
			int width = bundle.getInt("width");
			int height = bundle.getInt("height");
			String result = bundle.getString("result");
			// A missing "result" extra means the scan failed, and the player sees a toast instead.
			if (result != null){
				handleResult(result);
			} else {
				Toast.makeText(this, "扫描失败", Toast.LENGTH_LONG).show();
			}
		}
		else {
			Log.d("micPhone", "传递给客户端的二维码结果onActivityResult:" + 2);
		}

	}
    private void handleResult(final String content){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("micPhone", "传递给客户端的二维码结果handleResult:" + content);
				// Unity's sdkObj.CallBack gets "BarcodeResult|" followed by the scanned text, for
				// example "BarcodeResult|hello".
				UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "CallBack", "BarcodeResult|" + content);
			}
		});
    }
    
    
    /**
     * 请求高德一次定位
     * @param isTips 传给定位模块的参数
     */
  	public void GetGPS(int isTips)
  	{
		Log.d("micPhone", "unity请求gps:" + isTips);
		// If the location client was never built, the request is dropped without any reply.
		if (null != mLocationClient) {
			mLocationClient.GetGPS(isTips);
		}
  	}
  	
  	/**
  	 * 请求高德 pio搜索
  	 * @param pageNum 页序号
  	 * @param pageSize 页容量
  	 * @param key 搜索关键字
  	 */
  	public void GetPoiSearch(int pageNum, int pageSize, String key)
  	{
		if (null != mLocationClient) {
			mLocationClient.GetPoiSearch(pageNum, pageSize, key);
		}			
  	}
  	
  	/***
     * QQ群加群
     */
    public boolean JoinQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        // No app handles this scheme when the QQ client is missing or too old; startActivity then
        // throws and false is returned.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
  	
  	
 
	@Override
	protected void onDestroy() {
	    // The location client is released before super.onDestroy tears down the activity.
	    if (null != mLocationClient) {
	        mLocationClient.onDestroy();
	    }
	    super.onDestroy();
	}
	
	
//	////////////////////////////////////////////////////////////////////////////////////
//    ///////////////////////////语音相关/////////////////////////////////////////////////
//    //////////////////////////////////////////////////////////////////////////////////
    
    
    //是否开启麦克风权限检测
    public void SetCheckMicOpen(String arg){
    	// Only the exact string "1" enables the check; any other value, such as "true", disables
    	// it, and a null arg throws NullPointerException.
    	if(arg.equals("1")){
    		 AudioManager.getInstance().isCheckMicOpen = true;
    	}else{
    		AudioManager.getInstance().isCheckMicOpen = false;
    	}
    	
    }

 
    //取消屏蔽用户麦克风
    public void BackShieldSpeakMic(String arg)
    {
    	// arg is "playerId|targetId", both parsed as long; text that is not a number throws
    	// NumberFormatException before anything is sent.
    	String[] paramAry=arg.split("\\|");
    	 long playerID = Long.parseLong(paramAry[0]);
    	 long targetplayerID = Long.parseLong(paramAry[1]);
    	 
    	 // The size counts one byte for the message type plus the player ID and the target player ID
    	 // (1 + 8 + 8 = 17). Writing more than this throws BufferOverflowException, so change the size
    	 // together with the fields.
    	 int dataSize =  17;
 	 ByteBuffer buffer = ByteBuffer.allocate(dataSize);
 	 buffer.order(ByteOrder.LITTLE_ENDIAN);
 	 // Packet layout, little-endian: byte 0 is the type, bytes 1 to 8 the player id, bytes 9 to 16
 	 // the target id.
 	 buffer.put(P2PManager.MESSAGE_BACK_SHIELD_VOICE);
 	 buffer.putLong(playerID);
 	 buffer.putLong(targetplayerID);
 	 P2PManager.getInstance().SendMsg(buffer.array(), dataSize);
    }

    //屏蔽用户麦克风
    public void ShieldSpeakMic(String arg)
    {
    	String[] paramAry=arg.split("\\|");
    	 long playerID = Long.parseLong(paramAry[0]);
    	 long targetplayerID = Long.parseLong(paramAry[1]);
    	 
    	 // Same 17-byte layout as BackShieldSpeakMic, with only the message type changed.
    	 int dataSize =  17;
	 ByteBuffer buffer = ByteBuffer.allocate(dataSize);
	 buffer.order(ByteOrder.LITTLE_ENDIAN);
	 buffer.put(P2PManager.MESSAGE_SHIELD_VOICE);
	 buffer.putLong(playerID);
	 buffer.putLong(targetplayerID);
	 P2PManager.getInstance().SendMsg(buffer.array(), dataSize);
    }
    
    //停止讲话（u3d接口）
    public void NoticeStopSpeak()
    {
    	 AudioManager.getInstance().isRecordSpeak = false;
    }

    //开始讲话（u3d接口）
    public void NoticeStartSpeak()
    {
    	 AudioManager.getInstance().isRecordSpeak = true;
    }
    
    //停止录音
    public void StopMicRecoder()
    {
    	AudioManager.getInstance().stopRecord();
		Log.d("micPhone", "stopRecord: ");
    }

    //开始录音
    public void StartMicRecoder()
    {
    	AudioManager.getInstance().startRecord();
		Log.d("micPhone", "startRecord: ");
    }
    
    //取消注册麦克风

    public void DegisterMic(String roomid)
    {
    	// 13 bytes = 1 type byte + 8 for the playerID set in SetUDPIP + 4 for the room id.
    	int dataSize =  13;
	 ByteBuffer buffer = ByteBuffer.allocate(dataSize);
	 buffer.order(ByteOrder.LITTLE_ENDIAN);
	 buffer.put(P2PManager.DegisterMic);
	 buffer.putLong(AudioManager.getInstance().playerID);
	 buffer.putInt(Integer.parseInt(roomid));
	 P2PManager.getInstance().SendMsg(buffer.array(), dataSize);
	 Log.d("micPhone", "DegisterMic: " + roomid + "playerID: " + AudioManager.getInstance().playerID + "roomID: " + Integer.parseInt(roomid));
	 // The flag is cleared only after the packet is handed to SendMsg; a bad roomid throws before
	 // that and leaves it set.
	 AudioManager.getInstance().isRegisterMic = false;
    }

    //注册麦克风，参数格式：房间id|队伍id|观战玩家id
    public void RegisterMic(String arg)
    {
    	// "12|3|0" sends the 17-byte form; "12|3|9001" sends the 25-byte form that also carries
    	// the spectated player id.
    	String[] paramAry=arg.split("\\|");
    	int roomid = Integer.parseInt(paramAry[0]);
    	int teamid = Integer.parseInt(paramAry[1]);
    	long guanzhanplayerid = Long.parseLong(paramAry[2]);
    	//判断观战
		if(guanzhanplayerid > 0){
			// 25 = 1 type + 8 player id + 4 room + 4 team + 8 spectated player id.
			int dataSize =  25;
			 ByteBuffer buffer = ByteBuffer.allocate(dataSize);
			 buffer.order(ByteOrder.LITTLE_ENDIAN);
			 buffer.put(P2PManager.RegisterMic);
			 buffer.putLong(AudioManager.getInstance().playerID);
			 buffer.putInt(roomid);
			 buffer.putInt(teamid);
			 buffer.putLong(guanzhanplayerid);
			 P2PManager.getInstance().SendMsg(buffer.array(), dataSize);	
		}else{
	    	 // 17 = 1 + 8 + 4 + 4: the same length as the shield packets, but a different field
	    	 // layout.
	    	 int dataSize =  17;
			 ByteBuffer buffer = ByteBuffer.allocate(dataSize);
			 buffer.order(ByteOrder.LITTLE_ENDIAN);
			 buffer.put(P2PManager.RegisterMic);
			 buffer.putLong(AudioManager.getInstance().playerID);
			 buffer.putInt(roomid);
			 buffer.putInt(teamid);
			 P2PManager.getInstance().SendMsg(buffer.array(), dataSize);	
		}
    	// Set after either branch sends; a parse error above leaves the flag unchanged.
    	AudioManager.getInstance().isRegisterMic = true;
    }
    
 //停止直播
 public void StopLive()
{
 AudioManager.getInstance().isLiving = false;
}

 //初始化UDP语音socket（只初始化一次）
 public void InitUDPAudio()
 {
 	System.out.print("InitUDPAudio");
 	// The flag is set before InitSocket, so if InitSocket throws, later calls will not retry it.
 	if(isInitSocket == false)
 	{
	isInitSocket = true;
 	P2PManager.getInstance().InitSocket();
 	}
 }

//设置UDP语音ip和玩家id(u3d接口)，参数格式：ip:端口|玩家id
 public void SetUDPIP(String arg)
 {
 	String[] paramAry=arg.split("\\|");
 	// "host:9000|42" gives ip "host", port 9000 and playerID 42; a missing ":" or "|" throws
 	// ArrayIndexOutOfBoundsException.
 	String[] ipAry=paramAry[0].split("\\:");
 	String ip = ipAry[0];
 	int port = Integer.parseInt(ipAry[1]);
 	P2PManager.getInstance().InitNet(ip, port);
 	// RegisterMic and DegisterMic read this id, so it must be set before they run.
 	AudioManager.getInstance().playerID = Long.parseLong(paramAry[1]);
 	// Later calls still re-run InitNet and replace playerID, but startListen is started only on
 	// the first call.
 	if(isListen == false)
 	{
	isListen = true;
 	AudioManager.getInstance().startListen();
 	}
 	Log.d("micPhone", "ip: "+ ip +"port: "+ port + "playerid: "+  AudioManager.getInstance().playerID);
 }
 //开始直播
 public void StartLive()
 {
 	// This only sets a flag on AudioManager; no packet is sent from here.
 	AudioManager.getInstance().isLiving = true;
 }
    
}
