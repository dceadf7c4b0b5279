/*
 * Fills a shared layout with one fixed text resource and adds a bottom ad banner gated by
 * subscription flags in private shared preferences. onCreateView reads the flags through the
 * preference helpers and then either hides the banner or requests an ad. The banner stored in a
 * field is paused, resumed and destroyed in step with the fragment's lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.Z;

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

public class FragmentSuplementoZ_A extends Fragment {

    /**
     * Assigned in onCreateView, and null before then, so every lifecycle override checks it.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Shared by name with the other fragments here, so subscription flags saved by any one of them
     * are visible to all.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public FragmentSuplementoZ_A() {
        // Required empty public constructor
    }

    // get value from shared preference
    private SharedPreferences getPreferenceObject() {
        // getContext() is null when the fragment is detached, so call this only while it is
        // attached.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    // get editor object to save value from shared preference with putBoolean
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    // get subscribe status value
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for a key never written, so by default the user is treated as
        // unsubscribed.
        return pref.getBoolean(item, false);
    }

    // save subscribe status value using item string
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() persists synchronously, so a later read in the same process gets the saved
        // value.
        editor.putBoolean(item, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView txt = (TextView) v.findViewById(R.id.Texto);
        txt.setText(R.string.suplemento26_1);

        mBottomBanner = (AdView) v.findViewById(R.id.av_bottom_banner);
        // set visibility of banner using subscribe status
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
        return v;
    }

    //Setting up bottom banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Registered after the request starts, and since both overrides are empty, ad events cause
        // no action.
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
            // Matches the pause in onPause, so the banner follows the fragment.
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
     * Called before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner, and the field is left holding the destroyed view.
            mBottomBanner.destroy();
        }
    }

    public interface OnFragmentInteractionListener {
    }

}
