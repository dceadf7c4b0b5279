/*
 * Displays one text resource in a reusable layout and shows an ad banner below it unless a
 * subscription flag is set. The flags are booleans in a private preferences file, read in the
 * order monthly, biyearly, yearly. The first true flag sets the banner to GONE. With none set,
 * setUpBottomBanner requests an ad. Resume, pause and destroy are forwarded to the same banner
 * reference afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.D;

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

public class FragmentSuplementoD_C extends Fragment{

    public interface OnFragmentInteractionListener
    {
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * The name and the flag keys match the other D fragments, so they all share one subscription
     * state.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * This needs an attached fragment, because getContext() is dereferenced without a check.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key yields the default false, so an absent flag is treated the same as an
     * explicitly stored false.
     */
    public boolean getSubscribeItemValueFromPref(String strItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strItem, false/*default value*/);
    }

    public void saveSubscribeItemValueToPref(String strItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strItem, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView textTextView = (TextView)rootView.findViewById(R.id.Texto);
        textTextView.setText(R.string.suplemento4_3);


        // Subscribers get no banner; everyone else gets an ad loaded
        mBottomBanner = (AdView)rootView.findViewById(R.id.av_bottom_banner);
        // Because the checks stop at the first true flag, a user with both monthly and yearly
        // stored reads only the monthly key.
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


        return rootView;
    }
    /**
     * addTestDevice makes a request from the device with this id be served as a test request;
     * other devices are unaffected.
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
        // The guard covers a fragment resumed without a created view; a hidden banner still gets
        // resume here.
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
