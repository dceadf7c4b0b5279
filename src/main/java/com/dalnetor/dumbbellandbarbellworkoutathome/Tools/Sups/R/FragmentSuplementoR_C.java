/*
 * Displays the third supplement text of this group in the shared layout and either hides the
 * bottom banner or loads an ad, based on a boolean subscription flag in preferences. onCreateView
 * sets up the text and banner and consults the flag helpers. The banner field it fills is what the
 * resume, pause and destroy callbacks act on. All flag reads and writes go through one private
 * preferences file on the application context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.R;

import android.content.Context;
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

public class FragmentSuplementoR_C extends Fragment {


    /**
     * Passed to the ad request builder so this device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Same file name as the sibling supplement fragments, so every one of them sees the same
     * subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Call only while attached; getContext() is null otherwise and this would throw.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }


    /**
     * Defaults to false when the key is absent, so no stored value means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() blocks until the write finishes; the returned success value is not checked.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View currentView = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView mTexto = currentView.findViewById(R.id.Texto);

        mTexto.setText(R.string.suplemento18_3);

        //ADS
        mBottomBanner = currentView.findViewById(R.id.av_bottom_banner);
            // Hiding depends solely on the monthly flag. The nested biyearly and yearly checks run
            // only after it is true and set GONE again, so a false monthly flag loads the ad
            // regardless of the other two.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }

        //END ADS

        return currentView;
    }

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
        // Null only before onCreateView. A banner hidden above is still stored, so it also gets
        // these lifecycle calls with no ad loaded.
        if (mBottomBanner != null)  {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)  {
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


    public interface OnFragmentInteractionListener {
    }
}
