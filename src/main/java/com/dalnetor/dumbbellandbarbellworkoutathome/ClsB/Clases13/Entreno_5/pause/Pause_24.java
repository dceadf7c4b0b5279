/*
 * Runs a rest screen before a timed exercise. It shows the exercise title and GIF and counts 10
 * seconds down on a text view and a progress bar, then opens MainActivity24. Pause, info, share
 * and close only set isPaused, and the running CountDownTimer cancels itself on its next tick. The
 * continuar button builds a new timer from the timeRemaining that ticks keep saving. onStop and
 * onStart pause and resume a running countdown through resumeOnStart. The arrows set both flags
 * and jump to MainActivity23 or MainActivity24, and a banner ad loads unless the monthly
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Banner view. It is hidden for subscribers, otherwise loaded in setUpBottomBanner, and its
     * lifecycle calls are forwarded from onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Device id handed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences, which hold the sound settings "pito" and "voz".
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Set by every button that halts the countdown. Every timer tick reads it, and only continuar
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good (arrows or leaving through the close dialog), so
     * onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown keys read as false, so a user with no stored flag counts as not subscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeValue) {
        return getPreferenceObject().getBoolean(subscribeValue, false);
    }

    /**
     * commit writes synchronously and blocks until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean isSubscribeItemPurchase) {
        getPreferenceEditObject().putBoolean(subscribeItemId, isSubscribeItemPurchase).commit();
    }
    

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It sets the timer length and also scales the progress formula.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_5);
        ejercicioGif = "man_m8_5.gif";
        ejercicioVideo = "LqnD4MgXw-s";

        //Cargar titulo...
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //cargar GifImageView...
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen carries on with
        // an empty GIF view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //cargar iconos...
        ImageView i = (ImageView) findViewById(R.id.ejer24);
        i.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        i.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView j = (ImageView) findViewById(R.id.image);
        j.setImageResource(R.drawable.clases_b_05);

        //cargar INFO button...
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen pauses the countdown. When the user comes back, onStop has
        // already seen isPaused, so onStart only restarts the GIF and the user must press
        // continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent detalle = new Intent(Pause_24.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether an ad loads. The nested checks hide a banner that
        // is already hidden, so a biyearly or yearly flag alone still leads to setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }else{
            setUpBottomBanner();
        }

        //TextPausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valuere = "10";
        // Fixed at 10; the default preferences read just above are not used for the length.
        duration = Integer.parseInt(valuere);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar empties from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s × 1000 = 10000 ms total countdown.
        long quantity = duration * 1000;

        //Info Ejercicios
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the dialog class is built and is not restarted
                // here.
                new DialogInfoGiantSet(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_24.this);
            }
        });

        //Count Down
        countDownTimer = new CountDownTimer(quantity, 100) { 

            public void onTick(long millisUntilFinished) {
                // Pause, info, share, close and the arrows stop this timer only through these
                // flags, which are checked once per 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: at 10000 ms the bar shows 100, at 4550
                    // ms it shows 45, so it falls linearly from 100 to 0.
                    int secundos = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secundos);
                    // Saved on every live tick so a later continuar can pick up within 100 ms of
                    // where the pause happened.
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and spoken name each default to on when the user never set "pito" or
            // "voz".
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String coundownText = ejercicioName;
                    ttsManager.initQueue(coundownText);
                }
                progressBar.setProgress(0);
                final Intent parentIntent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(parentIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // unlike the arrows, which call finish() only on this screen.
                finishAffinity();
            }
        }.start();

       // Cerrar ejercicios...
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built before the flags are set; this is harmless because its
                // buttons only act after a later click.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //CADA COMPARTIR...
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BUTTON CONTINUAR...
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When resumed from onStart through performClick, this announcement also plays if
                // "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String coundownText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(coundownText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field, fixing the restart length at click time; the
                // new timer's ticks write back through Pause_24.this.
                final long timeRemaining = com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_24.this.timeRemaining;
                // A fresh timer is started after the paused one is cancelled. It
                // keeps the same 100 ms tick and progress formula.
                if (countDownTimer != null) {
                    // Without this cancel, pressing continuar while already running would leave
                    // two timers ticking, and both would reach onFinish and open MainActivity24
                    // twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: progress is still scaled to the
                            // full duration, not to the remaining time, so the bar continues from
                            // where it stopped.
                            int secundos = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secundos);
                            Pause_24.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String coundownText = ejercicioName;
                            ttsManager.initQueue(coundownText);
                        }
                        progressBar.setProgress(0);
                        final Intent parentIntent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(parentIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BUTTON PAUSA...
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick and cancels itself;
                // timeRemaining keeps the last saved value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String coundownText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(coundownText);
                }
            }
        });

        //IR LEFT...
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop, which runs as this screen goes away, from scheduling a
                // resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a different exercise name from the right arrow, matching the move
                    // back to MainActivity23.
                    String coundownText = ejercicio0Name;
                    ttsManager.initQueue(coundownText);
                }
                final Intent parentIntent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(parentIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //IR RIGHT..
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String coundownText = ejercicioName;
                    ttsManager.initQueue(coundownText);
                }
                // Skips whatever is left of the countdown and opens the same screen onFinish
                // would.
                final Intent parentIntent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(parentIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown paused by onStop; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared first, so a later onStart does not click continuar again.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick goes through the continuar listener, so the resume restarts the timer
            // from timeRemaining exactly like a user press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running. A user pause or a cancelled screen
        // leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so no tick or onFinish can
            // fire while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves the screen directly: it opens the close
        // dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close confirmation as soon as it is constructed. Its close and continue
     * buttons only dismiss it, leaving the countdown paused until continuar on the screen is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish() so the onStop that follows does not mark the countdown
                    // for resumption.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener set below has empty
        // callbacks, so load and close events change nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded even when the banner was hidden for subscribers, since the view exists in the
        // layout either way.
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
}
