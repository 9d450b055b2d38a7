/*
 * A Fragment whose view is just the inflated fragment_task layout; passing false leaves the
 * container to supply only layout parameters, and the fragment manager attaches the view.
 */
package com.fenviro.bearguard.child.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviro.bearguard.child.R;

public class TaskFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }
}
