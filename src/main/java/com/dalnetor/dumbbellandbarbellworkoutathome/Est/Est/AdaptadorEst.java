/*
 * Lists the fourteen stretching routines held in DatosEstiramientos and opens a separate activity
 * for the tapped row. onCreateViewHolder builds each row with a ViewHolder that reports taps back
 * to this adapter through onItemClick, which maps the row position to an activity class. The same
 * method also creates an interstitial ad and keeps it loading. On positions 1, 4, 8 and 11 that ad
 * is shown after the activity starts, unless a monthly, biyearly or yearly subscription flag is
 * set in the preference file that FragmentEstiramientos also reads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.Est1R1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.Est1R2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.Est1R3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.Est1R4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.Est2R1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.Est2R2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.Est2R3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.Est2R4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.Est2R5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.Est2R6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.Est3R1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.Est3R2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.Est3R3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.Est3R4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Acts as its own ItemClickListener, so every ViewHolder it creates passes row taps to
 * onItemClick.
 */
public class AdaptadorEst extends RecyclerView.Adapter<AdaptadorEst.ViewHolder> implements ItemClickListener {

    /**
     * Used to start the routine activities, to read the ad unit string resource and, through its
     * application context, to open the preference file.
     */
    private final Context context;

    /**
     * Replaced by a new instance every time onCreateViewHolder runs, so onItemClick always shows
     * the ad created for the most recently built row.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request this adapter builds, so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preference file name, shared with FragmentEstiramientos, whose boolean entries are keyed by
     * subscription id and record which subscriptions are active.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the file through the application context in private mode (0), so the same file is
     * reached whichever activity supplied the adapter's context.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A subscription counts as inactive when its key has never been written, because the default
     * passed to getBoolean is false.
     */
    public boolean getSubscribeItemValueFromPref(String Subscribe_Id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(Subscribe_Id, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its success result is
     * discarded.
     */
    public void saveSubscribeItemValueToPref(String Subscribe_Id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Subscribe_Id, value).commit();
    }

    /**
     * Positions follow the order of DatosEstiramientos.EST, so a tap on the second row (pos 1)
     * opens Est1R2Act. Any position outside 0 to 13 falls through to default and does nothing.
     */
    @Override
    public void onItemClick(View view, int pos) {
        switch (pos) {
            case 0:
                Intent intent;
                intent = new Intent(getContext(), Est1R1Act.class);
                context.startActivity(intent);
                break;
            case 1:
                intent = new Intent(getContext(), Est1R2Act.class);
                context.startActivity(intent);
                // The activity is started first in every case. The ad is shown only when all three
                // subscription flags are false, and a single active subscription is enough to skip
                // it.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else {
                            mInterstitialAd.show();
                        }
                    }
                }
                break;
            case 2:
                intent = new Intent(getContext(), Est1R3Act.class);
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(getContext(), Est1R4Act.class);
                context.startActivity(intent);
                break;
            case 4:
                intent = new Intent(getContext(), Est2R1Act.class);
                context.startActivity(intent);
                // Same subscription gate as position 1, applied after opening Est2R1Act.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else {
                            mInterstitialAd.show();
                        }
                    }
                }
                break;
            case 5:
                intent = new Intent(getContext(), Est2R2Act.class);
                context.startActivity(intent);
                break;
            case 6:
                intent = new Intent(getContext(), Est2R3Act.class);
                context.startActivity(intent);
                break;
            case 7:
                intent = new Intent(getContext(), Est2R4Act.class);
                context.startActivity(intent);
                break;
            case 8:
                intent = new Intent(getContext(), Est2R5Act.class);
                context.startActivity(intent);
                // Same subscription gate, applied after opening Est2R5Act.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else {
                            mInterstitialAd.show();
                        }
                    }
                }
                break;
            case 9:
                intent = new Intent(getContext(), Est2R6Act.class);
                context.startActivity(intent);
                break;
            case 10:
                intent = new Intent(getContext(), Est3R1Act.class);
                context.startActivity(intent);
                break;
            case 11:
                intent = new Intent(getContext(), Est3R2Act.class);
                context.startActivity(intent);
                // Same subscription gate, applied after opening Est3R2Act.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else {
                            mInterstitialAd.show();
                        }
                    }
                }
                break;
            case 12:
                intent = new Intent(getContext(), Est3R3Act.class);
                context.startActivity(intent);
                break;
            case 13:
                intent = new Intent(getContext(), Est3R4Act.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Builds a request marked for the test device and loads it into the current interstitial. It
     * runs once when the ad is created and again after each close, so a fresh ad is loading for
     * the next gated tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    public Context getContext() {
        return context;
    }

    /**
     * Keeps the context used to start routine activities and to reach preferences and string
     * resources.
     */
    public AdaptadorEst(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // The row count is the size of the static EST list, which its static initialiser fills
        // with fourteen entries.
        return DatosEstiramientos.EST.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the
        // parent's layout parameters are still applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_classe, parent, false);
        // A new interstitial is created for each view holder, and its ad unit id comes from the
        // interstitial_ad_unit_id string resource.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));
        // Reloading on close keeps an ad in preparation for the next gated tap.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
        return new ViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Every field holds a resource id: Glide loads the two drawables by id, and setText(int)
        // resolves the name and description strings.
        DatosEstiramientos estiramientos = DatosEstiramientos.EST.get(position);

        Glide.with(holder.itemView.getContext()).load(estiramientos.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(estiramientos.getPremium()).into(holder.premium);
        holder.name.setText(estiramientos.getNombre());
        holder.desc.setText(estiramientos.getDesc());

    }

    /**
     * Static, so it keeps no reference to the adapter; taps reach the adapter only through the
     * listener passed to the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public TextView name, desc;
        public ImageView image, premium;
        public ItemClickListener listener;
        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
            image = (ImageView) itemView.findViewById(R.id.image);
            premium = (ImageView) itemView.findViewById(R.id.premium);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or is not yet laid out, and that value lands in the default case of
            // onItemClick.
            listener.onItemClick(v,getAdapterPosition());
        }
    }


}
