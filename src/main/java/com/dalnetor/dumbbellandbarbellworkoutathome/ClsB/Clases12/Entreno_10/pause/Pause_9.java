/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF alongside a reversed progress bar and a seconds readout. The flags isPaused and
 * isCanceled are shared by every click handler, the lifecycle callbacks and the timer: handlers
 * only set flags, and the timer's next tick cancels itself when it sees them. Resuming builds a
 * fresh timer from timeRemaining, which the last live tick saved. When a timer finishes, it
 * optionally whistles and speaks the exercise name, then opens MainActivity9 and clears the task
 * stack. An ad banner is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (resume, pause, exercise names) is
     * queued through this one instance.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView ;

    /**
     * Set by pause, dialog, info and share actions; a running timer reads it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (arrows, exit button); unlike isPaused it keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; stays 0 until the first such tick,
     * and seeds every new timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can restart it once and then
     * clear the flag.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this store holds subscription flags and is separate from the
     * default preferences read for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and returns whether the write succeeded; the result is
        // ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait avoids a rotation recreating the activity, which would build a
        // second timer and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m2_5);
        ejercicioName = this.getResources().getString(R.string.man_m2_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif"; // nombre del gif
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "X7u6Itq9aTI"; // Id del clip del vídeo

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView =  findViewById(R.id.gifImageView);

        // The asset is read fully into memory before GifImageView gets it; if opening fails, the
        // view is left without an animation and the screen carries on.
        try {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies let the anonymous listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        LinearLayout tt = findViewById(R.id.info);
        tt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before opening details freezes the
                // countdown; it restarts only through the continue button or the onStop/onStart
                // resume path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // Find the ad view in layout by id
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, and the nested biyearly and yearly checks only set GONE again; when it is
        // false the banner is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // is subscribed

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);
                // is subscribed

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    // is subscribed
                }
            }

        } else {
            // setup banners
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound ("pito") and voice ("voz") switches come from the default preference store, and
        // both default to on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is 60 seconds, so timeInMillis below is 60 * 1000 = 60000.
        String param = "60";
        duration = Integer.parseInt(param);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite end as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMillis = duration * 1000;

        // Instrucciones
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_9.this);
            }
        });

        // Ticks every 100 ms; each tick either updates the display or, once a pause or cancel flag
        // is set, stops this timer while timeRemaining keeps the last live value.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            @Override
            public void onTick(long millis) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millis / 1000));
                    // Scales the remaining time to 0–100: millis / (60 * 10) = millis / 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int posicion = (int) (millis / (duration *10));
                    progressBar.setProgress(posicion);

                    timeRemaining = millis;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities below this one in the task, so Back from
                // MainActivity9 does not return to earlier workout screens.
                finishAffinity();
            }
        }.start();

        //ButtonClose: pregunta si cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog sets isPaused, so the timer stays stopped even if the dialog
                // is dismissed; the user must press continue to resume.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //ButtonShare: para compartir el link
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser opens; onStop then sees isPaused already true and does
                // not schedule an automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed store listing address sent as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks the sn_weiter string first, if voice is on, and this also
                // happens on the automatic resume from onStart.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs for whatever timeRemaining held at the last live tick, e.g.
                // pausing at 42300 ms restarts a 42300 ms countdown whose first tick shows 42 and
                // progress 70.
                long timeInMillis =  timeRemaining;
                // Each resume cancels the old timer and starts a new one from the saved
                // remaining time. The new timer applies the same flag check, the same progress
                // formula and the same end-of-pause navigation.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillis, 100) {

                    @Override
                    public void onTick(long millis) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millis / 1000));
                            int posicion = (int) (millis / (duration *10));
                            progressBar.setProgress(posicion);

                            timeRemaining = millis;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and speaks sn_pause; the running timer cancels itself on its
        // next tick, at most about 100 ms later.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView nav_left = (ImageView) findViewById(R.id.left);
        nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // arranging a resume, since this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    // ejercicio0Name is spoken here while MainActivity8 opens, whereas the right
                    // arrow speaks ejercicioName and opens MainActivity9.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView nav_right = (ImageView) findViewById(R.id.right);
        nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start right
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the automatic resume builds its timer from
            // timeRemaining exactly as a manual resume does.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by
        // the user stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, rather than waiting for a tick, stops the timer at once while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close-routine dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de diálogo cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina( Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer tick that still arrives
                    // cancels instead of updating views or navigating.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));
                }
            });

            // Dismissing, like the close icon, leaves isPaused true, so the countdown stays frozen
            // until continue is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows basic ad.
     */
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events have no
        // effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips ad lifecycle calls when the banner view was not found in the layout; a
        // banner hidden by subscription is still resumed, paused and destroyed.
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
