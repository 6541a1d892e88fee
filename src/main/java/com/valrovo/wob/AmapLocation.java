/*
 * Obtains single location fixes for a Unity player and can follow a fix with a nearby
 * point-of-interest search. Init creates the client and sets a one-shot, high-accuracy option;
 * GetGPS and GetPoiSearch both start a fix, and the isPoiSearch flag decides whether
 * onLocationChanged then calls onPoiSearch. Results reach Unity as messages of the form
 * "SetGPS|..." and "SetPoiSearch|...", and failures arrive as "GetGPSError|code", a dialog or a
 * toast. posResultStr is begun in the location callback and finished in the search callback.
 * onDestroy releases the client, after which the start calls do nothing.
 */
package com.valrovo.wob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AmapLocation implements AMapLocationListener, PoiSearch.OnPoiSearchListener{
	//声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient = null;
	//声明AMapLocationClientOption对象
	public AMapLocationClientOption mLocationOption = null;
	
	/**
	 * Set from the int passed to GetGPS; it controls whether a failure dialog appears and whether
	 * that dialog has a retry button.
	 */
	private boolean isTips = false;
	/**
	 * Only refreshPoiSearch sets this and GetGPS clears it, so the most recent request decides
	 * what the next fix does.
	 */
	private boolean isPoiSearch = false;
	private PoiResult poiResult; // poi返回的结果
	private int searchPage;
	private LatLonPoint lp = null;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;// Poi查询条件类
	private List<PoiItem> poiItems;// poi数据
	private int searchPageSize;
	private String searchTypes;
	private Context currContext;
	/**
	 * Holds "province*|" on the first page, then "title*snippet|" for each result, built across
	 * both callbacks.
	 */
	private String posResultStr = "";
	public void Init(Context con) {
		currContext = con;
		mLocationClient = new AMapLocationClient(currContext);
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		
		InitLocationOption();
	}
	
	public void GetGPS(int _isTips){
		// Example: GetGPS(1) gives isTips true, so a failure dialog shows with cancel only; with
		// GetGPS(0), a failure shows no dialog unless a POI search is pending.
		this.isTips = _isTips == 1;
		isPoiSearch = false;
		// Before Init or after onDestroy the client is null, so no fix starts and no callback
		// arrives.
		if(mLocationClient != null)
			mLocationClient.startLocation();
	}
	
	public void GetPoiSearch(int page , int num , String types) {
		// Turns the caller's 1-based page into the 0-based page the query uses; GetPoiSearch(1,
		// 20, t) gives page 0, which also adds the province prefix.
		searchPage = page - 1;
		searchPageSize = num;
		searchTypes = types;
		
		refreshPoiSearch();
	}
	
	private void refreshPoiSearch(){ 
		isPoiSearch = true;
		if(mLocationClient != null)
			mLocationClient.startLocation();
	}
	
	/**
	 * Must run after the client is created, because it writes the option into mLocationClient.
	 */
	private void InitLocationOption(){
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();		
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置只定位一次
		mLocationOption.setOnceLocation(true);
		//设置主动扫描WiFi
		mLocationOption.setWifiActiveScan(true);
		//设置不允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.d("micPhone", "获取gps:" + amapLocation.getErrorCode());
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				//定位成功，拼接定位信息
				StringBuffer buffer = new StringBuffer();
				// Fields are joined as type|lat|lon|country|province|city|citycode, with no
				// separator after the last one.
				buffer.append(amapLocation.getLocationType() + "|");
				buffer.append(amapLocation.getLatitude() + "|");
				buffer.append(amapLocation.getLongitude() + "|");
				buffer.append(amapLocation.getCountry() + "|");
				buffer.append(amapLocation.getProvince() + "|");
				buffer.append(amapLocation.getCity() + "|");
				buffer.append(amapLocation.getCityCode());

				// A failing Unity send is caught here so the POI search step still runs.
				try{
					Log.d("micPhone", "获取gps2:" + buffer.toString());
				    UnityPlayer.UnitySendMessage(MainEntry.UNITY_GAMEOBJECT_NAME, "CallBack", "SetGPS|" + buffer.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				Log.d("amapLocation ", buffer.toString());
				
				if(isPoiSearch){
					// Reset on each fix so results from an earlier page do not carry over.
					posResultStr = "";
					//翻页 不能show地址
					if(searchPage == 0){
						posResultStr += amapLocation.getProvince()+"*"+"|";
					}
					lp = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
					onPoiSearch();
				}
				
			} else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息
				Log.e("AmapError","location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
				
				// A plain GetGPS(0) failure is reported only through the Unity message below.
				if(isPoiSearch || isTips){
					openAlertDialog();
				}
				try{
				    UnityPlayer.UnitySendMessage(MainEntry.UNITY_GAMEOBJECT_NAME, "CallBack", "GetGPSError|" + amapLocation.getErrorCode());
				}catch(Exception e){
					e.printStackTrace();
				}
				// Returning here means stopLocation below is reached only after a successful fix
				// or a null location.
				return;
			}
		}
		
		//停止定位
		if(mLocationClient != null)
		   mLocationClient.stopLocation();
	}
	
	
	
	public void onDestroy(){
	    if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
	}
	
	
	/**
	 * 开始进行poi搜索
	 */
	public void onPoiSearch() {
		if(query != null) query = null;
		if (poiSearch != null) poiSearch = null;
		// Searches with an empty keyword and empty city, filtered by searchTypes and bounded to
		// 2000 m around the last fix; if lp is null, no search runs and no callback follows.
		query = new PoiSearch.Query("", searchTypes, "");
		query.setPageSize(searchPageSize);// 设置每页最多返回多少条poiitem
		query.setPageNum(searchPage);// 设置查询页码
		if (lp != null) {
			poiSearch = new PoiSearch(currContext, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	//定位失败的时候
	private void openAlertDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currContext);
		dialogBuilder.setTitle("GPS设置");
		dialogBuilder.setMessage("请在手机设置中开启定位服务以看到附近位置");
		dialogBuilder.setNegativeButton("取消", null);
		// The retry button appears only outside tips mode, and it sends isTips as read at click
		// time.
		if(!isTips)dialogBuilder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogBox, int whichButton) {
					UnityPlayer.UnitySendMessage(MainEntry.UNITY_GAMEOBJECT_NAME, "CallBack", "RefreshGPS|" + isTips);
				}
		});
		dialogBuilder.show();
	}
	
	@Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // rCode 0 is success; 27 and 32 get their own toasts, and any other code is shown as a
        // number.
        if (rCode == 0) {
            if ((result != null) && (result.getQuery() != null)) {
                poiResult = result;// 取得poiitem数据，页数从数字0开始
                poiItems = poiResult.getPois();
                List<SuggestionCity> suggestionCities = poiResult
                        .getSearchSuggestionCitys();
                if(poiItems != null && poiItems.size() > 0){

                    for(int i = 0; i < poiItems.size(); i++){
                    	// Example: on page 0 with province P and results A and B, the string
                    	// becomes "P*|A*a|B*b|", and the trim below leaves "P*|A*a|B*b".
                    	posResultStr += poiItems.get(i).getTitle()+"*"+poiItems.get(i).getSnippet()+"|";
                    }
                    
                    //去掉最后一条的|
                    if(posResultStr.length() != 0){ 
                    	posResultStr = posResultStr.substring(0, posResultStr.length() - 1);
                    }
                    Log.d("result", posResultStr);
                    
                    
                    // Sent only when at least one result exists; an empty list shows a toast only
                    // when there are also no suggested cities, and otherwise nothing happens.
                    UnityPlayer.UnitySendMessage(MainEntry.UNITY_GAMEOBJECT_NAME, "CallBack", "SetPoiSearch|" +posResultStr);
                    
                }else if (suggestionCities == null || suggestionCities.size() <= 0) {
                    ToastShow("没有结果");
                }
            }else{
                ToastShow("没有结果");
            }
        } else if (rCode == 27) {
            ToastShow("网络状况不好");
        } else if (rCode == 32) {
        	ToastShow("错误的授权");
        } else {
        	ToastShow("错误码: " + rCode);
        }
        // Both are dropped after each result so the next onPoiSearch builds them again;
        // posResultStr is reset only on the next successful fix.
        query = null;
        poiSearch = null;
	}
	
    public void ToastShow(String str){
		Toast.makeText(currContext, str, Toast.LENGTH_LONG).show();
		
	}
}
