/*
 * Shows the supplement text suplemento28_2 in the fragmento_proteina layout and decides from
 * stored subscription flags whether to show a bottom banner ad. Three preference lookups, one per
 * SubsActivity product id, are ORed together: any true flag hides the banner, and only when all
 * are false is an ad request built and loaded. The banner reference lives in a field so the
 * fragment's resume, pause and destroy callbacks can pass those events on to the AdView.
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

public class FragmentSuplementoZB_B extends Fragment {
    /**
     * Mode 0 opens the file as private to the app; both preference helpers use this same name so
     * they see the same stored flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        // Relies on getContext(), which returns null once the fragment is detached, so call only
        // while attached.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // Unlike apply(), commit() blocks until the write finishes and returns whether it
        // succeeded, which is ignored here.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView texto = (TextView) v.findViewById(R.id.Texto);
        texto.setText(R.string.suplemento28_2);
        // Assigned before the subscription check, so the field is set in both branches and the
        // lifecycle methods act on it either way.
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
        //Crea el build para el ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //carga el ads
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing in this fragment.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Releases the AdView's resources; guarded because onCreateView may never have run.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public interface OnFragmentInteractionListener {
    }
}
