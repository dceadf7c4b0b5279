/*
 * Shows a scrolling list of supplement entries and opens a detail screen for the tapped one,
 * sometimes showing a full-screen ad first. Each row is bound from the static
 * DatosSuplementos.gymtotal list, with Glide loading the image and the name set as text. Each
 * ViewHolder forwards its click, with its adapter position, to this adapter's onItemClick, which
 * maps the position to an activity class and starts it. Positions 1, 3 and every third from 4 to
 * 28 also check three subscription flags in private SharedPreferences and, when none is set, show
 * the interstitial. The interstitial is created and loaded in onCreateViewHolder and reloaded
 * after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.A.SubA;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.B.SubB;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.C.SubdD;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.D.SubD;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.E.SubE;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.F.SubF;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.G.SubG;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.H.SubH;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.J.SubJ;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.K.SubK;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.L.SubL;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.M.SubM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.N.SubN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.O.SubO;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.P.SubP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.Q.SubQ;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.R.SubR;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.S.SubS;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.T.SubT;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.U.SubU;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.V.SubV;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.W.SubW;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.X.SubX;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.Y.SubY;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.Z.SubZ;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZA.SubZA;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZB.SubZB;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZC.SubZC;

public class SuplementosAdapter extends RecyclerView.Adapter<SuplementosAdapter.ViewHolder> implements ItemClickListener  {
    /**
     * Name of the private SharedPreferences file holding the subscription flags, each a boolean
     * keyed by a product id string; other code reading the same file name sees the same values.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Assigned in onCreateViewHolder, and every new holder replaces it with a fresh instance.
     * Clicks only come from holders built there, so by the time onItemClick runs it refers to the
     * ad created most recently.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to AdRequest.Builder.addTestDevice each time an ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Used to build and start the intents, to reach the application context for preferences, to
     * create the interstitial and to read the ad unit id string.
     */
    private final Context context;

    /**
     * Goes through the application context, so the same preferences file is read whichever
     * Activity context the adapter was given.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call; its changes are written only when commit or apply is
     * called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getContext().getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE).edit();
    }
    /**
     * Defaults to false when the key has never been saved, so a user with no stored flag for this
     * id counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String product_subscribe_item_id) {
            return getPreferenceObject().getBoolean(product_subscribe_item_id, false);

    }
    /**
     * commit writes synchronously and returns whether the write succeeded; that result is dropped
     * here.
     */
    public void saveSubscribeItemValueToPref(String product_subscribe_item_id, boolean value) {
        getPreferenceEditObject().putBoolean(product_subscribe_item_id, value).commit();
    }
    // Opens the selected item; some items show an interstitial to users without a subscription
    @Override
    public void onItemClick(View view, int position) {
        // Each position from 0 to 28 maps to one activity class; any other position, including -1,
        // matches no case and nothing happens. For example, position 2 only opens SubdD, while
        // position 3 opens SubD and then runs the ad check.
        switch (position) {

            case 0:
                Intent a = new Intent(getContext(), SubA.class);
                context.startActivity(a);
                break;

            case 1:
                Intent b = new Intent(getContext(), SubB.class);
                context.startActivity(b);
                // The flags are checked in order: monthly, then biyearly, then yearly, and the
                // first true one ends the check with no ad. The ad is shown only when all three
                // are false and the current interstitial has finished loading. If it has not
                // loaded, nothing more happens, and the activity has already been started in
                // either case.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 2:
                // Position 2 opens SubdD from package C, while position 3 opens SubD from package
                // D.
                Intent c = new Intent(getContext(), SubdD.class);
                context.startActivity(c);
                break;

            case 3:
                Intent d = new Intent(getContext(), SubD.class);
                context.startActivity(d);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 4:
                Intent e = new Intent(getContext(), SubE.class);
                context.startActivity(e);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 5:
                Intent f = new Intent(getContext(), SubF.class);
                context.startActivity(f);
                break;

            case 6:
                Intent g = new Intent(getContext(), SubG.class);
                context.startActivity(g);
                break;

            case 7:
                Intent h = new Intent(getContext(), SubH.class);
                context.startActivity(h);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 8:
                // Written fully qualified because the simple name SubA is already taken by the
                // import from package A; this one comes from package I.
                Intent i = new Intent(getContext(), com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.I.SubA.class);
                context.startActivity(i);
                break;

            case 9:
                Intent j = new Intent(getContext(), SubJ.class);
                context.startActivity(j);
                break;

            case 10:
                Intent k = new Intent(getContext(), SubK.class);
                context.startActivity(k);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 11:
                Intent l = new Intent(getContext(), SubL.class);
                context.startActivity(l);
                break;

            case 12:
                Intent m = new Intent(getContext(), SubM.class);
                context.startActivity(m);
                break;

            case 13:
                Intent n = new Intent(getContext(), SubN.class);
                context.startActivity(n);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 14:
                Intent o = new Intent(getContext(), SubO.class);
                context.startActivity(o);
                break;

            case 15:
                Intent p = new Intent(getContext(), SubP.class);
                context.startActivity(p);
                break;

            case 16:
                Intent q = new Intent(getContext(), SubQ.class);
                context.startActivity(q);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 17:
                Intent r = new Intent(getContext(), SubR.class);
                context.startActivity(r);
                break;

            case 18:
                Intent s = new Intent(getContext(), SubS.class);
                context.startActivity(s);
                break;

            case 19:
                Intent t = new Intent(getContext(), SubT.class);
                context.startActivity(t);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 20:
                Intent u = new Intent(getContext(), SubU.class);
                context.startActivity(u);
                break;

            case 21:
                Intent v = new Intent(getContext(), SubV.class);
                context.startActivity(v);
                break;

            case 22:
                Intent w = new Intent(getContext(), SubW.class);
                context.startActivity(w);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 23:
                Intent x = new Intent(getContext(), SubX.class);
                context.startActivity(x);
                break;

            case 24:
                Intent y = new Intent(getContext(), SubY.class);
                context.startActivity(y);
                break;

            case 25:
                Intent z = new Intent(getContext(), SubZ.class);
                context.startActivity(z);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;

            case 26:
                Intent za = new Intent(getContext(), SubZA.class);
                context.startActivity(za);
                break;

            case 27:
                Intent zb = new Intent(getContext(), SubZB.class);
                context.startActivity(zb);
                break;

            case 28:
                Intent zc = new Intent(getContext(), SubZC.class);
                context.startActivity(zc);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                }else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }else {
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading into the current
     * interstitial. Loading is asynchronous, so isLoaded stays false until it finishes. It runs
     * once after creation and again after every close, so later clicks can find an ad ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns the context passed to the constructor.
     */
    public Context getContext() {
        return context;
    }
    /**
     * Only stores the context; no ad exists until RecyclerView asks for the first holder.
     */
    public SuplementosAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getItemCount() {
        // The count is read from the shared static list on every call, so rows follow its current
        // contents.
        return DatosSuplementos.gymtotal.size();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_suplementos, parent, false);
        // A new InterstitialAd is made for each holder created, replacing the earlier reference.
        // With ten holders created, ten ads are requested and only the last one can be shown by a
        // click.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.isLoaded();

        // The ad unit id comes from the string resource interstitial_ad_unit_id.
        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));
        // An interstitial is shown once, so closing it triggers a fresh load for the next eligible
        // click.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // Passes this adapter as the ItemClickListener, which is how a row tap reaches
        // onItemClick.
        return new ViewHolder(v, this);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Indexes the same list that getItemCount sizes, so the position is always within range
        // for the current contents.
        DatosSuplementos suplemento = DatosSuplementos.gymtotal.get(position);
        // Glide loads the image for getIdImage asynchronously into the row's ImageView, using the
        // row's own context.
        Glide.with(holder.itemView.getContext()).load(suplemento.getIdImage()).into(holder.imagen);
        holder.name.setText(suplemento.getName());
    }

    /**
     * Holds the two views of one row and relays taps on the whole row to the listener it was
     * given.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView name;
        public ImageView imagen;
        public ItemClickListener listener;
        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            // Looked up once here so binding does not have to search the view tree again.
            name = itemView.findViewById(R.id.name);
            // The image view has the id b1 in list_item_suplementos.
            imagen = itemView.findViewById(R.id.b1);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so it reflects moves since binding. It can
            // be NO_POSITION (-1) while the adapter has pending updates, and -1 matches no case in
            // onItemClick.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
