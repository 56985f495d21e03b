/*
 * Adapts a JSON array of popover items to a ListView and keeps only the items whose visible flag
 * is true. List positions therefore index the filtered list, while ids keep the original array
 * index. getView inflates or reuses a row and binds its title, enabled state and icon.
 * getWidestView runs the same binding to measure rows off-screen, which PopoverDialogFragment uses
 * to size its window.
 */
package com.sap.mdk.client.ui.popover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mdk.client.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopoverListAdapter extends BaseAdapter {

    Context context;
    private List<PopoverItemModel> mVisibleItems = new ArrayList<PopoverItemModel>();

    public PopoverListAdapter(Context context, JSONArray jsonData) {
        this.context = context;
        if (jsonData != null) {
            for(int i = 0; i < jsonData.length(); i++) {
                // Each entry becomes a model with id i; for example, entries 0 to 2 with entry 1
                // hidden give positions 0 and 1 with ids 0 and 2.
                JSONObject itemJson = (JSONObject)jsonData.opt(i);
                PopoverItemModel itemModel = new PopoverItemModel(i, itemJson,context);
                if (itemModel.isVisible()) {
                    mVisibleItems.add(itemModel);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mVisibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mVisibleItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A reused row carries its ViewHolder in the tag, so binding doesn't repeat the
        // findViewById lookups.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popover_item, parent, false);
            holder.icon = convertView.findViewById(R.id.itemIcon);
            holder.title = convertView.findViewById(R.id.itemTitle);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        PopoverItemModel item = mVisibleItems.get(position);
        // Both branches set the enabled state and focusability, and both icon branches set
        // visibility, so a recycled row never keeps the state of an earlier item.
        if(item.isEnabled()) {
            holder.title.setEnabled(true);
            convertView.setFocusable(false);
        }else {
            holder.title.setEnabled(false);
            convertView.setFocusable(true);
        }

        holder.title.setText(item.getTitle());
        Drawable icon = item.getIcon();
        if(icon == null) {
            holder.icon.setVisibility(View.GONE);
        }else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(icon);
        }

        return convertView;
    }

    /**
     * Binds each visible row into one reused view under a throwaway FrameLayout parent, which
     * gives inflate a parent to build layout params from. Each row is measured with unspecified
     * specs, and the method returns the largest width, or 0 when there are no items.
     */
    public int getWidestView() {
        final ViewGroup nullParent = new FrameLayout(context);
        final int count = this.getCount();
        int maxWidth = 0;
        View view = null;
        for (int i = 0; i < count; ++ i) {
            // The first call inflates a row; later calls receive it back as convertView and only
            // rebind it.
            view = this.getView(i, view, nullParent);
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            if ( width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
