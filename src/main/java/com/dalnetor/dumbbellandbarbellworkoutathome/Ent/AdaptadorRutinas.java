/*
 * Shows the workout routines from DatosRutinas.EJER as rows and decides what a tap on each row
 * opens. Each ViewHolder listens for clicks on its whole row and passes the row position to the
 * adapter's onItemClick. Subscription state is read as booleans from the "MyPrfDB" preferences,
 * keyed by the SubsActivity ids. Positions 1 and 4 open freely. Positions 2, 3 and 5 open the
 * routine only when the monthly flag is true, and otherwise open SubsActivity. Position 0 always
 * opens its routine and adds an interstitial for non-subscribers. The interstitial is created and
 * loaded in onCreateViewHolder, so one exists by the time any row can be tapped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Rutina1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutina2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutina3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutina4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutina5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutina6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class AdaptadorRutinas extends RecyclerView.Adapter<AdaptadorRutinas.ViewHolder> implements ItemClickListener {
    /**
     * Name of the preferences file that holds the subscription booleans. DescansoActivity uses the
     * same file name, so both classes see the same flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice each time an interstitial request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private final Context context;
    /**
     * Each onCreateViewHolder call replaces this field, so onItemClick shows the interstitial made
     * by the most recent call.
     */
    private InterstitialAd mInterstitialAd;
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Any key that was never stored returns false, so a device with no saved purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning, unlike apply.
        editor.putBoolean(key,value).commit();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions 0 to 5 each map to one routine. Any other position matches no case and does
        // nothing; this includes the -1 that getAdapterPosition returns while a layout is pending.
        switch (position) {
            case 0:

                // Routine 1 always opens first. The interstitial is then shown only when the
                // monthly flag is false; the nested biyearly and yearly reads do not change the
                // outcome.
                Intent intent = new Intent(getContext(), Rutina1Activity.class);
                context.startActivity(intent);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {

                    // This relies on onCreateViewHolder having run, which holds whenever a row
                    // exists to be tapped.
                    mInterstitialAd.show();

                }


                break;
            // Routines 2 and 5 (positions 1 and 4) open with no subscription check.
            case 1:
                Intent intent1 = new Intent(getContext(), Rutina2Activity.class);
                context.startActivity(intent1);
                break;
            case 2:
                // Only the monthly flag chooses between the routine and the subscription screen.
                // For example, monthly=false with yearly=true still opens SubsActivity.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent2 = new Intent(getContext(), Rutina3Activity.class);
                    context.startActivity(intent2);

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent22 = new Intent(getContext(), Rutina3Activity.class);
                        context.startActivity(intent22);

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent222 = new Intent(getContext(), Rutina3Activity.class);
                            context.startActivity(intent222);
                        }
                    }


                } else {
                    Intent intent2 = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent2);
                }
                break;
            case 3:
                // Same gating as position 2, applied to routine 4.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent3 = new Intent(getContext(), Rutina4Activity.class);
                    context.startActivity(intent3);

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent33 = new Intent(getContext(), Rutina4Activity.class);
                        context.startActivity(intent33);

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent333 = new Intent(getContext(), Rutina4Activity.class);
                            context.startActivity(intent333);
                        }
                    }


                } else {
                    Intent intent3 = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent3);
                }
                break;

            case 4:
                Intent intent4 = new Intent(getContext(), Rutina5Activity.class);
                context.startActivity(intent4);
                break;
            case 5:
                // Same gating as position 2, applied to routine 6.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent5 = new Intent(getContext(), Rutina6Activity.class);
                    context.startActivity(intent5);

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent55 = new Intent(getContext(), Rutina6Activity.class);
                        context.startActivity(intent55);

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent555 = new Intent(getContext(), Rutina6Activity.class);
                            context.startActivity(intent555);
                        }
                    }


                } else {
                    Intent intent5 = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent5);
                }
                break;

        }
    }
    /**
     * Starts loading the current interstitial with a request tagged with DEVICE_ID. It runs once
     * after creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID)
                        .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public Context getContext() {
        return context;
    }

    public AdaptadorRutinas(Context context) {
        this.context = context;
    }



    @Override
    public int getItemCount() {
        // The row count follows the static EJER list, not the six cases handled in onItemClick.
        return DatosRutinas.EJER.size();

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {


        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_rutina, viewGroup, false);

        // Ad setup runs once per created view holder, so creating more holders also creates and
        // loads more interstitials.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));
        // Reloading on close keeps a fresh ad ready for the next tap on row 0.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // Passing the adapter as the listener sends row taps back into onItemClick.
        ViewHolder viewHolder = new ViewHolder(v, this);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        // Position i indexes EJER directly, so the list order decides which routine each position
        // opens.
        DatosRutinas datos = DatosRutinas.EJER.get(i);
        Glide.with(viewHolder.itemView.getContext()).load(datos.getImage()).into(viewHolder.image);
        // The premium badge image comes from the data item and is separate from the gating in
        // onItemClick.
        Glide.with(viewHolder.itemView.getContext()).load(datos.getPremium()).into(viewHolder.premium);
        viewHolder.nombre.setText(datos.getNombre());
        viewHolder.desc.setText(datos.getDesc());



    }






    /**
     * Holds the views of one row and forwards clicks anywhere on that row to the listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public  TextView nombre;
        public TextView desc;

        public ImageView image;
        public ImageView premium;

        public ItemClickListener listener;

        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            nombre = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);

            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
            itemView.setOnClickListener(this);
            this.listener = listener;



        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, so a tap maps to the right item
            // even after the list changes.
            listener.onItemClick(view, getAdapterPosition());


        }


    }





    }
