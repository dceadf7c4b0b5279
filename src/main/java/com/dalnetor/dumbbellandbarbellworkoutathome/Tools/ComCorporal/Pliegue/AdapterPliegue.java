/*
 * Binds a list of Word items to rows of the list_item_news layout, showing each item's name as
 * text and its image through Glide. The adapter keeps the caller's list object and reads from it
 * for every count and bind, so items the owner adds to that list later are shown too. Row taps go
 * to one static ClickListener along with the tapped adapter position.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips.Word;

import java.util.ArrayList;
import java.util.List;

public class AdapterPliegue extends RecyclerView.Adapter<AdapterPliegue.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    private List<Word> wordsList;
    /**
     * Static, so one listener is shared by every AdapterPliegue instance, and the last setListener
     * call applies to all of them.
     */
    static ClickListener clickListener;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    Context mContext;

    public AdapterPliegue(Context context , List<Word> wordsList) {
        this.wordsList = wordsList;
        mContext = context;
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    /**
     * Each holder registers itself as the click handler of its whole row view, so a tap anywhere
     * on the row is reported through clickListener.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        TextView name;
        ImageView image;

        public ItemsViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.b1);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_news, parent, false);

        return new ItemsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {

        Word word = wordsList.get(position);

        // getName returns an int, so this is the setText overload that looks up a string resource;
        // getImage is boxed into an Integer so Glide loads it as a drawable resource id.
        holder.name.setText(wordsList.get(position).getName());
        Glide.with(holder.itemView.getContext())
                .load(Integer.valueOf(word.getImage()))
                .into(holder.image);



    }



    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    public void setListener(ClickListener clickListener) {
        AdapterPliegue.clickListener = clickListener;
    }

    public interface ClickListener {

        void itemClicked(View view, int position);


    }


}
