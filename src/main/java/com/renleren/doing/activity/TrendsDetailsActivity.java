/*
 * Shows one feed post in detail: the post is inflated as the header of an expandable list whose
 * groups are top-level comments and whose children are second-level replies. onCreate registers a
 * receiver for reply broadcasts, reads the post JSON and the position, page and comment-jump
 * extras from the intent, builds the header, then requests the first page of comments. A single
 * response handler appends each page and advances the page counter; onRefresh resets that counter
 * and onLoadMore reuses it. Likes, forwards, deletes and replies change titleEntity in place and
 * pass the server work to services or ReplyUtils. getTitleData has to run before findViews and
 * getData, because both read titleEntity.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.adapter.HeadAdapter;
import com.renleren.doing.adapter.ImageAdapter;
import com.renleren.doing.adapter.TrendsDetailAdapter;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendTrendsDetailsEntity;
import com.renleren.doing.service.DeleteService;
import com.renleren.doing.service.PraiseService;
import com.renleren.doing.service.TransService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.ReplyUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.ShareUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.CustomGridView;
import com.renleren.doing.view.PlayVidepWindow;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.List;

import onekeyshare.OnekeyShare;

import org.apache.http.Header;

/**
 * Detail screen for one post, which also acts as the pull-to-refresh and load-more listener of its
 * own list.
 */
public class TrendsDetailsActivity extends Activity implements XExpandableListView.IXListViewListener {
    private XExpandableListView listview;
    private RelativeLayout goBack, rightBtn;
    private ImageView userHeadPhoto;
    private TextView nickName, postTime, trendsTxt, location, reviewNum;
    private FrameLayout record_layout;
    private ImageView record_play, videoImg, singleImg, replyIcon;
    private CustomGridView imageGroup;
    private LinearLayout praise, address, llNative, llForward;
    private ImageView praiseImg;
    private RelativeLayout shareAndReview, praiseRL;
    private View topView, listViewBottom;
    /**
     * Adapter over entities; each ReplyEntity is one group, and the entries of its second-level
     * comment array are its children.
     */
    private TrendsDetailAdapter adpter;
    /**
     * Comment pages loaded from the server plus replies added through the receiver, in display
     * order.
     */
    private ArrayList<ReplyEntity> entities;
    private Context context;
    /**
     * The post shown in the header, parsed from the "titledata" extra and then changed in place by
     * like and reply actions.
     */
    private ResultTrendsEntity titleEntity;
    private FrameLayout lastView;
    /**
     * Share/comment popup, which is non-null only while it is open; closeReplyWindow sets it back
     * to null so the next tap opens a new one.
     */
    private PopWindowShareReview popWindow;
    private HeadAdapter headAdapter;
    private CustomGridView praiseHeadGrid;
    private TextView forwardContent;
    private ImageView forwardImg, forwardPlay;
    /**
     * page is the next page to request and grows by one after each successful load; sum_page is
     * the total reported by the last response and is used to turn off load-more.
     */
    private int page = 0, sum_page = 0;
    /**
     * Position of this post in the list that opened it, passed back in the delete broadcast and to
     * ReplyUtils; it stays -1 when the intent has no "pos" extra.
     */
    private int pos = -1;
    /**
     * Comment ids to scroll to once a page has loaded; "-1" means there is no target.
     */
    private String content_id = "-1", content_sec_id = "-1";
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoingApp.getInstance().addActiivty(this);

        // isReg is false on a fresh instance, so the receiver is registered once here and
        // unregistered in onDestroy.
        if (!isReg) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter("action_trends_detail");
            // From API 33 the receiver is registered as not exported. Older versions instead
            // require senders to hold the app's BROADCAST permission.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
            }
            isReg = true;
        }

        setContentView(R.layout.activity_trends_detail);
        // Order matters: findViews and getData both dereference titleEntity, which is only set by
        // getTitleData.
        getTitleData();
        findViews();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Builds the request for comment page number page on the post identified by record id,
        // owner uid and visibility type. The reply arrives asynchronously in handler.
        SendTrendsDetailsEntity sendEntity = new SendTrendsDetailsEntity();
        sendEntity.setPage(page + "");
        sendEntity.setRecord_id(titleEntity.getData_value().getRecord_id());
        sendEntity.setRecord_uid(titleEntity.getData_value().getRecord_uid());
        sendEntity.setVisible_type(titleEntity.getData_value().getVisible_type());
        // context is assigned in findViews, which onCreate calls before this first request.
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/detailOpt", "Comment-1", "Comment-1", sendEntity, handler);
    }

    /**
     * 获取主题信息
     */
    private void getTitleData() {
        String json = getIntent().getStringExtra("titledata");
        if (getIntent().hasExtra("pos")) {
            pos = getIntent().getIntExtra("pos", -1);
        }
        if (getIntent().hasExtra("page")) {
            // A "page" extra is parsed as an int string, so a non-numeric value throws here. A
            // non-zero start also means the first response is appended without clearing entities.
            page = Integer.parseInt(getIntent().getStringExtra("page"));
        }
        if (getIntent().hasExtra("content_id")) {
            content_id = getIntent().getStringExtra("content_id");
        }
        if (getIntent().hasExtra("content_sec_id")) {
            content_sec_id = getIntent().getStringExtra("content_sec_id");
        }
        // Parsed last, so titleEntity reflects whatever JSON the caller put in "titledata"; every
        // later step assumes it and its data value are present.
        titleEntity = JSON.parseObject(json, ResultTrendsEntity.class);
    }

    private void findViews() {
        context = this;
        // Captured once and used by all the listeners below; it is the data value that titleEntity
        // held while the views were being built.
        final Data_value data_value = titleEntity.getData_value();

        topView = LayoutInflater.from(this).inflate(R.layout.item_square, null);
        rightBtn = (RelativeLayout) findViewById(R.id.rightBtn);
        // The top-right button, which opens share and delete, is hidden when the server marks the
        // post as not deletable ("0").
        if (data_value.getCan_delete().equals("0"))
            rightBtn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享删除
                String text = StringUtils.decode64String(titleEntity.getData_value().getContent());
                // The share image is the first photo's small picture, or the author's large head
                // photo when the post has no photos.
                String image;
                if (titleEntity.getData_value().getPhoto_array().size() == 0) {
                    image = titleEntity.getData_value().getHeadphoto_url().getBig_picture();
                } else {
                    image = titleEntity.getData_value().getPhoto_array().get(0).getSmall_picture();
                }
                if (text.length() == 0 || text == null) text = "我用doing记录生活";
                // The share link is built from the record id. The delete callback passed here runs
                // only if the user picks delete in the share panel.
                ShareUtils.onekeyShare(context, image, text, "http://203.0.113.10:8000/share/shareRecord?r_id=" + titleEntity.getData_value().getRecord_id(), new OnekeyShare.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        // 删除自己发布的数据
                        Intent service = new Intent(context, DeleteService.class);
                        service.putExtra("key", titleEntity.getData_key());
                        service.putExtra("rid", titleEntity.getData_value().getRecord_id());
                        service.putExtra("ruid", titleEntity.getData_value().getRecord_uid());
                        service.putExtra("op", "Record-101");
                        context.startService(service);
                        // 通知列表删除
                        Intent intent = new Intent();
                        intent.setAction("action_trends_frends");
                        intent.putExtra("itemAction", "action_server_delete");
                        intent.putExtra("pos", pos);
                        intent.putExtra("key", titleEntity.getData_key());
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }
        });
        // 用戶頭像
        userHeadPhoto = (ImageView) topView.findViewById(R.id.userHeadPhoto);
        Utils.setHeadImage(data_value.getHeadphoto_url().getSmall_picture(), userHeadPhoto);
        userHeadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterUtils.startUsreMain4Id(context, data_value.getRecord_uid());
            }
        });
        // 昵称
        nickName = (TextView) topView.findViewById(R.id.nickName);
        nickName.setText(StringUtils.decode64String(data_value.getNickname()));
        // 發表時間
        postTime = (TextView) topView.findViewById(R.id.postTime);
        // The post time arrives as a numeric string of a long, and TimeUtil turns it into display
        // text; a non-numeric value would throw here.
        postTime.setText(TimeUtil.long2Txt(Long.parseLong(data_value.getTime())));
        // 主題文字
        trendsTxt = (TextView) topView.findViewById(R.id.trendsTxt);
        // The detail view shows the full text, unlike a truncated feed item, so the line cap is
        // raised to 1000.
        trendsTxt.setMaxLines(1000);
        String comTxt = StringUtils.decode64String(data_value.getContent());
        if (comTxt.length() > 0) {
            trendsTxt.setVisibility(View.VISIBLE);
            trendsTxt.setText(comTxt);
        } else {
            trendsTxt.setVisibility(View.GONE);
        }
        // record
        record_layout = (FrameLayout) topView.findViewById(R.id.record_layout);
        record_play = (ImageView) topView.findViewById(R.id.record_play);

        // video
        videoImg = (ImageView) topView.findViewById(R.id.videoImg);
        // 多图
        imageGroup = (CustomGridView) topView.findViewById(R.id.imageGroup);
        // 单图
        singleImg = (ImageView) topView.findViewById(R.id.singleImg);
        replyIcon = (ImageView) topView.findViewById(R.id.replyIcon);

        // 原创显示
        llNative = (LinearLayout) topView.findViewById(R.id.llNative);
        llForward = (LinearLayout) topView.findViewById(R.id.llForward);

        // 转发
        forwardImg = (ImageView) topView.findViewById(R.id.forwardImg);
        forwardContent = (TextView) topView.findViewById(R.id.forwardContent);
        forwardPlay = (ImageView) topView.findViewById(R.id.forwardPlay);

        // is_forward "0" means an original post, shown in llNative. Any other value uses
        // llForward: "1" is a forward that embeds the original record, and other values show
        // forward text only.
        if (data_value.getIs_forward().equals("0")) {
            llNative.setVisibility(View.VISIBLE);
            llForward.setVisibility(View.GONE);
            // msg_type "1" is video, which shows a thumbnail in record_layout; every other type is
            // treated as photos.
            if (data_value.getMsg_type().equals("1")) {
                // 视频
                record_layout.setVisibility(View.VISIBLE);
                singleImg.setVisibility(View.GONE);
                imageGroup.setVisibility(View.GONE);
                Utils.setImage(data_value.getVideo_thumbnail(), videoImg);
            } else { // 图片
                final ArrayList<PhotoEntity> list = data_value.getPhoto_array();
                // The photo layout depends on the count: none hides both views, one uses singleImg
                // with tap-to-enlarge, and two or more go to the grid through ImageAdapter.
                if (list.size() == 0) {
                    imageGroup.setVisibility(View.GONE);
                    singleImg.setVisibility(View.GONE);
                } else if (list.size() == 1) { // 单图
                    imageGroup.setVisibility(View.GONE);
                    singleImg.setVisibility(View.VISIBLE);
                    Utils.setImage(list.get(0).getSmall_picture(), singleImg);
                    singleImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The enlarged viewer gets a one-item list holding the large picture,
                            // opened at index 0.
                            ArrayList<String> listBig = new ArrayList<String>();
                            listBig.add(list.get(0).getBig_picture());
                            PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context, v, listBig, 0, false);
                            bigPicShow.show();
                        }
                    });
                } else { // 多张
                    imageGroup.setVisibility(View.VISIBLE);
                    singleImg.setVisibility(View.GONE);
                    ImageAdapter adapter = new ImageAdapter(context, list);
                    imageGroup.setAdapter(adapter);
                }
            }
        } else { // 转发
            llNative.setVisibility(View.GONE);
            llForward.setVisibility(View.VISIBLE);
            if (data_value.getIs_forward().equals("1")) { // 转发数据
                // 转发布置
                llForward.setClickable(true);// 可点击
                llForward.setFocusable(true);
                llForward.setFocusableInTouchMode(true);
                // Tapping the forwarded block opens another detail screen for the embedded
                // original record. This post's pos is reused, so a delete there reports the same
                // list position.
                llForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TrendsDetailsActivity.class);
                        intent.putExtra("titledata", JSON.toJSONString(data_value.getForward_record_entity()));
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    }
                });
                final Data_value data = data_value.getForward_record_entity().getData_value();
                String comStr = data.getContent();

                forwardContent.setVisibility(View.VISIBLE);

                // 设置昵称颜色
                String firStr = StringUtils.decode64String(data.getNickname());
                // spanL covers the nickname plus the colon. For example, nickname "Tom" gives
                // spanL 4, so "Tom:" (chars 0 to 3) is drawn in the blue colour and the content
                // after it is not.
                int spanL = firStr.length() + 1;
                SpannableStringBuilder builder;
                // The forwarded content is base64-decoded only when it is non-empty; otherwise
                // just the nickname and colon are shown.
                if (comStr.length() > 0)
                    builder = new SpannableStringBuilder(firStr + ":" + StringUtils.decode64String(comStr));
                else builder = new SpannableStringBuilder(firStr + ":");
                ForegroundColorSpan alphaSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_txt_btn_color));
                builder.setSpan(alphaSpan, 0, spanL, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                forwardContent.setText(builder);
                // Three lines is the default; it is raised to five below when a thumbnail sits
                // beside the text.
                forwardContent.setMaxLines(3);
                if (data.getMsg_type().equals("1")) { // 視頻
                    forwardImg.setVisibility(View.VISIBLE);
                    forwardPlay.setVisibility(View.VISIBLE);
                    Utils.setImage(data.getVideo_thumbnail(), forwardImg);
                    forwardPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PlayVidepWindow.class);
                            intent.putExtra("url", data.getVideo_url());
                            startActivity(intent);
                        }

                    });
                    forwardContent.setMaxLines(5);
                } else {
                    forwardImg.setVisibility(View.VISIBLE);
                    forwardPlay.setVisibility(View.GONE);
                    // Only the first photo of the forwarded record is shown, with its large
                    // version opened on tap.
                    final ArrayList<PhotoEntity> list = data.getPhoto_array();
                    if (list.size() == 0) {
                        forwardImg.setVisibility(View.GONE);
                        forwardImg.setVisibility(View.GONE);
                    } else {
                        forwardImg.setVisibility(View.VISIBLE);
                        Utils.setImage(list.get(0).getSmall_picture(), forwardImg);
                        forwardImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> listBig = new ArrayList<String>();
                                listBig.add(list.get(0).getBig_picture());
                                PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context, v, listBig, 0, false);
                                bigPicShow.show();
                            }
                        });
                        forwardContent.setMaxLines(5);
                    }
                }
            } else { // 仅显示转发文字
                // 转发布置
                llForward.setClickable(false);// 不可点击
                llForward.setFocusable(false);
                llForward.setFocusableInTouchMode(false);
                forwardContent.setVisibility(View.VISIBLE);
                forwardContent.setText(data_value.getForward_content());
                forwardImg.setVisibility(View.GONE);
                forwardPlay.setVisibility(View.GONE);
            }
        }

        // Set whatever the post type, but videoImg is visible only inside record_layout, and that
        // is shown only for video posts.
        videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayVidepWindow.class);
                intent.putExtra("url", titleEntity.getData_value().getVideo_url());
                startActivity(intent);
            }
        });
        // 位置
        address = (LinearLayout) topView.findViewById(R.id.address);
        location = (TextView) topView.findViewById(R.id.location);
        // A null or empty location hides the whole address row; otherwise the base64-decoded place
        // name is shown.
        if (data_value.getLocation() == null || data_value.getLocation().length() == 0) {
            address.setVisibility(View.GONE);
        } else {
            location.setText(StringUtils.decode64String(data_value.getLocation()));
        }
        // 点赞列表
        praise = (LinearLayout) topView.findViewById(R.id.praise);
        praiseImg = (ImageView) topView.findViewById(R.id.praiseImg);
        praiseRL = (RelativeLayout) topView.findViewById(R.id.praiseRL);
        praiseHeadGrid = (CustomGridView) topView.findViewById(R.id.praiseHeadGrid);
        // is_like "1" means the current user has already liked the post and picks the selected
        // icon.
        if (data_value.getIs_like().equals("1")) {
            praiseImg.setImageResource(R.drawable.doing_praise_selected);
        } else {
            praiseImg.setImageResource(R.drawable.doing_praise_unselect);
        }
        // Toggles the like locally first, so the icon, count and head list update at once, and
        // then starts PraiseService with "praise" true or false to sync with the server.
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PraiseService.class);
                List<Like> likes = titleEntity.getData_value().getLike_array();
                if (titleEntity.getData_value().getIs_like().equals("1")) {
                    // 已經點過贊
                    praiseImg.setImageResource(R.drawable.doing_praise_unselect);
                    intent.putExtra("praise", false);
                    titleEntity.getData_value().setIs_like("0");
                    // The like count is a numeric string, parsed, changed by one and stored back;
                    // a non-numeric count throws.
                    titleEntity.getData_value().setLike_count("" + (Integer.parseInt(titleEntity.getData_value().getLike_count()) - 1));
                    // 删除列表中点赞用户，及logo
                    for (int i = 0; i < likes.size(); i++) {
                        if (SharePerfenceUtils.getInstance(context).getU_id().equals(likes.get(i).getAuthor_id())) {
                            likes.remove(i);
                            break;
                        }
                    }
                } else {
                    praiseImg.setImageResource(R.drawable.doing_praise_selected);
                    intent.putExtra("praise", true);
                    titleEntity.getData_value().setIs_like("1");
                    titleEntity.getData_value().setLike_count("" + (Integer.parseInt(titleEntity.getData_value().getLike_count()) + 1));
                    // 添加列表中点赞用户，及logo
                    Like like = new Like();
                    like.setL_id(titleEntity.getData_value().getRecord_id());
                    like.setAuthor_id(SharePerfenceUtils.getInstance(context).getU_id());
                    like.setHeadphoto_url(SharePerfenceUtils.getInstance(context).getPhotoUrl());
                    ArrayList<Like> likeArray = new ArrayList<>();
                    int len;
                    // The rebuilt list is capped at nine heads. With 10 existing likes, len is 9:
                    // the new like goes at index 0, followed by existing likes 0 to 7. With 3
                    // existing likes, len is 4 and all of them follow the new one.
                    if (likes.size() >= 8) {
                        len = 9;
                    } else {
                        len = likes.size() + 1;
                    }
                    for (int i = 0; i < len; i++) {
                        if (i == 0) {
                            likeArray.add(like);
                        } else {
                            likeArray.add(likes.get(i - 1));
                        }
                    }
                    titleEntity.getData_value().setLike_array(likeArray);
                }

                praiseImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.praise_scale));

                intent.putExtra("c_id", titleEntity.getData_value().getRecord_id());
                intent.putExtra("c_uid", titleEntity.getData_value().getRecord_uid());
                // Reads data_value, captured when the views were built, to decide whether the head
                // row is still needed after the count change.
                if (Integer.parseInt(data_value.getLike_count()) > 0) {
                    praiseRL.setVisibility(View.VISIBLE);
                } else {
                    praiseRL.setVisibility(View.GONE);
                }

                // A new adapter is built on each tap so the grid shows the updated list and count;
                // its text callback opens the full like list.
                headAdapter = new HeadAdapter(context, data_value.getLike_array(),
                        data_value.getLike_count());
                headAdapter.setTextClinkListener(new HeadAdapter.TextClinkListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(context, LikeListActivity.class);
                        intent.putExtra("record_id", data_value.getRecord_id());
                        intent.putExtra("record_uid", data_value.getRecord_uid());
                        intent.putExtra("num", data_value.getLike_count());
                        intent.putExtra("visible_type", data_value.getVisible_type());
                        context.startActivity(intent);
                    }
                });
                praiseHeadGrid.setAdapter(headAdapter);
                // The service is started after the UI update, using the record id and uid added
                // above.
                context.startService(intent);
            }
        });
        // Initial state of the head row: shown with an adapter only when the server reports a
        // positive like count.
        if (Integer.parseInt(data_value.getLike_count()) > 0) {
            praiseRL.setVisibility(View.VISIBLE);
            headAdapter = new HeadAdapter(context,
                    data_value.getLike_array(), data_value.getLike_count());
            headAdapter.setTextClinkListener(new HeadAdapter.TextClinkListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(context, LikeListActivity.class);
                    intent.putExtra("record_id", data_value.getRecord_id());
                    intent.putExtra("record_uid", data_value.getRecord_uid());
                    intent.putExtra("num", data_value.getLike_count());
                    intent.putExtra("visible_type", data_value.getVisible_type());
                    context.startActivity(intent);
                }
            });
            praiseHeadGrid.setAdapter(headAdapter);
        } else {
            praiseRL.setVisibility(View.GONE);
        }
        // 分享、评论
        shareAndReview = (RelativeLayout) topView.findViewById(R.id.shareAndReview);

        shareAndReview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts as a toggle: the first tap creates and shows the popup, and a tap while it
                // is open closes it.
                if (popWindow == null) {
                    popWindow = new PopWindowShareReview(context, replyIcon, titleEntity.getData_value().getCan_forward());
                    popWindow.setOnDoListener(new PopWindowShareReview.OnDoListener() {
                        @Override
                        public void onDo(int doCode) {
                            // doCode 1 hands the whole serialized post to TransService to forward
                            // it; any other code starts a top-level reply.
                            if (doCode == 1) {
                                // 转发
                                Intent intent = new Intent(context, TransService.class);
                                intent.putExtra("data", JSON.toJSONString(titleEntity));
                                intent.putExtra("id", titleEntity.getData_value().getRecord_id());
                                context.startService(intent);
                            } else {
                                // 评论
                                FirstReply();
                            }
                        }
                    });
                    popWindow.show();
                } else {
                    closeReplyWindow();
                }
            }
        });

        String reNum = data_value.getReply_count();
        // A zero reply count is shown as an empty label instead of "0".
        if (reNum.equals("0")) {
            reNum = "";
        }
        reviewNum = (TextView) topView.findViewById(R.id.reviewNum);
        reviewNum.setText(reNum);
        listViewBottom = topView.findViewById(R.id.bottom);
        /******************************** topview end *******************************/
        goBack = (RelativeLayout) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn = (RelativeLayout) findViewById(R.id.rightBtn);

        listview = (XExpandableListView) findViewById(R.id.listView);
        // Load-more starts enabled and is switched off in the handler once page reaches sum_page.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        lastView = (FrameLayout) findViewById(R.id.lastView);
        // lastView is a second entry point for a top-level reply on the post.
        lastView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FirstReply();
            }
        });

        entities = new ArrayList<ReplyEntity>();
        // The adapter and list share entities; handler and MyReceiver change that list and then
        // call notifyListview.
        adpter = new TrendsDetailAdapter(this, entities, listview, this, 3);
        // The header has to be added before setAdapter, so the post scrolls together with the
        // comments.
        listview.addHeaderView(topView);
        listview.setAdapter(adpter);

        // Any touch on the list closes the share popup; returning false lets the list still scroll
        // and click normally.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeReplyWindow();
                return false;
            }
        });
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group clicks are consumed after expanding, so a tap on a comment never collapses
                // its replies.
                listview.expandGroup(groupPosition);
                return true;
            }
        });
    }
    /**
     * Opens the reply input for a top-level comment on the post; type 4 matches the top-level case
     * in MyReceiver.
     */
    private void FirstReply() {
        // 4：一级评论
        ReplyUtils.reply(this,listview,trendsTxt,3, pos, pos,null,
                4,getTitleEntity().getData_value().getRecord_id(), getTitleEntity().getData_value().getRecord_uid(),
                "回复" + StringUtils.decode64String(getTitleEntity().getData_value().getNickname()));
    }
    /**
     * Safe to call at any time: a null popup means nothing is open.
     */
    public void closeReplyWindow() {
        if (popWindow != null) {
            popWindow.closeWindow();
            popWindow = null;
        }
    }

    public ResultTrendsEntity getTitleEntity() {
        return titleEntity;
    }

    public void setTitleEntity(ResultTrendsEntity titleEntity) {
        this.titleEntity = titleEntity;
    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes the next successful response clear entities before appending,
        // so the list is replaced.
        page = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Requests the current value of page, which the last success already advanced.
        getData();
    }

    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            String result = new String(bytes);
            // Stops both refresh and load-more indicators before parsing, so they end even if the
            // response is an error code.
            loadEnd();
            Utils.LogE(result);

            final JSONObject jsonObj = JSON.parseObject(result);
            // Result code 0 is success; 3 and 4 send the user to login; every other code shows a
            // network error toast.
            switch (Utils.getPostResCode(context, result)) {
                case 0:
                    JSONArray array = jsonObj.getJSONArray("data");
                    sum_page = jsonObj.getInteger("sum_page");
                    // Only a page-0 response replaces the list; later pages are appended. For
                    // example, with sum_page 3, the pages 0, 1 and 2 leave page at 3 and load-more
                    // is turned off.
                    if (page == 0) {
                        entities.clear();
                    }
                    for (int i = 0; i < array.size(); i++) {
                        entities.add(JSON.parseObject(array.get(i).toString(), ReplyEntity.class));
                    }
                    page++;
                    Utils.LogE("page：" + page + "sum_page:" + sum_page);
                    // The check uses the page just incremented, so the pull-load footer turns off
                    // after the last page arrives.
                    if (page >= sum_page) {
                        listview.setPullLoadEnable(false);
                    } else {

                        listview.setPullLoadEnable(true);
                    }

                    notifyListview();
                    // Jumps to a target comment given in the intent. A top-level id that is not
                    // found leaves the group at 0, and the same default applies to a child id that
                    // is not found.
                    if (!content_id.equals("-1")) {
                        int groupP = 0, childP = 0;
                        for (int i = 0; i < entities.size(); i++) {
                            if (entities.get(i).getData_value().getComment_id().equals(content_id)) {
                                groupP = i;
                                break;
                            }
                        }
                        if (!content_sec_id.equals("-1")) {
                            // The child search looks only inside the chosen group's second-level
                            // array.
                            for (int i = 0; i < entities.get(groupP).getData_value().getComment_second_array().size(); i++) {
                                if (entities.get(groupP).getData_value().getComment_second_array().get(i).getData_value().getComment_second_id().equals(content_sec_id)) {
                                    childP = i;
                                    break;
                                }
                            }
                            // With a child id the list selects that reply inside its group; with
                            // only a top-level id it selects the group.
                            listview.setSelectedChild(groupP, childP, true);
                        } else {
                            listview.setSelectedGroup(groupP);
                        }
                    }

                    break;
                case 3:
                case 4:
                    // 未登录或在其他设备登录
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", listview);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // A transport failure also stops the indicators; page is left unchanged, so the next
            // load-more retries the same page.
            loadEnd();
            Utils.makeToast(context, "网络错误，请检查网络配置", listview);
        }
    };

    private void loadEnd() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen here, and the event is still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isReg = false;

    @Override
    protected void onDestroy() {
        // Unregisters only when onCreate registered, which keeps the pair balanced.
        if (isReg) {
            unregisterReceiver(myReceiver);
            isReg = false;
        }
        super.onDestroy();
    }

    /**
     * Refreshes the adapter and then expands every group, so second-level replies are always
     * visible after new data.
     */
    public void notifyListview() {
        adpter.notifyDataSetChanged();
        adpter.notifyDataSetChanged();
        int count = adpter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Receives reply results sent with the "action_trends_detail" action and adds them to the
     * shown comments without a reload.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listview.clearAnimation();
            if ("action_trends_detail".equals(intent.getAction()) && "reply".equals(intent.getStringExtra("itemAction"))) { // 回复
                // "group" is the index of the top-level comment that a second-level reply belongs
                // to; it defaults to 0 when absent.
                int groupPos = intent.getIntExtra("group", 0);
                ReplyEntity replyEntity;
                try {
                    // Malformed or missing reply JSON is dropped without changing the list.
                    replyEntity = JSON.parseObject(intent.getStringExtra("data"), ReplyEntity.class);
                } catch (JSONException e) {
                    return;
                }
                if (replyEntity == null) {
                    return;
                }
                int replyType = intent.getIntExtra("reply", 0);
                // Types 5 and 6 index into entities, so an out-of-range group index drops the
                // broadcast instead of throwing.
                if ((replyType == 5 || replyType == 6) && (groupPos < 0 || groupPos >= entities.size())) {
                    return;
                }
                ArrayList<ReplyEntity> list;
                // 4：一级评论，5、6：二级评论
                switch (replyType) {
                    // Type 4 appends a new top-level comment at the end of the loaded comments.
                    case 4:
                        entities.add(replyEntity);
                        break;
                    case 5:
                        list = entities.get(groupPos).getData_value().getComment_second_array();
                        list.add(replyEntity);
                        break;
                    // Adds the reply to the group's second-level array and sets that array back on
                    // the group's data value.
                    case 6:
                        list = entities.get(groupPos).getData_value().getComment_second_array();
                        list.add(replyEntity);
                        entities.get(groupPos).getData_value().setComment_second_array(list);
                        break;
                }
                // The reply count is kept as a numeric string on titleEntity and goes up by one
                // for each accepted broadcast.
                getTitleEntity().getData_value().setReply_count("" + (Integer.parseInt(getTitleEntity().getData_value().getReply_count()) + 1));
                notifyListview();
            }
        }
    }
}
