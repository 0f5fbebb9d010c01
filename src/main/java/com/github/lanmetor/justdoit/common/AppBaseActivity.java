package com.github.lanmetor.justdoit.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralnozo.template.base.injection.InjectionUtil;
import com.ralnozo.template.base.injection.Layout;
import com.ralnozo.template.base.util.ViewUtil;

/**
 * Sets the layout named by the subclass's @Layout in onCreate and fills its @Id fields and @Click
 * methods, so both are ready once super.onCreate returns.
 */
public class AppBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getClass().getAnnotation(Layout.class).value());
        InjectionUtil.loadView(getWindow().getDecorView(), this);
    }

    public void setGone(View... views) {
        ViewUtil.setGone(views);
    }

    public void setVisiable(View... views) {
        ViewUtil.setVisiable(views);
    }

    public void setGone(int... ids) {
        for (int id : ids) {
            ViewUtil.setGone(findViewById(id));
        }
    }

    public void setVisiable(int... ids) {
        for (int id : ids) {
            ViewUtil.setVisiable(findViewById(id));
        }
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }
}
