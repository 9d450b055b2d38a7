package com.fenviro.bearguard.child.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviro.bearguard.child.R;

/**
 * Only inflates fragment_community, an empty page.
 */
public class CommunityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to container
        // itself. Container only supplies the layout params.
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        return view;
    }
}
