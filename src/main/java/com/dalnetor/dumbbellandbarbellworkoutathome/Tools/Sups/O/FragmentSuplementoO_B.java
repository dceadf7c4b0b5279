/*
 * Shows one supplement text page in the shared fragmento_proteina layout, with a bottom banner ad
 * unless the user holds a subscription. onCreateView inflates the view and sets the text. It then
 * reads three boolean flags from the "MyPrfDB" preferences through the private helpers and either
 * hides the banner or loads an ad into it. The lifecycle callbacks pass resume, pause and destroy
 * on to that banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.O;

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

public class FragmentSuplementoO_B extends Fragment {


    /**
     * Passed to addTestDevice so the matching device is served test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Both preference helpers open this one file by name, so the subscription flags must be stored
     * under it to be seen here.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public FragmentSuplementoO_B() {

    }

    // you can save values in preference file and retrieve values
    private SharedPreferences getPreferenceObject() {
        // Uses the application context and mode 0 (MODE_PRIVATE); getContext() returns null when
        // the fragment is not attached.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // use this method to save value
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {

        // A key that was never stored reads as false, so a fresh install shows the banner.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread, unlike apply().
        edit.putBoolean(key, value).commit();
    }


    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {




        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragmento_proteina, container, false);



        TextView textView = (TextView) rootView.findViewById(R.id.Texto);
        // Only this string resource sets the page apart; the layout and ad handling match the
        // other supplement pages.
        textView.setText(R.string.suplemento15_2);

        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);

        // any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE also frees the banner's space in the layout, and no ad request is made on this
            // path.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        return rootView;
    }


    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this
        // device."
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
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
        // mBottomBanner is assigned only in onCreateView, so these checks skip the banner until it
        // has been looked up.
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

    public interface OnFragmentInteractionListener {
    }
}
