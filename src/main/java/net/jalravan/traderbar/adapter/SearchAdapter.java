/*
 * Lets SimpleAdapter build and bind each row from its maps, then paints the row's
 * line_search_layout in alternating colours so the list reads as stripes.
 */
package net.jalravan.traderbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.jalravan.traderbar.R;

public class SearchAdapter extends SimpleAdapter {
	
	private Context context;
	
	public SearchAdapter(Context context,
			                  List<? extends Map<String, ?>> data,
			                  int resource, 
			                  String[] from,
			                  int[] to) {
		super(context, 
			  data, 
			  resource, 
			  from, 
			  to);
			this.context = context;
	}
	
	
	@Override
	public View getView(int position,
			                 View convertView,
			                 ViewGroup parent) {
		
		View view = super.getView(position, 
				                        convertView, 
				                        parent);
		
		// Position 0 gets white, 1 grey, 2 white again. The colour is set on every call, so a
		// recycled view from an odd row never keeps its grey on an even row.
		int colorId = position % 2 == 0 ? R.color.white : R.color.color_index_list_grey;
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.line_search_layout);
		layout.setBackgroundColor(context.getResources().getColor(colorId));
		return view;
	}

}
