/*
 * Runs a 60-second rest countdown between two workout screens. It shows the next exercise's title,
 * GIF and a draining progress bar, and gives whistle and voice cues when the "pito" and "voz"
 * default preferences allow them. The controls talk to the running CountDownTimer through shared
 * fields: anything that interrupts the rest sets isPaused or isCanceled, and the timer's next
 * onTick sees the flag and cancels itself. timeRemaining keeps the last ticked value so
 * "continuar" can build a new timer from it. Finishing or skipping forward opens MainActivity2,
 * going back opens MainActivity1, and closing asks for confirmation before returning to
 * Clase13ActivityEntreno8. Banner and interstitial ads depend on a subscription flag kept in
 * MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Bottom banner; it is hidden or loaded in onCreate and follows the activity's pause, resume
     * and destroy calls.
     */
    private AdView mBottomBanner;
    /**
     * Interstitial shown when the routine is left through the close dialog; it is reloaded after
     * each close so a fresh ad is ready.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every AdRequest built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file holding subscription flags, separate from the default
     * preferences used for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Rest length in seconds. It also scales the progress formula, because duration * 10 turns
     * milliseconds into a 0 to 100 value.
     */
    private int duration;
    /**
     * Text and asset names for the exercise shown during the rest. ejercicio0Name is spoken when
     * going back, and ejercicioName is spoken when moving on.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the rest; a running timer cancels itself on
     * its next tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, so the timer stops ticking into views that are going
     * away.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; "continuar" starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file as private to the app. Every read and write of subscription flags
        // goes through this file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns; its
        // boolean result is not checked.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation does not recreate the activity and start the countdown
        // over.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so going back and moving on announce the same
        // exercise here.
        ejercicio0Name = getResources().getString(R.string.barra_m1_3);
        ejercicioName = getResources().getString(R.string.barra_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_3);;
        ejercicioGif = "barra_m1_3.gif";
        // Passed to DetailActCls as the "video" extra when the info panel is opened.
        ejercicioVideo = "KI05yvHOIBk";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView takes its frames as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //Abrir Infor de ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the rest. The timer's next tick cancels it, and it
        // stays paused until "continuar" is tapped.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true; otherwise it is loaded.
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


        //Tiempo Descanso
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length fixed at 60 seconds, giving totalMillis = 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree turn mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through this manager.
        this.ttsManager.init(this);

        //Tiempo Descanso

        final long totalMillis = duration * 1000 ;

        ImageView screenInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the rest and builds the info dialog with this activity as its context.
        screenInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 dialogInfo = new DialogInfoClase9Entreno1(Pause_2.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within one tick. The label shows whole
        // seconds, truncated: 59999 ms displays 59. Progress is millis / 600, so 60000 gives 100
        // and 30000 gives 50.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that ran while not paused, so a resumed timer continues
                    // from the last value the user saw.
                    timeRemaining = millisUntilFinished;

                }else{
                    // A pause flag set by any control ends this timer here. A later resume creates
                    // a new timer rather than restarting this one.
                    cancel();
                }


            }

            @Override
            public void onFinish() {

                // Both cues default to on when the user never changed the preference.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    final String ejerNext = ejercicioName;
                    ttsManager.initQueue(ejerNext);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task with the same affinity,
                // so going back from MainActivity2 does not return to this rest screen.
                finishAffinity();

            }

        }.start();

        //Cerrrar layout
        ImageView cerrar_layout = findViewById(R.id.buttonClose);
        cerrar_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirmation dialog and pauses the rest. Dismissing the dialog does
                // not resume the timer; "continuar" must be tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Share application
        ImageView shareApp = findViewById(R.id.buttonShare);
        // Pauses the rest and opens the system chooser to share the app's store page as plain
        // text.
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resuming always starts a new timer from timeRemaining. A timer still running is
        // cancelled first, so two timers never update the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume through text-to-speech before the countdown restarts.
                if(sharedPref.getBoolean("voz",true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el contador con el tiempo recordado
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so the bar continues
                // from the same point. For example, timeRemaining 42000 gives 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Same finish path as the first timer: whistle, announce the exercise,
                        // empty the bar, then open MainActivity2.
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            final String ejerNext = ejercicioName;
                            ttsManager.initQueue(ejerNext);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        //pause
        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag, so the timer stops on its next tick and timeRemaining keeps the last
        // shown value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        //Atrás
        ImageView left = findViewById(R.id.left);
        // Setting both flags stops the countdown before MainActivity1 opens. finish() closes only
        // this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    final String ejerComplete = ejercicio0Name;
                    ttsManager.initQueue(ejerComplete);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Adelante
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown. Unlike onFinish, it uses finish(), so other activities
        // in the task stay open.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    final String ejerNext = ejercicioName;
                    ttsManager.initQueue(ejerNext);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Built with the application context and the unit id from resources. Its listener requests
        // a new ad each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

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
        // Restarts the GIF and resumes a countdown that onStop paused. A countdown paused by
        // opening another screen stays paused until "continuar" is tapped.
        gifImageView.startAnimation();
        // performClick runs the whole "continuar" handler, including its voice announcement, so
        // the resume works exactly like a tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming. A countdown the user
        // already paused stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the confirmation dialog, so back never leaves the
        // routine without a choice.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; callers do not need to keep the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it like the close icon and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView svgimageviewx = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button svgimageviewbu = (Button) dialog.findViewById(R.id.buttonSalir);
            Button svgimageviewcu = (Button) dialog.findViewById(R.id.buttonContinuar);

            svgimageviewx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            svgimageviewbu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine opens Clase13ActivityEntreno8 and shows the interstitial
                    // when the monthly flag is false. isCanceled is set before finish() so no
                    // timer keeps ticking.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno8.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            svgimageviewcu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each request lists DEVICE_ID as a test device. The result replaces whatever ad the
     * interstitial held.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Starts loading the banner; the listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            // When ad loads successfully
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the resume to the banner. The null check covers a layout without the banner
            // view.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the pause to the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
