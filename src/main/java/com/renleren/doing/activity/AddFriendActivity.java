/*
 * Shows a friend-adding screen: a header with the user's own ID and QR code, entry points for
 * search, QR scanning and QQ/WeChat invitations, and under it a pull-to-refresh list of people
 * fetched from the server. onCreate builds the header, attaches the adapter to the shared dataList
 * and sends the first request. getData posts the current offset, and handlerList appends each
 * parsed item to dataList and notifies the adapter. onRefresh resets offset and clears the list
 * before requesting again, and tapping a row opens that person's home page using the row's visitor
 * uid.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.AddFriendAdpter;
import com.renleren.doing.resultentity.ResultAddFriendListData;
import com.renleren.doing.sendentity.SendAddFriendListEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowBarcode;
import com.renleren.doing.view.listview.XListView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class AddFriendActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {

	private RelativeLayout goBack;
	private LinearLayout friendIDANick;
	private XListView listview;
	private ImageView userQR;
	private TextView userId,scanQRCode,qq,weibo,weChat;
	private LinearLayout scanQRCodeLL,qqLL,weiboLL,weChatLL;
	private View topView;
	private AddFriendAdpter adpter;
	/**
	 * Backing list shared with the adapter; it is changed in place with add and clear rather than
	 * replaced, so the adapter keeps seeing the same instance, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ResultAddFriendListData> dataList=new  ArrayList<ResultAddFriendListData>();
	/**
	 * Page number sent in each request: 0 after a refresh, raised by one in onLoadMore.
	 */
	private int offset=0;
	private Bitmap Corebitmap;//二维码图片
	private int QR_WIDTH = 200, QR_HEIGHT = 200;
	/**
	 * Created in share(); onActivityResult forwards results only once it is non-null.
	 */
	private Tencent mTencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the DoingApp singleton.
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_add_friend);
		// ShareSDK is initialized here, before onClick looks up the WeChat platform.
		ShareSDK.initSDK(this);
		// findViews inflates the header and finds listview, so it must run before the list is
		// configured below.
		findViews();
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		listview.addHeaderView(topView);
		adpter=new AddFriendAdpter(this, dataList);
		listview.setAdapter(adpter);
		// 设置不可上拉刷新
		listview.setPullLoadEnable(false);
		// 设置可以下拉刷新
		listview.setPullRefreshEnable(true);
		// 设置监听器
		listview.setXListViewListener(this);
		// Puts the stored doing number in the header.
		userId.setText(SharePerfenceUtils.getInstance(this).getDoing());
		// The first page is requested at once with offset 0; the response fills dataList
		// asynchronously.
		getData();
		// The QR bitmap is built once here and reused each time the header QR image is tapped.
		Corebitmap = DrawUtil.createImage(this);
		
		//点击进入详细页
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表位置包含头部视图，需换算为数据下标
				int index = position - listview.getHeaderViewsCount();
				// With h header views, position h maps to index 0; taps on a header give a
				// negative index, and positions past the data give index >= size, so both are
				// ignored.
				if (index < 0 || index >= dataList.size()) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(),
						HomePageOtherActivity.class);
				intent.putExtra("id", dataList.get(index).getVistor_uid());
				intent.putExtra("doing", "");
				startActivity(intent);
			}

		});
	}

	/**
	 * Sends one page request with offset as a string; handlerList appends rather than replaces, so
	 * callers that start over must reset offset and clear dataList first.
	 */
	private void getData() {
		SendAddFriendListEntity e=new SendAddFriendListEntity();
		e.setPage(offset+"");
		NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/friend/friendOpt", "Friend-8", "Friend-8", e, handlerList);
		
	}

	/**
	 * Header views are looked up in the inflated topView; only goBack and listview come from the
	 * content view, so setContentView must already have run.
	 */
	private void findViews() {
		// Inflated with a null parent because addHeaderView attaches it later.
		topView=LayoutInflater.from(this).inflate(R.layout.activity_add_friend_top, null);
		
		friendIDANick=(LinearLayout) topView.findViewById(R.id.friendIDANick);
		
		userId=(TextView) topView.findViewById(R.id.userId);
		userQR=(ImageView) topView.findViewById(R.id.userQR);
		scanQRCodeLL=(LinearLayout) topView.findViewById(R.id.scanQRCodeLL);
		scanQRCode=(TextView) topView.findViewById(R.id.scanQRCode);
		qqLL=(LinearLayout) topView.findViewById(R.id.qqLL);
		qq=(TextView) topView.findViewById(R.id.qq);
		weiboLL=(LinearLayout) topView.findViewById(R.id.weiboLL);
		weibo=(TextView) topView.findViewById(R.id.weibo);
		weChatLL=(LinearLayout) topView.findViewById(R.id.weChatLL);
		weChat=(TextView) topView.findViewById(R.id.weChat);
		
		friendIDANick.setOnClickListener(this);
		weiboLL.setOnClickListener(this);
		qqLL.setOnClickListener(this);
		weChatLL.setOnClickListener(this);
		scanQRCodeLL.setOnClickListener(this);
		userQR.setOnClickListener(this);
		goBack=(RelativeLayout) findViewById(R.id.goBack);
		listview=(XListView) findViewById(R.id.listview);
		goBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// One click handler for the header and title-bar views, chosen by view id; other ids do
		// nothing.
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.friendIDANick:
			Intent intentAdd=new Intent(this,SearchActivity.class);
			startActivity(intentAdd);
			break;
		case R.id.userQR:
			// Shows the bitmap made in onCreate in a popup anchored to the tapped view.
			PopWindowBarcode QR = new PopWindowBarcode(getApplicationContext(), v, Corebitmap);
			QR.show();
			break;
		case R.id.scanQRCodeLL:
			Intent captureIntent=new Intent(this,CaptureActivity.class);
			startActivity(captureIntent);
			break;
		case R.id.qqLL:
			share();
			break;
		case R.id.weChatLL:
			WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
            // The stored nickname is decoded with StringUtils.decode64String before it goes into
            // the title; the doing number and photo URL come straight from preferences.
            sp.setTitle(StringUtils.decode64String(SharePerfenceUtils.getInstance(this).getNickName())+"给你推荐doing");
            sp.setText("我的生活，与你分享。"+SharePerfenceUtils.getInstance(this).getDoing()+"是我的doing号。加我！");
            sp.setImageUrl(SharePerfenceUtils.getInstance(this).getPhotoUrl());
            sp.setUrl("http://203.0.113.10:8000/share/shareDownload");
            sp.setShareType(4);

            Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
            // All three callbacks are empty, so the share's outcome is not handled here.
            wechat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
            wechat.share(sp);
			break;

		default:
			break;
		}
		
	}
  
	/**
	 * Keeps the Tencent instance in mTencent so onActivityResult can pass results back, then sends
	 * a QQ share whose summary carries the doing number.
	 */
	public void share() {
	    mTencent = Tencent.createInstance ("YOUR_QQ_APP_ID", getApplicationContext());
	    Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", "我推荐doing给你");//标题
	    params.putString("summary", "我的生活，与你分享。"+SharePerfenceUtils.getInstance(this).getDoing()+"是我的doing号。加我！");//摘要
	    params.putString("targetUrl", "http://203.0.113.10:8000/share/shareDownload");//内容地址
	    params.putString("imageUrl", SharePerfenceUtils.getInstance(this).getPhotoUrl());//网络图片地址 
	    params.putString("appName", "doing");
	    params.putInt("cflag", 2);
	    mTencent.shareToQQ(this, params,
	  new IUiListener() {
	  @Override
	     public void onCancel() {
	    }
	  @Override
	    public void onComplete(Object arg0) {
	    }
	  @Override
	    public void onError(UiError arg0) {
	    }
	    });
	    }
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Results are passed to the Tencent SDK only after share() has created mTencent.
        if(mTencent != null){  
            mTencent.onActivityResult(requestCode, resultCode, data);    
        }
    }  

	/**
	 * Handles getData responses; both success and failure first call onLoad, so the refresh
	 * indicator stops even on errors.
	 */
	AsyncHttpResponseHandler handlerList = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			//停止刷新
			onLoad();
			String result = new String(responseBody);
			JSONObject jsonObject = JSON.parseObject(result);
			// Utils.getPostResCode sorts the reply: 0 is success with a data array, 3 and 4 send
			// the user to login, and any other code shows a network-error toast.
			switch (Utils.getPostResCode(getApplicationContext(), result)) {
			case 0:
				//取出数组部分对象，遍历存入
				JSONArray array=jsonObject.getJSONArray("data");
				int len=array.size();
				for(int i=0;i<len;i++){
					// Each element is serialised back to text and parsed into
					// ResultAddFriendListData, then appended; for example, a page of 3 items on a
					// list of 5 gives 8 rows.
					ResultAddFriendListData e=JSON.parseObject(array.get(i).toString(), ResultAddFriendListData.class);
					dataList.add(e);
				}
				adpter.notifyDataSetChanged();
				break;
			case 3:
			case 4:
				Utils.goLogin(AddFriendActivity.this);
				break;
			case -1:
			case -2:
			case 1:
			case 2:
			default:
				//网络异常
				Utils.makeToast(AddFriendActivity.this, "网络错误，请检查网络配置",goBack);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			onLoad();
			Utils.makeToast(AddFriendActivity.this, "网络错误，请检查网络配置",goBack);
		}
	};
	@Override
	public void onRefresh() {
		// Resets to the first page and clears the list with an adapter notify before the request,
		// so old rows vanish at once instead of mixing with the new page.
		offset=0;
		dataList.clear();
		adpter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Moves offset on by one so getData fetches the next page, which handlerList appends after
		// the current rows.
		offset++;
		getData();
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		listview.stopRefresh();
	}
	
	private Handler handlerAnswer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 500 opens the home page of the dataList entry at index msg.arg1.
			switch (msg.what) {
			case 500:
				Intent intent = new Intent(getApplicationContext(),HomePageOtherActivity.class);
				intent.putExtra("id", dataList.get(msg.arg1).getVistor_uid());
				intent.putExtra("doing", "");
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

    static final int MSG_SHOW_COMPLETE = 1;
    static final int MSG_SHOW_ERROR = 2;
    static final int MSG_SHOW_CANCEL = 3;
    static final int FOLLOW_MSG_SHOW_COMPLETE = 4;
    static final int FOLLOW_MSG_SHOW_ERROR = 5;
    static final int FOLLOW_MSG_SHOW_CANCEL = 6;

}
