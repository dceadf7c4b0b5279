/*
 * Shows one string resource in the fragmento_proteina layout, with a bottom banner ad unless the
 * stored monthly subscription flag is set. newInstance stores the string id, onCreateView reads it
 * back and chooses the banner state, and the resume, pause and destroy callbacks pass the
 * fragment's lifecycle on to that banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The one page of a supplement that has no FragmentSuplementoX_* pages: fragmento_proteina showing
 * the string given to newInstance, as FragmentSuplementoA_A shows its own.
 */
public class FragmentSuplemento extends Fragment {

    /**
     * Passed to addTestDevice, so ad requests from the matching device are served as test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    public static FragmentSuplemento newInstance(int texto) {
        FragmentSuplemento fragment = new FragmentSuplemento();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView; arguments survive fragment recreation,
        // while constructor fields do not.
        args.putInt("texto", texto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmento_proteina, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.Texto);
        // Needs the arguments set by newInstance; setText(int) treats the value as a string
        // resource id.
        title.setText(getArguments().getInt("texto"));

        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        // A missing preference reads as false, so the ad loads; only a stored true hides the
        // banner and skips the request.
        if (getContext().getApplicationContext().getSharedPreferences("MyPrfDB", 0).getBoolean(SubsActivity.monthlyId, false)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned only in onCreateView, so these guards cover callbacks that
        // arrive before any view exists.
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
