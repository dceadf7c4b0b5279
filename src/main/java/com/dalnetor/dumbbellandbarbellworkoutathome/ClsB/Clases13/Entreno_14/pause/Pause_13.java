/*
 * A 60-second rest countdown shown between two exercises of a workout, with the next exercise's
 * name, its animated GIF from assets, a routine image and an optional ad banner. A CountDownTimer
 * ticks every 100 ms to update the seconds label and a progress bar. When it finishes, it
 * optionally whistles and speaks the next exercise name, then opens MainActivity13 and clears the
 * task. Pause, info, share, close and back all set isPaused, which makes the running timer cancel
 * itself on its next tick. Continue and onStart rebuild a new timer from the saved timeRemaining,
 * so pausing and resuming both depend on that field.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that halts the countdown; the timer is never cancelled at the click
     * itself but stops on its next tick, within 100 ms, when onTick sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the arrows or the exit dialog; like isPaused it makes onTick cancel,
     * and it also stops onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the Continue handler starts its new timer from
     * this value, so a pause keeps the count where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the timer was running when the activity left the screen; onStart
     * consumes it to resume automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //ad
    private AdView mBottomBanner;

    /**
     * Opens the "MyPrfDB" file with mode 0 (private), where the subscription flags are stored.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKey,false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemKey,boolean value){
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(itemKey,value);
        edit.commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous exercise's name, spoken only when the left arrow is used; ejercicioName is
        // the upcoming exercise, shown, spoken at the end and sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName = getResources().getString(R.string.barra_m3_20);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_20);
        ejercicioGif = "barra_m3_20.gif";
        ejercicioVideo = "1FDYUAsPMV8";

        //Nombre de Ejercicio
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //Gif de Instrucciones
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty, while the rest of the screen still works.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {}

        //icono ejercicios
        ImageView iv = findViewById(R.id.ejer13);
        iv.setImageResource(R.drawable.ic_ejercicios);
        iv.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen de la rutina
        ImageView img = findViewById(R.id.image);
        int resId = R.drawable.clases_b_09;
        img.setImageResource(resId);

        //pantalla de informacion del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; since isPaused is already true when
        // onStop runs, no automatic resume is arranged, and on return the user must press
        // Continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        //ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true, whatever the biyearly and
            // yearly flags hold; only with the monthly flag false is an ad requested.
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

        ///START
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds here; sharedPref is read only for the "pito" and
        // "voz" sound switches.
        String defaultValue = "60";
        String dur = defaultValue;
        duration = Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so it empties as the count drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);

        // 60 × 1000 = 60000 ms for the first timer; resumed timers use timeRemaining instead.
        long total = duration*1000;

        //dialog info
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the countdown the same way as the other controls; it
        // resumes only through Continue.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_13.this);
            }
        });

        //START
        countDownTimer = new CountDownTimer(total, 100) {
            // While not paused or cancelled, each tick shows whole seconds left, e.g. 42700 ms
            // shows "42", and records timeRemaining; otherwise the timer cancels itself.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Divisor is duration*10 = 600 for 60 s, giving a 0–100 value of the whole
                    // rest: 60000 → 100, 30000 → 50, 599 → 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // "pito" and "voz" both default to true, so whistle and speech play unless the user
            // has switched them off.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, leaving
                // MainActivity13 as the screen the user continues from.
                finishAffinity();
            }
        }.start();

        //cerrar rutina
        ImageView imageCerrar = findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown, which stays paused if the
                // dialog is dismissed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and shares the app's store page as plain text through the
                // system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //continuar
        ImageView imageContinuar = findViewById(R.id.continuar);
        // Resumes from a pause, and is also triggered programmatically from onStart; it speaks the
        // "continue" phrase when voice is on, restarts the GIF and clears both flags before
        // building a new timer.
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String snW = getResources().getString(R.string.sn_weiter);
                    String text = snW;
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //START INICIO
                long total = timeRemaining;
                // Cancels any timer still held so two timers never tick at once, e.g. when
                // Continue is pressed while the count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(total, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //toca pausar
        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag and speaks; the running timer notices it on the next tick and
        // cancels, leaving timeRemaining at the last running value.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snP = getResources().getString(R.string.sn_pause);
                    String text = snP;
                    ttsManager.initQueue(text);
                }
            }
        });

        //pinchar botones
        ImageView left = findViewById(R.id.left);
        // Returns to the previous exercise: the flags stop this timer, the previous exercise's
        // name is spoken, and only this activity is finished.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest: the flags stop the timer and the next exercise opens at once without the
        // whistle, finishing only this activity, unlike onFinish.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    //************************************************************************ gif

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the screen; the timer resumes only if onStop had
        // paused it while it was running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler so the resume path is identical, including the spoken
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; a countdown already paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //************************************************************************ dialog cerrar rutina

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks for confirmation through the exit dialog and
        // pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless, transparent-background confirmation dialog in its constructor;
     * only the exit button leaves the workout, and the other two merely dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; isPaused stays true until Continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so no further tick or finish action runs, then
                    // replaces this screen with the routine's start activity.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));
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
    //************************************************************************ ad banner
    private void setUpBottomBanner() {
        //Create Ad Request.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load Ad
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            //Calling when user pressed back button after clicking on Ad
            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's own pause, resume and destroy follow the activity lifecycle; the null
            // checks guard against a layout without the banner view.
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
