/*
 * A 60-second rest countdown screen that plays an exercise GIF from assets, shows the seconds left
 * and a draining progress bar, and opens MainActivity20 when time runs out. A custom
 * CountDownTimer ticks every 100 ms, and the shared flags isPaused and isCanceled stop it: the
 * next tick sees a flag, cancels the timer and leaves timeRemaining at the last value shown. The
 * continuar button is the only way to resume; it replaces countDownTimer with a fresh timer built
 * from timeRemaining. onStop and onStart use resumeOnStart to pause the countdown while the screen
 * is hidden and resume it on return. Every control that leaves or overlays the screen (info,
 * share, close, back, dialogs) sets isPaused first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * ejercicio0Name is spoken when moving back with the left arrow; ejercicioName is spoken when
     * moving forward or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Set by any button that interrupts the countdown; a running timer checks it on each tick and
     * cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (arrows or the exit button in the close dialog); like
     * isPaused it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every running tick, so it holds the milliseconds left at the last tick before a
     * pause; continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and resumes by
     * clicking continuar.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE; these subscription flags live in PREF_FILE, separate
        // from the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // An absent key reads as false, so a device with no stored purchase is treated as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit() writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        // Set the title
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final ImageView icon = findViewById(R.id.ejer20);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Set background
        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);



        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The flag alone pauses the timer; it is not cancelled here, and the next tick
                // cancels it.
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; it is
        // loaded only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest time is fixed at 60 seconds; totalTimerTime below becomes 60 * 1000 = 60000 ms,
        // computed in int before widening to long.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so as progress falls it drains from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // in milliseconds
        long totalTimerTime = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not kept; the object's constructor does the work, and the
                // countdown stays paused until continuar is pressed.
                DialogInfoClase9Entreno3 dialogInfoClase = new DialogInfoClase9Entreno3(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(totalTimerTime, 100) {

            // 100 means, onTick function will be called at every 100
            // milliseconds

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59,950 ms shows 59 and the final partial
                    // second shows 0.
                    long seconds = leftTimeInMilliseconds / 1000;


                    textView.setText(String.valueOf(seconds));

                    // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 599 ms gives 0; this keeps a 0–100 scale for any duration.
                    int progress = (int) (leftTimeInMilliseconds /(duration *10));
                    progressBar.setProgress(progress);

                    timeRemaining = leftTimeInMilliseconds;

                } else {
                    // cancel() here stops this timer object; a paused timer is never restarted,
                    // and continuar replaces it with a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {


                // "pito" and "voz" come from the default preferences and both default to true, so
                // the whistle and the spoken exercise name play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                   final String PlayEjercicioName = ejercicioName;
                    ttsManager.initQueue(PlayEjercicioName);
                }
                progressBar.setProgress(0);


                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity() closes this activity and the ones below it in the same task, so
                // the routine continues from MainActivity20 with no back stack to return to.
                finishAffinity();
            }
        }.start();

        //cerrar el ejer y vuelve a la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Building DialogCerrarRutina shows the confirm-exit dialog straight away; the
             // reference is not used further.
             DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the rest time from running out while the
                // user is sharing.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume phrase is spoken only when voice is enabled; onStart's automatic
                // resume also passes through here, so it speaks as well.
                if (sharedPref.getBoolean("voz", true)) {
                    final String PlayEjercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(PlayEjercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it immediately.
                isCanceled = false;

                long remainingTime = timeRemaining;
                // in milliseconds
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never tick at the same time
                    // and write to textView and timeRemaining together.
                    countDownTimer.cancel();
                }
                // Example: paused with 42,300 ms left, the new timer runs from 42,300 ms, so the
                // label continues at 42 and the bar at 70.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {

                            long seconds = leftTimeInMilliseconds / 1000;


                            textView.setText(String.valueOf(seconds));

                            // The divisor stays duration * 10 rather than the remaining time, so
                            // the bar continues from where it stopped instead of refilling.
                            int progress = (int) (leftTimeInMilliseconds /(duration *10));
                            progressBar.setProgress(progress);

                            timeRemaining = leftTimeInMilliseconds;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        final String PlayEjercicioName = ejercicioName;
                            ttsManager.initQueue(PlayEjercicioName);
                    }

                        progressBar.setProgress(0);

                        // Same end-of-rest path as the first timer: sound cues, empty bar, then
                        // MainActivity20 with the task's earlier activities finished.
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A pause is spoken but the timer is not cancelled here; the next tick does it.
                if (sharedPref.getBoolean("voz", true)) {
                    final String PlayEjercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PlayEjercicioName);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;

                //para el contador
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String PlayEjercicioName = ejercicio0Name;
                    ttsManager.initQueue(PlayEjercicioName);
                }
                // The left arrow goes back to MainActivity19 with finish(), unlike onFinish, which
                // clears the whole task.
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;

                //para el contador
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String PlayEjercicioName = ejercicioName;
                    ttsManager.initQueue(PlayEjercicioName);
                }

                // The right arrow skips the rest and opens the same next screen that onFinish
                // would.
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses continuar's logic, which builds a new timer
            // from timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user had already paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device for the ad service and is sent only
        // when no subscription flag is set.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });


    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy so it tracks the
        // screen's lifecycle.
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
     * Builds and shows a confirm-exit dialog in its constructor; as an inner class it can set
     * isCanceled and finish the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonEntendido = dialog.findViewById(R.id.buttonSalir);
            final Button buttonCancelar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; isPaused
                    // stays set, so the countdown resumes only through continuar.
                    dialog.dismiss();
                }

            });

            buttonEntendido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //para el contador
                    isCanceled = true;

                    finish();
                    // startActivity is called after finish(); the call still runs because finish()
                    // only schedules the activity to close.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));

                }

            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }


    }

}
