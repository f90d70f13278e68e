/*
 * Shows the select-teaching screen: it inflates activity_digital_select_teaching and passes this
 * activity, the ll_parent view and an empty string to a new DigitalSelectTeaching, keeping no
 * reference to it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalSelectTeaching;
import com.nordemex.mobile.isai.tommybear.R;

public class DigitalSelectTeachingActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_select_teaching);
        new DigitalSelectTeaching(this,findViewById(R.id.ll_parent),"");

    }

    @Override
    public void initView(){
        super.initView();

    }
}
