/*
 * Runs the rest screen shown before an exercise in a workout sequence. It shows the next
 * exercise's title, animated GIF and a 90-second countdown, and when the countdown ends it can
 * whistle and speak the exercise name, then opens the exercise screen. Pausing works through the
 * shared isPaused and isCanceled flags, which the timer checks on every tick before cancelling
 * itself. timeRemaining keeps the last ticked value, so the continue button can start a fresh
 * timer from that point. onStop and onStart pause and resume the countdown automatically, and
 * subscription flags in a private preference file decide whether a bottom ad is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {


    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches; a
     * missing key counts as true for both.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that should halt the countdown; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good (previous, next or exit), so onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so that onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;


    /**
     * ejercicio0Name is spoken when going back, and ejercicioName is spoken before this screen
     * hands over to the exercise.
     */
    String ejercicio0Name , ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;



    //region<BANNERS>
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // para recuperar las preferencias yearly guardadas
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Get the Shared Preference Object.
     * <p>
     * {@link SharedPreferences}
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app can read the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the Shared Preference Editor Object.
     * This will be used to add, edit or delete any shared preference value.
     * <p>
     * {@link android.content.SharedPreferences.Editor}
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the preference data for corresponding key.
     * This is a boolean value.
     * @return default data is boolean .
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // An absent key reads as false, so a device that never saved a subscription counts as
        // unsubscribed.
        return pref.getBoolean(key, false);
    }

    /**
     * Store the specific key value in shared preference.
     * This is a boolean value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its success result is ignored
        // here.
        edit.commit();

    }

    /**
     * BottomBanner
     **/
    private AdView mBottomBanner;

    //endregion<>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation never recreates the activity and resets the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //region STRINGS
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";
        //endregion

        //region TOOLBAR
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //endregion

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory for the view; if reading fails, the exception
            // is swallowed and the screen carries on with no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){

        }

       ImageView imageView = findViewById(R.id.ejer13);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon fully with the red color, marking this step in the row of exercise
        // indicators.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //region Desc.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before opening the detail screen; because isPaused is set,
                // onStop does not arm an automatic resume, and the user must press continue.
                isPaused = true;
                Intent nuevoform2 = new Intent(Pause_13.this, DetailActCls.class);
                nuevoform2.putExtra("titulo", titulo2);
                nuevoform2.putExtra("desc", desc2);
                nuevoform2.putExtra("gif", gif2);
                nuevoform2.putExtra("video", video2);

                startActivity(nuevoform2);
            }
        });
        //endregion

        //region<BOTTOMBANNER>
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags is enough to hide the ad; only when all
            // three are false is a banner requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //endregion

        //region EJERCICIOS
        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);
        //endregion

        //region PREFERENCIAS y SEGUNDEROS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationPref = "90";
        // The rest length is fixed at 90 seconds, so millisInFuture below is 90000 ms; the default
        // preferences are not consulted for it.
        duration = Integer.parseInt(durationPref);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the direction in which it drains as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Spoken cues go through this manager; every later initQueue call depends on this init
        // having run.
        ttsManager.init(this);
        //endregion

        final long millisInFuture = duration * 1000;

        //region Dialog_Info
        ImageView dialogInfo = findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the animation and pauses the countdown before showing the info dialog,
                // which has no way of its own to resume it.
                new DialogInfoWeider(Pause_13.this);
            }
        });

        //endregion

        //region COUNTDOWNTIMER

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly; the flag is checked here on the next
                // tick, at most about 100 ms later, and the timer cancels itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a progress value: the divisor is 90 × 10 = 900, so
                    // 90000 ms gives 100, 45000 ms gives 50 and 900 ms gives 1.
                    int seconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(seconds);
                    // Saved only while the countdown is running, so after a pause it holds the
                    // value from the last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                // Both cues are optional, each behind its own preference switch, and they are
                // issued before the next screen starts.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true) == true){
                    String ttsStr = ejercicioName;
                    ttsManager.initQueue(ttsStr);}
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task, so the exercise screen becomes the base of the back stack.
                finishAffinity();
            }

        }.start();

        //endregion

        //region OnClickListeners()

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Closing works like the back button: it shows the exit confirmation and pauses,
                // and the countdown stays paused even if the dialog is dismissed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Shares a fixed plain-text string through the system chooser; the countdown is
                // paused first, because this screen goes to the background.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true) == true){
                    String ttsStr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsStr);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A CountDownTimer cannot be resumed, so resuming builds a new timer whose length
                // is the time saved at the last active tick.
                final long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any earlier timer first, so two timers never tick at once and
                    // overwrite timeRemaining or the progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same divisor as the first timer, so the bar carries on from
                            // where it stopped; for example, resuming at 30000 ms shows 33.
                            int seconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsStr = ejercicioName;
                            ttsManager.initQueue(ttsStr);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer, with the same cues, the same next
                        // screen and the same cleanup of the back stack.
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not stop the timer immediately; it stops at the next tick, and an
                // optional spoken cue confirms the pause.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String ttsStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsStr);}

            }
        });


        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set, so the countdown dies on its next tick and the onStop
                // triggered by finish() does not arm a resume.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true){
                    String ttsStr = ejercicio0Name;
                    ttsManager.initQueue(ttsStr);}


                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so the activities below this one
                // stay on the back stack.
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true){
                    String ttsStr = ejercicioName;
                    ttsManager.initQueue(ttsStr);}


                // Skips the rest of the pause and opens the exercise screen directly, with the
                // spoken cue but no whistle.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion



    }

    /** Called when the activity is starting. **/
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, which balances the stopAnimation
        // call in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a press of the continue button, so the same timer-rebuilding
            // code runs and the spoken "continue" cue plays if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    /** Called when the activity is stopping. **/
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is actually running; if the user had already paused or is
        // leaving, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick's flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation through the exit
        // dialog and pauses the countdown while the dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //region <BOTTOMBANNER>
    private void setUpBottomBanner() {

        // The request registers a test device, and the listener's callbacks are left empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    //region <onResume/onPause/onDestroy>

    @Override
    public void onResume() {
        super.onResume();
        // Null check because these lifecycle callbacks guard the banner before touching it; the
        // banner's pause, resume and destroy follow the activity's.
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
    //endregion
    //endregion

    //region <DIALOG CERRAR RUTINA>
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Builds and shows the exit confirmation as soon as it is constructed; the instance
            // itself is never kept.
            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or an outside tap dismisses the dialog like the close
            // and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //init and listener to button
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
                    // isCanceled is set before finish, so the onStop that follows does not arm an
                    // automatic resume; the user then lands on the level's main screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }

            });

            // Showing the dialog is the last step, after all three buttons have their listeners.
            dialog.show();

        }
    }
    //endregion

}
