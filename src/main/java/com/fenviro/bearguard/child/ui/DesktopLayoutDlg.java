/*
 * Lets the user pick a desktop icon grid from five fixed column-by-row choices. The constructor
 * takes the current grid. show() builds the choices, marks the current one, and opens them as a
 * list in an undimmed dialog. A tap on a row goes to onItemClick, which reports a different grid
 * to the listener and then closes the dialog. The listener is read at click time, so it only needs
 * to be set before the user taps.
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

/**桌面布局对话框
 */
public class DesktopLayoutDlg implements AdapterView.OnItemClickListener {

    /**
     * Index into data of the row drawn bold and highlighted. It stays 0 when the current grid
     * matches none of the choices, so 5x5 is marked in that case.
     */
    private int selected;
    /**
     * Grid the desktop uses now; each tapped choice is compared against it.
     */
    private int column, row;
    private Context context;
    private AlertDialog mDialog;
    private MyAdapter mAdapter;
    private List<IconLayout> data = new ArrayList<>();
    private OnDesktopLayoutChangedListener onDesktopLayoutChangedListener;

    public DesktopLayoutDlg(Context context, int column, int row) {
        this.context = context;
        this.column = column;
        this.row = row;
    }

    public void show() {
        ListView lv_item = new ListView(context);
        lv_item.setDivider(null);

        // Each entry is a column, row pair shown as text such as "4x6". Their order fixes the row
        // positions that selected and onItemClick rely on.
        data.add(new IconLayout(5, 5));
        data.add(new IconLayout(4, 5));
        data.add(new IconLayout(5, 4));
        data.add(new IconLayout(4, 4));
        data.add(new IconLayout(4, 6));

        // For column 4 and row 5 the loop stops at index 1, so the second row, "4x5", is
        // highlighted.
        for (int i = 0; i < data.size(); i++) {
            IconLayout layout = data.get(i);
            if (layout.column == column && layout.row == row) {
                this.selected = i;
                break;
            }
        }

        mAdapter = new MyAdapter();
        lv_item.setAdapter(mAdapter);

        mDialog = new AlertDialog.Builder(context)
                .setView(lv_item)
                .create();

        mDialog.show();
        lv_item.setOnItemClickListener(this);

        // Window attributes are changed after show(), once the dialog window is set up. dimAmount
        // 0 leaves the screen behind undimmed.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0;
        mDialog.getWindow().setAttributes(lp);
    }

    private Map<String, Object> makeLauncherOption(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        return map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconLayout layout = data.get(position);
        int column = layout.column;
        int row = layout.row;

        // Tapping the grid already in use fires no callback; either way the dialog is closed
        // below.
        if (this.column != column || this.row != row) {
            if (onDesktopLayoutChangedListener != null) {
                onDesktopLayoutChangedListener.onOk(column, row);
            }
        }

        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    public DesktopLayoutDlg setOnDesktopLayoutChangedListener(OnDesktopLayoutChangedListener onDesktopLayoutChangedListener) {
        this.onDesktopLayoutChangedListener = onDesktopLayoutChangedListener;
        return this;
    }

    class IconLayout {
        int column, row;
        public IconLayout(int column, int row) {
            this.column = column;
            this.row = row;
        }
    }

    public interface OnDesktopLayoutChangedListener {
        void onOk(int column, int row);
    }

    /**
     * Draws each choice as one text row, reusing recycled row views through a ViewHolder stored in
     * the view tag.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_normal_list, null);
                holder.tv_text = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IconLayout item = data.get(position);
            holder.tv_text.setText(item.column + "x" + item.row);
            // Both branches set colour and typeface, so a recycled row that was highlighted before
            // is reset to plain black text.
            if (position == selected) {
                holder.tv_text.setTextColor(ContextCompat.getColor(context, R.color.colorDlgItemSelectedx));
                holder.tv_text.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.tv_text.setTextColor(Color.BLACK);
                holder.tv_text.setTypeface(Typeface.DEFAULT);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv_text;
        }

    }
}
