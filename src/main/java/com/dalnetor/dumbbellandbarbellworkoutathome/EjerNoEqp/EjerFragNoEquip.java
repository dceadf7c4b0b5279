/*
 * Shows eight exercise image buttons and a favourites button, and each one opens its own activity,
 * while an interstitial ad is kept loaded in the background. onCreateView inflates the layout and
 * makes this fragment the click handler for every button. It also creates the ad, reloads it each
 * time it is closed and starts the first load. For the third, fifth and eighth exercises, onClick
 * reads the monthly subscription flag from the "MyPrfDB" preferences and shows the ad only when
 * that flag is false or missing.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.favouriteList.FavAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * One listener serves all nine buttons, so onClick tells them apart by comparing the clicked view
 * with each stored field.
 */
public class EjerFragNoEquip extends Fragment implements View.OnClickListener{

    /**
     * These fields are assigned in onCreateView and stay null until it has run.
     */
    ImageView button1,button2,button3,button4,button5,button6,button7,button8,buttonFav;
    /**
     * A new ad is created for each view in onCreateView, and it is shared by
     * requestNewInterstitial and the gated clicks in onClick.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * This value is attached to every ad request through addTestDevice in requestNewInterstitial.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Both helpers open the same "MyPrfDB" file in private mode (0) and rely on getContext(),
     * which is null while the fragment is detached, so call them only while attached.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    // Read the boolean from Preference
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never stored reads as false, so a user with no purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the value synchronously on the calling thread before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view                       =inflater.inflate(R.layout.fragment_ejercicios_noequip,container,false);
        button1                         =(ImageView)view.findViewById(R.id.button1);
        button2                         =(ImageView) view.findViewById(R.id.button2);
        button3                         =(ImageView) view.findViewById(R.id.button3);
        button4                         =(ImageView) view.findViewById(R.id.button4);
        button5                         =(ImageView) view.findViewById(R.id.button5);
        button6                         =(ImageView) view.findViewById(R.id.button6);
        button7                         =(ImageView) view.findViewById(R.id.button7);
        button8                         =(ImageView) view.findViewById(R.id.button8);
        buttonFav                         = (ImageView) view.findViewById(R.id.buttonFav);
        // Every button gets the same listener, and onClick decides which screen to open.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        buttonFav.setOnClickListener(this);

        mInterstitialAd = new InterstitialAd(getContext());

        mInterstitialAd.isLoaded();
// set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Load the next ad once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading as soon as the ad closes leaves a fresh ad ready for the next gated
                // click.
                requestNewInterstitial();

            }

        });
        // This starts the first asynchronous load, and show() in onClick can only display an ad
        // once a load has finished.
        requestNewInterstitial();

        return view;
    }

    @Override
    public void onClick(View v) {
        // The checks use reference equality against the fields assigned in onCreateView.
        if (v == button1) {
            Intent intent = new Intent(getContext(), Ejer1Act.class);
            startActivity(intent);

        } else if (v == button2) {
            Intent intent = new Intent(getContext(), Ejer2Act.class);
            startActivity(intent);

        } else if (v == button3) {
            Intent intent = new Intent(getContext(), Ejer3Act.class);
            startActivity(intent);
            // Only the monthly flag decides whether the ad appears: with monthly false and yearly
            // true, the ad is still shown, and with monthly true, no ad is shown whatever the
            // other flags hold.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            else {
                mInterstitialAd.show();
            }

        } else if (v == button4) {
            Intent intent = new Intent(getContext(), Ejer4Act.class);
            startActivity(intent);
        } else if (v == button5) {
            Intent intent = new Intent(getContext(), Ejer5Act.class);
            startActivity(intent);
            // This uses the same monthly-flag gate as the third exercise.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            else{
                mInterstitialAd.show();
            }
        }
        else if (v == button6) {
            Intent intent = new Intent(getContext(), Ejer6Act.class);
            startActivity(intent);
        }
        else if (v == button7) {
            Intent intent = new Intent(getContext(), Ejer7Act.class);
            startActivity(intent);
        }

        else if (v == button8) {
            Intent intent = new Intent(getContext(), Ejer8Act.class);
            startActivity(intent);
            // This uses the same monthly-flag gate as the third and fifth exercises.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            else {
                mInterstitialAd.show();
            }

            }

        else if (v == buttonFav) {
            // The favourites screen opens without any ad check.
            Intent intent = new Intent(getContext(), FavAct.class);
            startActivity(intent);
        }
    }

    /**
     * It builds a request tagged with DEVICE_ID and starts an asynchronous load into the shared
     * mInterstitialAd. It runs once from onCreateView and again after each close.
     */
    private void requestNewInterstitial() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

    }
}
