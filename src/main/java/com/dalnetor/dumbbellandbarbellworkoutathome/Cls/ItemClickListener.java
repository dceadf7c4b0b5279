package com.dalnetor.dumbbellandbarbellworkoutathome.Cls;

import android.view.View;

/**
 * Row taps of the class list: AdapterCls.ViewHolder passes the tapped view and its adapter
 * position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
