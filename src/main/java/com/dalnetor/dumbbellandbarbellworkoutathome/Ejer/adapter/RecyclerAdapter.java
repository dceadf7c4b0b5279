/*
 * Binds a list of Word objects that the caller owns to grid cards, and keeps each card's star in
 * step with one named list in DBSQLiteHandler. The list is held by reference, so additions made by
 * the activity show up here, and a removal made here changes the activity's list too. Each bind
 * reads the star state from the database and caches it in the button tag. The star's click handler
 * then uses that tag. Taps on the card itself go to the ClickListener given through setListener.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.material.snackbar.Snackbar;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Gym exercise cards: name, muscle, GIF from assets and a star that puts the exercise in or takes
 * it out of one of the lists DBSQLiteHandler keeps. A muscle's screen stars into "favoritos"; a
 * list screen (favourites, a weekday) gives its own list, and there taking the star off also drops
 * the card.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemsViewHolder> {

    /**
     * Null until setListener is called, and card taps are ignored until then.
     */
    ClickListener clickListener;
    Context mContext;
    private List<Word> wordsList;
    private String lista;
    /**
     * True means the adapter shows one saved list, where unstarring drops the card; false means a
     * muscle screen, where the card stays.
     */
    private boolean esLista;
    DBSQLiteHandler dbHandler;

    public RecyclerAdapter(Context context, List<Word> wordsList) {
        // Delegates first, which sets esLista to true, and only then sets it to false. Swapping
        // these two steps would make muscle screens remove cards on unstar.
        this(context, wordsList, "favoritos");
        this.esLista = false;
    }

    public RecyclerAdapter(Context context, List<Word> wordsList, String lista) {
        this.wordsList = wordsList;
        this.mContext = context;
        this.lista = lista;
        this.esLista = true;
        // One handler per adapter; each of its methods opens and closes the database itself.
        this.dbHandler = new DBSQLiteHandler(mContext);
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i) {
        View v = LayoutInflater.from(parentViewGroup.getContext()).
                inflate(R.layout.list_row, parentViewGroup, false);
        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder itemsViewHolder, int i) {

        Word word = wordsList.get(i);

        // getWord and getPartOfSpeech hold string resource ids, so setText resolves them to text.
        itemsViewHolder.txtViewWord.setText(word.getWord());
        itemsViewHolder.txtViewPOS.setText(word.getPartOfSpeech());

        try {
            AssetManager assetManager = mContext.getAssets();
            // The file name is used as an asset path, and the whole file is read into memory on
            // every bind, rebinds of recycled cards included.
            InputStream gifStream = assetManager.open(word.getGif());
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            itemsViewHolder.gif.setBytes(gifBytes);
            itemsViewHolder.gif.startAnimation();
        } catch (IOException ex) {
        }
        // One database query per bind. The result is cached in the button tag as "filled" or
        // "empty" so the star's click handler can branch without querying.
        if (dbHandler.hasWord(lista, word)) {
            setIcono(itemsViewHolder.imgButtonFavourite, R.drawable.press);
            itemsViewHolder.imgButtonFavourite.setTag("filled");
        } else {
            setIcono(itemsViewHolder.imgButtonFavourite, R.drawable.pres);
            itemsViewHolder.imgButtonFavourite.setTag("empty");
        }
    }

    private void setIcono(ImageButton boton, int icono) {
        Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), icono, null);
        myIcon.setBounds(0, 0, 24, 24);
        boton.setBackground(myIcon);
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView txtViewWord;
        TextView txtViewPOS;
        GifImageView gif;
        ImageButton imgButtonFavourite;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardViewID);
            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    // NO_POSITION comes up while the card is being removed or the data is
                    // changing, when no valid index into wordsList exists.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final Word word = wordsList.get(position);
                    // The tag set at bind decides the branch, not a fresh database lookup.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) {
                        dbHandler.addWord(lista, word);
                        imgButtonFavourite.setTag("filled");
                        setIcono(imgButtonFavourite, R.drawable.press);
                        // The snackbar's action undoes the add and empties the same button again.
                        Snackbar.make(v, R.string.addToFavorites, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dbHandler.removeWord(lista, word);
                                        imgButtonFavourite.setTag("empty");
                                        setIcono(imgButtonFavourite, R.drawable.pres);
                                    }
                                })
                                .show();
                    } else if (esLista) {
                        dbHandler.removeWord(lista, word);
                        wordsList.remove(position);
                        notifyItemRemoved(position);
                    } else {
                        dbHandler.removeWord(lista, word);
                        imgButtonFavourite.setTag("empty");
                        setIcono(imgButtonFavourite, R.drawable.pres);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }
}
