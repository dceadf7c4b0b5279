/*
 * Shows the stretching routine list in a single-column RecyclerView backed by AdaptadorEst, with
 * an optional bottom banner ad. When the view is created, the banner is hidden if any of the
 * monthly, biyearly or yearly subscription flags is true in the preference file; otherwise an ad
 * request is sent. The lifecycle callbacks forward resume, pause and destroy to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class FragmentEstiramientos extends Fragment {

    /**
     * Same test device id and preference file name that AdaptadorEst uses, so both read the same
     * subscription flags.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private RecyclerView recicladort;
    private AdaptadorEst adaptadort;
    private GridLayoutManager layoutManagerc;


    private AdView mBottomBanner;

    /**
     * Uses the fragment's context directly. getContext returns null while the fragment is not
     * attached, so these helpers work only while it is attached.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String Subscribe_Id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(Subscribe_Id, false);
    }

    public void saveSubscribeItemValueToPref(String Subscribe_Id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Subscribe_Id, value).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recicler_ad, container, false);

        mBottomBanner = (AdView)view.findViewById(R.id.av_bottom_banner);
        // The checks stop at the first true flag. The banner is loaded only when all three flags
        // are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        recicladort = (RecyclerView) view.findViewById(R.id.recicladort);
        // A span count of 1 makes the grid a plain vertical list.
        layoutManagerc = new GridLayoutManager(getContext(),1);
        recicladort.setLayoutManager(layoutManagerc);
        adaptadort = new AdaptadorEst(getContext());
        recicladort.setAdapter(adaptadort);

        return view;
    }

    /**
     * Loads a test-device request into the banner. The listener is attached after loadAd, and both
     * of its callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The field is null only if onCreateView never ran. A hidden banner is still non-null, so
        // it still receives these calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the fragment itself is destroyed, not when only
            // its view is.
            mBottomBanner.destroy();
        }
    }
}
