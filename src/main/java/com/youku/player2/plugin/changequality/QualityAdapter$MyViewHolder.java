package com.youku.player2.plugin.changequality;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youku.oneplayer.core.R;

class QualityAdapter$MyViewHolder extends RecyclerView.ViewHolder {
final QualityAdapter adapter;

        /**
         * Looks up the R.id.title text view once, so binding does not search the view tree again.
         */
        public QualityAdapter$MyViewHolder(QualityAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            item_txt = (TextView) view.findViewById(R.id.title);
        }

        TextView item_txt = null;
    }
