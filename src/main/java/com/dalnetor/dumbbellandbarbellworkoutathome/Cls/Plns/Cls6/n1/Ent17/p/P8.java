/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise GIF from assets and
 * counts down 40 seconds with a text timer and a progress bar. When the countdown ends, it
 * optionally whistles and speaks, then opens M8. The fields isPaused, isCanceled, timeRemaining
 * and resumeOnStart are shared by the timer callbacks, the button listeners and onStart/onStop.
 * Any interruption sets isPaused, and the running timer then stops itself on its next tick. Only
 * continuar, pressed by the user or by onStart, starts a fresh timer from timeRemaining. The
 * banner and interstitial ads load only when the monthly subscription flag stored in MyPrfDB is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts the exercise. Ticks check it and stop the timer, and
     * only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for a neighbouring screen or exiting the routine. A timer that sees it
     * stops on its next tick, and onStop then does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the remaining milliseconds from the last tick that ran while not paused. Continuar
     * restarts the countdown from this value, so it holds zero until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in this named file, apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productId) {
        // Returns false for a product id that was never stored, so an unknown subscription counts
        // as none and ads are loaded.
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown within one tick while
                // the info dialog is open. The user resumes it with continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno17 dialog = new DialogInfoClases6Nivel1Entreno17(P8.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M7. ejercicioName is spoken on finishing or
        // moving forward to M8.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Markers 11 to 15 are hidden, and marker 8 is tinted further down.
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

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. On an IOException the view gets no bytes and
            // the rest of setup still runs.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the colour of the icon's opaque pixels with colorRojo and keeps its
        // shape.
        ejer8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen covers this one, onStop
                // does not set resumeOnStart. Returning therefore leaves the countdown paused
                // until continuar.
                isPaused = true;
                Intent i = new Intent(P8.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. The nested checks set the same
        // GONE state again, so a false monthly flag loads the banner whatever the other two hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is 40 seconds, so millisInFuture is 40000.
        duration = Integer.parseInt("40");
        int millisInFuture = duration * 1000;

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, so a pause or cancel flag takes effect within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long remainingTimeInMillis) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39". Progress is remaining /
                    // 400 for a 40-second duration: 40000 gives 100 and 20000 gives 50.
                    textView.setText(String.valueOf(remainingTimeInMillis / 1000));
                    int progress = (int) (remainingTimeInMillis / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTimeInMillis;
                }else {
                    // A paused or canceled timer stops itself here without updating timeRemaining,
                    // which keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" settings default to true when they have never been saved,
                // so whistle and speech are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from M8 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown first, and then the countdown is paused. Closing
                // or continuing in the dialog does not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming speaks the resume string when voice is enabled. This also happens when
                // onStart triggers this click automatically.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing cancels the earlier timer and starts a new one from timeRemaining.
                // isPaused and isCanceled are cleared first, or the new timer would cancel on its
                // first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, pausing at 23400 ms starts a new 23400 ms timer. The bar then
                // continues from 58 because the progress formula still divides by 10 × duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long remainingTimeInMillis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTimeInMillis / 1000));
                            // Uses the full duration rather than this timer's length, so progress
                            // values line up with the first timer.
                            int progress = (int) (remainingTimeInMillis / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTimeInMillis;

                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The finish path matches the first timer: optional whistle, spoken name,
                        // empty bar, then move to M8.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text =ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P8.this, M8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer here. The next tick sees isPaused and stops
                // it, leaving timeRemaining at the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick and onStop does
                // not schedule a resume for this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P8.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish removes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling as left, but it moves forward to M8, the screen the countdown
                // itself ends on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so an ad is ready the next time the routine is exited.
                requestNewInterstitial();
            }
        });
        // Starts the first load now so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown that onStop paused. One the user paused stays
        // paused until continuar is pressed.
        gifImageView.startAnimation();
        // Cleared before performClick so this resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running. User pauses and navigation away are
        // left as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, since ticks may not be delivered
            // while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog as a side effect of construction. Callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or an outside touch dismisses it and leaves
            // the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Finishes the task's stacked screens, opens the workout overview and shows
                    // the interstitial unless the monthly flag is set. The nested checks do
                    // nothing.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled so any remaining tick stops it and onStop does
                    // not arm a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    private void requestNewInterstitial() {
        // Requests are tagged with a test device id, which the ads library uses to serve test ads
        // to that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mBottomBanner.loadAd(adRequest1);
        // The listener's callbacks are empty, so load and close events have no effect here.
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
        // Forwards the activity lifecycle to the banner, which exists only if the layout provided
        // it.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
