/*
 * Shows a phone screen with three tabs: the stored family numbers, the latest call with each of
 * them, and three fixed emergency numbers. initData sets up the adapters and tab buttons, selects
 * the first tab and creates a one-thread executor. Each onResume and each granted permission then
 * runs update. update reads numbers from GuardDB and calls from the call log away from the UI
 * thread, then posts both lists to the adapters. viewClick picks which list is visible and
 * highlights its button. Tapping a family or emergency row places a call through AppUtils and
 * shows a toast if the call fails.
 */
package com.fenviro.bearguard.child.common.phone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhoneActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener, PermissionUtils.OnRequestPermissionsResultCallbacks {


    private ListView lv_phones;
    private ListView lv_calls;
    private ListView lv_common_phones;
    private Button bn_phones;
    private Button bn_calls;
    private Button bn_common_phones;

    /**
     * Written on the executor thread under the activity lock, then read on the UI thread in the
     * posted runnable.
     */
    private List<FamilyPhone> mPhoneList;
    /**
     * Built once in initData and never changed, so onItemClick can index it directly.
     */
    private List<FamilyPhone> mCommonPhoneList;
    private List<PhoneCall> mCallList;

    private PhoneLvwAdapter mPhoneLvwAdapter;
    private PhoneLvwAdapter mCommonPhoneLvwAdapter;
    private PhoneCallLvwAdapter mPhoneCallLvwAdapter;

    /**
     * A single worker, so queued updates run one after another and never in parallel.
     */
    private ExecutorService mExecutorService;

    @Override
    protected int bindLayout() {
        return R.layout.activity_phone;
    }


    @Override
    protected void initView(View parentView) {
        setBackgroundColor(0xffffffff);
        bn_phones = $(R.id.bn_phones);
        bn_calls = $(R.id.bn_calls);
        bn_common_phones = $(R.id.bn_common_phones);

        lv_phones = $(R.id.lv_phones);
        lv_calls = $(R.id.lv_calls);
        lv_common_phones = $(R.id.lv_common_phones);
    }

    @Override
    protected void initData(Context context) {
        // Starts with a null list, which getCount reports as zero rows until update delivers data.
        mPhoneLvwAdapter = new PhoneLvwAdapter(this, null);
        lv_phones.setAdapter(mPhoneLvwAdapter);
        lv_phones.setOnItemClickListener(this);

        // No item listener here: call-history rows only display data.
        mPhoneCallLvwAdapter = new PhoneCallLvwAdapter(this, null);
        lv_calls.setAdapter(mPhoneCallLvwAdapter);

        // The emergency list is static, so it needs no background query.
        mCommonPhoneList = makeCommonPhones();
        mCommonPhoneLvwAdapter = new PhoneLvwAdapter(this, mCommonPhoneList);
        lv_common_phones.setAdapter(mCommonPhoneLvwAdapter);
        lv_common_phones.setOnItemClickListener(this);

        bn_phones.setOnClickListener(this);
        bn_calls.setOnClickListener(this);
        bn_common_phones.setOnClickListener(this);

        // Selects the family-number tab at start, using the same click path as a real tap.
        bn_phones.performClick();

        // update returns early while this is still null.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    private List<FamilyPhone> makeCommonPhones() {
        // Only numbers are given, with no names.
        List<FamilyPhone> phones = new ArrayList<>();
        phones.add(new FamilyPhone("110"));
        phones.add(new FamilyPhone("119"));
        phones.add(new FamilyPhone("120"));
        return phones;
    }


    /**
     * Queries family phones and their calls on a single background thread and hands the result to
     * the UI thread.
     */
    private void update() {
        // Covers a call that comes before initData has created the executor.
        if (mExecutorService == null) return;
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Holds the activity lock while both fields are replaced together, so the calls
                // always belong to the family list read just before them.
                synchronized (PhoneActivity.this) {
                    mPhoneList = GuardDB.queryFamilyPhone();
                    // Returns null when the call-log permission is missing; the adapter then shows
                    // zero rows.
                    mCallList = PhoneUtils.getPhoneCalls(PhoneActivity.this, mPhoneList);
                    // Adapters may only be changed on the UI thread, so the results are posted
                    // there.
                    GuardApp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onItemClick reads the row from the adapter, so positions match what
                            // is shown even while a later query has replaced mPhoneList.
                            mPhoneLvwAdapter.setList(mPhoneList);
                            mPhoneCallLvwAdapter.setList(mCallList);
                            refreshList();
                        }
                    });
                }
            }
        });
    }

    /**
     * Redraws both dynamic lists after their data has been replaced.
     */
    private void refreshList() {
        if (mPhoneLvwAdapter != null) {
            mPhoneLvwAdapter.notifyDataSetChanged();
        }
        if (mPhoneCallLvwAdapter != null) {
            mPhoneCallLvwAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void viewClick(View v) {
        // Each case shows one list and hides the other two. The chosen button gets the selector
        // background and white text; the other two get no background and black text.
        switch (v.getId()) {
            case R.id.bn_phones:
                lv_phones.setVisibility(View.VISIBLE);
                bn_phones.setBackgroundResource(R.drawable.button_selector);
                bn_phones.setTextColor(0xffffffff);
                lv_calls.setVisibility(View.GONE);
                lv_common_phones.setVisibility(View.GONE);
                bn_calls.setBackgroundResource(0);
                bn_calls.setTextColor(0xff000000);
                bn_common_phones.setBackgroundResource(0);
                bn_common_phones.setTextColor(0xff000000);
                break;
            case R.id.bn_calls:
                lv_calls.setVisibility(View.VISIBLE);
                bn_calls.setBackgroundResource(R.drawable.button_selector);
                bn_calls.setTextColor(0xffffffff);
                lv_phones.setVisibility(View.GONE);
                lv_common_phones.setVisibility(View.GONE);
                bn_phones.setBackgroundResource(0);
                bn_phones.setTextColor(0xff000000);
                bn_common_phones.setBackgroundResource(0);
                bn_common_phones.setTextColor(0xff000000);
                break;
            case R.id.bn_common_phones:
                lv_common_phones.setVisibility(View.VISIBLE);
                bn_common_phones.setBackgroundResource(R.drawable.button_selector);
                bn_common_phones.setTextColor(0xffffffff);
                lv_phones.setVisibility(View.GONE);
                lv_calls.setVisibility(View.GONE);
                bn_phones.setBackgroundResource(0);
                bn_phones.setTextColor(0xff000000);
                bn_calls.setBackgroundResource(0);
                bn_calls.setTextColor(0xff000000);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, so newly stored numbers or new calls appear.
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets an update already queued finish but accepts no new work.
        mExecutorService.shutdown();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_phones:
                // callPhone returning false means the call could not be placed, which shows a
                // failure toast.
                if (!AppUtils.callPhone(this, ((FamilyPhone) parent.getItemAtPosition(position)).phoneNumber)) {
                    ToastUtils.show(this, R.string.call_phone_fail);
                }
                break;
            case R.id.lv_common_phones:
                // Indexes the fixed emergency list, whose positions never change.
                if (!AppUtils.callPhone(this, mCommonPhoneList.get(position).phoneNumber)) {
                    ToastUtils.show(this, R.string.call_phone_fail);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity to PermissionUtils as the callback target.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Any grant reloads both lists, so a call history that could not be read before can appear
        // now.
        update();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllGranted) {

    }
}
