/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise's title and a looping
 * GIF from assets, plus a progress bar and seconds text. The countdown stops only through the
 * shared isPaused and isCanceled flags, which the timer checks on each tick. Resuming builds a new
 * timer from the saved timeRemaining. When the countdown ends, or the right arrow is pressed,
 * MainActivity6 opens; the left arrow opens MainActivity5. Subscription flags in a private
 * preferences file decide whether the bottom banner loads and whether an interstitial shows when
 * the routine is left.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to every ad request this class builds, for the banner and the interstitial, through
     * addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Name of the preferences file that the subscription helpers below read and write; it is
     * opened with mode 0, which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so a device with no stored subscription
     * counts as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit() writes synchronously; its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, value).commit();
    }


    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that should halt the countdown. A running timer sees it within one 100
     * ms tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrows and the exit dialog, which leave this screen. onStop uses it to tell
     * leaving apart from going to the background.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, so resuming restarts from at most 100 ms later than
     * where the countdown stopped.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running at that moment. onStart uses it to restart the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left arrow and the finish cue
        // speak the same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        String gifName6 = ejercicioGif;

        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view is
        // left without an animation; the rest of the screen still works.
        try {
            byte[] bytes6 = IOUtils.toByteArray(getAssets().open(gifName6));
            gifImageView.setBytes(bytes6);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies for the anonymous click listener below, which reads these values when the
        // info panel is tapped.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen. Because isPaused is already true
        // when onStop runs, resumeOnStart stays false, and the countdown remains paused on return
        // until continue is pressed.
        info.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false the banner loads, even if the other two
        // flags are true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //Ads Cargar
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // Rest length in seconds. Each progress value below is divided by duration * 10, so
        // changing this keeps the bar's scale at 100 down to 0.
        duration = Integer.parseInt("60");
        progressBar = findViewById (R.id.progressBar);
        // The bar is turned 180 degrees, so it empties from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = findViewById (R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s * 1000 = 60000 ms, the first timer's total length. It ticks every 100 ms.
        long duration1 = (duration * 1000);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;

                new DialogInfoClase9Entreno13(Pause_6.this);
            }
        });


        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                // Checked on every tick because pause, close and the arrows only set these flags;
                // the timer cancels itself here.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 59950 ms shows "59", and the last second shows
                    // "0".
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // Maps milliseconds left onto 100..0. For example, 60000 / (60 * 10) = 100,
                    // and 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and spoken exercise name are on by default; they are skipped only when the
            // "pito" or "voz" preference is saved as false.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress (0);
                Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so back from MainActivity6 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog opens first, then the countdown is flagged as paused. Closing the
                // dialog with its X or continue button leaves it paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation ();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Also used by onStart, which calls performClick on this view to resume after the app
        // returns from the background.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_next);
                }
                gifImageView.startAnimation ();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the saved remaining time. The old timer is
                // cancelled first, so only the new one runs.
                long millisUntilFinished = timeRemaining;

                // Cancelling here also covers a press while the countdown is still running.
                // Without it, two timers would tick and both would call onFinish, launching
                // MainActivity6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so a resumed countdown continues the bar where it stopped rather
                // than refilling it.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress (0);
                        Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pausing only sets the flag and stops the GIF. The timer cancels itself on its next tick,
        // and timeRemaining keeps the value from the tick before.
        final ImageView pausa =findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });


        // Both flags are set so the running timer cancels itself and onStop does not schedule a
        // resume. Only this activity is finished, unlike onFinish.
        final ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent myIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(myIntent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest of the countdown and goes to the same next screen that onFinish opens.
        // The whistle is not played.
        final ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent myIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(myIntent);

                overridePendingTransition(0, 0);
                finish();

            }
        });






        //Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one is closed, so the next exit from the routine can show an
        // ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started in onCreate so an ad can be ready by the time the exit dialog's
        // leave button is pressed.
        requestNewInterstitial();

    }
    /**
     * Restarts the GIF on every return to the foreground. On first launch resumeOnStart is false,
     * so the timer started in onCreate simply keeps running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler, so the restart also clears the flags,
            // starts a new timer from timeRemaining and plays the spoken continue cue when voice
            // is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets auto-resumed. A countdown the user paused stays
        // paused, and a screen that is being left is not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, not on the next tick, so no tick or onFinish runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog instead of leaving, and pauses the countdown the same way the
     * close button does.
     */
    @Override
    public void onBackPressed () {
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    /**
     * Builds a new request each time; it is called at startup and after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. The listener's callbacks are empty and
     * change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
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
     * Forwards lifecycle events to the banner view. The null checks only matter if the layout has
     * no banner view, since onCreate always assigns the field.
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
     * Builds and shows its dialog from the constructor, so creating the object is all a caller
     * does. It uses the outer activity's preferences, interstitial and isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable (true);
            dialog.getWindow().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);

            // The X and the continue button only dismiss the dialog; isPaused stays true, so the
            // countdown waits for the continue button on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the routine's list screen and finishes only this activity. isCanceled is set
            // before finish, so the onStop that follows does not schedule a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity (new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false, and the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
