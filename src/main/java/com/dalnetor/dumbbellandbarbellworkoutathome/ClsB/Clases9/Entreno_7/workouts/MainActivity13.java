/*
 * Runs one timed exercise screen of a workout. It shows an animated demo loaded from assets,
 * counts down 35 seconds with a progress bar and a seconds label, then moves on to a pause screen.
 * Buttons, dialogs and lifecycle methods stop a countdown only through the shared isPaused and
 * isCanceled flags: each tick checks them and cancels its own timer. timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. Voice prompts and the
 * whistle depend on default preferences, while ads depend on subscription flags kept in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags; voice and whistle settings are read
     * from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // payment purchase
    public boolean getSubscribeItemValueFromPref(String Key) {
        // A key that was never saved reads as false, so a device with no stored purchase counts as
        // unsubscribed and gets ads.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(Key, false);
    }
    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(Key, value);
        // commit writes synchronously before returning, so a read made right after this call sees
        // the new value.
        edit.commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate; every handler that speaks needs that to
     * have run first.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the next tick of the running timer sees
     * it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; onStop checks it together with isPaused so that no resume
     * is scheduled for a screen that is closing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was neither paused nor canceled; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the timer length and also scales the progress
     * calculation.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause prompt when the user moves forward or the countdown ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_20);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_20);
        ejercicioGif = "barra_m3_20.gif";
        ejercicioVideo = "1FDYUAsPMV8";
        ejercicioNext = getResources().getString(R.string.barra_m3_20);

        ImageView btnbackground = (ImageView)findViewById(R.id.image);
        btnbackground.setImageResource(R.drawable.clases_b_09);

        TextView titulotxt = (TextView)findViewById(R.id.titulo);
        titulotxt.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStreamHeartBeat;
            // The view takes a byte array, so the whole GIF is read into memory. If the asset
            // cannot be opened, the exception is swallowed, the view stays empty and the timer
            // still runs.
            inputStreamHeartBeat = getAssets().open(ejercicioGif);

            byte[] bytesHeartBeat = IOUtils.toByteArray(inputStreamHeartBeat);
            gifImageView.setBytes(bytesHeartBeat);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //detail ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgherramienta = (ImageView)findViewById(R.id.ejer13);
        imgherramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detailA = (LinearLayout)findViewById(R.id.info);
        detailA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stops on its next tick. After returning from the detail screen it
                // stays stopped until continue is pressed, because onStop sees isPaused already
                // set and schedules no resume.
                isPaused = true;

                Intent detalle = new Intent(MainActivity13.this, DetailActCls.class);
                detalle.putExtra("titulo", titu);
                detalle.putExtra("desc", des);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeString = "35";
        // 35 seconds, which becomes a 35000 ms timer further down.
        duration = Integer.parseInt(timeString);

        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno7 info = new DialogInfoClase9Entreno7(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone hides the banner and skips loading any banner ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // load admob banner bottom
            setUpBottomBanner();
        }
        // The biyearly and yearly flags are consulted only when the monthly flag is set, and
        // either one hides the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {}
            }
        } else {}

        ImageView btnstart = (ImageView) findViewById(R.id.continuar);
        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the time left when the last timer stopped; the new timer counts down
                // from it rather than from the full duration.
                final long remaining = timeRemaining;

                // The old timer is cancelled so that two timers never write to the same label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on each 100 ms tick, so a paused timer may still
                        // run up to one tick before it cancels.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 35: the divisor is 350, so 35000 ms
                            // gives 100, 17500 ms gives 50 and values under 350 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEj = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextEj );
                }
            }
        });

        ImageView btnstop = (ImageView) findViewById(R.id.pausa);
        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEj = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextEj );
                }
                // The timer stops on its next tick, and timeRemaining keeps the last value for the
                // continue button.
                isPaused = true;
            }
        });

        ImageView btnprevious = (ImageView) findViewById(R.id.left);
        btnprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and onStop,
                // which runs once this screen is hidden, does not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausas = getResources().getString(R.string.pausa);
                    String previous = ejercicioName;
                    ttsManager.initQueue(pausas + previous);
                }

                Intent previous_Activity = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(previous_Activity);
                // The screen switch has no transition animation, and finish removes this screen so
                // Back does not return to it.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnnext = (ImageView) findViewById(R.id.right);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same shutdown as the previous button, but it leads forward to Pause_14.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausas = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausas + next);
                }

                Intent next_Activity = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(next_Activity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnclose = (ImageView) findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown inside its constructor.
                DialogCerrarRutina cancelarentrenamiento = new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                // The timer stays paused when the dialog is closed or continued; only the continue
                // button restarts it.
                isPaused = true;
            }
        });

        ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the side from which the shrinking progress is drawn.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must run before any initQueue call made by the handlers or by onCountdownFinish.
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, counted down in 100 ms ticks.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        // Starts as soon as the screen is created, with the same tick logic as the continue
        // button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused  || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // Built with the application context rather than the activity.
        mInterstitialAd = new InterstitialAd(MainActivity13.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(MainActivity13.this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so that a later show has a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the exit button calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once. performClick runs
        // the continue handler, which restarts from timeRemaining, restarts the GIF and speaks if
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for resuming; one already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving, and pauses the exercise behind it.
        DialogCerrarRutina cancelarentrenamiento = new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation that builds and shows itself on construction. Of its three buttons, only
     * the exit button leaves the workout; the close icon and continue button just dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Goes back to this workout's class list.
                    Intent mainclases = new Intent(getApplicationContext(), Clase9ActivityEntreno7.class);
                    startActivity(mainclases);

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // set, the nested checks show nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so onStop does not arm a resume for a screen that is
                    // closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

    /**
     * Shared end-of-exercise path, called from the onFinish of both timers. It ends like the next
     * button but can also play a whistle.
     */
    private void onCountdownFinish() {

        // The last tick may have left the bar above zero, so it is emptied explicitly.
        progressBar.setProgress(0);

        // The whistle defaults to on when the preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausas = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausas + next);
        }

        // The finished exercise leads to the same pause screen as the next button.
        Intent next_Activity = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(next_Activity);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device when building the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }

        });
    }

    /**
     * Forwards the lifecycle to the banner so its ad activity follows the screen's visibility.
     */
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Test-device id used in both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a request with the same test device as the banner; called once from onCreate and
     * again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
