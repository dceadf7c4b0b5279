/*
 * Shows the routine days as a scrolling list and opens a matching favourite-list screen when a row
 * is tapped. Each row takes its name and image from the static DatosMiRutina.MYRUTINA list, with
 * the image loaded by Glide. A tap goes from the ViewHolder back to the adapter's onItemClick,
 * which picks one of seven screens by position. Positions 0, 2, 4 and 6 also show an interstitial
 * ad unless a monthly, biyearly or yearly subscription flag stored in the "MyPrfDB" preferences is
 * true. The ad is created and starts loading when view holders are made, and is reloaded each time
 * an ad is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class AdaptadorMiRutina extends RecyclerView.Adapter<AdaptadorMiRutina.ViewHolder> implements ItemClickListener {

    /**
     * This context comes from the hosting fragment. It is used to build intents, start activities,
     * read preferences and create the ad.
     */
    private final Context context;

    public AdaptadorMiRutina(Context c)
    {
        context=c;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the static list, so positions 0 to 6 line up one-to-one with the
        // cases in onItemClick.
        return DatosMiRutina.MYRUTINA.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mirutina,parent,false);

        // Each call replaces the single ad field with a fresh ad object, so a click shows the ad
        // from the view holder created most recently.
        mInterstitialAd = new InterstitialAd(getContext());

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));
        // Requesting again after a close means a later tap on an ad row has a newly loaded ad to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        // The adapter passes itself as the listener, so every row click ends up in onItemClick.
        return new ViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Position indexes the static list directly, and stays within 0 to size-1 because the row
        // count comes from the same list.
        DatosMiRutina dato=DatosMiRutina.MYRUTINA.get(position);

        Glide.with(holder.itemView.getContext())
                .load(dato.getImagen())
                .into(holder.image);
        // getNombre returns a string resource id, so setText resolves the text from resources.
        holder.nombre.setText(dato.getNombre());

    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public TextView nombre;
        public ImageView image;
        public ItemClickListener listener;


        public ViewHolder(@NonNull View itemView , ItemClickListener listener) {
            super(itemView);

            nombre=itemView.findViewById(R.id.nombre);
            image=itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);

            this.listener=listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may return -1 while rows are being laid out; -1 matches no case
            // in onItemClick, so the tap does nothing.
            listener.onItemClick(v,getAdapterPosition());
        }
    }

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void requestNewInterstitial() {

        // The request marks DEVICE_ID as a test device, then starts loading into whichever ad
        // object the field currently holds.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Subscription flags are read from this file, keyed by the SubsActivity ids; mode 0 keeps the
     * file private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        return getContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A missing key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    public void onItemClick(View v, int position) {
        // Even positions open their screen and then check the subscription flags; odd positions
        // only open their screen.
        switch(position){

            case 0:
                Intent primera = new Intent(getContext(), FavouriteListActivity1.class);
                context.startActivity(primera);

                // The empty branch means any true flag skips the ad. For example, monthly false
                // and biyearly true gives no ad, while all three false shows the ad after the
                // screen has started.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                }
                else{
                    mInterstitialAd.show();
                }

                break;

            case 1:
                Intent segunda = new Intent(getContext(), FavouriteListActivity2.class);
                context.startActivity(segunda);
                break;

            case 2:
                Intent tercera = new Intent(getContext(), FavouriteListActivity3.class);
                context.startActivity(tercera);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                }
                else{
                    mInterstitialAd.show();
                }

                break;

            case 3:
                Intent cuarta = new Intent(getContext(), FavouriteListActivity4.class);
                context.startActivity(cuarta);
                break;

            case 4:
                Intent quinta = new Intent(getContext(), FavouriteListActivity5.class);
                context.startActivity(quinta);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                }
                else{
                    mInterstitialAd.show();
                }

                break;

            case 5:
                Intent sexta = new Intent(getContext(), FavouriteListActivity6.class);
                context.startActivity(sexta);
                break;

            case 6:
                Intent septima = new Intent(getContext(), FavouriteListActivity7.class);
                context.startActivity(septima);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                }
                else{
                    mInterstitialAd.show();
                }

        }
    }
}
