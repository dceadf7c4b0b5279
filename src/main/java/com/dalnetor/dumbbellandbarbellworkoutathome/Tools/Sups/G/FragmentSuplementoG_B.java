/*
 * Shows one text resource and a bottom banner ad that is suppressed when a stored subscription
 * flag is set. onCreateView fills the shared layout and then checks three preference keys in turn.
 * Only when none of the keys is true does setUpBottomBanner load an ad. The banner field drives
 * the pause, resume and destroy calls tied to the fragment lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.G;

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

public class FragmentSuplementoG_B extends Fragment {
    /**
     * Assigned even for subscribers, whose banner is only set to GONE, so onPause and onResume
     * still reach it.
     */
    private AdView mBottomBanner;
    public FragmentSuplementoG_B() {
    }

    // the method to retrieve the subscribe value from the pref file
    // default is false that means if the key is not present the user is not a paid user
    private SharedPreferences getPreferenceObject() {
        // getContext() must be non-null, so this is only usable while the fragment is attached;
        // mode 0 keeps the file private to the app.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a new editor over the same file.
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        // Defaults to false, so an absent key means no subscription.
        return pref.getBoolean(subscribeId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, value);
        // A synchronous disk write whose boolean result is ignored; this class never calls the
        // method itself.
        editor.commit();
    }

    /**
     * Same file name as the sibling fragments, so all of them share one store of flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Only used as the test device id in the ad request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    public interface OnFragmentInteractionListener {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmento_proteina, container, false);
        TextView body = (TextView) view.findViewById(R.id.Texto);
        // Each sibling fragment inflates the same layout and differs mainly in the string set
        // here.
        body.setText(R.string.suplemento7_2);

        // if the user is not subscribed then progress with loading ads
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // we check if the user is a subscribed user. If he is we don't show any ad
        // If he is not subscribed then we show ad
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The first true flag ends the chain. If only yearly is true, both earlier reads
            // return false and the third branch hides the banner.
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            // Runs only when monthly, biyearly and yearly all read false, for example when no key
            // has ever been saved.
            setUpBottomBanner();
        }

        return view;
    }
    private void setUpBottomBanner(){
        // A new request is made each time the view is created.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The overridden callbacks have empty bodies, so load results trigger no action.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }

            public void onAdLoaded(){

            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Guards against a lifecycle call arriving before any view was created.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null){
            // Frees the AdView; it is not used again after this point.
            mBottomBanner.destroy();
        }
    }
}
