/*
 * Shows the about screen, with a readability checkbox and a support row that asks the activity to
 * send a mail. The checkbox state is kept as the boolean "readability" in the private
 * "traderbarpreferences" shared preferences. When attached, it reports its section number to
 * MainActivity. onActivityCreated binds the views and listeners, and onStart then shows the stored
 * preference and sets the title.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;

public class AboutFragment extends TraderbarFragment {

    private LinearLayout containerLayout;
    private LinearLayout supportLayout;

    private CheckBox readabilityBox;

	private SharedPreferences preferences;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    /**
     * The section number goes into the arguments and is read back in onAttach, so the fragment
     * must be created through this factory.
     */
    public static AboutFragment newInstance(int sectionNumber) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(Bundle savedActivityState) {

        getActivity().supportInvalidateOptionsMenu();

        readabilityBox = (CheckBox) getView().findViewById(R.id.cb_readability);
        supportLayout = (LinearLayout) getView().findViewById(R.id.support);
        containerLayout = (LinearLayout) getView().findViewById(R.id.fragment_about_container);

		// The preferences are loaded here, before onStart reads them to set the checkbox.
		preferences = getSuperActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE);

        readabilityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = preferences.edit();
				// Both branches store the checked state, so unchecking writes false.
				if (isChecked) {
                    editor.putBoolean("readability", isChecked);
				} else {
					editor.putBoolean("readability", false);
				}
				// commit writes synchronously on the calling thread.
				editor.commit();
            }
        });

        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSuperActivity().sendMail();
            }
        });

        super.onActivityCreated(savedActivityState);
    }

    @Override
    public void onStart() {
        super.onStart();

		// Setting the state here fires the listener, which writes the same value back.
		readabilityBox.setChecked(preferences.getBoolean("readability", false));

        try {
            // Any failure while setting the title is logged under the tag "ERROR" and not
            // rethrown.
            getSuperActivity().setTitle(this.getResources()
                    .getString(R.string.action_about));
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
