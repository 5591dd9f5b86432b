/*
 * Lists Group items, each row showing the name and assets count from group_item. One row can be
 * highlighted: setSelectedIndex stores the position and redraws the list, and getView colours that
 * row with highlighted_color and every other row with background.
 */
package com.belvalix.trackAndTrace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvalix.trackAndTrace.model.Group;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<Group> {
	Context mContext;
	private int selectedIndex;

	public GroupAdapter(Context context, int layoutResourceId, List<Group> objects) {
        super(context, layoutResourceId, objects);
        mContext = context;
        // -1 means no row is highlighted.
        selectedIndex = -1;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Group group = getItem(position);
		if (convertView == null) {
			// A recycled convertView is reused as is; only an absent one is inflated.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_item, parent,false);
		}

		TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
		TextView groupCount = (TextView) convertView.findViewById(R.id.group_count);

		groupName.setText(group.getName());
		groupCount.setText(group.getAssetsCount());

		// Each row sets its colour both ways, so a recycled view does not keep a previous row's
		// highlight.
		if(selectedIndex != -1 && position == selectedIndex)
		{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.highlighted_color));
		}
		else
		{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.background));
		}
		return convertView;
	}
	
	public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
        // Forces visible rows to rebind so the old and new highlights are redrawn.
        notifyDataSetChanged();
    }
}
