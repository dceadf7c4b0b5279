/*
 * Shows one supplement text in a shared layout and, unless a saved subscription flag is set, loads
 * a bottom banner ad. onCreateView inflates the layout, sets the text and reads the monthly flag
 * through getSubscribeItemValueFromPref. It then either hides the banner or calls
 * setUpBottomBanner. The banner kept in mBottomBanner is then passed the resume, pause and destroy
 * lifecycle calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.U;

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

public class FragmentSuplementoU_A extends Fragment {


    /**
     * Assigned only in onCreateView, so it stays null until a view exists; the lifecycle methods
     * below check for that.
     */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preferences file holding the subscription flags; both helpers open it in private mode (0).
     */
    public static final String PREF_FILE = "MyPrfDB";

    public FragmentSuplementoU_A() {
    }


    /**
     * Works only while the fragment is attached, since getContext() returns null otherwise.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String value){
        SharedPreferences pref = getPreferenceObject();
        // A key never saved reads as false, so a flag that was never stored counts as
        // unsubscribed.
        return pref.getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean isSubscribed){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(value, isSubscribed);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Infla el diseño para este fragmento
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView textoMision = (TextView)view.findViewById(R.id.Texto);
        textoMision.setText(R.string.suplemento21_1);

        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is false the ad loads whatever the
        // other two flags hold, so monthly false with yearly true still shows the banner. The
        // nested checks set GONE again without changing the result.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        return view;

    }






    /**
     * Builds a request tagged with DEVICE_ID and starts loading, then attaches a listener whose
     * two callbacks do nothing.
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
        // Null when onCreateView has not run, in which case there is no banner to resume.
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
        // Releases the banner when the fragment itself is destroyed, after the superclass call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    public interface OnFragmentInteractionListener {
    }

}
