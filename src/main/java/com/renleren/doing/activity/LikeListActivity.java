/*
 * Shows a page-by-page list of the users who liked one record, with a title built from the like
 * count passed in the intent. getData posts the record ids and the current page number, and the
 * shared response handler fills data and refreshes MyAdapter. A pull to refresh resets page to 0,
 * so that response replaces the list. Load-more moves to the next page until sum_page from the
 * server is reached. When a request fails, page is rolled back so the same page is requested again
 * next time.
 */
package com.renleren.doing.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.sendentity.SendLikeEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LikeListActivity extends ChildActivity implements XListView.IXListViewListener {
    private XListView listView;
    private MyAdapter adapter;
    private List<SendLikeEntity> data;
    private Context context;
    /**
     * Zero-based index of the page most recently requested.
     */
    private int page=0;
    /**
     * Page count reported by the server; it stays 0 until the first successful response.
     */
    private int sumPage=0;
    private TextView tvFiltrate;
    private TextView title;
    private String record_id="";
    private String record_uid="";
    private String num="0";
    private String visible_type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_single);
        record_id=getIntent().getStringExtra("record_id");
        record_uid=getIntent().getStringExtra("record_uid");
        num=getIntent().getStringExtra("num");
        visible_type=getIntent().getStringExtra("visible_type");
        findViewById(R.id.titleLL).setVisibility(View.VISIBLE);
        findViewById(R.id.goBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvFiltrate=(TextView)findViewById(R.id.tvFiltrate);
        tvFiltrate.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        // num comes straight from the intent and is not checked against the list size.
        title.setText(num+"人觉得赞");
        context=this;
        data=new ArrayList<SendLikeEntity>();
        // data was just created empty, so the first page is always requested here.
        if (data.size() == 0) {
            getData();
        }
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    private void getData(){
        SendLikeEntity sendLikeEntity=new SendLikeEntity();
        sendLikeEntity.setVisible_type(visible_type);
        sendLikeEntity.setRecord_id(record_id);
        sendLikeEntity.setRecord_uid(record_uid);
        // The page number is sent as a string.
        sendLikeEntity.setPage(page + "");
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/detailOpt",
                "RecordLike-1", "RecordLike-1", sendLikeEntity, httpResponseHandler);
    }

    @Override
	public void onScreen() {
		super.onScreen();

	}

	@Override
	public void goneScreen() {
		super.goneScreen();

	}
    @Override
    public void onRefresh() {
        page=0;
        getData();
    }

    @Override
    public void onLoadMore() {
        // For example, with sumPage 3, pages 0, 1 and 2 are fetched; the next call raises page to
        // 3, stops the spinner and sends no request.
        page++;
        if(page>=sumPage){
            loadEnd();
            return;
        }
        getData();
    }

    AsyncHttpResponseHandler httpResponseHandler=new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String jsonStr=new String(bytes);
            // The refresh and load-more indicators stop before the body is parsed, whatever the
            // result code.
            loadEnd();
            Utils.LogE(jsonStr);
            JSONObject object= JSONObject.parseObject(jsonStr);
            // Code 0 is success; 3 and 4 send the user to login; any other code is handled like a
            // network failure.
            switch (Utils.getPostResCode(context, jsonStr)){
                case 0:
                    JSONArray array=object.getJSONArray("data");
                    sumPage=object.getInteger("sum_page");
                    // A page-0 response replaces the list, as after a refresh, while later pages
                    // are appended.
                    if(page==0){
                        data.clear();
                    }
                    for (int j=0;j<array.size();j++){
                        SendLikeEntity bean=JSON.parseObject(array.get(j).toString(),SendLikeEntity.class);
                        data.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
                default:
                    // Rolling back means the next load-more asks for the same page again; for
                    // example, a failed page 2 sets page to 1, and the next call requests 2 again.
                    if (page > 0) {
                        page -= 1;
                    }
                    Utils.makeToast(context, "网络错误，请检查网络配置", listView);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            loadEnd();
            // Same rollback as for an unexpected result code; page never goes below 0.
            if (page > 0) {
                page -= 1;
            }
            Utils.makeToast(context,"网络错误，请检查网络配置",listView);
        }
    };

    private void loadEnd(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    class MyAdapter extends BaseAdapter{//点赞人列表

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SendLikeEntity entity=data.get(position);
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder kept in the view's tag, so only new rows
            // are inflated.
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_like,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.nickName=(TextView)convertView.findViewById(R.id.nickName);
                viewHolder.headImg=(ImageView)convertView.findViewById(R.id.userHeadPhoto);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // The nickname is passed through StringUtils.decode64String before it is shown.
            viewHolder.nickName.setText(StringUtils.decode64String(entity.getNickname()));
            Utils.setHeadImage(entity.getHeadphoto_url(),viewHolder.headImg);
            // Click listeners are set again on every bind, so a recycled row always opens the
            // author of the entity it currently shows.
            viewHolder.nickName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdapterUtils.startUsreMain4Id(context,entity.getAuthor_id());
                }
            });
            viewHolder.headImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdapterUtils.startUsreMain4Id(context,entity.getAuthor_id());
                }
            });
            return convertView;
        }

    }

    static class ViewHolder{
        ImageView headImg;
        TextView nickName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes explicitly, then lets the default key handling run as well.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
