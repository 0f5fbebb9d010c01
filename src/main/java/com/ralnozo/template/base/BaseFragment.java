/*
 * Inflates the layout named by the subclass's @Layout, fills its @Id fields, then calls init, so
 * init can use the fields. A subclass with no @Layout throws here.
 */
package com.ralnozo.template.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnozo.template.base.injection.InjectionUtil;
import com.ralnozo.template.base.injection.Layout;
import com.ralnozo.template.base.util.ViewUtil;

/**
 * Inflates the layout named by the subclass's @Layout, fills its @Id fields, then calls init.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getClass().getAnnotation(Layout.class).value(), container, false);
        InjectionUtil.loadView(rootView, this);
        // Runs on every view creation, after injection and before the view is attached.
        init(rootView);
        return rootView;
    }

    protected void init(View rootView) {
    }

    public void setGone(View... views) {
        ViewUtil.setGone(views);
    }

    public void setVisiable(View... views) {
        ViewUtil.setVisiable(views);
    }
}
