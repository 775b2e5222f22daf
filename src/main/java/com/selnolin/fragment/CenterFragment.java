/*
 * Shows the profile tab: avatar, a name button, a default address and an unread-message badge, all
 * read from stored preferences. init binds the widgets and sets the badge once per view creation.
 * onStart then fills the profile fields on every start, with a logged-in or logged-out look chosen
 * by the isLogin flag.
 */
package com.selnolin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.view.CircleImageView;

/**
 * @描述：我
 */
public class CenterFragment extends Fragment {
    /**
     * Bound in init from the inflated layout; onStart can use them because onViewCreated runs
     * before onStart.
     */
    private TextView tv_msg;
    private Button btn_name;
    private TextView tv_addr;
    private CircleImageView iv_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_center, container, false);
    }

    public static CenterFragment instantiation() {
        CenterFragment fragment = new CenterFragment();
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            // Hides the whole root view with GONE while this is not the visible page; before the
            // view exists there is nothing to hide.
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again on every start, so a login or logout made on another screen shows when the
        // user comes back.
        if (PreferencesUtils.getBoolean(getActivity(), "isLogin")) {
            if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "avatar"))) {
                iv_img.setImageResource(R.drawable.not_1);
            } else {
                ImageLoader.showRECImage(PreferencesUtils.getString(getActivity(), "avatar"), iv_img);
            }
            btn_name.setText(PreferencesUtils.getString(getActivity(), "nick_name"));
            // Clearing the background shows the name as plain text; the logged-out branch puts the
            // button look back.
            btn_name.setBackground(null);
            tv_addr.setText(PreferencesUtils.getString(getActivity(), "def_addr"));
        } else {
            iv_img.setImageResource(R.drawable.not_1);
            btn_name.setBackgroundResource(R.drawable.center_index_btn);
            btn_name.setText("登录/注册");
            tv_addr.setText("");
        }
    }

    private void init(View view) {
        tv_msg = (TextView) view.findViewById(R.id.tv_center_xiaoxi);
        btn_name = (Button) view.findViewById(R.id.btn_center_login);
        tv_addr = (TextView) view.findViewById(R.id.tv_center_addr);
        iv_img = (CircleImageView) view.findViewById(R.id.iv_center_img);
        // The badge is set only here, once per view creation. A count of 0 makes it INVISIBLE,
        // which keeps its space in the layout; any other count is shown as its decimal text.
        if (PreferencesUtils.getInt(getActivity(), "message_count") == 0) {
            tv_msg.setVisibility(View.INVISIBLE);
        } else {
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(new StringBuilder().append(PreferencesUtils.getInt(getActivity(), "message_count")).toString());
        }
    }

}
