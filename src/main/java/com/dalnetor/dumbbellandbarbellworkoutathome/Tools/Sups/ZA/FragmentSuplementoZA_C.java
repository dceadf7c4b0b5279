package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZA;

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

/**
 * Shows suplemento27_3 in fragmento_proteina and a bottom banner unless one of the three
 * subscription flags is true.
 */
public class FragmentSuplementoZA_C extends Fragment {
    /**
     * Shared file name: flags saved under any other name will not hide the banner here.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never stored, so ads appear by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes at once on the calling thread; its result is not checked.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragmento_proteina, container, false);
        TextView texto = (TextView) v.findViewById(R.id.Texto);
        texto.setText(R.string.suplemento27_3);
        mBottomBanner = (AdView) v.findViewById(R.id.av_bottom_banner);
        //removes ads if you bought any of the subs
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else setUpBottomBanner();
        return v;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //carga el ads
        mBottomBanner.loadAd(adRequest);
        // Attached after loadAd; both callbacks are empty, so ad events change nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //Call the onResume methods of adviews on resume of Fragment
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Call the pause methods of adviews on pause of Fragment
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // A hidden banner is still inflated and is destroyed here as well; the null check covers
        // only a fragment without a created view.
        super.onDestroy();
        //Call the destroy methods of Ad Views when the fragment is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //ads constants
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Declares no methods and is unused in this class.
     */
    public interface OnFragmentInteractionListener {
    }
}
