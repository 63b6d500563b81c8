/*
 * Edits a user profile (head photo, nickname, sex, relationship status, region, introduction) and
 * submits it. Fields may be pre-filled from a JSON "data" intent extra, then changed through popup
 * pickers and UniversalInputActivity results. Every change re-runs saveState, which enables the
 * save button only when a photo file exists and the nickname, sex and region texts are non-empty.
 * Saving fills the shared entity; if account_type is "0" it goes as JSON to PassSetActivity,
 * otherwise the head image is uploaded with UploadManager and the entity is then posted. On
 * success the response handler copies the returned user info into SharePerfenceUtils and opens
 * PushUserActivity.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.sendentity.SendRegisterEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.QinGuoUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowAddressSelect;
import com.renleren.doing.view.PopWindowChoiceOwness;
import com.renleren.doing.view.PopWindowChoiceSix;
import com.renleren.doing.view.PopWindowPhotoSelectBy;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.apache.http.Header;

/**
 * onClick dispatches on view id, so every view registered with this listener in findViews must
 * have a case below or its clicks are ignored.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
    private TextView saveTxt;
    private LinearLayout headChoice;
    private ImageView headImg;
    private LinearLayout nickEdit;
    private TextView nickName;
    private LinearLayout sixChoice;
    private TextView six;
    private LinearLayout ownnessChoice;
    private TextView ownness;
    private LinearLayout addChoice;
    private TextView add;
    private LinearLayout signEdit;
    private TextView sign;
    private RelativeLayout save;
    private RelativeLayout goBack;
    /**
     * Head image file; while it is null saveState keeps save disabled. It is set from the intent
     * data or from QinGuoUtils.imageScale after a camera or gallery pick.
     */
    private File file;
    /**
     * Default province and city sent by save unless the intent data or the address picker replaces
     * them.
     */
    private String prosetS="北京";
    private String cityS ="北京";
    private String account = "";
    /**
     * "0" makes save hand the entity to PassSetActivity instead of uploading the photo and posting
     * it.
     */
    private String account_type="0";
    private ProgressDialog mProgressDialog;
    private void findViews(){
        goBack= (RelativeLayout) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        save= (RelativeLayout) findViewById(R.id.save);
        saveTxt=(TextView)findViewById(R.id.saveTxt);
        // Gives visual press feedback by hand: grey on ACTION_DOWN, green again on ACTION_UP, and
        // triggers save on release; returning false leaves the event unconsumed so normal view
        // handling still runs.
        save.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        saveTxt.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                        break;
                    case MotionEvent.ACTION_UP:
                        saveTxt.setTextColor(getResources().getColor(R.color.green_txt_icon_color));
                        // the touch listener fires even while saving is disabled
                        if (save.isClickable())
                            save();
                        break;
                }
             return false;
            }
        });
        headChoice=(LinearLayout)findViewById(R.id.headChoice);
        headChoice.setOnClickListener(this);
        headImg= (ImageView) findViewById(R.id.headImg);

        nickEdit=(LinearLayout)findViewById(R.id.nickEdit);
        nickEdit.setOnClickListener(this);
        nickName= (TextView) findViewById(R.id.nickName);
        // The same watcher is attached to each displayed field so that programmatic setText calls,
        // such as those from pickers and activity results, also re-evaluate whether save is
        // enabled.
        nickName.addTextChangedListener(tw);

        sixChoice=(LinearLayout)findViewById(R.id.sixChoice);
        sixChoice.setOnClickListener(this);
        six= (TextView) findViewById(R.id.six);
        six.addTextChangedListener(tw);

        ownnessChoice=(LinearLayout)findViewById(R.id.ownnessChoice);
        ownnessChoice.setOnClickListener(this);
        ownness= (TextView) findViewById(R.id.ownness);
        ownness.addTextChangedListener(tw);

        addChoice=(LinearLayout)findViewById(R.id.addChoice);
        addChoice.setOnClickListener(this);
        add= (TextView) findViewById(R.id.add);
        add.setOnClickListener(this);
        add.addTextChangedListener(tw);

        signEdit=(LinearLayout)findViewById(R.id.signEdit);
        signEdit.setOnClickListener(this);
        sign= (TextView) findViewById(R.id.sign);
        sign.setOnClickListener(this);
        sign.addTextChangedListener(tw);


        // A "data" extra means an existing account is being completed: its JSON replaces the
        // default entity and its account, type and region become the values save will send.
        if(getIntent().hasExtra("data"))
        {
            entity= JSON.parseObject(getIntent().getStringExtra("data"),SendRegisterEntity.class);
            account=entity.getAccount();
            account_type=entity.getAccount_type();
            prosetS=entity.getProvince();
            cityS=entity.getCity();
            Utils.setHeadImage(entity.getHeadphoto_url(),headImg);
            nickName.setText(entity.getNickname());
            six.setText(entity.getSex());
            add.setText(entity.getProvince() + "  " + entity.getCity());
            sign.setText(entity.getIntroduce());
            // Builds a File from the stored photo URL string, making file non-null so save can be
            // enabled without picking a new photo.
            file=new File(entity.getHeadphoto_url());
        }

        // Sets the initial save button state once all fields have been filled.
        saveState();
    }

    private void choiceHeadPhoto()
    {
        // The popup reports whether the user chose camera or gallery through onByWhat.
        final PopWindowPhotoSelectBy pop = new PopWindowPhotoSelectBy(context, headImg);
        pop.setByWhatListener(new PopWindowPhotoSelectBy.ByWhatListener() {
            @Override
            public void onByWhat(Boolean isByCamera) {
                if (isByCamera) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes into the fixed file doinghead.jpg, and the case 6 branch
                    // of onActivityResult reads that same file back.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getPath("doinghead.jpg")));
                    startActivityForResult(i, 6);
                } else {
                    QinGuoUtils.callCallery(UserInfoActivity.this, 100);
                }
            }
        });
        pop.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so cancelled picks and inputs change
        // nothing, though saveState still runs below.
        if (resultCode != 0) {
            switch (requestCode) {
                case 100:
                    //由相册传入图片
                    Uri uri = data.getData();
                    // imageScale is handed 7, the same request code whose case below shows the
                    // file it returned in headImg.
                    file = QinGuoUtils.imageScale(uri, this, 7, 0, 0);
                    break;
                case 6:
                    //由摄像头传入图片
                    File tempFile = ImageUtils.getPath("doinghead.jpg");
                    Uri uri_two = Uri.fromFile(tempFile);
                    file = QinGuoUtils.imageScale(uri_two, this, 7, 0, 0);
                    break;
                case 7:
                    Utils.setHeadImage("file://" + file.toString(), headImg);
                    break;
                case 1:
                    // UniversalInputActivity returns the edited text under "txt"; request code 1
                    // is the nickname and 2 the introduction.
                    nickName.setText(data.getStringExtra("txt"));
                    break;
                case 2:
                    sign.setText(data.getStringExtra("txt"));
                    break;
            }
        }
        // Re-evaluates the save button after every result, including cancelled ones.
        saveState();
    }


    /**
     * Shared by findViews (replaced when intent data exists), the ownness picker callback, save
     * and the upload callback, so the last writer before save wins.
     */
    private SendRegisterEntity entity=new SendRegisterEntity();

    private void save()
    {
        showProgress();
        // Nickname and introduction are base64-encoded with encode64String before sending; sex and
        // region go as plain text.
        entity.setNickname(StringUtils.encode64String(nickName.getText().toString().trim()));
        entity.setSex(six.getText().toString().trim());
        entity.setIntroduce(StringUtils.encode64String(sign.getText().toString().trim()));
        entity.setCity(cityS);
        entity.setCountry("中国");
        entity.setProvince(prosetS);
        entity.setAccount_type(account_type);
        entity.setAccount(account);
        entity.setOwnness(ownnessTxt);


        UploadManager uploadManager = NetOperacationUtils.newUploadManager();
        // Upload key is the MD5 of the current time in milliseconds joined by "_" to the stored
        // doing id, plus ".png", so each save uploads under a fresh name.
        String key = StringUtils.getMD5(System.currentTimeMillis()+ "_" + SharePerfenceUtils.getInstance(context).getDoing())+ ".png";
        // The "0" path uploads nothing: the local file path becomes the head photo URL and the
        // whole entity travels as JSON in the "entity" extra.
        if (account_type.equals("0")) {
            entity.setHeadphoto_url(file.toString());
            Intent intent=new Intent(this,PassSetActivity.class);
            intent.putExtra("entity", JSON.toJSONString(entity));
            hideProgress();
            startActivity(intent);
        } else {
            // Enabling the drawing cache makes getDrawingCache return a bitmap of what headImg
            // currently shows, and those bytes are uploaded rather than the file itself; the
            // upload token comes from preferences.
            headImg.setDrawingCacheEnabled(true);
            uploadManager.put(ImageUtils.getBitmapByte(headImg.getDrawingCache()), key, SharePerfenceUtils.getInstance(context).getHeadphoto_uploadtoken(), new UpCompletionHandler() {
                @Override
                public void complete(String key, final ResponseInfo info, org.json.JSONObject res) {

                    if (info.isOK()) {
                        headImg.setDrawingCacheEnabled(false);
                            // The upload key replaces the head photo URL before the entity is
                            // posted, and the handler then processes the server reply.
                            entity.setHeadphoto_url(key);
                            NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/user/accountOpt", "Account-1", "Account-1", entity, handler);

                    } else {

                        headImg.setDrawingCacheEnabled(false);
                        hideProgress();
                        Utils.makeToast(context, "头像上传错误，请重新上传或选择新图片！", headImg);
                    }
                }
            }, null);
            // The image bytes were already taken when put was called, so the cache is turned off
            // straight away; the completion callback turns it off again either way.
            headImg.setDrawingCacheEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoingApp.getInstance().addActiivty(this);
        setContentView(R.layout.activity_userinfo);
        context=this;
        findViews();
    }
    private Context context;
    /**
     * Relationship status code "0" to "3", defaulting to "0", copied into the entity by save.
     */
    private String ownnessTxt="0";
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.goBack:
                finish();
                break;
            // saveState runs while the picker is still open, so it only reflects the current
            // state; the new photo is evaluated later in onActivityResult.
            case R.id.headChoice:
            case R.id.headImg:
                choiceHeadPhoto();
                saveState();
                break;
            case R.id.nickEdit:
            case R.id.nickName:
                Intent intent=new Intent(context,UniversalInputActivity.class);
                // doCode tells the input activity which field is being edited, and request code 1
                // routes its result to the nickname case in onActivityResult.
                intent.putExtra("doCode",1);
                intent.putExtra("txt",nickName.getText().toString());
                startActivityForResult(intent, 1);
                saveState();
                break;
            case R.id.sixChoice:
            case R.id.six:
                PopWindowChoiceSix choiceSix=new PopWindowChoiceSix(context, v, new PopWindowChoiceSix.ChoiceListener() {
                    @Override
                    public void onChoice(Boolean isBoy) {
                        if(isBoy)
                        {
                            six.setText("男");
                        }
                        else
                        {
                            six.setText("女");
                        }
                        saveState();
                    }
                });
                choiceSix.show();
                break;
            case R.id.ownnessChoice:
                PopWindowChoiceOwness choiceOwness=new PopWindowChoiceOwness(context, v, new PopWindowChoiceOwness.ChoiceListener() {
                    @Override
                    public void onChoice(String states) {
                        // Maps the status code to its display label; a code outside "0" to "3"
                        // leaves the label empty.
                        String ownnessLabel="";
                        if (states.equals("0"))
                        {
                            ownnessLabel="保密";
                        }
                        else if (states.equals("1"))
                        {
                            ownnessLabel="单身";
                        }
                        else if (states.equals("2"))
                        {
                            ownnessLabel="恋爱中";
                        }
                        else if (states.equals("3"))
                        {
                            ownnessLabel="已婚";
                        }
                        ownness.setText(ownnessLabel);
                        ownnessTxt=states;
                        entity.setOwnness(states);
                        // The chosen status is also written to preferences immediately, before any
                        // save happens.
                        SharePerfenceUtils.getInstance(context).setState(states);
                        saveState();

                    }
                });
                choiceOwness.show();
                break;
            case R.id.add:
            case R.id.addChoice:
                PopWindowAddressSelect popWindow=new PopWindowAddressSelect(context, v);
                popWindow.setAddressSelectListener(new PopWindowAddressSelect.AddressSelectListener() {
                    @Override
                    public void onSelect(String proset, String city) {
                        prosetS=proset;
                        cityS=city;
                        // Identical names are shown once; for example province "北京" with city "北京"
                        // displays "北京", while different names are joined by two spaces.
                        if(proset.equals(city))
                        {

                            add.setText(proset);
                        }
                        else
                            add.setText(proset+"  "+city);
                        saveState();
                    }
                });
                popWindow.show();
                break;
            case R.id.sign:
            case R.id.signEdit:
                Intent intentSign=new Intent(context,UniversalInputActivity.class);
                intentSign.putExtra("doCode",2);
                intentSign.putExtra("txt",sign.getText().toString());
                // Request code 2 routes the returned text to the introduction case in
                // onActivityResult.
                startActivityForResult(intentSign, 2);
                saveState();
                break;
        }
    }
    /**
     * Both onTextChanged and afterTextChanged call saveState, so each edit evaluates the button
     * twice; since setColor only sets flags and a colour, repeating it gives the same result.
     */
    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            saveState();

        }

        @Override
        public void afterTextChanged(Editable s) {
            saveState();
        }
    };

    /**
     * Checks, in order, the photo file, nickname, sex and region; the introduction and
     * relationship status are not required. For example, a photo, nickname and sex with an empty
     * region still leaves save grey.
     */
    private void saveState(){
        if (file == null)
            setColor(false);
        else if (nickName.getText().toString().trim().length() == 0)
            setColor(false);
        else if (six.getText().toString().trim().length() == 0)
            setColor(false);
        else if (add.getText().toString().trim().length() == 0)
            setColor(false);
        else
            setColor(true);
    }


    /**
     * The clickable flag set here is what the touch listener checks before calling save.
     */
    private void setColor(boolean isGreen)
    {
        if(isGreen)
        {
            save.setFocusable(true);
            save.setClickable(true);
            save.setFocusableInTouchMode(true);
            saveTxt.setTextColor(getResources().getColor(R.color.green_txt_icon_color));
        }
        else
        {
            save.setFocusable(false);
            save.setClickable(false);
            save.setFocusableInTouchMode(false);
            saveTxt.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
        }
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The body is parsed here for its data and again by getPostResCode to obtain the
            // result code.
            String result = new String(bytes);
            JSONObject object = JSONObject.parseObject(result);
            int code = Utils.getPostResCode(context, result);

            // Code 0 stores the session and profile and moves on; 3 and 4 send the user to login;
            // any other code shows a network error.
            switch (code) {
                case 0:
                    JSONObject data = object.getJSONObject("data");
                    String user_info = object.getString("user_info");
                    String session = data.getString("session");
                    SharePerfenceUtils.getInstance(context).setSession(session);
                    // This local entity holds the server's copy and shadows the field, which is
                    // why the account type is read explicitly from UserInfoActivity.this.entity.
                    SendRegisterEntity entity = JSONObject.parseObject(user_info, SendRegisterEntity.class);
                    SharePerfenceUtils.getInstance(context).setAccount_Type(UserInfoActivity.this.entity.getAccount_type());
                    SharePerfenceUtils.getInstance(context).setU_id(entity.getU_id());
                    SharePerfenceUtils.getInstance(context).setDoing(entity.getDoing());
                    SharePerfenceUtils.getInstance(context).setAccount(entity.getAccount());
                    // The nickname and introduce text are stored in the server's base64 form, as received.
                    SharePerfenceUtils.getInstance(context).setNickName(entity.getNickname());
                    SharePerfenceUtils.getInstance(context).setSex(entity.getSex());
                    SharePerfenceUtils.getInstance(context).setIntroduce(entity.getIntroduce());
                    SharePerfenceUtils.getInstance(context).setInfoCity(entity.getCity());
                    SharePerfenceUtils.getInstance(context).setCountry(entity.getCountry());
                    SharePerfenceUtils.getInstance(context).setInfoProvince(entity.getProvince());
                    // The returned head photo URL is itself a JSON string; it is parsed into a
                    // PhotoEntity and only its big picture URL is kept.
                    SharePerfenceUtils.getInstance(context).setPhotoUrl(JSONObject.parseObject(entity.getHeadphoto_url(), PhotoEntity.class).getBig_picture());
                    SharePerfenceUtils.getInstance(context).setState(entity.getOwnness());
                    startActivity(new Intent(UserInfoActivity.this, PushUserActivity.class));
                    // Finishing after starting PushUserActivity removes this screen from the back
                    // stack.
                    finish();

                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
                default:
                    hideProgress();
                    Utils.makeToast(context, "网络错误，请检查网络配置", goBack);
                    break;
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Transport failures get the same message as unexpected result codes, shown anchored
            // to goBack.
            hideProgress();
            Utils.makeToast(context, "网络错误，请检查网络配置", goBack);
        }
    };

    /**
     * With theme fixed at -1 the plain constructor is always used. The dialog is built once and
     * reused on later calls, and the empty title is never set.
     */
    public void showProgress() {
        String title = "";
        String message = "注册账号";
        int theme = -1;
        if (mProgressDialog == null) {
            if (theme > 0) {
                mProgressDialog = new ProgressDialog(this, theme);
            } else {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }
        if (!com.yixia.camera.util.StringUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
