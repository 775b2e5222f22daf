// Stand-in for the Rong IM cloud kit (io.rong.imkit): shows the local messages with one target and sends (stores) new ones.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selnolin.muzhi_user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/** Showing a conversation marks it read. */
public class ConversationFragment extends Fragment {

	private Conversation.ConversationType mType;
	private String mTargetId;
	private ListView mList;
	private EditText mInput;

	/** rong://<package>/conversation/<type>?targetId=<id> */
	public void setUri(Uri uri) {
		mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		mTargetId = uri.getQueryParameter("targetId");
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
		mList = (ListView) view.findViewById(R.id.rc_list);
		mInput = (EditText) view.findViewById(R.id.rc_input);
		view.findViewById(R.id.rc_send).setOnClickListener(v -> send());
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void send() {
		String text = mInput.getText().toString().trim();
		if (mTargetId == null || text.isEmpty()) return;
		// The message is only stored on this device; the kit sends it to the target through the
		// cloud.
		RongIM.getInstance().sendMessage(mType, mTargetId, text);
		mInput.setText("");
		refresh();
	}

	private void refresh() {
		if (mList == null || mTargetId == null) return;
		RongIM im = RongIM.getInstance();
		im.clearUnread(mType, mTargetId);
		UserInfo user = im.getUserInfo(mTargetId);
		String name = user != null && user.getName() != null ? user.getName() : mTargetId;
		List<String> lines = new ArrayList<>();
		for (Message m : im.getRongIMClient().getHistoryMessages(mType, mTargetId)) {
			lines.add((m.isSend() ? "我" : name) + "：" + m.getText());
		}
		mList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
		mList.setSelection(lines.size() - 1);
	}
}
