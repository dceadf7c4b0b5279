/*
 * A fragment shows ten image buttons: nine each open their own exercise activity and one opens the
 * favourites list. onCreateView binds every button to this fragment's single click handler, then
 * creates an interstitial ad, loads one at once and loads another each time one is closed. onClick
 * picks the target by comparing the clicked view with the stored fields. For the third, fifth and
 * eighth buttons it also shows the interstitial when none of three subscription flags in the
 * "MyPrfDB" preferences is true. The preference helpers read and write those flags, keyed by
 * subscription id.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class EjerFrag extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView; onClick compares the clicked view against these by reference, so they
     * must be assigned before any click arrives.
     */
    ImageView button1, button2,button3,button4,button5,button6,button7,button8,button9;
    ImageView buttonFav;

    // Test device registered for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Built in onCreateView and shared by onClick, which shows it, and requestNewInterstitial,
     * which reloads it.
     */
    private InterstitialAd mInterstitialAd;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; getContext() needs the fragment to be attached, or this
        // call fails.
        return getContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * An id that was never saved reads as false, so the user counts as unsubscribed until a true
     * value is stored under it.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSku, false);
    }
    public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
        SharedPreferences.Editor prefEdit = getPreferenceEditObject();
        prefEdit.putBoolean(itemSku, value);
        // commit writes synchronously on the calling thread before returning, so a read right
        // after sees the new value.
        prefEdit.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ejercicios,container,false);

        button1 = (ImageView) view.findViewById(R.id.button1);
        button2 = (ImageView) view.findViewById(R.id.button2);
        button3 = (ImageView) view.findViewById(R.id.button3);
        button4 = (ImageView) view.findViewById(R.id.button4);
        button5 = (ImageView) view.findViewById(R.id.button5);
        button6 = (ImageView) view.findViewById(R.id.button6);
        button7 = (ImageView) view.findViewById(R.id.button7);
        button8 = (ImageView) view.findViewById(R.id.button8);
        button9 = (ImageView) view.findViewById(R.id.button9);
        buttonFav = (ImageView) view.findViewById(R.id.buttonFav);


        // Every button shares one listener, so onClick has to tell them apart by identity.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        buttonFav.setOnClickListener(this);


        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Reloading on close keeps an ad in hand for the next exercise that shows one.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();  // Load the next interstitial
            }
        });

        requestNewInterstitial();



        return view;
    }

    @Override
    public void onClick(View view) {

        // A view that matches none of the fields falls through every branch and nothing happens.
        if(view == button1){
            startActivity(new Intent(getContext(), Ejercicio1Activity.class));
        }else if(view == button2){
            startActivity(new Intent(getContext(), Ejercicio2Activity.class));
        }else if(view == button3){
            startActivity(new Intent(getContext(), Ejercicio3Activity.class));
            // Show the interstitial only to users without any subscription
            if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                if (!(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                    if (!(getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {

                        mInterstitialAd.show();
                    }
                }

            }
        }else if(view == button4){
            startActivity(new Intent(getContext(), Ejercicio4Activity.class));
        }else if(view == button5){
            startActivity(new Intent(getContext(), Ejercicio5Activity.class));
            // Same rule as the third button: the ad shows only when no monthly, biyearly or yearly
            // flag is stored as true.
            if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                if (!(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                    if (!(getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {

                        mInterstitialAd.show();
                    }
                }

            }
        }else if(view == button6){
            startActivity(new Intent(getContext(), Ejercicio6Activity.class));
        }else if(view == button7){
            startActivity(new Intent(getContext(), Ejercicio7Activity.class));
        } else if(view == button8){
            startActivity(new Intent(getContext(), Ejercicio8Activity.class));
            // Same three-flag rule again, applied after the eighth exercise is started.
            if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                if (!(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                    if (!(getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {

                        mInterstitialAd.show();
                    }
                }

            }
        }else if(view == button9){
            startActivity(new Intent(getContext(), Ejercicio9Activity.class));
        }else if(view == buttonFav){
            startActivity(new Intent(getContext(), FavouriteListActivity.class));
        }
    }

    /**
     * Each call starts a fresh load on the shared ad object; it runs at creation and after every
     * close.
     */
    private void requestNewInterstitial() {
        // addTestDevice marks requests coming from the device with this id as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
