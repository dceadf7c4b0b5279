/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a looping GIF read
 * from assets and a 40-second countdown with a text readout and a progress bar, and it speaks cues
 * through TTSManager when the "voz" preference is on. Pausing is cooperative: the buttons set
 * isPaused or isCanceled, the running timer cancels itself on its next tick, and the resume button
 * builds a new timer from timeRemaining. Subscription flags in the MyPrfDB file decide whether the
 * bottom banner loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Default shared preferences, holding the "voz" (speech) and "pito" (whistle) toggles; both
     * are read with a default of true, so a missing key counts as on.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is used both for the first timer's length (duration * 1000
     * ms) and as the divisor that turns remaining milliseconds into progress.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Every onTick reads these flags, so setting either one stops the timer on its next tick, up
     * to 100 ms later, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continuar button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Private preferences file for subscription flags keyed by SubsActivity ids; it is separate
     * from the default preferences that hold the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject () {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String key) {
        return getPreferenceObject ().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref (String key, boolean val) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject ().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets the pause flag before opening the info dialog; the
                // countdown stays halted until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno13(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // Hides the step icons ejer11 to ejer15; ejer10 is given a tool icon further down.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream open = null;
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. If opening or
            // reading throws IOException, the exception is dropped, the view gets no animation and
            // the rest of onCreate still runs.
            open = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(open);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies are made so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Opens the detail screen, passing the title, description, GIF asset name and
                // video string under the keys "titulo", "desc", "gif" and "video".
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M15.this.startActivity(myIntent);
            }
        });

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the countdown to 40 seconds.
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only set the same GONE state again; when it is false
        // an ad is requested.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            /** If user subscribed monthly plan then hide ads else display ads **/
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                /** If user subscribed bi-yearly plan then hide ads else display ads **/
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    /** If user subscribed yearly plan then hide ads else display ads **/
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            /** If user not subscribed any plan then display ads **/
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time stored by onTick, ticking every 100 ms.
                // Each press cancels the previous timer and creates a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Same arithmetic as the first timer: with duration 40 the divisor is
                            // 400, so l = 12000 gives progress 30.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume cue only when the "voz" toggle is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // The flag is set after the speech request; the running timer sees it and cancels
                // itself on its next tick, leaving timeRemaining at its last value.
                isPaused = true;
            }
        });

        //IMAGEN IZQUIERDA DEL CIRCLE
        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the current timer cancels itself instead of running on after
                // this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String speech2 = ejercicioName;
                    ttsManager.initQueue(speech + speech2);
                }

                // Starts P15 with no transition animation, then finishes so this screen leaves the
                // back stack.
                Intent Left = new Intent(M15.this, P15.class);
                M15.this.startActivity(Left);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //IMAGEN DERECHA DEL CIRCLE
        ImageView Right = findViewById(R.id.right);
        // Hides the right arrow, so the only step navigation from here is the left arrow to P15.
        Right.setVisibility(View.GONE);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the exit confirmation and pauses, so the countdown stops while the dialog
                // is open.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the animation and the countdown before the share chooser covers the
                // screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so the filled part shrinks from the opposite end
        // as progress falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);
        // TTSManager is created here, after the listeners that use it are registered; those
        // listeners run only on later clicks, so ttsManager is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // l is the remaining time in milliseconds, and the text shows whole seconds truncated,
            // for example 39950 shows "39".
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the UI with the remaining time
                    textView.setText(String.valueOf(l / 1000));
                    // duration * 10 turns milliseconds into a 0–100 scale: 40000 / 400 gives 100
                    // at the start and 20000 / 400 gives 50 halfway through.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first timer starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each close, so another one can be loaded for the next
                // show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance creates and shows the exit dialog; callers do not keep the object, and
     * its listeners work on the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon does; the
            // countdown stays paused because every caller sets isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit path opens C5N1E13, may show an interstitial, marks the timer
                    // canceled and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C5N1E13.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref (SubsActivity.yearlyId);
                        }
                    } else {

                        // Shown only when the monthly flag is false; it relies on the ad loaded by
                        // requestNewInterstitial.
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any tick that still runs before destruction cancel
                    // the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the GIF and countdown stay stopped until
                    // continuar on the main screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed () {
        // Back opens the exit confirmation instead of the default finish, pausing the countdown
        // and GIF.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer. It sets the bar to empty, shows the end text,
     * stops the GIF and plays the whistle and speech cues according to their toggles.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle follows the "pito" toggle, which defaults to true when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.end);
            ttsManager.initQueue(speech);
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the interstitial; it is
     * called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request; both listener overrides are empty, so
     * load and close events have no effect here.
     */
    private void setUpBottomBanner () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity lifecycle, including when it was hidden for
        // subscribers.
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
        // countDownTimer is always set in onCreate; canceling it stops further ticks from touching
        // views after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
