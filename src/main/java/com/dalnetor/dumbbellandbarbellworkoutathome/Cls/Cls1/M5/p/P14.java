/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, and counts 40 seconds down on a text view and a rotated progress bar. When the count
 * ends, or the next button is pressed, it moves on to M14; the back button moves to M13. Pausing,
 * continuing and the app leaving the foreground all work through the shared isPaused and
 * isCanceled flags and timeRemaining. A pause lets the running timer cancel itself on its next
 * tick, and continue builds a new timer from the saved remainder. Whistle and spoken cues follow
 * the "pito" and "voz" default preferences, and ads load only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Passed as the test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Filled in onCreate from resources. ejercicioName is spoken when moving forward or finishing,
     * and ejercicio0Name when moving back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    /**
     * Preferences file holding the subscription flags. It is separate from the default preferences
     * read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor in onTick, so both timers
     * scale the bar against the full length.
     */
    private int duration;
    /**
     * Set by every pause source. The running timer checks it in onTick and cancels itself, so the
     * stop takes effect up to one 100 ms tick later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onPause stopped a running timer, so onResume knows to restart it. A pause
     * chosen by the user leaves it false, and the screen stays paused on return.
     */
    private boolean pausadoPorSistema = false;
    private SharedPreferences sharedPref;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any SKU that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSku, false);
    }
    public void saveSubscribeItemValueToPref(String itemSku, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemSku, isSubscribed);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, leaving the GIF view empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /**
         * set image
         */

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ejercicioinfo = (LinearLayout) findViewById(R.id.info);
        // Stops the GIF and pauses the timer before opening the detail screen. Because isPaused is
        // already true, onPause will not mark this as a system pause, so the user must press
        // continue after returning.
        ejercicioinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoEj = new Intent(P14.this, DetailActCls.class);
                infoEj.putExtra("titulo",title);
                infoEj.putExtra("desc",description);
                infoEj.putExtra("gif", gif);
                infoEj.putExtra("video", video);
                startActivity(infoEj);
            }
        });

        //set bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {setUpBottomBanner();}


        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*Teniendo como 1seg = 1000 en el setDuration*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P14.this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 gives a 40000 ms countdown.
        long segundos = duration * 1000;

        ImageView ejercicioinfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        ejercicioinfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The DC1ActM5 instance is not stored; only constructing it with this activity
                // matters here.
                new DC1ActM5(P14.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update ten times a second.
        countDownTimer = new CountDownTimer(segundos, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 39950 ms displays "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    // Saved only while running, so after a pause it keeps the value from the last
                    // unpaused tick.
                    timeRemaining = millisUntilFinished;

                } else {
                    // This is where a pause actually stops the timer; the pause sources only set
                    // the flags.
                    cancel();
                }
            }



            public void onFinish() {

                // Both settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);

                }
                progressBar.setProgress(0);

                Intent i = new Intent(P14.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M14 does not return into earlier workout screens.
                finishAffinity();

            }

        };
        countDownTimer.start();

        /**
         * Salir de Entrenamiento
         */

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Setting isPaused stops the timer
                // on its next tick while the dialog is open.
                DialogoCerrar mostrarContenidoAnuncio = new DialogoCerrar(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                // Opens the system chooser for the plain-text share. The timer stays paused until
                // continue is pressed.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue before the animation and timer restart.
                if (sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the saved timeRemaining, after stopping the old
                // one in case it has not yet cancelled itself. Its ticks use the original
                // duration, so the bar carries on from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a saved value of 23400 ms gives a timer whose first tick shows "23"
                // and progress 58, matching where the bar stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end path as the first timer: cues, empty bar, then M14 with the earlier
                    // screens closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String terminado = ejercicioName;
                            ttsManager.initQueue(terminado);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P14.this, M14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                };
                countDownTimer.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set. The timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        /**
         * One Button Back
         */

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself, and keeps onPause from
                // treating this exit as a system pause.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String saltarEjercicio = ejercicio0Name;
                    ttsManager.initQueue(saltarEjercicio);
                }
                // Moving back uses a plain finish, so earlier activities stay on the stack, unlike
                // the finishAffinity used on completion.
                Intent i = new Intent(P14.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * One Button Next
         */

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward sets the same flags as going back, so the old timer cannot
                // later fire onFinish and open M14 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String saltarEjercicio = ejercicioName;
                    ttsManager.initQueue(saltarEjercicio);
                }
                Intent i = new Intent(P14.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Interstitial Ads
         * */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so a later show has a fresh one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // request for new interstitial ad
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF each time the screen becomes visible; the timer is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and pauses the timer instead of
        // closing the screen.
        DialogoCerrar mostrarContenidoAnuncio = new DialogoCerrar(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Reached only when the monthly flag is false; the listener callbacks do nothing.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
        // Resumes through the continue button so the same restart path runs, including the spoken
        // cue when voice is on.
        if (pausadoPorSistema) {
            pausadoPorSistema = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
        // Only a running timer is stopped here. Paused or cancelled states are left alone, so
        // onResume will not restart them.
        if (!isPaused && !isCanceled) {
            isPaused = true;
            pausadoPorSistema = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards the banner calls here and in onPause and onResume, since it is
        // assigned only in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a test-device request and starts loading the interstitial shown on exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor, so callers only need to
     * create it.
     */
    private class DialogoCerrar  {
        private DialogoCerrar(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons. None of these resume the timer; the paused state set by the caller
            // remains.
            dialog.setCancelable(true);
            //Fondo transparente en Activity Principal
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salida = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens C1ActM5 and shows the interstitial only when the monthly flag is
                    // false. The other two flag checks have no effect.
                    startActivity(new Intent(getApplicationContext(), C1ActM5.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps any pending tick from updating the views before finish
                    // closes this screen.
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
}
