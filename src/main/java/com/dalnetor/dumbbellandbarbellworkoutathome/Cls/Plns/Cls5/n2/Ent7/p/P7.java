/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF and title, counts 35
 * seconds down on a text timer and a rotated progress bar, and when the count ends it can whistle
 * and speak the exercise name before opening M7 and finishing the task's activities. The pause,
 * continue, previous, next, info, share, close and back controls coordinate through the shared
 * isPaused and isCanceled flags and the timeRemaining field. Pausing only sets a flag; the running
 * timer sees it on its next tick and cancels itself, and continue later replaces that timer with a
 * new one built from timeRemaining. onStop pauses a running count, and onStart resumes it by
 * clicking the continue button. The ad banner loads only when none of three subscription flags is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    //PROGRESSBAR
    private TextView textView;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) booleans; both default
     * to true when the key is absent.
     */
    private SharedPreferences sharedPref; // Ajustes de pito y voz
    /**
     * Countdown length in seconds. It also serves as the divisor in the progress formula, so
     * changing it rescales the bar as well as the timer.
     */
    private int duration;
    private ProgressBar progressBar;

    //AUDIO
    private TTSManager ttsManager = null; //TTSManager

    /**
     * Started and stopped by most handlers and by onStart and onStop, so its animation state
     * follows the pause state only loosely.
     */
    private GifImageView gifImageView;

    //variable para saber si el contador se pausó
    private boolean isPaused = false;

    //variable para saber si el contador se canceló
    private boolean isCanceled = false;

    //tiempo en milisegundos que queda de la cuenta atras
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current. The continue handler replaces it, and onStop cancels it
     * through this reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a count was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //PREFERENCIAS
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the same named file is read on every call rather than being
     * cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns a fresh editor on each call, so edits take effect only if the caller commits them on
     * that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //EJERCICIOS
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Name of the previous exercise; it is spoken only by the previous button.
     */
    String ejercicio0Name;
    /**
     * Current exercise name, used for the title, for the speech when the count finishes, and for
     * the next button.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //---------------------------------------------------------------------------------------------
        ImageView buttonInfoClases;
        buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused, so the timer cancels on its next tick.
                // Nothing resumes it when the info dialog closes; the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(P7.this);
            }
        }); //INFO

        //---------------------------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.z43);

        //---------------------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.z49);

        //---------------------------------------------------------------------------------------------
        ejercicioDesc = getResources().getString(R.string.Desc_z49);

        //---------------------------------------------------------------------------------------------
        ejercicioGif = "z49.gif";

        //---------------------------------------------------------------------------------------------
        ejercicioVideo = "P7nsub4t6AE";

        // Hides indicator slots 11 through 15 of the shared layout, since this routine does not
        // use them.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If opening or reading it throws, the catch
            // swallows the error and the view is left with no image and no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the slot-7 indicator red to mark it as the current exercise.
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //INFORMACIÓN DEL EJERCICIO (GIF, TITULO Y DESCRIPCIÓN)
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Final local copies, so the anonymous click listener can capture them.
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final String desc = ejercicioDesc;
        final String titu = ejercicioName;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF asset name and video id to the detail screen
                // under the keys it reads.
                Intent startIntent = new Intent(P7.this, DetailActCls.class);
                startIntent.putExtra("titulo", titu);
                startIntent.putExtra("desc", desc);
                startIntent.putExtra("gif", gif);
                startIntent.putExtra("video", video);
                startActivity(startIntent);
            }
        });

        //ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner. The banner is still paused,
        // resumed and destroyed later, because the view reference is non-null either way.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Ajustes de pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal to the int 35.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation makes the shrinking bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //AUDIO
        //iniciar manejador de text to speech
        ttsManager = new TTSManager();
        // Initializes the text-to-speech helper with this activity before any handler queues
        // speech.
        ttsManager.init(this);

        //tiempo en milisegundos del contador. 35 segundos
        long duracion = duration * 1000; //MILISEGUNDOS

        //iniciar el contador (35 segundos)
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                //verificar si el contador se pausó
                if (!isPaused && !isCanceled) {
                    //segundos que quedan de la cuenta atras
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millis / (35 * 10) = millis / 350, which maps 35000 ms to 100 and 17500 ms
                    // to 50, matching the bar's 0–100 range.
                    int progress = (int) (millisUntilFinished / (duration * 10)); //para la progressbar
                    //actualizar el medidor de progreso.
                    progressBar.setProgress(progress);

                    //tiempo en milisegundos que queda de la cuenta atras
                    timeRemaining = millisUntilFinished;
                } else {
                    //cancelar el contador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //pitar
                if (sharedPref.getBoolean("pito", true)) {
                    // Plays the whistle only when the "pito" preference is on.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    // Speaks the exercise name when the "voz" preference is on.
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                // Opens M7 with no transition animation. finishAffinity then finishes this
                // activity together with the activities below it in the task that share its
                // affinity.
                Intent startIntent = new Intent(P7.this, M7.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //---------------------------------------------------------------------------------------------
        //---------------------------------------------------------------------------------------------

        //BOTÓN PARA SALIR DE LA RUTINA
        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves like back: it opens the exit dialog and pauses the
                // count.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //---------------------------------------------------------------------------------------------
        //---------------------------------------------------------------------------------------------

        //BOTÓN COMPARTIR
        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text ACTION_SEND intent and shows it through a chooser, pausing
                // the count first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //---------------------------------------------------------------------------------------------
        //---------------------------------------------------------------------------------------------

        //BOTÓN CONTINUAR CUENTA ATRÁS
        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the localized continue phrase.
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                //iniciar el gif
                gifImageView.startAnimation();

                //cambiar el valor de la variable isPaused
                isPaused = false;

                //cambiar el valor de la variable isCanceled
                isCanceled = false;

                //crear el objeto countDownTimer con el tiempo restante
                long timeRemaining = P7.this.timeRemaining;
                // Cancels and replaces the paused timer. It counts only the remaining
                // time but keeps the 35 s divisor, so the bar carries on from where it stopped
                // instead of refilling.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a pause at 20000 ms starts a 20000 ms timer whose first tick sets
                // progress to 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //segundos que quedan de la cuenta atras
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10)); //para la progressbar
                            //actualizar el medidor de progreso.
                            progressBar.setProgress(progress);

                            //tiempo en milisegundos que queda de la cuenta atras
                            P7.this.timeRemaining = millisUntilFinished;
                        } else {
                            //cancelar el contador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //text to speech
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        // Same finish path as the first timer: reset the bar, open M7 with no
                        // animation, and finish the task's activities.
                        progressBar.setProgress(0);
                        Intent startIntent = new Intent(P7.this, M7.class);
                        startActivity(startIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //---------------------------------------------------------------------------------------------
        //---------------------------------------------------------------------------------------------

        //BOTÓN PAUSA CUENTA ATRÁS
        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener el gif
                gifImageView.stopAnimation();

                //cambiar el valor de la variable isPaused
                isPaused = true;

                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //---------------------------------------------------------------------------------------------
        //---------------------------------------------------------------------------------------------

        //BOTÓN ANTERIOR CUENTA ATRÁS
        ImageView left;
        left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags cancels the current timer on its next tick and stops onStop
                // from scheduling a resume after this screen leaves.
                isPaused = true;
                isCanceled = true;
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before opening M6.
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent startIntent = new Intent(P7.this, M6.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity() call used when
                // the count ends.
                finish();
            }
        });

        //---------------------------------------------------------------------------------------------
        //---------------------------------------------------------------------------------------------

        //BOTÓN SIGUIENTE CUENTA ATRÁS
        ImageView right;
        right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the previous button, so the abandoned timer never reaches
                // onFinish.
                isPaused = true;
                isCanceled = true;
                //text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                // Jumps straight to M7 without the whistle, skipping the rest of the count.
                Intent startIntent = new Intent(P7.this, M7.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //GIF PLAY EN SEGUNDO PLANO
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even if the count is still paused by the user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which speaks, clears the flags and starts a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //GIF STOP EN SEGUNDO PLANO
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume, so a count the user paused stays paused after
        // the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick or onFinish fires
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    //BACKPRESS
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the count.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background. Because it is
         * cancelable, back or an outside tap also dismisses it.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //BOTÓN CERRAR DIALOG
            ImageView buttonCerrar;
            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the count paused; it resumes only through the continue
                    // button.
                    dialog.dismiss();
                }
            });

            //---------------------------------------------------------------------------------------------
            //---------------------------------------------------------------------------------------------

            //BOTÓN SALIR DEL DIALOG
            Button buttonSalir;
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes and C5N2E7 opens.
                    isCanceled = true;

                    P7.this.finish();
                    Intent mainIntent = new Intent(P7.this.getApplicationContext(), C5N2E7.class);
                    startActivity(mainIntent);
                }
            });

            //---------------------------------------------------------------------------------------------
            //---------------------------------------------------------------------------------------------

            //BOTÓN CONTINUAR RUTINA EN DIALOG
            Button buttonContinuar;
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves the same as the close button: dismiss only, with the count still
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    //ADD
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // mBottomBanner comes from findViewById in onCreate, so this check only guards against a
        // layout without that view.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //ADD
}
