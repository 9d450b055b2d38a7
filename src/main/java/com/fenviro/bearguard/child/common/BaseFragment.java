package com.fenviro.bearguard.child.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments: inflates getLayoutId(), then calls initView and initData before the
 * fragment resumes.
 */
public abstract class BaseFragment extends Fragment {

    private View mParentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(getLayoutId(), container, false);
        initView(mParentView, savedInstanceState);
        initData(mParentView);
        return mParentView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View parentView, Bundle savedInstanceState);

    protected abstract void initData(View parentView);

    protected View $(int id) {
        return mParentView.findViewById(id);
    }

    protected void go(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
