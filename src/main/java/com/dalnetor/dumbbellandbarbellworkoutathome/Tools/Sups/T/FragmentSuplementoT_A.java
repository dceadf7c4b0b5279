/*
 * Shows one fixed text resource in the fragmento_proteina layout, with a bottom banner ad that is
 * hidden when any of three subscription flags is stored as true. onCreateView inflates the layout,
 * reads the three flags from the preference file through getSubscribeItemValueFromPref, then
 * either hides the banner or builds and loads an ad request. The banner is kept in a field so the
 * lifecycle callbacks can pause, resume and destroy it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.T;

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

public class FragmentSuplementoT_A extends Fragment {

    private AdView mBottomBanner;
    /**
     * Opened through the application context, so any code that opens this same name reads and
     * writes the same store, including the subscription flags checked below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE; getContext() must be non-null here, so call this only while
     * the fragment is attached.
     */
    private SharedPreferences getPreferenceObject() {

        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String itemName) {

        SharedPreferences pref = getPreferenceObject();

        // A key that was never saved returns the default false, so an absent item counts as not
        // purchased.
        boolean value = pref.getBoolean(itemName, false);

        return value;

    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(itemName, value);

        // commit() writes to storage synchronously, blocking the calling thread until the write
        // finishes.
        editor.commit();

    }

    public FragmentSuplementoT_A() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);
        TextView tv = (TextView)view.findViewById(R.id.Texto);
        tv.setText(R.string.suplemento20_1);

        //*************************************** ADS **************************************//

        mBottomBanner = view.findViewById(R.id.av_bottom_banner);

        boolean monthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // One true flag is enough to hide the banner; for example monthly false, biyearly false
        // and yearly true gives true, so no ad request is built. setUpBottomBanner runs only when
        // all three are false or absent.
        if(monthlyPurchased || biyearlyPurchased || yearlyPurchased){
            // Ocultamos el banner
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner(); //cargamos los banners
        }

        //*************************************** ADS **************************************//

        return view;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request, so that device is served test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing in this fragment.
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
        // The field stays null until onCreateView assigns it, so this check guards any call made
        // before then; a hidden banner is still resumed.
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
            // Releases the banner when the fragment itself is destroyed.
            mBottomBanner.destroy();
        }
    }

}
