/*
 * Lists the thirteen stretch classes held in DatosEstiramientosClases.EST. Each row shows a name,
 * a description, an image and a premium icon, with the images loaded through Glide. Each
 * ViewHolder passes its clicks back to this adapter's onItemClick, which maps the position to one
 * class activity and starts it. For positions 0, 3, 7 and 10 it also shows an interstitial ad,
 * unless the monthly subscription flag in "MyPrfDB" is true. The interstitial is built in
 * onCreateViewHolder, and a new ad is requested after each one is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class AdaptadorEstClases extends RecyclerView.Adapter<AdaptadorEstClases.ViewHolder>  implements ItemClickListener {

    /**
     * Used both to start the class activities and to reach the subscription preferences through
     * its application context.
     */
    private final Context context;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * onCreateViewHolder replaces this on every call, so clicks always use the instance created
     * for the most recently built row.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * The same file name the activities use, so the subscription flags read here match the ones
     * saved elsewhere.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, which means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override

    public void onItemClick(View view, int position) {
        // Position n opens the activity numbered n + 1, for example position 3 opens C4Act. A
        // position with no case, such as -1, does nothing.
        switch (position){
            case 0:
                Intent intent = new Intent(getContext(), C1Act.class);
                context.startActivity(intent);
                // The activity is started first and the ad is shown afterwards. Only the monthly
                // flag matters: when it is true, each nested branch breaks without showing the ad.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            break;
                        }
                        break;
                    }
                    break;
                } else {
                    mInterstitialAd.show();
                }
                break;
            case 1:
                intent = new Intent(getContext(), C2Act.class);
                context.startActivity(intent);
                break;
            case 2:
                intent = new Intent(getContext(), C3Act.class);
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(getContext(), C4Act.class);
                context.startActivity(intent);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            break;
                        }
                        break;
                    }
                    break;
                } else {
                    mInterstitialAd.show();
                }
                break;
            case 4:
                intent = new Intent(getContext(), C5Act.class);
                context.startActivity(intent);
                break;
            case 5:
                intent = new Intent(getContext(), C6Act.class);
                context.startActivity(intent);
                break;
            case 6:
                intent = new Intent(getContext(), C7Act.class);
                context.startActivity(intent);
                break;
            case 7:
                intent = new Intent(getContext(), C8Act.class);
                context.startActivity(intent);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            break;
                        }
                        break;
                    }
                    break;
                } else {
                    mInterstitialAd.show();
                }
                break;
            case 8:
                intent = new Intent(getContext(), C9Act.class);
                context.startActivity(intent);
                break;
            case 9:
                intent = new Intent(getContext(), C10Act.class);
                context.startActivity(intent);
                break;
            case 10:
                intent = new Intent(getContext(), C11Act.class);
                context.startActivity(intent);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            break;
                        }
                        break;
                    }
                    break;
                } else {
                    mInterstitialAd.show();
                }
                break;
            case 11:
                intent = new Intent(getContext(), C12Act.class);
                context.startActivity(intent);

                break;
            case 12:
                intent = new Intent(getContext(), C13Act.class);
                context.startActivity(intent);

                break;
        }

    }

    /**
     * Loads the next ad into whichever instance the field holds at that moment, with the test
     * device added as in the activities.
     */
    private void requestNewInterstitial() {
        final AdRequest bottomBannerAdRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(bottomBannerAdRequest);
    }

    public Context getContext() {
        return context;
    }

    public AdaptadorEstClases(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the static list. A new EST entry adds a row, but it opens nothing
        // until a matching case is added to onItemClick.
        return DatosEstiramientosClases.EST.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        // A new interstitial is created for each ViewHolder. Each one requests its own ad at the
        // end of this method.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));

        // Requesting again on close means the next qualifying tap has a freshly requested ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        // The adapter is passed in as the listener, so every row's click is routed to onItemClick.
        return new ViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The same index is used for binding and for the click switch, so EST order and the case
        // numbers must stay aligned.
        DatosEstiramientosClases estiramientos = DatosEstiramientosClases.EST.get(position);

        // getImage and getPremium return drawable resource ids, and Glide loads both from the
        // app's resources.
        Glide.with(holder.itemView.getContext())
                .load(estiramientos.getImage())
                .into(holder.image);

        Glide.with(holder.itemView.getContext())
                .load(estiramientos.getPremium())
                .into(holder.premium);

        // setText with an int treats it as a string resource id.
        holder.name.setText(estiramientos.getNombre());
        holder.desc.setText(estiramientos.getDesc());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView name;
        public TextView desc;
        public ImageView image;
        public ImageView premium;

        public ItemClickListener listener;

        public ViewHolder(View view, ItemClickListener listener){
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            desc = (TextView) view.findViewById(R.id.desc);
            image = (ImageView) view.findViewById(R.id.image);
            premium = (ImageView) view.findViewById(R.id.premium);

            // One shared handler serves all rows, which is why the holder keeps the listener and
            // asks for its own position on each click.
            view.setOnClickListener(this);

            //Como estamos compartiendo el método "onClick" para todos los ViewHolder Item y queremos obtener la posición donde se produjo el clic.
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 when the holder is not bound to an item. The switch
            // has no case for -1, so that click is ignored.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
