/*
 * Hosts two area fragments, channel and film, inside a pull-to-refresh view and hands both the
 * same server response. On creation it starts a loading animation, adds the two children in one
 * transaction and sends a request carrying the user's uuId. A success, whether from the first load
 * or from a pull refresh, hides the animation, shows the scroll view and passes the JSON to both
 * children. Requests are tagged with the class name so onDestroy can cancel them.
 */
package com.solromex.tjnm;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.widgets.PullToRefreshView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDianboFragment extends BaseFragment {
	public static final int DIANBO_TYPE_CHANNEL = 0;   //频道点播类型
	public static final int DIANBO_TYPE_FILM = 1;      //电影类型
	/**
	 * A count of the types above, not a type itself.
	 */
	public static final int DIANBO_TYPE = 2;           //该点播类型数量
	private PullToRefreshView mPullRefreshScrollView;
	private ProgramDianboAreaFragment mChannelAreaFragment;
	private ProgramDianboAreaFragment mFilmAreaFragment;
	private ImageView mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View programLayout = inflater.inflate(R.layout.program_layout_dianbo, container, false);
		findView(programLayout);
		doRequestChannelDianbo();
		return programLayout;
	}

	private void findView(View view) {
		mLoading = (ImageView) view.findViewById(R.id.loading);
		// The loading image's drawable must be an AnimationDrawable; otherwise this cast throws.
		AnimationDrawable ad = (AnimationDrawable) mLoading.getDrawable();
		ad.start();

		mPullRefreshScrollView = (PullToRefreshView) view.findViewById(R.id.refreshable_view);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRequestChannelDianbo();
			}
		});

		// The children are replaced into their containers in a single commit; commit runs later,
		// not at once.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mChannelAreaFragment = ProgramDianboAreaFragment.newInstance(DIANBO_TYPE_CHANNEL);
		mFilmAreaFragment = ProgramDianboAreaFragment.newInstance(DIANBO_TYPE_FILM);
		ft.replace(R.id.program_dianbo_channel, mChannelAreaFragment);
		ft.replace(R.id.program_dianbo_film, mFilmAreaFragment);
		ft.commit();
	}

	private void doRequestChannelDianbo() {
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("uuId", NMApplication.getInstance().getUuId());
			// The tag matches the one given to cancelAll in onDestroy, so this request is
			// cancelled there.
			requestData(params, Constant.ServerURL + Constant.PROGRAM_DIANBO, getClass().getSimpleName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResultResponse(JSONObject obj) {
		// The loading animation stays visible until the first successful response; errors show
		// only a toast, end a pull-to-refresh and leave the loading animation running.
		mLoading.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);

		mPullRefreshScrollView.onRefreshComplete();
		// Both children get the same response object.
		mChannelAreaFragment.setData(obj);
		mFilmAreaFragment.setData(obj);
	}

	@Override
	protected void onError(String str) {
		mPullRefreshScrollView.onRefreshComplete();
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		// Cancelling by tag stops queued or running requests of this fragment from delivering
		// responses after it is destroyed.
		NMApplication.getInstance().getRequestQueue().cancelAll(getClass().getSimpleName());
		super.onDestroy();
	}
}
