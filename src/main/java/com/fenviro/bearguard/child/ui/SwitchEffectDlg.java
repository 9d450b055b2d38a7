/*
 * Shows an undimmed list dialog of three switch effects (normal, depth and push), each with an
 * icon and a name. The row whose effect code equals the value given to setCurrentEffect is
 * highlighted. Tapping a row passes that SwitchEffect object to the listener and then dismisses
 * the dialog. Call setCurrentEffect and setOnDialogListener before show: the adapter reads the
 * current code whenever it draws a row, and the click handler calls the listener without checking
 * for null.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面切换动画选择对话框
 */

public class SwitchEffectDlg {
    private Context context;
    /**
     * Filled by show. A second call to show on the same instance appends the three entries again.
     */
    private List<SwitchEffect> data = new ArrayList<SwitchEffect>();
    private MyAdapter mAdapter;
    private AlertDialog mDialog;
    /**
     * Effect code to highlight. It defaults to 0, which equals SwitchEffect.NORMAL, if it is never
     * set.
     */
    private int mCurrentEffect;

    private OnDialogListener onDialogListener;

    public SwitchEffectDlg(Context context) {
        super();
        this.context = context;
    }

    public void show(){
        ListView lv_template = new ListView(context);
        lv_template.setDivider(null);
        data.add(new SwitchEffect(SwitchEffect.NORMAL, context.getString(R.string.switch_default), R.drawable.launcher_edit_transition_defult_pressed));
        data.add(new SwitchEffect(SwitchEffect.DEPTH, context.getString(R.string.switch_depth), R.drawable.launcher_edit_transition_prespective_pressed));
        data.add(new SwitchEffect(SwitchEffect.PUSH, context.getString(R.string.switch_push), R.drawable.launcher_edit_transition_squeeze_pressed));
        mAdapter = new MyAdapter();
        lv_template.setAdapter(mAdapter);

        mDialog = new AlertDialog.Builder(context)
                .setView(lv_template)
                .create();
        mDialog.show();
        lv_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A listener must be set before the user taps a row, because it is called here
                // without a guard.
                onDialogListener.onOk(data.get(position));

                // The listener runs before the dismiss, so the dialog is still showing while the
                // listener runs.
                mDialog.dismiss();
            }
        });

        // A zero dim amount leaves the screen behind the dialog undimmed.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Read each time a row is drawn. Setting it before show makes the first layout highlight the
     * right row.
     */
    public void setCurrentEffect(int currentEffect){
        mCurrentEffect = currentEffect;
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return data == null? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder from its tag instead of inflating the layout
            // and looking up its views again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.layout_switch_effect, null);
                holder.iv_icon = convertView.findViewById(R.id.iv_icon);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SwitchEffect switchEffect = data.get(position);
            // The icon is set before the filter is applied or cleared below, so the tint always
            // acts on this row's image and not on one left over from recycling.
            holder.iv_icon.setImageResource(switchEffect.icon);
            // For a match, SRC_IN paints the icon in the highlight colour while keeping its alpha,
            // and the name turns bold. The else branch clears both again, which recycled rows
            // need.
            if(switchEffect.effect == mCurrentEffect){
                int color = ContextCompat.getColor(context, R.color.colorDlgItemSelectedx);
                holder.iv_icon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                holder.tv_name.setTextColor(color);
                holder.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
            }else{
                holder.iv_icon.getDrawable().clearColorFilter();
                holder.tv_name.setTextColor(Color.BLACK);
                holder.tv_name.setTypeface(Typeface.DEFAULT);
            }
            holder.tv_name.setText(switchEffect.name);

            return convertView;
        }

        private class ViewHolder{
            ImageView iv_icon;
            TextView tv_name;
        }
    }

    /**
     * item is the SwitchEffect entry from data at the tapped position.
     */
    public interface OnDialogListener{
        void onOk(SwitchEffect item);
    }
}
