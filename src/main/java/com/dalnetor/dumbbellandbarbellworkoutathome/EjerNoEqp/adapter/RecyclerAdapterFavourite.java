/*
 * Binds a list of Word entries to the same card rows as RecyclerAdapter: the text, an asset GIF,
 * and a favourite icon and tag taken from DBSQLiteHandler. Unlike that adapter, removing through
 * the toggle also deletes the word from this adapter's own list and notifies the RecyclerView so
 * the row goes away. Toggle clicks that arrive when the holder has no position are ignored. Row
 * clicks go to a static ClickListener that setListener accepts only as a FavAct.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.adapter;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.favouriteList.FavAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapterFavourite extends RecyclerView.Adapter<RecyclerAdapterFavourite.ItemsViewHolder> {

    /**
     * Because the field is static, all instances share this listener and the latest setListener
     * call replaces it.
     */
    static ClickListener clickListener;
    Context mContext;
    private List<Word> wordsList;
    int mPreviousPosition = -1;
    public List<Word> favouriteWords = new ArrayList<>();
    DBSQLiteHandler dbHandler;
    public RecyclerAdapterFavourite(Context context, List<Word> wordsList) {
        // The list is kept by reference, so removals in the toggle handler also shrink the list
        // the caller passed in.
        this.wordsList = wordsList;
        this.mContext = context;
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

        itemsViewHolder.txtViewWord.setText(word.getWord());
        itemsViewHolder.txtViewPOS.setText(word.getPartOfSpeech());
        try {
            AssetManager assetManager = mContext.getAssets();
            // The asset named by getGif() is read fully into memory on every bind, and any
            // IOException is ignored.
            InputStream gifStream = assetManager.open(wordsList.get(i).getGif());
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            itemsViewHolder.gif.setBytes(gifBytes);
            itemsViewHolder.gif.startAnimation();
        }catch (IOException ex) {
        }
        // The icon and tag set here come from the database lookup and decide which branch the next
        // toggle click takes.
        if(checkFavouriteItem(word)){
            Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.press, null);
            myIcon.setBounds(0, 0, 24, 24);
            itemsViewHolder.imgButtonFavourite.setBackground(myIcon);
            itemsViewHolder.imgButtonFavourite.setTag("filled");

        }else{
            Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pres, null);
            myIcon.setBounds(0, 0, 24, 24);
            itemsViewHolder.imgButtonFavourite.setBackground(myIcon);
            itemsViewHolder.imgButtonFavourite.setTag("empty");
        }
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
        TextView txtViewIcon;
        ImageButton imgButtonFavourite;
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);

            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that arrives while the item is being removed, or after it is gone,
                    // gets NO_POSITION (-1), and returning here keeps -1 from being used as an
                    // index into wordsList.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && !starred) {
                        // The captured word lets the Snackbar action remove this entry even after
                        // the row's position changes.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable myIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.press, null);
                        myIcon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(myIcon);
                        Snackbar.make(v, R.string.addToFavorites, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The undo action removes the word from the database and
                                        // restores the icon, but it leaves the word in wordsList
                                        // and the tag as "filled".
                                        dbHandler.removeWord(addedWord);
                                        Drawable myIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.pres, null);
                                        myIcon.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(myIcon);
                                    }
                                })
                                .show();
                    }
                    else {


                        // The word is removed from the database first and then from wordsList, and
                        // the adapter is notified so the row animates out.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        wordsList.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        // This rebinds the rows from the removed position onward so that they
                        // refresh for their shifted positions.
                        notifyItemRangeChanged(getAdapterPosition(), wordsList.size());
                        imgButtonFavourite.setTag("empty");
                        Drawable myIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.pres, null);
                        myIcon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(myIcon);


                    }


                    // starred flips after either branch, so it follows the clicks made on this
                    // holder.
                    starred = !starred;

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

    /**
     * Assigning a FavAct to the ClickListener field compiles only because FavAct is a
     * ClickListener.
     */
    public void setListener(FavAct clickListener) {
        RecyclerAdapterFavourite.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }



    /**
     * It fetches every stored word from dbHandler on each call and stops at the first entry whose
     * getWord() matches the argument's under ==. It returns false when the database returns null
     * or an empty list.
     */
    public boolean checkFavouriteItem(Word checkFavouriteItem) {
        boolean check = false;
        ArrayList<Word> wordsList = dbHandler.getWords();
        if (wordsList != null) {
            for (Word aWordsList : wordsList) {

                if (aWordsList.getWord() == checkFavouriteItem.getWord()) {
                    check = true;
                    break;
                } else {

                    check = false;
                }
            }
        }
        return check;


    }
}
