/*
 * Shows the profile fields of the Person passed in the "person" extra, read-only, and closes when
 * the back image is tapped.
 */
package com.zaltetia.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.bean.Person;

/**
 * 个人资料
 *
 */
public class RevisedDataActivity extends BaseActivity implements View.OnClickListener {
    Person person;
    TextView tv_name; //用户名
    TextView tv_realName; //真实姓名
    TextView tv_phone; //手机号码
    TextView tv_stations; //站点
    TextView tv_roles; //配送员/站长
    //返回
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Person is read before the layout is set; dispaly then needs the views that initview
        // finds, so the call order below matters.
        person = (Person) this.getIntent().getExtras().get("person");
        setContentView(R.layout.activity_reviseddata);
        initview();
        dispaly();
        setListener();
    }

    private void initview() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_realName = (TextView) findViewById(R.id.tv_realName);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_stations = (TextView) findViewById(R.id.tv_stations);
        tv_roles = (TextView) findViewById(R.id.tv_roles);
        //返回
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void dispaly() {
        tv_name.setText(person.getLoginName());
        tv_realName.setText(person.getName());
        tv_phone.setText(person.getPhone());
        tv_stations.setText(person.getStations());
        tv_roles.setText(person.getRoles());
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so only that id is handled.
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
        }
    }
}
