/*
 * An exercise screen that plays one looping exercise animation from the assets and runs a
 * 25-second countdown, shown as seconds text and a falling progress bar, with optional spoken cues
 * and a closing whistle. The click handlers and both countdown timers share the isPaused,
 * isCanceled and timeRemaining fields. Pausing only sets a flag, and the running timer cancels
 * itself on its next tick; resuming builds a new timer from the saved remaining time. Banner and
 * interstitial ads are loaded only when none of the three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("SpellCheckingInspection")
public class M15 extends AppCompatActivity {

    /**
     * Passed as the test device in both ad requests, the banner one and the interstitial one.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * A separate preferences file that holds the subscription flags; the voice and whistle
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Set once in onCreate, then copied into final locals so the details click handler can pass
     * them to DetailActCls.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown plan counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Checked by every timer tick; when either flag is true the timer cancels itself instead of
     * updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait orientation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// forzar orientación vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here only sets the flag; the running timer stops itself within one 100
                // ms tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the exception is swallowed and the countdown still
        // runs without an animation.
        byte[] gifBytes = null;
        try {
            //noinspection IOResourceOpenedButNotSafelyClosed
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout cdDetalles = findViewById(R.id.info);
        cdDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref= PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent click_in = new Intent(M15.this, DetailActCls.class);
                click_in.putExtra("titulo",title);
                click_in.putExtra("desc",desc);
                click_in.putExtra("gif",gif);
                click_in.putExtra("video",video);
                startActivity(click_in);
            }
        });



        ImageView ej1 = findViewById(R.id.ejer8);
        ej1.setImageResource(R.drawable.ic_tool_8);



        // Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both
        // treated as on when absent.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        // Gives a 25-second exercise, which becomes 25000 ms for the first timer.
        duration = Integer.parseInt("25");


        // Slots 9 to 15 are hidden, so ejer8 is the last indicator shown on this screen.
        ImageView ej9 = findViewById(R.id.ejer9);
        ej9.setVisibility(View.GONE);

        ImageView ej10 = findViewById(R.id.ejer10);
        ej10.setVisibility(View.GONE);

        ImageView ej11 = findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);

        ImageView ej12 = findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);

        ImageView ej13 = findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);


        ImageView ej14 = findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);

        ImageView ej15 = findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);


        //----------------------------AdMob BANNER--------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

              // If any of the monthly, biyearly or yearly flags is true, the banner is hidden;
              // only when all three are false is a banner ad requested.
              if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    } else {
                       if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            mBottomBanner.setVisibility(View.GONE);
                        } else {
                            setUpBottomBanner();
                        }
                    }
                }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags before the new timer starts, so its first tick isn't
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, pausing at 14300 ms resumes with 14 shown and progress 57, that is
                // 14300 / 250 after integer division.
                long durationToUse = timeRemaining;
                // The old timer is cancelled so two timers never tick and write to the same views
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationToUse, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 this is ms / 250: 25000 gives 100, 12500 gives 50,
                            // and values under 250 give 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The cue is spoken only when the voice setting is on, which is its default.
                if (sharedPref.getBoolean("voz",true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });


        ImageView center = findViewById(R.id.pausa);
        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the left button, this neither cancels the timer nor leaves the screen;
                // the flag stops it on the next tick and timeRemaining keeps its last value.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz",true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops for good before this activity is replaced
                // by P15, with the transition animation turned off.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                String speech = getResources().getString(R.string.pausa)+ejercicioName;
                ttsManager.initQueue(speech);
            }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                M15.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // There is no next exercise from this screen, so the forward button is hidden.
        right.setVisibility(View.GONE);


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown and the countdown paused; choosing to stay
                // keeps it paused until continue is pressed.
                new DialogCerrarRutina(M15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses the countdown, since the chooser covers this screen.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so as the progress value falls it empties from
        // the opposite end.
        progressBar.setRotation(180f);

        textView = (TextView)findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        // The speech manager is created here, before any handler can use it; the timer's finish
        // callback depends on it too.
        ttsManager.init(this);


        // 25 seconds gives 25000 ms, ticking every 100 ms.
        final long millisInFuture = duration*1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer; a change to one has to be made
                // in the other.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //----------------------------------------------------------------AdMob FULL SCREEN---------------------------------------------------------------------------------
        //set the ad on the interstitialad instance
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested so an ad is loaded for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial(); // request an ad is done here
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts whenever the activity becomes visible, whatever the pause state
        // is.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation with the same dialog as the close button instead of leaving
        // at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the dialog itself; callers never keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or an outside touch closes the dialog just like the
            // close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button no = dialog.findViewById(R.id.buttonSalir);
            Button si = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit clears the task's activities and opens C5N1E8; the interstitial is
                    // shown only when none of the three subscription flags is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E8.class));
                    if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {} else {
                         if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {} else {
                          if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {} else {
                                mInterstitialAd.show();
                            } } }
                    // Marks the run as cancelled so no timer tick updates the views again.
                    isCanceled = true;
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Staying only closes the dialog; the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }



    /**
     * Called from the finish callback of either timer: it sets the bar to 0, shows the end text,
     * stops the animation, then plays the whistle and speaks the end cue when each setting is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String speech = getResources().getString(R.string.end);
            ttsManager.initQueue(speech);
        }
    }




    //-------------------------------------------------------- ADMOB BANNER--------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Called only for users with no subscription flag set; the listener callbacks do nothing.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)//test device
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // The banner field is set in onCreate, so this guard covers the case where onCreate never
        // reached it.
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
        // Stops the countdown so its ticks don't go on updating views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //----------------------------------------------------AdMob FULL SCREEN-------------------------------------------------------------------------
    private void requestNewInterstitial() {
        // Built the same way as the banner request; it is called once from onCreate and again
        // after each interstitial is closed.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)//test device
                .build();

        mInterstitialAd.loadAd(adRequest2);
    }

}
