/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a GIF loaded from
 * assets, and counts down 40 seconds with a text timer and a progress bar. When the count reaches
 * zero it may whistle and speak the name, then starts M8 and finishes the task. Every button, the
 * lifecycle callbacks and the tick callback share the isPaused and isCanceled flags; a tick that
 * sees either flag set cancels its timer, and resuming builds a fresh timer from timeRemaining.
 * The bottom banner is loaded, and the interstitial shown on exit, only when none of three stored
 * subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;


    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and cleared only by continuar. Any tick that sees
     * it set cancels its timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through prev, next or the exit dialog. onStop checks it so such a departure
     * is not treated as a pause to resume later.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes exactly that
     * case.
     */
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;


    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Missing keys read as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String idOfItem) {
        return (getPreferenceObject().getBoolean(idOfItem, false));
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public void saveSubscribeItemValueToPref(String idOfItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and returns a success flag, which is ignored here.
        editor.putBoolean(idOfItem, value).commit();
    }

    /**
     * ejercicioName is both the title and the name spoken when moving on to M8; ejercicio0Name is
     * spoken only when going back to M7.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation does not recreate the activity and restart the countdown
        // from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info_dialog = findViewById(R.id.buttonInfoClases);
        info_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused makes the next tick cancel the countdown,
                // which stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno20(P8.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z53);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        // Views ejer11 to ejer15 are hidden here, while ejer8 is given an icon and a red tint
        // below.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        final TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array for the view. On IOException the view gets no
        // bytes and onCreate carries on.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Captured as finals at this point, so the listener sends these values even if the fields
        // change later.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {

                    mBottomBanner.setVisibility(View.GONE);
                } else {

                    // Reached only when all three flags are false, so subscribers never load the
                    // banner.
                    setUpBottomBanner();
                }
            }

        }


        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the sound settings: "pito" gates the whistle and "voz" gates
        // speech. Each reads as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds: 40.
        int getTimeDurationFromTimerForThisFragment = Integer.parseInt("40");
        duration = getTimeDurationFromTimerForThisFragment;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as it empties.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);


        // Initialised here, before any callback below queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(P8.this);


        // 40 * 1000 = 40000 ms for the first countdown.
        long duration1 = duration * 1000;
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated; at l = 39950 the text shows 39.
                    textView.setText(String.valueOf(l / 1000));
                    // Maps remaining milliseconds onto 0 to 100. With duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progres = (int) (l / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = l;
                } else {
                    // Most buttons only set flags and never cancel the timer directly; the next
                    // tick after isPaused or isCanceled is set does it here.
                    cancel();
                }


            }

            // Runs when the countdown reaches zero. finishAffinity also finishes the activities
            // below this one in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                // Zero animations make the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Dismissing the dialog does not restart the
                // countdown.
                new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Shares the store link as plain text through a chooser, after pausing the
                // countdown.
                Intent intentCompartir = new Intent(Intent.ACTION_SEND);
                intentCompartir.setType("text/plain");
                intentCompartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentCompartir, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume prompt before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field duration, which is why the tick below uses
                // P8.this.duration as the progress divisor. It holds the milliseconds still to
                // run.
                long duration = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // With timeRemaining at 25000, the bar restarts at 25000 / 400 = 62,
                            // continuing from where it stopped rather than from 100.
                            int progres = (int) (l / (P8.this.duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }


                    }

                    public void onFinish() {
                        // Like the first timer, this one checks "voz" before speaking the name and
                        // "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only sets the flag. The running timer cancels itself on its next tick, leaving
                // timeRemaining at the last tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
            }
        });


        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // isCanceled keeps onStop from scheduling a resume for a screen being left, and it
                // stops the current timer on its next tick.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the countdown's finishAffinity().
                finish();
            }
        });


        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown. It acts like reaching zero, but without the whistle
            // and with finish() instead of finishAffinity().
            @Override public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Built on the application context, with its ad unit id read from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();

        // Each close loads the next ad, so a later exit can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts in onCreate, so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF even when isPaused is still true. A countdown paused by onStop
        // resumes; one the user paused stays stopped until continuar is pressed.
        gifImageView.startAnimation();
        // Replays the continuar click, so resuming also speaks the resume prompt when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A user pause, or a departure through
        // prev, next or exit, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        // The GIF stops here; a running countdown was paused above.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {


        // Back is routed to the exit dialog. super.onBackPressed is not called, so back alone
        // never closes the screen.
        new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation in its constructor; creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {


            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as buttonCerrar and the dialog's continuar do.
            // None of these restart the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this activity and the ones below it that share its affinity, then
                    // opens Clase6Nivel1Entreno20.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);


                    // The interstitial is only shown without any subscription
                    boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribed) {
                    } else {
                        isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribed) {
                        } else {
                            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubscribed) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the screen as left, so onStop does not schedule a resume and any
                    // remaining tick cancels its timer.
                    isCanceled = true;
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {


                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }


    /**
     * Uses the same request setup as the banner, with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner; called only when no subscription flag is set.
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


    /**
     * Ties the banner's refresh to this activity being in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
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
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
