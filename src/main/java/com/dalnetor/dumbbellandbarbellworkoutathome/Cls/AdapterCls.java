/*
 * Shows a RecyclerView list of workout classes taken from DatosClases.EJER and sends each tap to a
 * screen chosen by the row position and by subscription flags kept in the private preferences file
 * MyPrfDB. onCreateViewHolder inflates a row, builds a ViewHolder wired back to this adapter as
 * its ItemClickListener, and also creates and loads an interstitial ad. onBindViewHolder fills the
 * row with Glide-loaded images and text. A tap travels from the row view to ViewHolder.onClick and
 * then to onItemClick, which switches on the position. The ad field is shared state: it is set
 * only in onCreateViewHolder and read in onItemClick, so a click relies on a holder having been
 * created first, which any click coming from a row already ensures.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases1;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases2;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases3;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases4;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases5;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases6;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases7;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases8;

/**
 * Adapter and click handler are one object: it is passed into every ViewHolder it creates, so all
 * rows report taps to the same onItemClick.
 */
public class AdapterCls extends RecyclerView.Adapter<AdapterCls.ViewHolder> implements ItemClickListener {

    /**
     * Context passed to the constructor and never replaced; every Intent, preference lookup and ad
     * instance in this class is built from it.
     */
    private final Context context;

    /**
     * Interstitial created in onCreateViewHolder; each call there replaces it with a new instance,
     * so onItemClick shows whichever instance was created last. It stays null until the first
     * holder is created.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Test-device identifier added to every AdRequest built in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the SharedPreferences file holding the subscription flags; both helpers below open
     * this same file, so values written by saveSubscribeItemValueToPref are the ones read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the file by name in private mode on each call instead of keeping a reference; the
     * framework hands back its cached instance for that name.
     */
    private SharedPreferences getPreferenceObject() {
        return getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    /**
     * Returns a new Editor on the same file; a change made through it is stored only once the
     * caller finishes it with commit or apply.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Reads a boolean flag; a key never written yields false, so a user with no stored flag counts
     * as not subscribed and gets the fallback screens in onItemClick.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Stores a flag with commit, which writes to disk on the calling thread before returning, so
     * the next read through getSubscribeItemValueFromPref sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Maps a row position to a screen. Rows 0 to 3 open Cl1Act to Cl4Act for everyone; row 4 opens
     * Cl5Act and may show the interstitial; rows 5 to 23 open Cl6Act to Cl24Act only when the
     * monthly flag is true and otherwise start a fallback screen. Any other position, including
     * the -1 that getAdapterPosition gives while a row has no position, matches default and does
     * nothing. Each case returns after its work, so none falls through to the next.
     */
    @Override
    public void onItemClick(View view, int position) {
        // Example: a tap on the ninth row arrives as position 8; with the monthly flag false it
        // starts SubsActivity, with the flag true it starts Cl9Act.
        switch (position) {
            // Free rows: no preference is read, so these open the same way for every user.
            case 0: {
                Intent intent = new Intent(getContext(), Cl1Act.class);
                context.startActivity(intent);
                return;
            }
            case 1: {
                Intent intent = new Intent(getContext(), Cl2Act.class);
                context.startActivity(intent);
                return;
            }
            case 2: {
                Intent intent = new Intent(getContext(), Cl3Act.class);
                context.startActivity(intent);
                return;
            }
            case 3: {
                Intent intent = new Intent(getContext(), Cl4Act.class);
                context.startActivity(intent);
                return;
            }
            case 4: {
                // Cl5Act is started for every user; the subscription check below only decides
                // whether the interstitial is also shown.
                Intent intent = new Intent(getContext(), Cl5Act.class);
                context.startActivity(intent);


                // Users without a monthly subscription see an interstitial
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    // Uses the instance last assigned in onCreateViewHolder; that instance was
                    // already asked to load there, and onAdClosed requests the next one after each
                    // display.
                    mInterstitialAd.show();
                }

                return;
            }
            // Premium row pattern repeated through position 23: the monthly flag alone decides
            // between the class screen and the fallback, because the other flags are read only
            // once the monthly one is true.
            case 5: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl6Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl6Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl6Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Non-subscribers on this row are sent to SubsActivity, the fallback also used
                    // for positions 6, 8, 10, 11, 13, 15, 17, 19, 21 and 23.
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 6: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl7Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl7Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl7Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 7: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl8Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl8Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl8Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Non-subscribers on this row get VideoRecClases1 instead; positions 7, 9, 12,
                    // 14, 16, 18, 20 and 22 map in that order to VideoRecClases1 through
                    // VideoRecClases8.
                    Intent intent = new Intent(getContext(), VideoRecClases1.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 8: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl9Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl9Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl9Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 9: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl10Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl10Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl10Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 9, the second in the sequence.
                    Intent intent = new Intent(getContext(), VideoRecClases2.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 10: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl11Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl11Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl11Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 11: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl12Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl12Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl12Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 12: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl13Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl13Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl13Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 12, the third in the sequence.
                    Intent intent = new Intent(getContext(), VideoRecClases3.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 13: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl14Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl14Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl14Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 14: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl15Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl15Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl15Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 14, the fourth in the sequence.
                    Intent intent = new Intent(getContext(), VideoRecClases4.class);
                    context.startActivity(intent);
                }
                return;
            }
            case 15: {
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl16Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl16Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl16Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            }
            // From here the cases have no braces; the Intent variables still do not clash because
            // each one is declared inside its own if or else block, so a new case written this way
            // must keep its declarations inside such blocks.
            case 16:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl17Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl17Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl17Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 16, the fifth in the sequence.
                    Intent intent = new Intent(getContext(), VideoRecClases5.class);
                    context.startActivity(intent);
                }
                return;
            case 17:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl18Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl18Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl18Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            case 18:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl19Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl19Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl19Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 18, the sixth in the sequence.
                    Intent intent = new Intent(getContext(), VideoRecClases6.class);
                    context.startActivity(intent);
                }
                return;
            case 19:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl20Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl20Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl20Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            case 20:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl21Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl21Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl21Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 20, the seventh in the sequence.
                    Intent intent = new Intent(getContext(), VideoRecClases7.class);
                    context.startActivity(intent);
                }
                return;
            case 21:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl22Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl22Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl22Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            case 22:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl23Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl23Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl23Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Video fallback for position 22, the last of the eight.
                    Intent intent = new Intent(getContext(), VideoRecClases8.class);
                    context.startActivity(intent);
                }
                return;
            case 23:

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    Intent intent = new Intent(getContext(), Cl24Act.class);
                    context.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        Intent intent1 = new Intent(getContext(), Cl24Act.class);
                        context.startActivity(intent1);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            Intent intent2 = new Intent(getContext(), Cl24Act.class);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Last premium row; like the other odd-numbered premium positions from 5
                    // upward it falls back to SubsActivity.
                    Intent intent = new Intent(getContext(), SubsActivity.class);
                    context.startActivity(intent);
                }
                return;
            // Reached for positions outside 0 to 23, such as NO_POSITION or extra entries if
            // DatosClases.EJER holds more than 24 items; nothing is launched.
            default:
        }

    }

    /**
     * Row holder that looks up its four views once and turns a click anywhere on the row into a
     * call on the listener with the row's current position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public ItemClickListener listener;
        public ImageView image, premium;
        public TextView desc;

        /**
         * The listener is the adapter itself, passed from onCreateViewHolder; if an id is missing
         * from list_item_classe the lookup returns null and onBindViewHolder throws when it uses
         * that field.
         */
        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
            // The click listener is set on the row root, so taps on the row as a whole reach
            // onClick.
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than stored at bind time, so it stays
            // right after items move; during layout changes it can be NO_POSITION (-1), which
            // onItemClick sends to default.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Accessor used by the intents and preference helpers; returns the constructor's context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Only stores the context; the ad is created later, in the first onCreateViewHolder call.
     */
    public AdapterCls(Context context) {
        this.context = context;
    }

    /**
     * Row count is the size of the shared static list, so adding entries to DatosClases.EJER adds
     * rows, but only positions 0 to 23 have click routes.
     */
    @Override
    public int getItemCount() {
        return DatosClases.EJER.size();
    }

    /**
     * RecyclerView calls this whenever it needs a new row view, not once per adapter, so the ad
     * setup below runs again for every holder created.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);

            // Replaces any earlier interstitial in mInterstitialAd with a new one built from the
            // adapter's context.
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.isLoaded();
        // The ad unit id comes from the string resource interstitial_ad_unit_id and is set before
        // the first loadAd in requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getContext().getResources().getString(R.string.interstitial_ad_unit_id));
        // After the user dismisses the ad, a new one is requested so the next show in onItemClick
        // has content loaded.
        mInterstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // Starts the first load for this instance; show in onItemClick can display it only
            // once this load has finished.
            requestNewInterstitial();

        // Passes this adapter as the ItemClickListener so row taps come back to onItemClick.
        return new ViewHolder(view, this);
    }

    /**
     * Builds a new request on each call and loads it into whatever instance mInterstitialAd holds
     * at that moment, so it depends on onCreateViewHolder having assigned the field.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Fills a new or recycled holder with the item at the same index in DatosClases.EJER; position
     * ranges from 0 to getItemCount() minus one.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DatosClases item = DatosClases.EJER.get(position);
        // Glide loads asynchronously and, when a holder is reused, replaces any earlier request
        // aimed at the same ImageView, so a recycled row does not keep a stale image.
        Glide.with(holder.itemView.getContext()).load(item.getImage()).into(holder.image);
        // The premium badge is loaded from the item's getPremium source in the same way as the
        // main image.
        Glide.with(holder.itemView.getContext()).load(item.getPremium()).into(holder.premium);
        // Text fields are set synchronously from the item, unlike the two image loads above.
        holder.name.setText(item.getNombre());
        holder.desc.setText(item.getDesc());
    }
}
