/*
 * Runs the timed rest screen that comes before a giant-set exercise. It fills in the exercise
 * title and the asset GIF, tints the seventh exercise marker, and shows a bottom banner ad unless
 * a subscription flag is stored. It then counts down 70 seconds, updating a seconds label and a
 * reversed progress bar every 100 ms. On finish it may whistle and speak the exercise name,
 * following the default preferences "pito" and "voz", and then opens MainActivity7. Pausing works
 * through the shared flags isPaused and isCanceled, which each tick checks. timeRemaining keeps
 * the last tick so that continue can build a fresh timer from there, and onStop and onStart use
 * resumeOnStart to pause and resume automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags. It is separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds. It sets the start time and is also the divisor base for progress,
     * so it must not be zero or onTick would divide by zero.
     */
    private int duration;

    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String item) {


        // A key that was never saved reads as false, so the default is treated as not subscribed.
        boolean result = getPreferenceObject().getBoolean(item, false);

        return result;
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit() writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();

    }

    private boolean isPaused = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ponemos la actividad en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Rellena con datos la actividad Intermedia tipo giantSet
        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        //Rellena los datos dados con las variables String
        TextView textViewQ = findViewById(R.id.titulo);
        textViewQ.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. If it is missing or unreadable, the exception
            // is swallowed and the rest of the screen still works without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //rellena el ejercicio donde toca con un tic
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView showImage = findViewById(R.id.image);
        showImage.setImageResource(R.drawable.clases_b_01);

                // Final copies are needed because the anonymous click listener below captures
                // them.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                final LinearLayout info = findViewById(R.id.info);
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Setting the flag makes the running timer cancel itself on its next tick.
                        // Because isPaused is already set, onStop will not arm auto-resume, so the
                        // user must press continue after coming back from the detail screen.
                        isPaused = true;
                        Intent i = new Intent(Pause_7.this, DetailActCls.class);
                        i.putExtra("titulo", titulo);
                        i.putExtra("desc", desc);
                        i.putExtra("gif", gif);
                        i.putExtra("video", video);
                        startActivity(i);
                    }
                });


        // banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A false or missing monthly-subscription flag loads the banner; otherwise the banner is
        // hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        //rellena la barra de color con el intervalo de la pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "70";
        // parseInt turns "70" into 70 seconds. A non-numeric string here would throw
        // NumberFormatException during onCreate.
        int durationInSeconds = Integer.parseInt(time);
        duration = durationInSeconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened, giving 70000 ms for the full
        // pause.
        final long t0 = duration * 1000;

        // Setup dialog
        ImageView buttonInfoWorkout = findViewById(R.id.buttonInfoClases);
        buttonInfoWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The running timer stops at its next tick and stays stopped until continue is
                // pressed.
                new DialogInfoGiantSet(Pause_7.this);

            }

        });

        //condicional de audio on/of
        countDownTimer = new CountDownTimer(t0, 100) {
            public void onTick(long t) {
                if (isPaused || isCanceled){
                    // Cancelling from inside the tick is how pausing takes effect. timeRemaining
                    // is not updated on this tick, so it keeps the value from the previous tick.
                    cancel();
                }else {
                    // Integer division truncates, so 69999 ms shows as 69.
                    textView.setText(String.valueOf(t / 1000));
                    // Converts remaining ms to a percentage. With duration 70 the divisor is 700,
                    // so t = 70000 gives 100 and t = 35000 gives 50.
                    int i = (int) (t / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = t;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string6 = ejercicioName;
                    ttsManager.initQueue(string6);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();


        /** Boton de cerrar */
        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object shows itself in its constructor. Pausing leaves the timer
                // stopped while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** Boton de compartir */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Shares the app's store page address as plain text through the system chooser,
                // after pausing like the other overlays.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /** Boton de continuar */
        ImageView buttonV = findViewById(R.id.continuar);
        buttonV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String string6 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string6);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a tick recorded rather than the full duration.
                long t = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling any existing timer means that pressing continue while already
                    // running restarts from the last tick instead of running two timers at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {
                    public void onTick(long t) {
                        if (isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(t / 1000));
                            int i = (int) (t / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = t;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        String string6 = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(string6);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        /** Boton de pausar */
        ImageView buttonP = findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause does not cancel the timer directly; the next onTick sees the flag and
                // cancels.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string6 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string6);
                }
            }
        });

        /** Boton de rehacer */
        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the timer and keeps onStop from arming auto-resume once
                // this activity leaves the screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string6 = ejercicio0Name;
                    // Announces the previous exercise, ejercicio0Name, because this button goes
                    // back to MainActivity6.
                    ttsManager.initQueue(string6);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so the rest of the back stack
                // stays.
                finish();
            }
        });

        /** Boton de pasar */
        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string6 = ejercicioName;
                    ttsManager.initQueue(string6);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Milliseconds left as of the most recent tick. It starts at 0 and is the start point for
     * every resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a timer that was running, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Marks that the user left the pause for good (skip, redo or exit). Each tick checks it and so
     * does onStop.
     */
    private boolean isCanceled = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every visible start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which also speaks the continue phrase
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running gets auto-resume. Pauses chosen by the user, or
        // an exit, stay as they are when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so the countdown cannot
            // finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor. Its close and continue buttons
     * only dismiss it, so the timer stays paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            // Dialog de terminar el entrenamiento
            final Dialog dialog = new Dialog(context);
            // Setup dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or an outside tap dismiss the dialog, with the
            // same paused result as its buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cClose = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            cClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps onStop from arming auto-resume while this
                    // activity finishes.
                    isCanceled = true;
                    finish();
                    // Sends the main activity back to the front
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            // Forwards the lifecycle to the AdView so that it resumes ad refreshing along with the
            // activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            // Pauses the banner's refreshing while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
