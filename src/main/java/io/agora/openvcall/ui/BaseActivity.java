package io.agora.openvcall.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import io.agora.openvcall.AGApplication;
import io.agora.openvcall.R;
import io.agora.report.common.ActivityCollector;
import io.agora.report.common.Utils;

import org.xutils.x;

/**
 * Every screen's base: injects the subclass's @ContentView and @ViewInject fields, then runs
 * initUIandEvent once the subclass's onCreate has finished, and deInitUIandEvent on destroy.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected View ivBack;//标题栏返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollector.addActivity(this);
        AGApplication.activity = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AGApplication.activity = this;
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    /**
     * Fills the title bar that the layout includes (layout/include_title).
     *
     * @param showBack 显示返回键，默认以 Utils.exit 关闭本页
     * @param showLine 显示标题栏底部分割线
     */
    public void setTitle(String title, boolean showBack, boolean showLine) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ivBack = findViewById(R.id.iv_title_back);
        ivBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.exit(BaseActivity.this);
            }
        });
        findViewById(R.id.v_title_line).setVisibility(showLine ? View.VISIBLE : View.GONE);
    }
}
