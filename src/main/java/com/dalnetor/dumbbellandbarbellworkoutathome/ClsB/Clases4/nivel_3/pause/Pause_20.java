/*
 * Runs a ten-second rest countdown before the next exercise of a giant-set routine, showing that
 * exercise's title and looping animation, then opens MainActivity20. A CountDownTimer drives the
 * label and progress bar, and its ticks check the shared isPaused and isCanceled flags. The pause,
 * info, share and close actions set isPaused. The continue button builds a fresh timer from the
 * last recorded timeRemaining, and onStop/onStart use resumeOnStart to do the same after the
 * screen is hidden. Whistle and speech cues follow the "pito" and "voz" preferences, and a bottom
 * banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //preference file name

    // BottomBannerAd
    private AdView mBottomBanner; public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or interrupts the countdown; the next timer tick sees it and
     * cancels the timer, so timeRemaining keeps the value from the last tick that ran.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good (left, right, exit dialog); unlike isPaused,
     * continue clears it but nothing else resumes it, and onStop will not schedule a resume while
     * it is set.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; the continue button restarts from it.
     * It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes just those
     * countdowns and not ones the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, value);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the exercise before this rest, spoken only when the left button goes back to
        // MainActivity19.
        ejercicio0Name = getResources().getString(R.string.man_m7_16);
        ejercicioName = getResources().getString(R.string.man_m7_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_21);
        ejercicioGif = "man_m7_21.gif";
        ejercicioVideo = "M5423gYBkpU";
        TextView referenceTextView = (TextView) findViewById(R.id.titulo);
        referenceTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            // On an IOException the asset is skipped silently and the view stays without an
            // animation; the countdown still runs.
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView image = (ImageView)findViewById(R.id.ejer20);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageEjercicios = (ImageView)findViewById(R.id.image);
        imageEjercicios.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick before the detail screen opens; the user
                // must press continue on return, because onStop sees isPaused and does not
                // schedule a resume.
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Bottom ads code
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false or missing.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        String preparate = getResources().getString(R.string.preparate) ;
        textPausa.setText(preparate);

        // Default preferences; both "pito" and "voz" read true when unset, so whistle and voice
        // are on by default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 10 seconds here.
        String valor = "10" ;
        duration = Integer.parseInt(valor);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds gives 10000 ms; ticks are requested every 100 ms.
        long durationMillis = duration * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown before constructing the info dialog; as with the other
                // pause actions, only continue restarts it.
                isPaused = true;
                DialogInfoGiantSet dialogoInformacion = new DialogInfoGiantSet(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows "9" and the label reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms left gives 100 and 4500 ms
                    // gives 45: a 0–100 scale for any duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Because the flags are checked only here, a pause takes effect at the next
                    // tick rather than immediately.
                    cancel(); // Stop the timer if it's paused or canceled
                }
            }

            @Override
            public void onFinish() { // Acción sí el tiempo de pausa termina
                // Cue that the rest is over: whistle, then speak the name of the exercise about to
                // start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String JoinGiantName = ejercicioName;
                    ttsManager.initQueue(JoinGiantName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(intent);
                Pause_20.this.overridePendingTransition(0, 0); //quita la animación del activity
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity20 does not return to this pause or earlier screens.
                Pause_20.this.finishAffinity(); //cerrar clases del acitivity
            }
        };

        // The timer starts in onCreate, so the countdown runs as soon as the screen is created.
        countDownTimer.start();

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the reference is not
                // kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                // Closing or dismissing the dialog leaves the countdown paused until continue is
                // pressed.
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Clearing both flags before building the new timer lets its ticks run; isCanceled
                // is cleared too, so continue also revives a countdown stopped by the exit dialog.
                isPaused = false;
                isCanceled = false;
                // If pressed while already running, this restarts from the last tick's value,
                // losing at most one tick interval.
                long remainingTime = timeRemaining; // Get the remaining time when paused
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never update the same views or both
                    // launch MainActivity20.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; any change to one must be copied
                // into the other, and continue from onStart relies on this copy.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // fraction it was paused at, for example 4500 ms gives 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Stop the timer if it's paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() { // Acción sí el tiempo de pausa termina
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String JoinGiantName = ejercicioName;
                            ttsManager.initQueue(JoinGiantName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        Pause_20.this.startActivity(intent);
                        Pause_20.this.overridePendingTransition(0, 0); //quita la animación del activity
                        Pause_20.this.finishAffinity(); //cerrar clases del acitivity
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer stops itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left action //
                isPaused = true;
                // Setting both flags makes any tick that runs before the activity goes stops the
                // timer instead of updating views, and keeps onStop from scheduling a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String giant = ejercicio0Name;
                    ttsManager.initQueue(giant);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                Pause_20.this.startActivity(intent);
                Pause_20.this.overridePendingTransition(0, 0); //quita la animación del activity
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                Pause_20.this.finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right action //
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the upcoming exercise name, the same cue the countdown gives when it
                    // finishes.
                    String giant = ejercicioName;
                    ttsManager.initQueue(giant);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(intent);
                Pause_20.this.overridePendingTransition(0, 0); //quita la animación del activity
                Pause_20.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return, even if the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button so it rebuilds the timer from
            // timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or cancelled one is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and asks through the exit
        // dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog cerrado de la actividad
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog at once; the caller only needs to construct it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog myDialog = new Dialog(context);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or tapping outside dismisses it just like the close and continue
            // buttons, leaving the countdown paused.
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) myDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) myDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    myDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // Marks the countdown cancelled so no tick can finish it and launch the next
                    // exercise after leaving.
                    isCanceled = true;
                    finish();
                    // Opens Clase4ActivityNivel_3 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
    }
    // ADMOB - BANNER (Verificar para realizar el bloqueo de los banner)
    private void setUpBottomBanner(){
        AdRequest Request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(Request);

        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
        // The null checks keep these lifecycle calls from failing if onCreate did not reach the
        // banner lookup.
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
