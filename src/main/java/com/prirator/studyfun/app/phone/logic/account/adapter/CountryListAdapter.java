/*
 * Shows a list of CountryResult items in an AbsListView, one row per country with its name and a
 * selected or unselected icon. A single position is marked as selected, starting at 0, and callers
 * read or move it through getSelectedPos, setSelectedPos and getSelectedCountry.
 */
package com.prirator.studyfun.app.phone.logic.account.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.home.adapter.BaseListAdapter;
import com.prirator.support.util.Utils;

public class CountryListAdapter extends BaseListAdapter<CountryResult>{

    /**
     * Holds the row's two child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView countryName;
        ImageView status;
    }
    
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Not checked against the item count, so getSelectedCountry gets whatever getItem returns for
     * it, even on an empty list.
     */
    private int mSelectedPos = 0;
    private Resources mResources;
    
    public CountryListAdapter(Context context) {
        mContext = context;
        mResources = context.getResources();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryResult country = getItem(position);

        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_country_list, null);

            // The row is inflated with a null parent, so it gets no layout params from its XML
            // root. Full width and a height from Utils.dip2px(40.0F) are set here instead.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                    Utils.dip2px(40.0F)));
            
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.countryName = (TextView)convertView.findViewById(R.id.tv_country_name);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.countryName.setText(country.getCountryName());
        
        // Only an exact match gets the selected icon, so at most one row shows it.
        if(position == mSelectedPos) {
            holder.status.setImageResource(R.drawable.ic_selected);
        } else {
            holder.status.setImageResource(R.drawable.ic_unselected);
        }

        return convertView;
    }
    
    public CountryResult getSelectedCountry() {
        return getItem(mSelectedPos);
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }
    
    /**
     * Only stores the position; rows already drawn keep their old icons until the list redraws
     * them.
     */
    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
    }
}
