/*
 * Binds a list of Word entries to card rows that show the word, its part of speech and an animated
 * GIF read from the app's assets, plus a favourite toggle stored through DBSQLiteHandler. On each
 * bind, checkFavouriteItem looks the word up in the database and sets the icon, a "filled" or
 * "empty" tag and the holder's starred flag to match. A click on the toggle adds or removes the
 * word and swaps the icon, and after an add a Snackbar offers an action that removes the word
 * again. Row clicks go, with their adapter position, to one static ClickListener.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.utility.SharedPreference;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemsViewHolder> {

    /**
     * Because the field is static, every RecyclerAdapter instance shares one listener and the last
     * setListener call wins; while it is null, row clicks do nothing.
     */
    static ClickListener clickListener;
    SharedPreference mSharedPreference;
    Context mContext;
    private List<Word> wordsList;
    int mPreviousPosition = -1;
    public List<Word> favouriteWords = new ArrayList<>();
    DBSQLiteHandler dbHandler;
    public ArrayList<Word> wordsListDB = new ArrayList<>();

    public RecyclerAdapter(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        // One handler serves both the per-bind favourite lookups and the toggle clicks.
        this.dbHandler = new DBSQLiteHandler(mContext);
        // The cast means the caller must pass an ArrayList, since any other List type throws
        // ClassCastException. The cast also makes wordsListDB the same list object as wordsList,
        // not a copy.
        wordsListDB = (ArrayList<Word>) wordsList;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params for list_row.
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
            // getGif() is used as an asset path, and the whole file is read into a byte array on
            // every bind, including rebinds while scrolling.
            InputStream gifStream = assetManager.open(wordsList.get(i).getGif());
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            itemsViewHolder.gif.setBytes(gifBytes);
            itemsViewHolder.gif.startAnimation();
        }catch (IOException ex) {
        }
        // Holders are recycled, so the tag and starred flag the click handler tests must be set
        // again on every bind, in both branches.
        if(checkFavouriteItem(word)){
            Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.press, null);
            myIcon.setBounds(0, 0, 24, 24);
            itemsViewHolder.imgButtonFavourite.setBackground(myIcon);
            itemsViewHolder.imgButtonFavourite.setTag("filled");
            itemsViewHolder.starred = true;

        }else{
            Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pres, null);
            myIcon.setBounds(0, 0, 24, 24);
            itemsViewHolder.imgButtonFavourite.setBackground(myIcon);
            itemsViewHolder.imgButtonFavourite.setTag("empty");
            itemsViewHolder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * As an inner class, the holder uses the adapter's wordsList and dbHandler directly.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView txtViewWord;
        TextView txtViewPOS;
        GifImageView gif;
        TextView txtViewIcon;
        ImageButton imgButtonFavourite;
        /**
         * Set by onBindViewHolder to match the shown state and flipped on every favourite
         * click.
         */
        boolean starred = false;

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

                    // The word is added only when both the tag and starred say it is not a
                    // favourite, and every other combination goes to the remove branch.
                    if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && !starred) {
                        // addedWord is captured so the Snackbar action removes this exact word
                        // even if the row is later rebound to another position.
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
                                        // Undo removes the word that was added by this
                                        // click. It resets the icon but
                                        // leaves the tag "filled", so the next click goes to the
                                        // remove branch.
                                        dbHandler.removeWord(addedWord);
                                        Drawable myIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.pres, null);
                                        myIcon.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(myIcon);
                                    }
                                })
                                .show();
                    }
                    else {


                        // This branch removes the word from the database only; it stays in
                        // wordsList, so the row remains on screen with the empty icon.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable myIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.pres, null);
                        myIcon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(myIcon);


                    }


                    // starred flips after either branch, so it counts clicks rather than reading
                    // the database. For example, a row bound empty becomes true after an add,
                    // stays true through an undo, and the next click removes the word and sets it
                    // back to false.
                    starred = !starred;

                }
            });
        }

        @Override
        public void onClick(View v) {
            // The click is forwarded only if setListener has stored a listener.
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }

        }
    }

    /**
     * This writes the static field, so the new listener replaces the one used by every instance.
     */
    public void setListener(ClickListener clickListener) {
        RecyclerAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * It loads all stored favourites through getWords() and scans them until an entry's getWord()
     * matches the argument's under the == test. It returns false when the result is null or empty.
     */
    public boolean checkFavouriteItem(Word checkFavouriteItem) {
        boolean check = false;
        // This local variable hides the adapter's wordsList field inside the method.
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
