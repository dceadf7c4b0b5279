/*
 * Shows one supplement text (suplemento28_1) in the shared fragmento_proteina layout with a bottom
 * AdMob banner, unless a stored subscription flag removes ads. onCreateView reads three boolean
 * flags, keyed by the SubsActivity product ids, from the "MyPrfDB" preferences file; if any is
 * true the banner is hidden, otherwise an ad request is built and loaded. The banner is kept in a
 * field so the resume, pause and destroy callbacks can forward to it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZB;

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

public class FragmentSuplementoZB_A extends Fragment {
    /**
     * Reads and writes both open this file by name with mode 0 (private), so a flag written by
     * saveSubscribeItemValueToPref is what getSubscribeItemValueFromPref later returns.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        // getContext() is null while the fragment is detached, so these helpers need an attached
        // fragment.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product id never saved reads as false, so with no stored flags the banner is shown.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragmento_proteina, container, false);
        TextView texto = (TextView) v.findViewById(R.id.Texto);
        texto.setText(R.string.suplemento28_1);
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
        //Create build request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        //banner add listener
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
        // Null only before onCreateView has run; a hidden banner is still assigned, so it gets
        // these calls too.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public interface OnFragmentInteractionListener {
    }
}
