/*
 * Shows the suplemento5_2 text in the shared protein layout, with a bottom banner ad whose loading
 * depends on subscription flags read from a private preferences file. The preference helpers read
 * and write booleans in that file through the application context, and the same file name is used
 * by the sibling supplement fragments. onCreateView stores the banner in a field, which the
 * resume, pause and destroy callbacks then drive when it is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.E;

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

public class FragmentSuplementoE_B extends Fragment {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered through addTestDevice in setUpBottomBanner, so that device receives test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test

    private SharedPreferences getPreferenceObject() {
        // Uses the application context with private mode 0; the fragment must be attached, because
        // getContext() returns null otherwise.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyNeeded) {
        SharedPreferences pref = getPreferenceObject();

        // The default false means a missing key counts as not subscribed.
        return pref.getBoolean(keyNeeded, false);
    }

    public void saveSubscribeItemValueToPref(String keyNeeded, boolean itemValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        // commit() blocks until the write finishes; whether it succeeded is ignored.
        editor.putBoolean(keyNeeded, itemValue).commit();
    }



    public FragmentSuplementoE_B() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView tv3 = view.findViewById(R.id.Texto);

        tv3.setText(R.string.suplemento5_2);

        //ADS
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // The outcome depends only on the monthly key: true hides the banner and no request is
        // sent, while false loads an ad without checking the other two keys.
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
        // The overridden callbacks do nothing, so ad events have no effect on the fragment.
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

        // The view may never have been created, leaving the field null; when it is set, even a
        // hidden banner gets these lifecycle calls.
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
