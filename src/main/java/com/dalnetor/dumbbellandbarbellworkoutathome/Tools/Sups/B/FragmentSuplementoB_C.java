/*
 * Fills the shared text layout with the string resource suplemento2_3 and shows a bottom banner ad
 * unless a stored subscription flag is set. onCreateView reads the flag from the app-wide
 * preference file: if it is true the banner is set to GONE, and if it is false setUpBottomBanner
 * loads a request. The resume, pause and destroy overrides act on the banner field only after it
 * has been assigned.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.B;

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

public class FragmentSuplementoB_C extends Fragment {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preference file name, opened in private mode (0). It must be identical in the code that
     * writes the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Depends on getContext(), which is null when the fragment is detached, so call this only
     * between attach and detach.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                this.getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key returns the default false, so the banner shows until a flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * Writes synchronously through commit() on whatever thread calls it.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    public interface OnFragmentInteractionListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView title = (TextView)rootView.findViewById(R.id.Texto);
        title.setText(R.string.suplemento2_3);

        mBottomBanner = (AdView)rootView.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag takes effect here: the biyearly and yearly checks are reached only
        // when monthly is already true, and they set GONE once more.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        return rootView;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // mBottomBanner is assigned only in onCreateView, so this check handles a resume that
        // comes before it.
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
            mBottomBanner.destroy();
        }
    }

}
