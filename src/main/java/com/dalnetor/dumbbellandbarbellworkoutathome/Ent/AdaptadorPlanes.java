/*
 * Binds each plan in DatosRutinas.PLANES to a list_item_rutina row and opens that plan's routine
 * screen when a row is tapped. Rows reuse AdaptadorRutinas.ViewHolder, which receives this adapter
 * as its click listener, so taps arrive in onItemClick with the row's position.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Rutina10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Rutina7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Rutina8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Rutina9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Adapter for the 30-day plans in DatosRutinas.PLANES, with the rows of AdaptadorRutinas. Position
 * N opens Rutina(7+N)Activity.
 */
public class AdaptadorPlanes extends RecyclerView.Adapter<AdaptadorRutinas.ViewHolder> implements ItemClickListener {

    private final Context context;

    public AdaptadorPlanes(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only positions 0 to 3 are mapped; a tap on any later row starts nothing, so a fifth plan
        // in PLANES needs its own case here. For example, position 2 starts Rutina9Activity.
        switch (position) {
            case 0:
                context.startActivity(new Intent(context, Rutina7Activity.class));
                break;
            case 1:
                context.startActivity(new Intent(context, Rutina8Activity.class));
                break;
            case 2:
                context.startActivity(new Intent(context, Rutina9Activity.class));
                break;
            case 3:
                context.startActivity(new Intent(context, Rutina10Activity.class));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows PLANES, independently of the four cases in onItemClick.
        return DatosRutinas.PLANES.size();
    }

    @Override
    public AdaptadorRutinas.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_rutina, viewGroup, false);
        return new AdaptadorRutinas.ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AdaptadorRutinas.ViewHolder viewHolder, final int i) {
        DatosRutinas datos = DatosRutinas.PLANES.get(i);
        // Glide loads the plan image and the premium badge, from whatever getImage and getPremium
        // return, into the holder's two image views.
        Glide.with(viewHolder.itemView.getContext()).load(datos.getImage()).into(viewHolder.image);
        Glide.with(viewHolder.itemView.getContext()).load(datos.getPremium()).into(viewHolder.premium);
        viewHolder.nombre.setText(datos.getNombre());
        viewHolder.desc.setText(datos.getDesc());
    }
}
