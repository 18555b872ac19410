/*
 * Base fragment that inflates the layout id each subclass supplies, requires its host activity to
 * implement the time-update listener when attached, and can hand back the host when it is a
 * MainActivity.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.jalravan.traderbar.activity.MainActivity;

public abstract class TraderbarFragment extends Fragment{

	protected abstract int getLayoutId();
	public static final String ARG_SECTION_NUMBER = "section_number";
	onUpdateTimeListener timeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null root means the container's layout parameters are not applied to the inflated
		// view.
		return inflater.inflate(getLayoutId(), null);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the host lacks the listener, attaching fails at once.
			timeListener = (onUpdateTimeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnUpdateTimeListener");
		}
	}

	public interface onUpdateTimeListener {
		public void onTimeUpdateListener(String time);
	}
	
	public MainActivity getSuperActivity() {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			return (MainActivity) getActivity();
		}
		// Reached when the fragment is detached or hosted by another activity type.
		throw new NullPointerException("Home introuvable");
	}
}
