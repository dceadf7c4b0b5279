/*
 * Runs one timed exercise screen. On creation it shows the exercise name, an animated GIF read
 * from assets and a header image, then starts a 20-second countdown that updates a text timer and
 * a reversed progress bar. When the countdown runs out it moves to the P15 screen. The pause,
 * continue, navigation and dialog handlers share isPaused, isCanceled and timeRemaining with the
 * timer callbacks: a tick that sees either flag set cancels its own timer, and continue builds a
 * fresh timer from the last remaining time. onStop and onStart carry a running countdown across
 * the screen going to the background. Spoken cues and the whistle depend on the "voz" and "pito"
 * preferences, which default to on, and ads depend on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    // Test Device //
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //TTS
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set once in onCreate. It sets both the countdown length and the
     * divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back. The next timer tick sees it and cancels the
     * timer, so the countdown stays stopped until continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting the routine. Ticks treat it like isPaused and
     * cancel, so a stale timer cannot fire onCountdownFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining= 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only runs the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    // Exercise data //
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Holds the subscription booleans keyed by subscription id. This file is separate from the
     * default preferences in sharedPref, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subItemSKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subItemSKU, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Stops the GIF and sets isPaused, so the running timer cancels on its next tick and stays
        // stopped until continue is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(M7.this);
            }
        });

        // Set Data //
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        //Nombre siguiente ejercicio//
        ejercicioNext = getResources().getString(R.string.z37);

        // Image //
        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Titulo //
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif //
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory for the view. On an IOException the view is simply
        // left without animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Open Detail Activity //
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with this exercise's data and pauses the countdown as it leaves.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String wert = "20";
        // With "20", the countdown below runs 20 × 1000 = 20000 ms.
        this.duration = Integer.parseInt(wert);

        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded. When it is true the banner
        // is hidden, and the nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is made, so two timers never tick at
                // once or both call onCountdownFinish.
                long totalMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Remaining time as a percentage of the full duration. With duration
                            // 20 the divisor is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int value = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(value);
                            // Only updated while active, so after a pause it still holds the time
                            // at which the user stopped.
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            // Flags are the only way the other handlers stop this timer; the timer
                            // cancels itself once it sees them.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the continue cue. ttsManager is always set by then, because listeners
                // only run after onCreate has finished.
                if(sharedPref.getBoolean("voz", true))
                {
                    String contar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contar);
                }
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The timer is not cancelled here; it stops on its next tick, at most one 100 ms
                // interval later.
                isPaused = true;
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so any pending tick cancels the timer before this screen is
                // left for P7.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.pausa);
                    String nlg1 = pause + ejercicioName;
                    ttsManager.initQueue(nlg1);
                }

                // Go to the previous screen
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Passing zero for both transitions makes the switch between exercise screens
                // happen without animation.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Same as the left button, but it announces and opens the next exercise (P15), the
                // same target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.pausa);
                    String nlg1 = pause + ejercicioNext;
                    ttsManager.initQueue(nlg1);
                }

                // Go to the next screen
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit confirmation and pauses. Choosing continue in the dialog does not
                // restart the timer.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Rutin//
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page address as plain text through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // flip the progress bar so it empties from the other side
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set, but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown: 20 s, ticking every 100 ms, with the same tick and finish logic as
        // the continue handler.
        final int segundos = this.duration;
        // countdown length in milliseconds
        final int millisInFuture = segundos * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100){

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    int value = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // After each close the listener loads a new interstitial, so a later show has a fresh
        // request behind it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Re-runs the continue handler, which restarts the GIF, clears both flags, rebuilds the
        // timer from timeRemaining and speaks the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is recorded for resumption. One the user paused or navigated
        // away from stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flags, since ticks may not arrive while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave immediately. It shows the exit confirmation and pauses, like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached from whichever timer completes, either the first one or one rebuilt by continue. It
     * resets the bar, plays the whistle and speaks the next exercise name if those settings are
     * on, then replaces this screen with P15.
     */
    private void onCountdownFinish(){
        // Reset progress bar
        progressBar.setProgress(0);

        // Buzzer sound
        if(sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true))
        {
            String text = getResources().getString(R.string.pausa);
            String nlg1 = text + ejercicioNext;
            ttsManager.initQueue(nlg1);
        }

        // Go to the next screen
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Loads the banner with the test device registered on the request. The listener callbacks are
     * empty.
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
     * The null checks guard the banner's lifecycle calls; setUpBottomBanner is only reached for
     * non-subscribers.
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
            mBottomBanner.destroy();
        }
    }


    /**
     * Called once at creation and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing it builds and shows the exit dialog. As an inner class it uses this activity's
     * preferences, flags and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //quitar titulo//
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by tapping outside leaves the countdown paused, just like the
            // close and continue buttons inside.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exits the routine: it opens the routine overview, shows the interstitial when the
            // monthly flag is false, then finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        //Mensual
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            //6 Meses
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                                //Anual
                            }
                        }
                    }else
                    {
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick. The dialog is then dismissed and
                    // this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog. The countdown resumes only through the continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
