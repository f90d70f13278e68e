package com.nordemex.mobile.isai.appbabyschool.activity;

/**
 * A screen of the larger app that this part only opens; it is left plain here.
 */
public class SchoolBulletinActivity extends BaseActivity {
}
