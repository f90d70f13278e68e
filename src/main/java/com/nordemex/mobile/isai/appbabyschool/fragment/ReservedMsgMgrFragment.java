package com.nordemex.mobile.isai.appbabyschool.fragment;

/**
 * A screen of the larger app that this part only opens; it is left plain here.
 */
public class ReservedMsgMgrFragment extends BaseFragment {
}
