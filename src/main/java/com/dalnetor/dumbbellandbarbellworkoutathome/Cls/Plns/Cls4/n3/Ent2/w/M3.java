/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF read from the app's assets and a 50-second countdown with a progress bar, with optional
 * spoken and whistle cues. When the countdown ends it opens P4; the left and right buttons jump to
 * P3 or P4. Click handlers, timer callbacks and lifecycle methods share the isPaused, isCanceled,
 * timeRemaining and resumeOnStart fields to pause, resume and stop the countdown. A bottom banner
 * and an interstitial ad are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * While either flag is true, the next tick of the running timer cancels it instead of updating
     * the display. Pausing therefore takes effect on the following tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It sets the first timer to duration * 1000 ms and scales the
     * progress bar value.
     */
    private int duration;
    /**
     * Updated on every active tick, so it holds the time left when the timer was last paused. The
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by onStart to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Preference Object
     * */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * The `ejercicioNext` value is the next exercise's name, spoken when moving forward to P4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //ADMOB VALUES
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this private preference file, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    //Get PREMIUM VALUES PREFERENCE.
    public boolean getSubscribeItemValueFromPref(String Item) {
        // A flag that was never saved reads as false, so ads show until a subscription value has
        // been stored as true.
        return getPreferenceObject().getBoolean(Item, false);
    }

    //Save BILLING VALUES TO PREFERENCE.
    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        // commit() writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(Item, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn_info = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor is left to show it. Setting isPaused makes the running
                // timer cancel itself on its next tick, so the user must press continue
                // afterwards.
                DialogInfoClases4Nivel3Entreno2 dialog = new DialogInfoClases4Nivel3Entreno2(M3.this);
            }
        });

        ejercicioName = getString(R.string.z78);
        ejercicioDesc = getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getString(R.string.z01);

        int drawable = R.drawable.clases_04;
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(drawable);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be read, the exception is swallowed and the screen stays without an
        // animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        int drawableID3 = R.drawable.ic_tool_8;
        ImageView img3 = (ImageView) findViewById(R.id.ejer3);
        img3.setImageResource(drawableID3);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                // DetailActCls receives the exercise's title, description, GIF asset name and
                // video id under these keys.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView img11 = (ImageView) findViewById(R.id.ejer11);
        img11.setVisibility(View.GONE);

        ImageView img12 = (ImageView) findViewById(R.id.ejer12);
        img12.setVisibility(View.GONE);

        ImageView img13 = (ImageView) findViewById(R.id.ejer13);
        img13.setVisibility(View.GONE);

        ImageView img14 = (ImageView) findViewById(R.id.ejer14);
        img14.setVisibility(View.GONE);

        ImageView img15 = (ImageView) findViewById(R.id.ejer15);
        img15.setVisibility(View.GONE);

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration2 = "50";
        duration = Integer.parseInt(duration2);

        //START ADMOB BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner stays hidden
        // whatever the other flags hold; otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView btn_continue = (ImageView) findViewById(R.id.continuar);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags before creating the timer matters. A still-set flag would
                // make the new timer cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is created from the saved remainder after the previous one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the stored remainder, for example 23,400 ms if the user paused
                // 26.6 seconds into a 50-second exercise.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // If not paused or canceled
                            // Display Countdown

                            textView.setText( String.valueOf( millisUntilFinished / 1000 ) );

                            // Animate ProgresBar
                            int animateTo = (int) ( millisUntilFinished / (duration * 10) );
                            // With duration 50 the divisor is 500. For example, 25,000 ms left
                            // gives 50, and 50,000 ms gives 100.
                            progressBar.setProgress(animateTo);

                            timeRemaining = millisUntilFinished;
                        } else { // If paused or canceled
                            // Stop Countdown
                            cancel();
                        }
                    }

                    public void onFinish() {
                        M3.this.onCountdownFinish();
                    }
                }.start();
                // Speech is queued only when the "voz" preference is true or unset.
                if(sharedPref.getBoolean("voz", true)){
                    String text = M3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btn_pause = (ImageView) findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String text = M3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer keeps existing and cancels itself on its next tick, while
                // timeRemaining keeps the last value for the continue button.
                isPaused = true;
            }
        });

        ImageView btn_atras = (ImageView) findViewById(R.id.left);
        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the old timer's callbacks from
                // touching the views once this activity is finishing.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = M3.this.getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed directly by the current
                    // exercise name, with no separator added.
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the switch between exercise
                // screens looks instantaneous.
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_next = (ImageView) findViewById(R.id.right);
        // Moves forward to P4 by the same steps as onCountdownFinish, but without the whistle.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = M3.this.getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing here means dismissing it
                // leaves the countdown stopped until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share = (ImageView) findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent intent =   new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so its shrinking value is drawn draining from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Must be initialised before any handler or onCountdownFinish queues speech. The listeners
        // above only run after onCreate returns, so they find it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start Timer
        int seconds = duration * 1000;
        // 50 seconds gives 50,000 ms. The displayed text uses integer division, so 49,900 ms shows
        // "49".
        countDownTimer = new CountDownTimer(seconds, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    int animateTo = (int) ( millisUntilFinished / (duration * 10) );
                    progressBar.setProgress(animateTo);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                M3.this.onCountdownFinish();
            }
        }.start();

        //START INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new ad whenever one is closed keeps an ad ready for the next time the exit
        // dialog's "salir" button is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whether or not the timer resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears the flags and builds a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. A countdown the user had paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen; it opens the exit dialog and pauses
     * the countdown instead.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from both timers' onFinish. It resets the bar, plays the whistle if "pito" is on or
     * unset, announces the next exercise and replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String text = M3.this.getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        M3.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device. The listener's callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Initializing an instance of the AdRequest.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Request to load a BOTTOM banner ad.
        mBottomBanner.loadAd(adRequest);

        //Listener to monitor the state of the Bottom banner.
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
        // The checks guard the case where findViewById found no banner view.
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

    //START INTERTITIAL IF
    private void requestNewInterstitial() {
        // Each call builds a fresh request and starts loading a new interstitial into the same
        // object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the user dismiss it by tapping outside or pressing back, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close only dismisses the dialog; the countdown stays paused until the continue
            // button is used.
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task before
                    // opening C4N3E2.
                    M3.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E2.class));

                    // The interstitial is shown only when the monthly flag is false, the same rule
                    // that controls the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so any tick that arrives after the
                    // activity starts closing cancels the timer.
                    isCanceled = true;
                }
            });

            // Like close, continue only dismisses; it does not restart the countdown.
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
