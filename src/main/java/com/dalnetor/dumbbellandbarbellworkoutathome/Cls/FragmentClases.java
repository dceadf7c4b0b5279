/*
 * Inflates the class-list tab: a RecyclerView driven by AdapterCls above a bottom AdView. The
 * monthly flag in the private preference file decides once, in onCreateView, whether the banner is
 * hidden or loaded. The lifecycle callbacks forward resume, pause and destroy to that banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The home-screen tab listing the 24 classes (AdapterCls) in a one-column grid, with a bottom
 * banner for users without the monthly flag. Written after Est.Cls.FragmentEstiramientosClases.
 */
public class FragmentClases extends Fragment {

    /**
     * Passed to addTestDevice so that the matching device gets test ads instead of live ones.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file read below. Mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private RecyclerView recicladort;
    private GridLayoutManager layoutManagerc;
    private AdapterCls adaptadort;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * An absent key reads as false, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_recicler_ad, container, false);

        mBottomBanner = (AdView) root.findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: set, the banner is GONE; not set, an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        recicladort = root.findViewById(R.id.recicladort);
        layoutManagerc = new GridLayoutManager(getContext(), 1);
        recicladort.setLayoutManager(layoutManagerc);

        // The adapter starts the class screens from this context, so it must be the activity.
        adaptadort = new AdapterCls(getActivity());
        recicladort.setAdapter(adaptadort);

        return root;
    }

    private void setUpBottomBanner() {
        // The request is built and loaded each time onCreateView runs for a non-subscriber, and
        // both listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null check covers a fragment whose view was never created. A hidden banner still
        // gets resume and pause calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner pauses before super.onPause, the reverse of the order in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // destroy() releases the banner before the fragment itself is torn down.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
        super.onDestroy();
    }
}
