/*
 * Lists UsbFile entries by name, one row each, and reuses rows through a ViewHolder kept in the
 * row view's tag.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.github.mjdev.libaums.fs.UsbFile;

public class RepertoryFileAdapter extends BaseListAdapter<UsbFile> {
    private static class ViewHolder {
        private TextView nameView;
    }

    /**
     * A null item leaves the name view unchanged, so a recycled row keeps the text it showed
     * before.
     */
    private void bindFileName(ViewHolder holder, UsbFile item , int position){
        if (item != null){
            holder.nameView.setText(item.getName());
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_list_repertory, parent , false);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_artist);
            convertView.setTag(holder);
        }else{
            // A recycled row already carries its holder, so no lookup is repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        bindFileName(holder,getItem(position),position);
        return convertView;
    }
}
