/*
 * Shows the list of stretching classes in a single-column RecyclerView filled by
 * AdaptadorEstClases. Its bottom banner follows the same rule as the class screens: an ad is
 * requested only when the monthly flag in MyPrfDB is false. The banner's pause, resume and destroy
 * follow the fragment's lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class FragmentEstiramientosClases extends Fragment {

    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Same file name as C1Act's PREF_FILE, so both read the same subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdaptadorEstClases adaptadort;

    private AdView mBottomBanner;

    /**
     * getContext() is null while the fragment is detached; these helpers are called from
     * onCreateView, where it is attached.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key is absent, which loads the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated layout must contain both av_bottom_banner and recicladort.
        View root = inflater.inflate(R.layout.fragment_recicler_ad, container, false);

        mBottomBanner = (AdView) root.findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides; the nested checks only hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        recicladort = root.findViewById(R.id.recicladort);
        // A span count of 1 makes the grid a single vertical column.
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);

        adaptadort = new AdaptadorEstClases(getContext());
        recicladort.setAdapter(adaptadort);

        return  root;
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device for this request; the listener below does
        // nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The banner is destroyed together with the fragment, after its pause in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
