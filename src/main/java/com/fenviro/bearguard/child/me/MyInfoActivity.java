/*
 * Shows the signed-in user's profile and lets them edit it through dialogs and child screens, then
 * sends the changes to the server. The nickname and the avatar are each committed by their own
 * request as soon as they are chosen. Real name, sex, city, birthday and description are only
 * edited on mMyInfo until the save button sends them, and updateMyInfo then copies them into Me.
 * The avatar goes through a chain: menu, permission check, gallery or camera, system crop into a
 * temp file, OSS upload, then registration of the object key. mPhotoUri and mAvatarFile carry
 * state between these separate activity results.
 */
package com.fenviro.bearguard.child.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.activity.CityPickerActivity;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.constants.AppID;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.bean.Area;
import com.fenviro.bearguard.child.bean.CustomDate;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.NetUtils;
import com.fenviro.bearguard.child.net.OssRequest;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.ResultData;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.ui.BottomMenuDialog;
import com.fenviro.bearguard.child.ui.ChangeNickDialog;
import com.fenviro.bearguard.child.ui.ChangeRealNameDialog;
import com.fenviro.bearguard.child.ui.CustomDatePickerDialog;
import com.fenviro.bearguard.child.ui.SimpleDialog;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.Sex;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.user.UserUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.widget.TitleLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements PermissionUtils.OnRequestPermissionsResultCallbacks {

    /**
     * Permission request codes are a separate space from the activity request codes below, so
     * reusing 1 and 2 does not clash. They come back through PermissionUtils into
     * onPermissionsGranted or onPermissionsDenied.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    private static final int REQUEST_PERMISSION_TAKE_PHOTO = 2;

    /**
     * Activity request codes, dispatched in onActivityResult; each launch uses exactly one of
     * them.
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_CLIP = 3;
    private static final int REQUEST_CODE_AREA_PICKER = 4;
    private static final int REQUEST_CODE_USER_DESC = 5;

    private Area mFirstArea;
    /**
     * Set by goCameraPicker before the camera starts and read when its result arrives, because a
     * capture given EXTRA_OUTPUT writes to this uri instead of returning image data.
     */
    private Uri mPhotoUri;
    /**
     * Temp file the crop writes to. The photo and camera results set it, the crop result uploads
     * it, and the upload callbacks delete it when they finish or fail.
     */
    private File mAvatarFile;

    private TitleLayout mTitleLayout;
    private ViewGroup vg_head;
    private ViewGroup vg_nick;
    private ViewGroup vg_realname;
    private ViewGroup vg_sex;
    private ViewGroup vg_city;
    private ViewGroup vg_birthday;
    private ViewGroup vg_desc;

    private TextView tv_userid;
    private TextView tv_nick;
    private TextView tv_realname;
    private TextView tv_sex;
    private TextView tv_city;
    private TextView tv_birthday;
    private TextView tv_desc;

    private ImageView iv_head;
    private Button bn_save;

    /**
     * Set to true by each local edit of real name, sex, city, birthday and description; the
     * nickname and avatar paths do not touch it.
     */
    private boolean isMyInfoChanged;

    /**
     * Working profile that the edit handlers write to. Its fields reach Me.getMyInfo() only
     * through updateMyInfo, after a successful save.
     */
    private UserInfo mMyInfo;

    @Override
    protected int bindLayout() { return R.layout.activity_my_info; }

    @Override
    protected void initView(View v) {
        mTitleLayout = $(R.id.mTitleLayout);

        vg_head = $(R.id.vg_head);
        vg_nick = $(R.id.vg_nick);
        vg_realname = $(R.id.vg_realname);
        vg_sex = $(R.id.vg_sex);
        vg_city = $(R.id.vg_city);
        vg_birthday = $(R.id.vg_birthday);
        vg_desc = $(R.id.vg_desc);

        tv_userid = $(R.id.tv_userid);
        tv_nick = $(R.id.tv_nick);
        tv_realname = $(R.id.tv_realname);
        tv_sex = $(R.id.tv_sex);
        tv_city = $(R.id.tv_city);
        tv_birthday = $(R.id.tv_birthday);
        tv_desc = $(R.id.tv_desc);

        iv_head = $(R.id.iv_head);
        bn_save = $(R.id.bn_save);
    }

    @Override
    protected void initData(Context context) {
        // Must run before the listeners are attached so that mMyInfo is non-null when any click
        // handler reads it.
        initUserInfo();
        vg_head.setOnClickListener(this);
        vg_nick.setOnClickListener(this);
        vg_realname.setOnClickListener(this);
        vg_sex.setOnClickListener(this);
        vg_city.setOnClickListener(this);
        vg_birthday.setOnClickListener(this);
        vg_desc.setOnClickListener(this);
        bn_save.setOnClickListener(this);

        // The title bar back button only finishes the screen, so edits in mMyInfo that were never
        // saved are dropped.
        mTitleLayout.setCustomBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUserInfo() {
        // The id and nick are shown raw; the other fields go through the UserUtils formatters in
        // updateUserOtherInfo.
        mMyInfo = UserUtils.cloneBaseUserInfo(Me.getMyInfo());
        tv_userid.setText(String.valueOf(mMyInfo.id));
        tv_nick.setText(mMyInfo.nick);

        Me.loadMyAvatar(iv_head);
        updateUserOtherInfo();
    }

    /**
     * Re-renders the five editable fields from mMyInfo, so it can be called again after any of
     * them changes.
     */
    private void updateUserOtherInfo() {
        tv_realname.setText(UserUtils.makeUserValue(mMyInfo.realName));
        tv_sex.setText(UserUtils.makeUserSex(mMyInfo.sex));
        tv_birthday.setText(UserUtils.makeUserBirthday(mMyInfo.birthday));
        tv_city.setText(UserUtils.makeUserValue(mMyInfo.city));
        tv_desc.setText(UserUtils.makeUserDesc(mMyInfo.desc));
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.vg_head:
                goHeadPicker();
                break;
            case R.id.vg_nick:
                // An empty nickname is rejected with a toast and an unchanged one is ignored.
                // Otherwise changeNick sends it at once, separately from the save button.
                new ChangeNickDialog(this, mMyInfo.nick)
                        .setOnDialogListener(new SimpleDialog.OnDialogListener() {
                    @Override
                    public void onOk(SimpleDialog dialog) {
                        String nick = ((ChangeNickDialog) dialog).getNick();
                        if(TXUtils.isEmpty(nick)) {
                            ToastUtils.show(MyInfoActivity.this, R.string.nick_cannot_is_empty);
                            return;
                        }
                        if(TXUtils.equals(mMyInfo.nick, nick))
                            return;

                        changeNick(nick);
                    }

                    @Override
                    public void onCancel(SimpleDialog dialog) { }
                })
                .show();
                break;
            case R.id.vg_realname:
                new ChangeRealNameDialog(this, mMyInfo.realName)
                        .setOnDialogListener(new SimpleDialog.OnDialogListener() {
                    @Override
                    public void onOk(SimpleDialog dialog) {
                        // The dialog's value is taken as is with no emptiness check. It is kept
                        // locally until the save button is pressed.
                        mMyInfo.realName = ((ChangeRealNameDialog)dialog).getRealName();
                        updateUserOtherInfo();
                        isMyInfoChanged = true;
                    }

                    @Override
                    public void onCancel(SimpleDialog dialog) { }
                })
                .show();
                break;
            case R.id.vg_sex:
                changeSex();
                break;
            case R.id.vg_city:
                // The chosen areas come back in onActivityResult under REQUEST_CODE_AREA_PICKER.
                startActivityForResult(new Intent(this, CityPickerActivity.class),
                        REQUEST_CODE_AREA_PICKER);
                break;
            case R.id.vg_birthday:
                // The stored birthday seeds the picker, and the max date of now keeps a future
                // date from being chosen.
                CustomDate date = UserUtils.parseCustomDate(mMyInfo.birthday);
                new CustomDatePickerDialog(this, date)
                        .setMaxDate(System.currentTimeMillis())
                        .setOnDatePickerListener(new CustomDatePickerDialog.OnDatePickerListener() {
                    @Override
                    public void onDatePicker(CustomDatePickerDialog dialog, CustomDate date) {
                        // Stored as the CustomDate's string form and shown raw, not through
                        // makeUserBirthday as in updateUserOtherInfo.
                        mMyInfo.birthday = date.toString();
                        tv_birthday.setText(mMyInfo.birthday);
                        isMyInfoChanged = true;
                    }
                })
                .show();
                break;
            case R.id.vg_desc:
                // MyDescActivity gets the current text under "userDesc" and returns the edited
                // text under the same key.
                Intent intent = new Intent(this, MyDescActivity.class);
                intent.putExtra("userDesc", mMyInfo.desc);
                startActivityForResult(intent, REQUEST_CODE_USER_DESC);
                break;
            case R.id.bn_save:
                // Sends the whole working profile; success also closes the screen.
                commitMyInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Item ids 1 and 2 map to Boy and Girl. Id 3, the cancel entry, falls to default and leaves
     * the sex unchanged.
     */
    private void changeSex() {
        new BottomMenuDialog(this)
                .addItem(new BottomMenuDialog.MenuItem(1, getString(R.string.boy)))
                .addItem(new BottomMenuDialog.MenuItem(2, getString(R.string.girl)))
                .addItem(new BottomMenuDialog.MenuItem(3, getString(R.string.cancel)))
                .setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(BottomMenuDialog.MenuItem item, int position) {
                        switch (item.getId()) {
                            case 1:
                                mMyInfo.sex = Sex.Boy;
                                tv_sex.setText(UserUtils.makeUserSex(mMyInfo.sex));
                                isMyInfoChanged = true;
                                break;
                            case 2:
                                mMyInfo.sex = Sex.Girl;
                                tv_sex.setText(UserUtils.makeUserSex(mMyInfo.sex));
                                isMyInfoChanged = true;
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Commits the nickname immediately. On success it updates the in-memory profile and
     * UserStorage and sets RESULT_OK so the caller can refresh.
     */
    private void changeNick(final String nick) {
        NetRequest.changeNick(nick)
                .msg(this, R.string.submiting_and_ellipsis)
                .callback(new com.fenviro.bearguard.child.net.Callback() {
                    @Override
                    public void onSuccess(UrlRequest request, Response response, Object param) {
                        Dbg.print("修改昵称完成: " + response.getData());
                        ResultData rs = JsonParse.parseResultData(response.getData());
                        // Status 0 means the server accepted the change; any other status shows
                        // the server's own message.
                        if(rs.status == 0) {
                            ToastUtils.show(MyInfoActivity.this, R.string.nick_modify_success);
                            Me.getMyInfo().nick = nick;
                            UserStorage.put("nick", nick);
                            tv_nick.setText(nick);
                            setResult(Activity.RESULT_OK);
                        } else {
                            ToastUtils.show(MyInfoActivity.this, rs.msg);
                        }
                    }

                    @Override
                    public void onFailure(UrlRequest request, ErrorArgs args) {
                        Dbg.httpError("修改昵称失败", args);
                        ToastUtils.show(MyInfoActivity.this, R.string.http_request_failure_message);
                    }
                })
                .start();
    }

    /**
     * Sends mMyInfo. On success it copies the edits into Me, sets RESULT_OK and closes the screen.
     * On any failure the screen stays open with the edits kept, so the user can press save again.
     */
    private void commitMyInfo() {
        NetRequest.changeMyInfo(mMyInfo)
                .msg(this, R.string.submiting_and_ellipsis)
                .callback(new com.fenviro.bearguard.child.net.Callback() {
                    @Override
                    public void onSuccess(UrlRequest request, Response response, Object param) {
                        Dbg.print("修改个人信息完成: " + response.getData());
                        ResultData rs = JsonParse.parseResultData(response.getData());
                        if(rs.status == 0) {
                            ToastUtils.show(MyInfoActivity.this, R.string.modify_success);
                            updateMyInfo();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(MyInfoActivity.this, rs.msg);
                        }
                    }

                    @Override
                    public void onFailure(UrlRequest request, ErrorArgs args) {
                        Dbg.httpError("修改个人信息失败", args);
                        ToastUtils.show(MyInfoActivity.this, R.string.http_request_failure_message);
                    }
                })
                .start();
    }

    /**
     * Copies exactly five fields: realName, sex, city, birthday and desc. Nick and headUrl are
     * left alone because their own requests already wrote them into Me.
     */
    private void updateMyInfo() {
        UserInfo info = Me.getMyInfo();
        info.realName = mMyInfo.realName;
        info.sex = mMyInfo.sex;
        info.city = mMyInfo.city;
        info.birthday = mMyInfo.birthday;
        info.desc = mMyInfo.desc;
        Me.saveMyInfo();
    }

    /**
     * Offers gallery (id 1), camera (id 2) and cancel (id 3). A restricted system app stops the
     * flow with a toast. A missing permission is requested first, and the flow then continues in
     * onPermissionsGranted instead of here.
     */
    private void goHeadPicker() {
        new BottomMenuDialog(this)
                .addItem(new BottomMenuDialog.MenuItem(1, getString(R.string.select_from_photos)))
                .addItem(new BottomMenuDialog.MenuItem(2, getString(R.string.take_photo)))
                .addItem(new BottomMenuDialog.MenuItem(3, getString(R.string.cancel)))
                .setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(BottomMenuDialog.MenuItem item, int position) {
                        switch (item.getId()) {
                            case 1:
                                // 检查相册应用是否被禁用
                                if(AppUtils.isAppRestricted(MyInfoActivity.this, AppID.System.photos)) {
                                    ToastUtils.show(MyInfoActivity.this, R.string.photos_is_disabled);
                                    return;
                                }
                                // 没有存储权限时先申请
                                if(!PermissionUtils.hasStorage(MyInfoActivity.this))
                                    PermissionUtils.requestStorage(MyInfoActivity.this, REQUEST_PERMISSION_STORAGE);
                                else
                                    goPhotoPicker();
                                break;
                            case 2:
                                // 检查相机应用是否被禁用
                                if(AppUtils.isAppRestricted(MyInfoActivity.this, AppID.System.camera)) {
                                    ToastUtils.show(MyInfoActivity.this, R.string.camera_is_disabled);
                                    return;
                                }
                                // 没有拍照权限时先申请
                                if(!PermissionUtils.canTakePhoto(MyInfoActivity.this))
                                    PermissionUtils.requestTakePhoto(MyInfoActivity.this,
                                            REQUEST_PERMISSION_TAKE_PHOTO);
                                else
                                    goCameraPicker();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing this as the callbacks object makes PermissionUtils answer through
        // onPermissionsGranted or onPermissionsDenied below.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /** 跳转相册界面 */
    private void goPhotoPicker() {
        // Any image type can be picked; the chosen item comes back under REQUEST_CODE_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /** 跳转相机界面 */
    private void goCameraPicker() {
        // A null public Pictures directory ends the flow with a toast before any uri is made.
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(appDir == null) {
            ToastUtils.show(this, R.string.sdcard_invalid);
            return;
        }
        // The file name is "IMG_" plus a 17-digit timestamp (4 year, 2 month, 2 day, 2 hour, 2
        // minute, 2 second and 3 millisecond digits) plus ".jpg". Two shots in the same
        // millisecond would get the same name.
        mPhotoUri = FileUtils.getFileUri(this, new File(appDir,
                "IMG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg"));

        // With EXTRA_OUTPUT set, the camera writes the full image to mPhotoUri and returns no
        // data, which is why the camera result reads the field instead of the intent.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("return-data", false);

        i.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(i, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PHOTO:
                if(resultCode == RESULT_OK) {
                    // The picked content uri is resolved through FileUtils.getRealUri; a null
                    // result stops the flow with a toast.
                    Uri uri = FileUtils.getRealUri(this, data.getData());
                    if(uri != null) {

                        Dbg.print(uri.getPath());

                        // A fresh temp target is taken for the crop; if it is null, no crop starts
                        // and a toast is shown.
                        mAvatarFile = StorageUtils.getTempAvatarFile();
                        if(mAvatarFile != null)
                            clipImage(uri, mAvatarFile);
                        else
                            ToastUtils.show(this, "没有存储权限，或者没有挂载SD卡");
                    } else {
                        ToastUtils.show(this, "无法获取图片路径");
                    }
                }
                break;
            case REQUEST_CODE_CAMERA:
                if(resultCode == RESULT_OK) {
                    // Both the temp file and the uri saved before the camera launched must be
                    // present, otherwise only a toast is shown.
                    mAvatarFile = StorageUtils.getTempAvatarFile();
                    if(mAvatarFile != null && mPhotoUri != null)
                        clipImage(mPhotoUri, mAvatarFile);
                    else
                        ToastUtils.show(this, "没有存储权限，或者没有挂载SD卡");
                }
                break;
            case REQUEST_CODE_CLIP:
                if(resultCode == RESULT_OK) {
                    // A crop that returns OK but left no file on disk uploads nothing and shows no
                    // message.
                    if(mAvatarFile != null) {
                        Dbg.print("裁剪返回" + mAvatarFile.getAbsolutePath());
                    }

                    if(mAvatarFile != null && mAvatarFile.exists()) {
                        // A missing network is checked up front, so no upload is attempted and the
                        // temp file stays in place.
                        if(NetUtils.hasNetwork(this)) {
                            Dbg.print("开始上传头像");
                            uploadAvatarFile(mAvatarFile);
                        } else {
                            ToastUtils.show(this, "没有网络连接");
                        }
                    }
                }
                break;
            case REQUEST_CODE_AREA_PICKER:
                if(resultCode == RESULT_OK) {
                    // When both areas arrive, the city becomes "first-second", each part shortened
                    // by getEasyAreaName. When only the first arrives, it is used alone. When
                    // neither arrives, the old city is kept but still redisplayed and flagged as
                    // changed.
                    Area firstArea = data.getParcelableExtra("firstArea");
                    Area secondArea = data.getParcelableExtra("secondArea");

                    if(firstArea != null && secondArea != null) {
                        mMyInfo.city = getEasyAreaName(firstArea.name) + "-" +
                                getEasyAreaName(secondArea.name);
                    } else if(firstArea != null) {
                        mMyInfo.city = getEasyAreaName(firstArea.name);
                    }

                    tv_city.setText(mMyInfo.city);
                    isMyInfoChanged = true;
                }
                break;
            case REQUEST_CODE_USER_DESC:
                if(resultCode == RESULT_OK) {
                    // The string is taken as returned and may be null if the extra is absent.
                    String desc = data.getStringExtra("userDesc");
                    mMyInfo.desc = desc;
                    tv_desc.setText(desc);
                    isMyInfoChanged = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shortens a region name for display. Five full region names map to fixed short forms. Any
     * other name loses the first suffix in the list that it ends with, checked in array order, and
     * at most one suffix is removed: a name ending in "市" drops that one character, and one ending
     * in "特别行政区" drops five. The name must be non-null because equals is called on it.
     */
    private String getEasyAreaName(String name) {
        if(name.equals("内蒙古自治区"))
            name = "内蒙古";
        else if(name.equals("广西壮族自治区"))
            name = "广西";
        else if (name.equals("西藏自治区"))
            name = "西藏";
        else if (name.equals("宁夏回族自治区"))
            name = "宁夏";
        else if (name.equals("新疆维吾尔自治区"))
            name = "新疆";
        else {
            final String[] ENDS = {
                    "省", "市", "地区", "自治州", "特别行政区"
            };
            for(String end : ENDS) {
                if(name.endsWith(end)) {
                    name = name.substring(0, name.length() - end.length());
                    break;
                }
            }
        }

        return name;
    }

    /**
     * Asks the system crop action for a 1:1, 200 by 200 JPEG written to clipFile. With return-data
     * false, no bitmap comes back in the result. The read grant lets the crop app open a content
     * uri such as the one from FileUtils.getFileUri.
     */
    private void clipImage(Uri uri, File clipFile) {
        try {
            Intent i = new Intent("com.android.camera.action.CROP");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(uri, "image/*");
            i.putExtra("crop", "true");
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);
            i.putExtra("scale", true);
            i.putExtra("outputX", 200);
            i.putExtra("outputY", 200);
            i.putExtra("return-data", false);
            i.putExtra("noFaceDetection", true);
            if(clipFile != null)
                i.putExtra("output", Uri.fromFile(clipFile));
            i.putExtra("outputFormat", "JPEG");
            startActivityForResult(i, REQUEST_CODE_CLIP);
        } catch (Throwable th) {
            th.printStackTrace();
            Dbg.print(th.toString());
            ToastUtils.show(this, "调用系统裁剪组件失败");
        }
    }

    private void uploadAvatarFile(final File avatarFile) {
        // Uploads the cropped file to OSS first; the returned object key is then registered with
        // the app server by uploadAvatar.
        OssRequest.uploadAvatar(avatarFile, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Dbg.print("Object: " + request.getObjectKey() + "\n" +
                        "ETag: " + result.getETag() + "\n" +
                        "RequestId: " + result.getRequestId() + "\n" +
                        "Callback: " + result.getServerCallbackReturnBody());

                final String objectKey = request.getObjectKey();

                Dbg.print("上传头像文件成功" + "key: " + objectKey);

                // The hop to the UI thread makes the follow-up request and its view updates run
                // there, whatever thread the OSS callback used.
                GuardApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadAvatar(objectKey, avatarFile);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException exception, ServiceException serviceException) {
                ToastUtils.show(MyInfoActivity.this, "上传头像文件失败");

                Dbg.print("上传头像文件失败");
                // Deletes the temp file through the field, which holds the same file that was
                // passed in for the current crop.
                FileUtils.delete(mAvatarFile);

                if (exception != null)
                    Dbg.print(exception.toString());

                // Service errors carry extra identifiers that are logged one per line.
                if (serviceException != null) {
                    Dbg.print("ErrorCode", serviceException.getErrorCode());
                    Dbg.print("RequestId", serviceException.getRequestId());
                    Dbg.print("HostId", serviceException.getHostId());
                    Dbg.print("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Registers the uploaded object key as the new avatar. On status 0 the key is stored both in
     * memory and in UserStorage, the temp file is copied to the local avatar file and then
     * deleted, and the head image is reloaded so it shows the new picture.
     */
    private void uploadAvatar(final String objectKey, final File avatarFile) {
        NetRequest.uploadAvatar(objectKey)
                .msg(this, "正在提交请求...")
                .callback(new com.fenviro.bearguard.child.net.Callback() {
                    @Override
                    public void onSuccess(UrlRequest request, Response response, Object param) {
                        Dbg.print("上传头像成功");
                        ResultData rs = JsonParse.parseResultData(response.getData());
                        // A non-zero status drops the temp file, so the next attempt starts from a
                        // new pick.
                        if(rs.status != 0) {
                            ToastUtils.show(MyInfoActivity.this, rs.msg);
                            FileUtils.delete(avatarFile);
                            return;
                        }

                        Me.getMyInfo().headUrl = objectKey;
                        // 保存头像地址
                        UserStorage.put("avatar", objectKey);
                        // The copy into the local avatar file must run before the delete, since
                        // the temp file is its only source.
                        FileUtils.copy(avatarFile,
                                StorageUtils.getLocalAvatarFile(MyInfoActivity.this));
                        FileUtils.delete(avatarFile);
                        Me.setAvatarChanged(true);
                        // Reloading after the key and the local file are updated makes the head
                        // image show the new picture.
                        Me.loadMyAvatar(iv_head);

                        setResult(Activity.RESULT_OK);
                        ToastUtils.show(MyInfoActivity.this, "头像修改成功");
                    }

                    @Override
                    public void onFailure(UrlRequest request, ErrorArgs args) {
                        Dbg.httpError("上传头像失败", args);
                        ToastUtils.show(MyInfoActivity.this, R.string.http_request_failure_message);
                        // A transport failure also discards the temp file; the already uploaded
                        // OSS object is left where it is.
                        FileUtils.delete(avatarFile);
                    }
                })
                .start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "Yes" runs commitMyInfo, which closes the screen only if the save succeeds. "No" closes it
     * and drops the edits.
     */
    private void showTipSaveMyInfo() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你的资料已改变，是否保存？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commitMyInfo();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean granted) {
        // Resumes the action that needed the permission, using the same request code that
        // goHeadPicker passed to PermissionUtils. When granted is false nothing happens here.
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                if(granted)
                    goPhotoPicker();
                break;
            case REQUEST_PERMISSION_TAKE_PHOTO:
                if(granted)
                    goCameraPicker();
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean granted) {
        // Both request codes end in the same toast, and no retry is made; the user has to pick the
        // menu item again.
        ToastUtils.show(this, "没有权限");
    }
}
