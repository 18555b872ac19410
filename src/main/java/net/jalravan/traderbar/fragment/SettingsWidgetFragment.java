/*
 * Shows the widget settings screen: a spinner choosing which index the widget follows, a row
 * leading to favorites, and a tutorial video preview. onActivityCreated wires these once the view
 * exists. Picking an index stores its position under "index_to_follow", asks the host activity to
 * rebuild its scroll view and starts WidgetService. The preview image is fetched asynchronously
 * with AQuery and may arrive after the view is gone. onPause stores 6 under "back_from", which
 * NavigationDrawerFragment.onCreate reads to reselect the settings item, position 6, the next time
 * the drawer is built.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.service.WidgetService;
import net.jalravan.traderbar.util.YouTubeUtil;

public class SettingsWidgetFragment extends TraderbarFragment{
    
    private SharedPreferences preferences;
    private Spinner indexSpinner;
    private LinearLayout favSettingsLayout;
    private LinearLayout settingsContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    /**
     * The section number goes in the arguments bundle rather than a field, so it is kept when the
     * system recreates the fragment; onAttach reads it back.
     */
    public static SettingsWidgetFragment newInstance(int sectionNumber) {
        SettingsWidgetFragment fragment = new SettingsWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity or the cast below fails; it is told which section is
        // attached, using the number set in newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Invalidating first lets the activity rebuild the action bar menu for this screen.
    	getActivity().supportInvalidateOptionsMenu();
    	
        preferences = getSuperActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE);
        
        indexSpinner = (Spinner) getView().findViewById(R.id.sp_index);
        favSettingsLayout = (LinearLayout) getView().findViewById(R.id.fav_settings);
        settingsContainer = (LinearLayout) getView().findViewById(R.id.fragment_settings_container);
        
        ArrayAdapter<CharSequence> array = ArrayAdapter.createFromResource(getSuperActivity(), R.array.indexList, android.R.layout.simple_dropdown_item_1line);
        array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        indexSpinner.setAdapter(array);
        // Restores the stored spinner position, or 5 when nothing was stored yet; the value is a
        // position in R.array.indexList.
        indexSpinner.setSelection(preferences.getInt("index_to_follow", 5));

        indexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is written before WidgetService is started, and it is the same key
                // read back above on the next visit.
                preferences.edit().putInt("index_to_follow", position).commit();
                getSuperActivity().initScrollView();
                getSuperActivity().startService(new Intent(getSuperActivity(), WidgetService.class));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        
        favSettingsLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getSuperActivity().toFavorisFromSettings();
            }
        });

        // The preview thumbnail address is derived from the tutorial video address, and the same
        // address is opened when the preview is tapped.
        String imgUrl = YouTubeUtil.getPreviewImage("http://www.youtube.com/watch?v=N2fg-CHGMro&feature=youtu.be");

        AQuery aq = new AQuery(getSuperActivity());

        // The request completes asynchronously; AQuery hands the bitmap to callback, which
        // forwards it to setPreview.
        aq.ajax(imgUrl, Bitmap.class, new AjaxCallback<Bitmap>(){
            @Override
            public void callback(String url, Bitmap bitmap, AjaxStatus status){
                setPreview(url, bitmap, status);
            }

            public void setPreview(String url, Bitmap bitmap, AjaxStatus status){
                // The screen may be gone by the time the image comes.
                if(bitmap != null && getView() != null) {
                    ((ImageView)getView().findViewById(R.id.tuto_preview)).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
        });

        ((ImageView) getView().findViewById(R.id.tuto_preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSuperActivity().startYouTube("http://www.youtube.com/watch?v=N2fg-CHGMro&feature=youtu.be");
            }
        });
        
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
        
        try {
            // A failure here, such as getResources throwing when the fragment is no longer
            // attached, is only logged.
            getSuperActivity().setTitle(getResources().getString(R.string.menu_settings));
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        
    }
    
    @Override
    public void onPause() {
    	// Records the settings position 6 for NavigationDrawerFragment.onCreate; apply() writes in
    	// the background, so onPause does not wait for the disk.
    	SharedPreferences preferences = getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt("back_from", 6);
    	editor.apply();
    	
    	super.onPause();
    }
}
