/*
 * Feeds six plan rows to a RecyclerView from two parallel arrays of resource ids, with the count
 * taken from NOMBRE. Each ViewHolder keeps a reference to the adapter and forwards its row tap,
 * with the current adapter position, to onItemClick. onItemClick then constructs the matching plan
 * dialog with the adapter's context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.DialogClases4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.DialogClases5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.DialogClases6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.DialogClases7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.DialogClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.DialogClases9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * The training plans, one row each (image and name). A tap shows the plan's level dialog
 * DialogClasesK, for plan K = position + 4; the context must be an Activity.
 */
public class AdapterPlns extends RecyclerView.Adapter<AdapterPlns.ViewHolder> {

    /**
     * NOMBRE and IMAGE are parallel: index i of each describes the same row. Both must keep the
     * same length and order, since getItemCount uses only NOMBRE.
     */
    private static final int[] NOMBRE = {R.string.planes_04, R.string.planes_05, R.string.planes_06,
            R.string.planes_07, R.string.planes_08, R.string.planes_09};
    private static final int[] IMAGE = {R.drawable.clases_04, R.drawable.clases_05, R.drawable.clases_06,
            R.drawable.clases_07, R.drawable.clases_08, R.drawable.clases_09};

    private final Context context;

    public AdapterPlns(Context context) {
        this.context = context;
    }

    public void onItemClick(View view, int position) {
        // Position 2, for example, opens DialogClases6. Any other value, including the -1 that
        // getAdapterPosition returns while a row has no position, matches no case and shows
        // nothing.
        switch (position) {
            case 0:
                new DialogClases4(context);
                break;
            case 1:
                new DialogClases5(context);
                break;
            case 2:
                new DialogClases6(context);
                break;
            case 3:
                new DialogClases7(context);
                break;
            case 4:
                new DialogClases8(context);
                break;
            case 5:
                new DialogClases9(context);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return NOMBRE.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Each row inflates list_item_rutina and gets this adapter so its tap can call back.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_rutina, viewGroup, false);
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // i indexes both arrays directly and stays in range because getItemCount caps positions at
        // NOMBRE.length.
        viewHolder.image.setImageResource(IMAGE[i]);
        viewHolder.nombre.setText(NOMBRE[i]);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nombre;
        public ImageView image;
        private final AdapterPlns adapter;

        public ViewHolder(View itemView, AdapterPlns adapter) {
            super(itemView);
            nombre = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than stored at bind time, so it follows rows
            // that have moved.
            adapter.onItemClick(view, getAdapterPosition());
        }
    }
}
