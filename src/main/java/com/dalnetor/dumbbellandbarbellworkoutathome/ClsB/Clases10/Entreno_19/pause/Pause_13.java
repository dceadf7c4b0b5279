/*
 * Runs a 60-second rest countdown before the next exercise. It shows the upcoming exercise's title
 * and GIF, with buttons to pause, continue, skip back or forward, share, open info, or quit. A
 * CountDownTimer ticking every 100 ms updates a seconds label and a progress bar and records
 * timeRemaining. The isPaused and isCanceled flags are shared by every listener and lifecycle
 * callback, and they make a running timer cancel itself on its next tick. Continue builds a new
 * timer from timeRemaining, and each finished timer may whistle and speak the exercise name before
 * opening MainActivity13. A banner ad loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences read later for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes to disk on the calling thread before returning; its boolean result is not
     * checked here.
     */
    public void saveSubscribeItemValueToPref(final String item, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, flag);
        editor.commit();
    }





    /**
     * Passed to AdRequest.Builder.addTestDevice so that requests from the matching device receive
     * test ads.
     */
    public static final String DEVICE_ID

            = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set to true by every control that halts the rest. The timer reads it on each tick and
     * cancels itself, so setting it stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;


        /**
         * Set only when leaving the screen (left, right, or quit in the dialog), so onStop does
         * not arm an automatic resume for a screen that is going away.
         */
        private boolean isCanceled = false;

        /**
         * Last millisUntilFinished seen while the timer ran unpaused. Continue restarts from it,
         * and it stays 0 until the first tick.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Armed by onStop only when the countdown was running, so onStart resumes only a rest that
         * the user had not paused.
         */
        private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;

    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name spoken when going back is separate from the upcoming exercise's name, which the
        // title, the finish cue and the right button use.
        ejercicio0Name = getResources().getString(R.string.barra_m7_17);
                ejercicioName = getResources().getString(R.string.man_m6_13);
                ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
                // File name inside the app's assets folder; it is read as raw bytes below.
                ejercicioGif = "man_m6_13.gif";

                // Passed unchanged to the detail screen under the "video" extra.
                ejercicioVideo = "eYD9KZj9yP8";

        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // IOUtils reads the whole asset into memory because GifImageView takes the GIF as a byte
        // array.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The exception is ignored; the activity simply shows no animation.
        }


        ImageView imageEjercicios13 = findViewById(R.id.ejer13);
        imageEjercicios13.setImageResource(R.drawable.ic_ejercicios);

        imageEjercicios13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);



        // Final copies are needed so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;

        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here means the countdown does not restart on return, because onStop sees
                // isPaused and leaves resumeOnStart false; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);

                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Anuncios //////___INICIO___///////////////////////////

        // anuncios banner inferiores
        mBottomBanner = findViewById(R.id.av_bottom_banner);



        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

            mBottomBanner.setVisibility(View.GONE);

        } else {
            // Reached only when all three subscription flags are false or absent.
            setUpBottomBanner();

        }


        // Anuncios //////___FINAL___///////////////////////////



        TextView tiempoDescansoCompleto = findViewById(R.id.textPausa);
        String manual = getResources().getString(R.string.preparate);
        tiempoDescansoCompleto.setText(manual);


        // The default preferences hold "pito" (whistle) and "voz" (voice), and both are read with
        // a default of true, so a fresh install gets both cues.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String pause = "60";

        // Duration in seconds; the rest length is fixed at 60 and is not read from any preference.
        duration = Integer.parseInt(pause);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it visually drains from the other end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 60 * 1000 = 60000 ms for the first timer.
        long finish = (long) duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the info row, this only pauses; the rest resumes after the dialog only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_13.this);
            }
        });


        // A 100 ms interval gives ten updates per second for the progress bar, while the label
        // changes once per second.
        countDownTimer = new CountDownTimer(finish, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are not checked anywhere else in the timer, so this branch is what
                // stops it: the first tick after a pause calls cancel() and leaves timeRemaining
                // at the last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 59900 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int onePercent = duration * 10; //we want to update the progress bar every 100 millis ( 1/10 sec.)
                    // With duration 60, onePercent is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0: one progress step per hundredth of the rest.
                    int progress = (int) (millisUntilFinished / onePercent);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // update time variable if timer is not canceled or paused
                }
                else
                    cancel();
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioGo = ejercicioName ;

                    // Announces the upcoming exercise just as the next screen opens.
                    ttsManager.initQueue(ejercicioGo);
                }
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                // Passing 0 and 0 removes the enter and exit animations, so the switch to the
                // exercise screen is immediate.
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the activities below it in the task
                // with the same affinity, so back does not return into the finished rest.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object builds and shows itself in its constructor; the reference is
                // not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app
                // each time.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume cue is spoken before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String manual = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(manual);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared first, or the new timer would cancel itself on its
                // first tick.
                isPaused = false;
                isCanceled = false;


                // Resumes from the saved time. For example, pausing at 42350 ms builds a 42350 ms
                // timer, whose first tick shows 42 and progress 70 (42350 / 600).
                long finish = timeRemaining;
                // Cancelling the old timer first keeps a second press of continue, while running,
                // from leaving two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer; only the start length
                // differs.
                countDownTimer = new CountDownTimer(finish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int onePercent = duration * 10; //we want to update the progress bar every 100 millis ( 1/10 sec.)
                            int progress = (int) (millisUntilFinished / onePercent);
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // update time variable if timer is not canceled or paused
                        }
                        else
                            cancel();
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioGo = ejercicioName ;

                            ttsManager.initQueue(ejercicioGo);
                        }
                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue confirms the pause, since the countdown stops silently.
                    String manual = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(manual);
                }
            }
        });

        ImageView btnABack = findViewById(R.id.left);
        btnABack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops the timer and keeps onStop from arming a resume while
                // this screen is being finished.
                isPaused = true;
                isCanceled = true; /////Importante
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a completed rest, finish() closes only this activity and not the ones
                // below it.
                finish();
            }
        });

        // Skips the rest of the pause and goes straight to the upcoming exercise, with the same
        // voice cue as a completed countdown.
        ImageView btnADich = findViewById(R.id.right);
        btnADich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; /////Importante
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioGo = ejercicioName ;

                    ttsManager.initQueue(ejercicioGo);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * Runs on the first start too, when resumeOnStart is still false. A later resume reuses the
     * continue handler through performClick, including its spoken cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused is left paused; only a running one is stopped
        // and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, which runs before any onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly; it pauses and asks through the quit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner non-static class, so its listeners can set the activity's isCanceled and call the
     * activity's finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it the same way as the close icon,
            // leaving the rest paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close //////////////////////////////////////////
            closeDialog.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // Dismissing leaves isPaused true; the rest resumes only through the continue
                    // button.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar Pause y entrearlo //

                    isCanceled = true; /////Importante
                    // finish() is followed by opening Clase10ActivityEntreno19, so quitting lands
                    // on that screen rather than the previous one.
                    finish();


                    Intent intent2 = new Intent(getApplicationContext(), Clase10ActivityEntreno19.class);
                    startActivity(intent2);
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




    // Anuncios //////___INICIO___///////////////////////////
    private void setUpBottomBanner() {
        // Called only when no subscription is active, so subscribers never make an ad request.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);

        // Both callbacks are empty, so load results and closes do not change the screen.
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
        // Forwards the lifecycle to the AdView so it resumes after a pause and stops refreshing
        // while the activity is paused.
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
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    // Anuncios //////___FINAL___///////////////////////////

}
