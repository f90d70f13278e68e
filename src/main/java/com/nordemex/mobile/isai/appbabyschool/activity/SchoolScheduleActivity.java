package com.nordemex.mobile.isai.appbabyschool.activity;

/**
 * Downloads and opens the school's file EXTRA_NAME_FILE_ID.
 */
public class SchoolScheduleActivity extends SchoolFileActivity {
}
