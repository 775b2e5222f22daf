// Stand-in for the Rong IM cloud kit (io.rong.imkit): lists the conversations kept on the device; a tap opens the chat.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selnolin.muzhi_user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/** Each row: the target's name, then the latest message and the unread count. */
public class ConversationListFragment extends Fragment {

	private ListView mList;
	private final List<Map<String, String>> mRows = new ArrayList<>();

	/** Local conversations are all private and are listed one by one, so the URI's grouping flags change nothing. */
	public void setUri(Uri uri) {
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
		mList = (ListView) view.findViewById(R.id.rc_list);
		mList.setEmptyView(view.findViewById(R.id.rc_empty));
		mList.setOnItemClickListener((parent, v, position, id) -> RongIM.getInstance().startPrivateChat(getActivity(),
				mRows.get(position).get("id"), mRows.get(position).get("name")));
		refresh();
		return view;
	}

	private final Runnable mRefresh = this::refresh;

	@Override
	public void onResume() {
		super.onResume();
		RongIM.getInstance().watchUserInfo(mRefresh, true);
		refresh();
	}

	@Override
	public void onPause() {
		RongIM.getInstance().watchUserInfo(mRefresh, false);
		super.onPause();
	}

	private void refresh() {
		if (mList == null) return;
		mRows.clear();
		for (Conversation c : RongIM.getInstance().getRongIMClient().getConversationList()) {
			UserInfo user = RongIM.getInstance().getUserInfo(c.getTargetId());
			Map<String, String> row = new HashMap<>();
			row.put("id", c.getTargetId());
			row.put("name", user != null && user.getName() != null ? user.getName() : c.getTargetId());
			int unread = c.getUnreadMessageCount();
			row.put("text", c.getLatestMessage().getText() + (unread > 0 ? "（" + unread + "条未读）" : ""));
			mRows.add(row);
		}
		mList.setAdapter(new SimpleAdapter(getActivity(), mRows, android.R.layout.simple_list_item_2,
				new String[] { "name", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
