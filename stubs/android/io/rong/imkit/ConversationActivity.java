// Stand-in for the Rong IM cloud kit (io.rong.imkit): the private chat screen opened by RongIM.startPrivateChat.
package io.rong.imkit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.UserInfo;

/** Data: rong://<package>/conversation/private?targetId=<id>&title=<title>. An empty title shows the target's name. */
public class ConversationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_conversation);
		Uri uri = getIntent().getData();
		String title = uri.getQueryParameter("title");
		if (TextUtils.isEmpty(title)) {
			UserInfo user = RongIM.getInstance().getUserInfo(uri.getQueryParameter("targetId"));
			title = user != null ? user.getName() : uri.getQueryParameter("targetId");
		}
		((TextView) findViewById(R.id.rc_title)).setText(title);
		findViewById(R.id.rc_back).setOnClickListener(v -> finish());
		((ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.rc_conversation_fragment)).setUri(uri);
	}
}
