/*
 * Fills the tools list from the static DatosMas.EJER entries and turns a tap on a row into
 * launching the matching screen. Each ViewHolder passes its click and row position to the
 * adapter's onItemClick, whose switch maps positions 0 to 6 to the list's order. For positions 1
 * to 3 it also shows an interstitial ad after starting the screen, unless a monthly, biyearly or
 * yearly subscription flag is stored as true in the preferences file. The ad object is created and
 * loaded in onCreateViewHolder and reloaded after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma.AlarmMe;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Cardio.CardioActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.ComCorporalActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Medidas.MedidasActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SuplementosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips.TipsActivity;

public class AdaptadorMas extends RecyclerView.Adapter<AdaptadorMas.ViewHolder> implements ItemClickListener {

    /**
     * Replaced on every onCreateViewHolder call, so clicks use whichever ad the most recent holder
     * creation set up.
     */
    private InterstitialAd mInterstitialAd;
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Used for preferences, ad creation and starting each tool activity.
     */
    private final Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nombre;
        public ImageView image;
        public ItemClickListener listener;

        public ViewHolder(View v, ItemClickListener listener) {
            super(v);
            nombre = (TextView) v.findViewById(R.id.nombre);
            image = (ImageView) v.findViewById(R.id.image);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is detached
            // or waiting for a layout; no switch case matches it, so such a click does nothing.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Reads the app-private preferences file through the application context, so the same file is
     * used whichever Context the adapter received.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sku) {
        // Unknown keys read as false, so a device that never saved a subscription counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean isSubscribed) {
        // commit writes synchronously on the calling thread; a stored false is read back the same
        // as a missing key.
        getPreferenceEditObject().putBoolean(itemSku, isSubscribed).commit();
    }

    @Override
    public int getItemCount() {
        // The row count follows DatosMas.EJER, which its static block fills with seven entries.
        return DatosMas.EJER.size();
    }

    @Override
    public AdaptadorMas.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_mas, viewGroup, false);
        // A new interstitial is built and its load requested for each holder created, and the
        // field keeps only the latest one.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));
        // Requesting a fresh ad when one is closed keeps a loaded ad ready for the next tap on
        // positions 1 to 3.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AdaptadorMas.ViewHolder viewHolder, final int i) {
        // Entries hold resource ids, not text or images: Glide loads the drawable id and
        // setText(int) resolves the string id.
        DatosMas d = DatosMas.EJER.get(i);
        Glide.with(viewHolder.itemView.getContext())
                .load(d.getImagen())
                .into(viewHolder.image);
        viewHolder.nombre.setText(d.getNombre());
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Positions follow the order of DatosMas.EJER; for example, a tap on the second row gives
        // pos 1 and opens AlarmMe.
        switch (pos) {
            case 0: CuadroDialogo cd = new CuadroDialogo(getContext());
                break;
            case 1:
                Intent inal = new Intent(getContext(), AlarmMe.class);
                context.startActivity(inal);
                // The ad is shown only when none of the three subscription keys is true and the ad
                // has finished loading; an ad that is not yet loaded is skipped, not queued.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }}
                break;
            case 2:
                Intent ici = new Intent(getContext(), ComCorporalActivity.class);
                context.startActivity(ici);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }}
                break;
            case 3:
                Intent it = new Intent(getContext(), TipsActivity.class);
                context.startActivity(it);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }}
                break;
            case 4:
                // Positions 4 to 6 open their screens without the subscription and ad check.
                Intent pr = new Intent(getContext(), SuplementosActivity.class);
                context.startActivity(pr);
                break;
            case 5:
                Intent md = new Intent(getContext(), MedidasActivity.class);
                context.startActivity(md);
                break;
            case 6:
                Intent ca = new Intent(getContext(), CardioActivity.class);
                context.startActivity(ca);
                break;

        }
    }

    private void requestNewInterstitial() {
        // The same builder is used for the first load and for every reload after a close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public Context getContext() {
        return context;
    }

    public AdaptadorMas(Context context){
        this.context = context;
    }

}
