/*
 * Runs a 10-second countdown before the exercise opened by MainActivity10, shows that exercise's
 * title and GIF, and then moves on to it automatically. The isPaused, isCanceled and timeRemaining
 * fields carry the timer state between handlers. The pause, info, close and share controls set
 * isPaused, and each tick checks the flags and cancels itself. continuar then builds a fresh timer
 * from timeRemaining, and onStop and onStart use resumeOnStart to suspend and restart a running
 * countdown. The arrows jump straight to MainActivity9 or MainActivity10, and the close dialog
 * leaves the routine, showing an interstitial ad to users who have no subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"deprecation", "unused"})
public class Pause_10 extends AppCompatActivity {

    // Default app preferences, read for the "pito" whistle switch and the "voz" speech switch;
    // both count as on while unset.
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    // Countdown length in seconds; it also scales the progress value in every onTick.
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    // Set by any control that must halt the countdown, and cleared only by continuar; ticks read
    // it and cancel themselves.
    private boolean isPaused = false;
    // Set when this screen is being left, so that a pending tick cancels and onStop schedules no
    // resume.
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    // Milliseconds left as of the last tick taken while running; it stays 0 until the first such
    // tick.
    private long timeRemaining = 0;
    // Keeps the live timer so that onStop and continuar can cancel it; continuar replaces it with
    // a new one.
    private CountDownTimer countDownTimer;
    // True only after onStop suspended a countdown that was running; onStart consumes the flag.
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Subscription flags live in this separate file, not in the default preferences that hold the
    // sound switches.
    public static final String PREF_FILE = "MyPrfDB";

    // Mode 0 is Context.MODE_PRIVATE.
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // A key that was never saved reads as false, so an unknown subscription counts as not
    // subscribed and ads stay on.
    public boolean getSubscribeItemValueFromPref(final String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    // commit writes synchronously, and its boolean success result is dropped.
    public void saveSubscribeItemValueToPref(final String key,
                                             final boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when the left arrow goes back. ejercicioName is the upcoming
        // exercise, used for the title, the detail screen and the announcements.
        ejercicio0Name = getResources().getString(R.string.man_m6_8);
        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be read, the view gets no bytes and the screen carries on
            // without animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        ImageView imageView10 = findViewById(R.id.ejer10);
        imageView10.setImageResource(R.drawable.ic_ejercicios);
        imageView10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView11 = findViewById(R.id.image);
        imageView11.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous listener can capture them.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before leaving means onStop sees isPaused and sets no resume, so on
                // return the countdown stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_10.this, DetailActCls.class);
                i.putExtra("titulo", title2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Create an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner and skips loading it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

            mBottomBanner.setVisibility(View.GONE);

        } else {

            setUpBottomBanner();
        }

        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This gives 10 seconds, so timeMillis below is 10 000.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeMillis = 1000 * duration;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the object shows the dialog; closing it does not clear isPaused, so the
                // countdown stays stopped.
                DialogInfoSuperSet DialogInfoSuperSet;
                DialogInfoSuperSet = new DialogInfoSuperSet(Pause_10.this);
            }
        });

        // The timer ticks every 100 ms.
        countDownTimer = new CountDownTimer(timeMillis, 100) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // When a control sets either flag, the countdown calls cancel here on its next
                    // tick, at most 100 ms later. timeRemaining keeps the last value seen while it
                    // was running.
                    if (!isPaused && !isCanceled) {

                        // Integer division floors the seconds, so 9 999 ms shows 9.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is 100, so 10 000 ms gives 100, 7 350 ms gives 73, and
                        // values near the end give 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    } else {

                        cancel();
                    }

            }

                @Override
                public void onFinish() {

                    // The whistle and the spoken name are both skipped only when the user saved
                    // false for them.
                    if(sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(
                                Pause_10.this.getApplicationContext());
                    }

                        if(sharedPref.getBoolean("voz", true)) {
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so back from MainActivity10 does not return here.
                    finishAffinity();
                }
            }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina DialogCerrarRutina;
                // Creating the object shows the close dialog; the pause that follows stops the
                // countdown while it is open.
                DialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown; because isPaused is set, onStop schedules no
                // resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume phrase is spoken here, including when onStart triggers this listener
                // through performClick.
                if(sharedPref.getBoolean("voz", true)) {

                String continuar = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(continuar);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If the countdown was paused before its first tick, this value is 0.
                long timeMillis = timeRemaining;

                // Starts from the saved remainder, while progress is still scaled by the full
                // duration. On finish this timer follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(
                                    Pause_10.this.getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // This only sets the flag; the running timer cancels itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);

                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer, and with isPaused set onStop
                // schedules no resume during the switch.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);

                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity call in onFinish.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial is created per screen. Its listener loads a new ad after each close, so
        // another is ready for a later show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the close dialog asks to show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts when the screen becomes visible again, and a countdown paused by
        // onStop resumes. One the user paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs continuar's listener, so a resume follows the same path,
            // announcement included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused leaves
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it exists before any onStop.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina DialogCerrarRutina;
        DialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // addTestDevice marks the given device id so that it receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        //  To Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        //  To check if ad is loaded.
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
        // The null check guards the case of a layout without the banner view; the same guard
        // appears in onPause and onDestroy.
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // An inner class, so its listeners use the activity's own fields, preference helpers and
    // interstitial.
    private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonBack = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leaves isPaused true, so the countdown stays stopped until continuar
                // is pressed.
                dialog.dismiss();
            }
        });

        final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the routine screen; this one is finished below.
                startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));

                // These are the same three flags that hide the banner; the interstitial is shown
                // only when none of them is set.
                if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                        && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                        && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mInterstitialAd.show();
                }
                // isCanceled is set before finish, so any pending tick cancels and onStop
                // schedules no resume.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the close image, this only dismisses, and the countdown waits for
                // continuar.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
}
