/*
 * Shows an undimmed list dialog with two rows, portrait at position 0 and landscape at position 1,
 * and highlights the row that matches the orientation passed to the constructor. These positions
 * match UIConstants.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE. Tapping a row dismisses the
 * dialog and then gives the row position to the listener. The inner adapter reads the outer data
 * list and the selected index, and show fills both before it attaches the adapter. Closing the
 * dialog in any other way reports nothing.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenOrientationDlg implements AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Row labels. show appends to this list, so calling show twice on one instance lists each
     * label twice.
     */
    private List<String> data = new ArrayList<>();
    private MyAdapter mAdapter;
    private AlertDialog mDialog;
    /**
     * Initial orientation index, copied into selected by show. A value other than 0 or 1 leaves no
     * row highlighted.
     */
    private int orientation;
    private int selected;

    private OnOrientationSettingListener onOrientationSettingListener;

    public ScreenOrientationDlg(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void show(){
        ListView lv_template = new ListView(context);
        lv_template.setDivider(null);
        data.add("竖屏");
        data.add("横屏");
        // For example, an orientation of 1 draws the second (landscape) row in bold with the
        // highlight colour.
        selected = orientation;
        mAdapter = new MyAdapter();
        lv_template.setAdapter(mAdapter);

        mDialog = new AlertDialog.Builder(context)
                .setView(lv_template)
                .create();
        mDialog.show();
        lv_template.setOnItemClickListener(this);

        // A zero dim amount keeps whatever is behind the dialog fully visible; the attributes are
        // changed on the window that show has just displayed.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        mDialog.getWindow().setAttributes(lp);
    }

    private Map<String, Object> makeLauncherOption(String name) {
        Map<String, Object> item = new HashMap<>();
        item.put("name", name);
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first and the position is reported afterwards. With no listener
        // set, the choice is dropped.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if(onOrientationSettingListener!=null){
            onOrientationSettingListener.onOk(position);
        }
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public ScreenOrientationDlg setOnOrientationSettingListener(OnOrientationSettingListener onOrientationSettingListener) {
        this.onOrientationSettingListener = onOrientationSettingListener;
        return this;
    }

    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return data == null? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; getView reads data by position directly,
            // so they play no part in drawing.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored in its tag, which avoids inflating the
            // layout and calling findViewById again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.lv_item_normal_list, null);
                holder.tv_text = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String text = data.get(position);
            holder.tv_text.setText(text);
            // Both branches set the colour and the typeface, because a recycled row may still
            // carry the highlighted style of another position.
            if(position == selected){
                int color = ContextCompat.getColor(context, R.color.colorDlgItemSelectedx);
                holder.tv_text.setTextColor(color);
                holder.tv_text.setTypeface(Typeface.DEFAULT_BOLD);
            }else{
                holder.tv_text.setTextColor(Color.BLACK);
                holder.tv_text.setTypeface(Typeface.DEFAULT);
            }

            return convertView;
        }

        private class ViewHolder{
            TextView tv_text;
        }
    }

    /**
     * orientation is the tapped row position: 0 for portrait, 1 for landscape.
     */
    public interface OnOrientationSettingListener {
        void onOk(int orientation);
    }
}
