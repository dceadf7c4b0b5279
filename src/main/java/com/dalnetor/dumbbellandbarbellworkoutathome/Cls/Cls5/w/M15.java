/*
 * Runs one timed exercise set on screen. It shows the exercise title and a looping GIF read from
 * the app's assets, then counts 35 seconds down on a text view and a progress bar, with spoken
 * cues and a whistle that the user can switch on or off. The timer's onTick and the click handlers
 * share the isPaused and isCanceled flags: a handler never stops the timer directly, it sets a
 * flag and the next tick cancels the timer. Continuing builds a new timer from timeRemaining. A
 * flag saved per subscription item decides whether the banner and exit interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;

    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Every timer built here reads both flags on each tick and cancels itself once either is true,
     * so a pause takes effect within about one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond count stored by a running tick. The continue button restarts the
     * countdown from this value, so a pause loses less than one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Holds the per-item subscription flags, apart from the default preferences in sharedPref that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Mode 0 is MODE_PRIVATE. Going through the application context means the reader and the
     * editor always open the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // reads the subscription flag of an item from the pref object
    public boolean getSubscribeItemValueFromPref(String item_ID) {
        // A key that was never saved reads as false, so an item with no saved flag counts as
        // unsubscribed and ads are shown.
        return getPreferenceObject().getBoolean(item_ID, false);
    }

    // saves the subscription flag of an item on the pref object
    public void saveSubscribeItemValueToPref(String item_ID, boolean isSubscribe) {
        // commit writes synchronously and returns whether it succeeded; that result is discarded
        // here.
        getPreferenceEditObject().putBoolean(item_ID, isSubscribe).commit();
    }



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The exercise data is fixed for this screen: the name and description come from string
        // resources, and the GIF asset name and video id are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z92);
        ejercicioDesc = getResources().getString(R.string.Desc_z92);
        ejercicioGif = "z92.gif";
        ejercicioVideo = "-yK3pmNJ6eI";

        // Of the eight strip icons, ejer8 alone stays visible; ejer9 to ejer15 are removed from
        // the layout.
        ejer9 = (ImageView) findViewById(R.id.ejer9);ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory at once. If the asset can't be opened, the view
            // stays empty and onCreate carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // These locals are captured by the anonymous info listener so the detail screen receives
        // the exercise data.
        String MG = ejercicioName;
        String MDesc = ejercicioDesc;
        String MGif = ejercicioGif;
        String MVideo = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // Only the flag is set, so the running timer cancels itself on its next tick; the
                // countdown resumes only through the continue button, not on return from the
                // detail screen.
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", MG);
                intent.putExtra("desc", MDesc);
                intent.putExtra("gif", MGif);
                intent.putExtra("video", MVideo);
                startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration in seconds sets the starting time (35 × 1000 = 35000 ms) and also the
        // progress divisor used in every onTick.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5NoEquip(M15.this);
            }
        });

        // get the ad banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // if free version, send request to show ads
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // show the ad banner
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                mBottomBanner.setVisibility(View.GONE);
                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; onTick no longer updates timeRemaining
                // once a flag is set.
                long quedan = timeRemaining;
                // Resumes from the last remaining time the previous timer stored; that timer is
                // cancelled first if it still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer replaces the field so that later pauses, onDestroy and any further
                // continue act on it rather than on the cancelled one.
                countDownTimer = new CountDownTimer(quedan, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // The divisor is duration × 10 = 350, so 35000 ms left gives 100 and
                            // 17500 ms gives 50, a percentage of the full set.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // A missing "voz" key counts as true, so spoken cues are on by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String seguir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(seguir);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the current timer stops on its next tick before this
                // activity hands over to P15 and finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(pausa + nextEx);
                }
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                // Turns off the transition animation so P15 appears in place of this screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the new instance needs no
                // further calls.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        // The progress bar and the timer text must be assigned before the first timer starts,
        // because its ticks write to both. The 180° rotation flips the bar so it runs from the
        // opposite end.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // TTS is created after the listeners are registered; they use it only on a click, which
        // can't arrive before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int tiempo = duration * 1000;
        // The first timer starts at once from the full duration, with ticks every 100 ms; its
        // callbacks match the ones the continue button builds.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //set up ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String ad_unit_key = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(ad_unit_key);
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so the next show has a loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press no longer finishes the activity directly; it pauses the countdown and asks
        // for confirmation through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once the countdown reaches zero. It clears the bar and shows the end text, then plays
     * the whistle and speaks the end text, each unless its preference ("pito", "voz") is set to
     * false.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String fin = getResources().getString(R.string.end);
            ttsManager.initQueue(fin);
        }
    }


    /**
     * A confirmation dialog for quitting the routine. Creating an instance shows it at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by an outside touch, and the close and continue buttons, only
            // close the dialog. The countdown stays paused until the continue button on the screen
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl5Act, shows the interstitial if the monthly flag is unset, marks the
                    // countdown cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl5Act.class));
                    // if free version, then show the ad
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //no hace falta ningun código
                        } else {
                            if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //no hace falta ningun código
                            }
                        }
                    }
                    // Set before finish so that no tick updates the views once the activity is
                    // closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the next interstitial
     * into the shared instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is unset. It loads the banner with the same test-device
     * request; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // get the ad request and set test devices
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // load the banner
        mBottomBanner.loadAd(adRequest);
        // add listener for ad state changes
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The null check covers calls made before onCreate has assigned the banner.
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
        // Stops whichever timer is current so no tick or onFinish reaches the views or TTS of a
        // destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
