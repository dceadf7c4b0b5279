/*
 * Runs one timed exercise screen of a class-10 routine. It shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds in 100 ms ticks, and at zero plays a
 * whistle and a spoken cue before moving on to P6. The pause, exit, info, share and navigation
 * handlers do not cancel the timer themselves. Instead they set the shared isPaused and isCanceled
 * flags, and the running timer cancels itself on its next tick; timeRemaining keeps the last
 * ticked value so the continuar button can restart from it. onStop and onStart use resumeOnStart
 * to suspend a running countdown while the screen is hidden and resume it on return. A bottom
 * banner and an interstitial ad are loaded unless the monthly subscription flag is set in the
 * private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Only ejer11 to ejer15 are looked up here, and all five are hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Countdown length in seconds. It also sets the scale of the progress formula in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that pauses or leaves the screen, and cleared only by the continuar
     * handler.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right and the dialog's salir), so a stale
     * timer can never reach onFinish afterwards.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that was not paused. It starts at 0 and is written only
     * inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer currentTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this file, apart from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_clase_ejercicio);

            // ejercicioNext is the name spoken when moving on to P6, either automatically or
            // through the right arrow.
            ejercicioName = getResources().getString(R.string.z22);
            ejercicioDesc = getResources().getString(R.string.Desc_z22);
            ejercicioGif = "z22.gif";
            ejercicioVideo = "8DfxDglAL5Y";
            ejercicioNext = getResources().getString(R.string.z32);

            // The layout is shared with other exercise screens, so the unused exercise icons are
            // hidden.
            ejer11 = findViewById(R.id.ejer11);
            ejer11 .setVisibility(View.GONE);

            ejer12 = findViewById(R.id.ejer12);
            ejer12 .setVisibility(View.GONE);

            ejer13 = findViewById(R.id.ejer13);
            ejer13 .setVisibility(View.GONE);

            ejer14 = findViewById(R.id.ejer14);
            ejer14 .setVisibility(View.GONE);

            ejer15 = findViewById(R.id.ejer15);
            ejer15 .setVisibility(View.GONE);

            ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_10);


            TextView titulo =  findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);

            // Reads the whole GIF into memory. An IOException is swallowed, which leaves the view
            // without an image, while the later start and stop calls still run.
            try
            {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();

            } catch (IOException ex) {
            }

            // Final copies so that the anonymous click listener below can capture them.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView ejer5 = findViewById(R.id.ejer5);
            ejer5.setImageResource(R.drawable.ic_tool_8);

            LinearLayout detail = findViewById(R.id.info);
            // Pausing before opening the details screen means that onStop finds isPaused already
            // true and does not set resumeOnStart. On return the countdown therefore stays paused
            // until continuar is pressed.
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                 public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(M5.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String durationParam = "40";
            // The countdown is fixed at 40 seconds.
            duration = Integer.parseInt(durationParam);

            ImageView info = findViewById(R.id.buttonInfoClases);

            // Pauses the countdown and the animation, then builds the info dialog for this class.
            info .setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     gifImageView.stopAnimation();
                     isPaused = true;
                     DialogInfoClases10NoEquip des = new DialogInfoClases10NoEquip(M5.this);
                 }
            });

            mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);
            // Only monthlyId decides. When it is true the banner is hidden whatever the other two
            // flags hold; otherwise a banner ad is requested.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner  .setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner  .setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner  .setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }

            ImageView play = findViewById(R.id.continuar);
            play .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // A snapshot of the last ticked value. It is 0 if no unpaused tick has
                    // happened yet.
                    long remainingTime = timeRemaining;
                    // Cancelling the previous timer first keeps a single timer writing
                    // timeRemaining and the views.
                    if (currentTimer != null) {
                        currentTimer.cancel();
                    }
                    // The id continuar resumes and the id pausa pauses. This starts a new timer
                    // from the last stored timeRemaining and clears both flags, so its ticks are
                    // not cancelled straight away.
                    currentTimer = new CountDownTimer(remainingTime, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Same 0 to 100 scale as the first timer in onCreate.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }
                            .start();

                    // "voz" defaults to true, so spoken cues are on unless the setting was stored
                    // as false.
                    if (sharedPref.getBoolean("voz", true)) {
                        String txt_cont = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(txt_cont);
                    }

                }

            });

            ImageView pausa = findViewById(R.id.pausa);
            pausa .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the flag is set here. The running timer notices it on its next tick and
                    // stops, leaving timeRemaining at the last shown value.
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String txt_pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(txt_pause);
                    }
                    isPaused = true;
                }
            });

            ImageView left = findViewById(R.id.left);
            left .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set so that the old timer neither ticks nor finishes. It goes
                    // back to P5 with no transition animation, and finish removes this screen from
                    // the back stack.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        String txt_pause = getResources().getString(R.string.pausa);
                        String prev_exc = ejercicioName;
                        ttsManager.initQueue(txt_pause + prev_exc);

                    }

                    Intent intent = new Intent(M5.this, P5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView right = findViewById(R.id.right);
            right .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same exit pattern as the left arrow, but forward to P6, the same screen that
                    // onCountdownFinish opens.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String txt_pause = getResources().getString(R.string.pausa);
                        String next_exc = ejercicioNext;
                        ttsManager.initQueue(txt_pause + next_exc);
                    }

                    Intent intent = new Intent(M5.this, P6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView buttonClose;
            buttonClose = findViewById(R.id.buttonClose);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The constructor builds and shows the confirm dialog at once; the instance is
                    // not used afterwards.
                    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView share = findViewById(R.id.buttonShare);
            share .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Plain-text share intent sent through a system chooser.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(i,"Share with"));
                }
            });

            progressBar = findViewById(R.id.progressBar);
            // Rotating by 180 degrees makes the bar fill from the opposite end.
            progressBar.setRotation(180);

            textView = findViewById(R.id.timer);

            // Created after the listeners that use it. Those handlers and onCountdownFinish run
            // only after onCreate returns, so ttsManager is set by then.
            ttsManager = new TTSManager();
            ttsManager.init(M5.this);
            // 40 s becomes 40000 ms.
            int durationInMillis = duration * 1000;

            currentTimer = new CountDownTimer(durationInMillis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Pause and exit stop the timer inside a tick, through these flags. Every
                    // handler that leaves or pauses this screen sets them; otherwise this timer
                    // could still reach onFinish and open P6 after the user has moved elsewhere.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor is duration * 10 = 400. With 40000 ms left the result is
                        // 100, with 20000 ms it is 50, and with 399 ms integer division gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }
                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();

            // The listener reloads a fresh interstitial after each one is closed.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            boolean check = mInterstitialAd.isLoaded();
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
        // Runs on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar handler, so an automatic resume also clears both
            // flags, restarts from timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A countdown the user
        // paused, or a screen being left, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick.
            currentTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the close dialog instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Create a method to handle the countdown finish event
    private void onCountdownFinish() {
        // The last tick can leave a small positive value, so the bar is emptied explicitly.
        progressBar.setProgress(0);

        // The "pito" whistle setting also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String txt_pause = getResources().getString(R.string.pausa);
            String next_exc = ejercicioNext;
            // The pause phrase and the next exercise name are queued as one string.
            ttsManager.initQueue(txt_pause + next_exc);
        }

        // Moves on automatically, with no transition animation, and removes this screen from the
        // back stack.
        startActivity(new Intent(M5.this, P6.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Builds a request that registers a test device and loads it into the banner. The listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner .loadAd(adRequest);
        mBottomBanner .setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
            }

        });
    }

    /**
     * Confirms leaving the routine. The dialog is cancelable, so back or an outside tap also
     * dismisses it. Dismissing through cerrar or continuar leaves isPaused true, so the countdown
     * resumes only through the screen's continuar button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to the class list Cl10Act and shows the interstitial unless
                    // monthlyId is set. The nested checks add nothing beyond monthlyId.
                    startActivity(new Intent(getApplicationContext(),Cl10Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                }
                            }
                    } else{
                        mInterstitialAd .show();
                    }
                    // isCanceled makes any pending tick cancel the timer before this screen
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner  != null) {
            mBottomBanner .resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner  != null) {
            mBottomBanner .pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner  != null) {
            mBottomBanner .destroy();
        }
    }

    /**
     * Called from onCreate and after every close, so a loaded ad is ready for the next exit
     * through salir.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
