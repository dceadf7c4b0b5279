/*
 * Displays the suplemento6_1 text in a shared layout and either hides the bottom banner or loads
 * an ad into it, depending on boolean subscription flags kept in a private preferences file. Small
 * helpers read and save those flags through the application context under one fixed file name.
 * onCreateView fills the banner field, and the resume, pause and destroy overrides forward to the
 * banner whenever that field is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.F;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class FragmentSuplementoF_A extends Fragment {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Given to the ad request builder, so that device gets test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test

    private SharedPreferences getPreferenceObject() {
        // Private mode 0 through the application context; calling this while the fragment is
        // detached fails, because getContext() is then null.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyNeeded) {
        SharedPreferences pref = getPreferenceObject();

        // Keys absent from the file read as false, which leads onCreateView to the ad branch.
        return pref.getBoolean(keyNeeded, false);
    }

    public void saveSubscribeItemValueToPref(String keyNeeded, boolean itemValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        // The write is synchronous through commit(), and its returned flag is discarded.
        editor.putBoolean(keyNeeded, itemValue).commit();
    }



    public FragmentSuplementoF_A() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView tv = view.findViewById(R.id.Texto);

        tv.setText(R.string.suplemento6_1);

        //ADS
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // A true monthly flag alone removes the banner and skips loading; a false one goes
        // straight to setUpBottomBanner, leaving the biyearly and yearly flags unread.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {

            //Banner Ad
            setUpBottomBanner();
        }

        return view;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // With empty callbacks, a loaded or closed ad triggers no extra behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is assigned only in onCreateView, so it can still be null here; a banner set
        // to GONE is still resumed, paused and destroyed.
        if (mBottomBanner != null)

            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    public interface OnFragmentInteractionListener {

    }
}
