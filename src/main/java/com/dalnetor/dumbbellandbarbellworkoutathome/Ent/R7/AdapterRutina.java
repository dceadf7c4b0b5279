/*
 * Binds a list of Word entries to rows inflated from list_item_rutina_ent and forwards row taps to
 * a ClickListener. onCreateViewHolder builds an ItemsViewHolder that looks up its five text views
 * and the GIF view once. onBindViewHolder then reads the Word at that position and loads its GIF
 * asset into the view. The list is kept by reference rather than copied, so getItemCount and each
 * bind read whatever it holds at that moment.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Lists the exercises of one routine or day. Each row shows text fields from a Word and an
 * animated GIF loaded from the app assets.
 */
public class AdapterRutina extends RecyclerView.Adapter<AdapterRutina.ItemsViewHolder> {

    private List<Word> wordsList;
    Context mContext;
    /**
     * Static, so one listener is shared by every AdapterRutina instance and by all of their view
     * holders.
     */
    static ClickListener clickListener;

    /**
     * The caller keeps ownership of wordsList, and later changes to it show up only after the
     * adapter is notified.
     */
    public AdapterRutina(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        mContext = context;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_rutina_ent, parent, false);
        ItemsViewHolder viewHolder = new ItemsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, final int position) {
        // Each setText here passes on whatever the Word getter returns. An int is treated as a
        // string resource id, and a String is set as text.
        holder.titulo.setText(wordsList.get(position).getTitulo());
        holder.cantidad.setText((wordsList.get(position).getCantidad()));
        holder.cantidad_a.setText((wordsList.get(position).getCantidad_a()));
        holder.series.setText((wordsList.get(position).getSeries()));
        holder.series_a.setText((wordsList.get(position).getSeries_a()));
        try (InputStream in = mContext.getAssets().open(wordsList.get(position).getGif())) {
            // getGif() is an asset path. A missing or unreadable asset throws IOException, which
            // is swallowed, so the row still binds its text.
            byte[] bytes = IOUtils.toByteArray(in);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

    }
    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Assigns the shared static field, so it replaces the listener that any other instance set.
     */
    public void setListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titulo;
        TextView cantidad;
        TextView cantidad_a;
        TextView series;
        TextView series_a;
        GifImageView gif;
        public ItemsViewHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.titulo);
            cantidad = (TextView) itemView.findViewById(R.id.cantidad);
            cantidad_a = (TextView) itemView.findViewById(R.id.cantidad_a);
            series = (TextView) itemView.findViewById(R.id.series);
            series_a = (TextView) itemView.findViewById(R.id.series_a);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before setListener is called, or after it is set to null, are ignored.
            if (clickListener != null) {
                // Sends the row's current adapter position. RecyclerView may report NO_POSITION
                // (-1) while the row is being removed.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }


}
