/*
 * Backs a RecyclerView of 16 programs. Three parallel resource arrays give each row its art, name
 * and description, and each ViewHolder binds them and sends taps back to onItemClick. onItemClick
 * maps the tapped position to a level dialog or an activity. The only state shared with the rest
 * of the app is the context given at construction, which every dialog and startActivity call uses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.DialogClases1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.ClaseB_11Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.DialogClases2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.DialogClases3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.DialogClases4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.DialogClases5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.DialogClases6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.DialogClases7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * The 16 programs, each row its header art (clases_b_NN), name and description. Programs 1 to 7
 * open their level dialog (DialogClasesN).
 */
public class AdaptadorClsB extends RecyclerView.Adapter<AdaptadorClsB.ViewHolder> {

    /**
     * onBindViewHolder reads all three arrays with the same index, but getItemCount counts only
     * IMAGES. All three must therefore stay 16 long and in the same order, or binding the last
     * rows throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] IMAGES = {R.drawable.clases_b_01, R.drawable.clases_b_02, R.drawable.clases_b_03,
            R.drawable.clases_b_04, R.drawable.clases_b_05, R.drawable.clases_b_06, R.drawable.clases_b_07,
            R.drawable.clases_b_08, R.drawable.clases_b_09, R.drawable.clases_b_10, R.drawable.clases_b_11,
            R.drawable.clases_b_12, R.drawable.clases_b_13, R.drawable.clases_b_14, R.drawable.clases_b_15,
            R.drawable.clases_b_16};
    private static final int[] NAMES = {R.string.clases_b_01, R.string.clases_b_02, R.string.clases_b_03,
            R.string.clases_b_04, R.string.clases_b_05, R.string.clases_b_06, R.string.clases_b_07,
            R.string.clases_b_08, R.string.clases_b_09, R.string.clases_b_10, R.string.clases_b_11,
            R.string.clases_b_12, R.string.clases_b_13, R.string.clases_b_14, R.string.clases_b_15,
            R.string.clases_b_16};
    private static final int[] DESCS = {R.string.Desc_clases_b_01, R.string.Desc_clases_b_02, R.string.Desc_clases_b_03,
            R.string.Desc_clases_b_04, R.string.Desc_clases_b_05, R.string.Desc_clases_b_06, R.string.Desc_clases_b_07,
            R.string.Desc_clases_b_08, R.string.Desc_clases_b_09, R.string.Desc_clases_b_10, R.string.Desc_clases_b_11,
            R.string.Desc_clases_b_12, R.string.Desc_clases_b_13, R.string.Desc_clases_b_14, R.string.Desc_clases_b_15,
            R.string.Desc_clases_b_16};

    /**
     * This context is passed to every dialog constructor and every startActivity call here. None
     * of the Intents sets FLAG_ACTIVITY_NEW_TASK, so callers must pass an Activity.
     */
    private final Context context;

    public AdaptadorClsB(Context context) {
        this.context = context;
    }

    /**
     * Row i opens program i + 1; for example, position 9 starts ClaseB_10Activity. A value outside
     * 0 to 15, such as NO_POSITION (-1), matches no case, and with no default nothing happens.
     */
    public void onItemClick(View view, int position) {
        switch (position) {
            case 0:
                // Building the object is enough. DialogClases1 hands cuadro_dialogo_tipo_rutina
                // and its three level activities to DialogClasesN, whose constructor shows the
                // dialog.
                new DialogClases1(context);
                break;
            case 1:
                new DialogClases2(context);
                break;
            case 2:
                new DialogClases3(context);
                break;
            case 3:
                new DialogClases4(context);
                break;
            case 4:
                new DialogClases5(context);
                break;
            case 5:
                new DialogClases6(context);
                break;
            case 6:
                new DialogClases7(context);
                break;
            case 7:
                // From position 7 on there is no level choice, and the program's activity opens
                // directly.
                context.startActivity(new Intent(context, ClaseB_8Activity.class));
                break;
            case 8:
                context.startActivity(new Intent(context, ClaseB_9Activity.class));
                break;
            case 9:
                context.startActivity(new Intent(context, ClaseB_10Activity.class));
                break;
            case 10:
                context.startActivity(new Intent(context, ClaseB_11Activity.class));
                break;
            case 11:
                context.startActivity(new Intent(context, ClaseB_12Activity.class));
                break;
            case 12:
                context.startActivity(new Intent(context, ClaseB_13Activity.class));
                break;
            case 13:
                context.startActivity(new Intent(context, ClaseB_14Activity.class));
                break;
            case 14:
                context.startActivity(new Intent(context, ClaseB_15Activity.class));
                break;
            case 15:
                context.startActivity(new Intent(context, ClaseB_16Activity.class));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return IMAGES.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The row is inflated against the parent without attaching, so list_item_clsb gets the
        // RecyclerView's layout params while the RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_clsb, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.image.setImageResource(IMAGES[i]);
        viewHolder.name.setText(NAMES[i]);
        viewHolder.desc.setText(DESCS[i]);
    }

    /**
     * The class is non-static so a tap can reach the adapter's onItemClick. The listener is set
     * once per holder, and the position is read at click time, so a recycled holder reports the
     * row it now shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView name;
        public TextView desc;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            desc = (TextView) v.findViewById(R.id.desc);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition());
        }
    }
}
