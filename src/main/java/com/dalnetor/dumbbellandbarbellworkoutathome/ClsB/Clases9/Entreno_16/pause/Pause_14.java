/*
 * Runs a 60-second rest countdown before a workout exercise, showing the exercise title, an
 * animated GIF from the assets, a rotated progress bar and the seconds left. A CountDownTimer
 * ticks every 100 ms, reads the shared isPaused and isCanceled flags, and cancels itself on its
 * next tick once either is set, so buttons that halt the count only set a flag. The play button
 * builds a new timer from timeRemaining. When the count ends, or the right arrow is pressed, it
 * moves on to MainActivity14. The left arrow goes to MainActivity13 and the exit dialog to
 * Clase9ActivityEntreno16. Ads load unless a stored subscription flag is set, and onStop/onStart
 * pause and resume a count that was running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the app-private preference file that holds the subscription flags; it is separate
     * from the default preferences that hold the sound settings read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to each AdRequest builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base that maps remaining milliseconds onto the
     * progress bar.
     */
    private int duration;
    /**
     * Set by any action that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so a stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for good (arrows, exit dialog); unlike isPaused it also stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last displayed tick; the play button starts the new timer from
     * this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    //ad//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag is treated as unsubscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //ad//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// ACTIVIDAD PORTRAIT
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous and current exercise names come from the same string resource here, so both
        // arrows announce the same name.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        // Nombre del ejercicio.
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // GIF del ejercicio.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app assets into a byte array; if the asset can't be
            // opened or read, the exception is swallowed and the view shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifByte = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifByte);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Icono del ejercicio.
        ImageView ejerImageView = findViewById(R.id.ejer14);
        ejerImageView.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN tints the icon's opaque pixels with the red color resource while keeping its
        // shape.
        ejerImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Info del ejercicio

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the count. Because isPaused is set before
                // onStop runs, no automatic resume is scheduled, so the user must press play on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);// Intent per iniciar la nova Activity.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*_____________________________________________________________________________________________
        _______________________________________PUBLICIDAD____________________________________________
         */

//        ANUNCIO INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        /*_____________________________________________________________________________________________
        _______________________________________PUBLICIDAD____________________________________________
         */

        //ad//
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // With the monthly flag set the banner is hidden whatever the other two flags hold;
            // the nested checks set the same GONE.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Without the monthly flag a banner request is made, even if the biyearly or yearly
            // flag is set.
            setUpBottomBanner();
        }


        /*_____________________________________________________________________________________________
        _______________________________________PUBLICIDAD____________________________________________
         */

        ////____________________Cuentra atras_____________________////

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //  Shared preferences. Activación o desactivación del sonido a través de la IU de la app.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duration dels programa//
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain toward the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The text-to-speech helper is created once here and reused for every spoken cue on this
        // screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms for the first timer.
        long duraEnMili = duration * 1000;

        ////____________________Cuentra atras_____________________////


        /*__________________________________________________________________*/

        // Info Ejercicio ClasesB9_4
        ImageView InfoEj4 = findViewById(R.id.buttonInfoClases);
        InfoEj4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag is set here; the countdown stays stopped until play is pressed.
                new DialogInfoClase9Entreno4(Pause_14.this);
            }


        });

        /*__________________________________________________________________*/

        countDownTimer = new CountDownTimer(duraEnMili, 100) {
            // Each tick either cancels the timer because a flag was set, or shows the whole
            // seconds and the progress. Example: at 30500 ms the text shows 30 and progress is
            // 30500 / 600 = 50, since duration*10 = 600 maps 60000 ms to 100.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeLeft);
                    // Recorded only while running, so after a pause it holds the last shown value,
                    // not the moment the flag was set.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when the count runs out without a flag stopping it first.
            public void onFinish() {

                ////__________________Pito-Voz_______________________////
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String startExercise = ejercicioName;
                    ttsManager.initQueue(startExercise);
                }
                ////__________________Pito_______________________////

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity14 does not return here or to earlier screens.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        /*__________________________________________________________________*/
        // Cerrar entreno
        ImageView Cerrar15 = findViewById(R.id.buttonClose);
        Cerrar15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the back key: show the exit dialog and pause the count.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /*__________________________________________________________________*/
        // Compartir entreno
        ImageView Compartir15 = findViewById(R.id.buttonShare);
        Compartir15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the count like the other overlays; the chooser lets the user pick
                // an app to send a plain-text store link.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /*__________________________________________________________________*/

        // Continuar con la cuenta atrás después de la pausa.
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken resume cue is queued before the countdown restarts.
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left, while duration keeps the 60-second
                // scale. Example: paused at 42300 ms, the new timer starts there and the bar
                // resumes at 42300 / 600 = 70.
                long duraEnMili = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so only one timer drives the display and
                    // reaches onFinish, even if play is pressed while already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duraEnMili, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeLeft);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String startExercise = ejercicioName;
                            ttsManager.initQueue(startExercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pause the workout countdown.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it cancels itself on its next tick, and
                // timeRemaining keeps the value of the last tick before the press.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // Previous exercise.

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop, which runs
                // as this activity leaves, from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }

                Intent intent_celeb5 = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent_celeb5);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish closes only this activity.
                finish();
            }
        });

        // Next exercise.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                Intent intent_celeb6 = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent_celeb6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built once per screen and shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        //Reload after close ----- 0 Interstitial
        mInterstitialAd.setAdListener(new AdListener() {
            // After each close a new ad is requested so a later show has content.
            @Override
            public void onAdClosed() {
                // save to reload ad again
                requestNewInterstitial();
            }
        });

        // calling method to request interstitial
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF starts again whenever the activity becomes visible, even while isPaused is still
        // true. A countdown onStop paused restarts with it; one the user paused does not.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here; one the user already paused,
        // or a screen being left, is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer at once instead of at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses the count.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog; the instance is never stored. Close and Continue only
     * dismiss it, leaving isPaused set, so the countdown stays stopped until play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogCloseWorkout = new Dialog(context);

            // Configuración de la interfaz de usuario (IU).
            dialogCloseWorkout.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back also dismisses it, with the same paused result as
            // Continue.
            dialogCloseWorkout.setCancelable(true);
            // The window background is made transparent so only the layout's own shape shows.
            Objects.requireNonNull(dialogCloseWorkout.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCloseWorkout.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCloseWorkout = dialogCloseWorkout.findViewById(R.id.buttonCerrar);
            Button buttonExitWorkout = dialogCloseWorkout.findViewById(R.id.buttonSalir);
            Button buttonContinueWorkout = dialogCloseWorkout.findViewById(R.id.buttonContinuar);

            // Botón "Cerrar".
            buttonCloseWorkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCloseWorkout.dismiss();
                }
            });

            // Botón para cerrar este entrenamiento y volver a "Clase9ActivityEntreno16".

            buttonExitWorkout.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    // The workout list is started, and this activity is finished below. isCanceled,
                    // set below, is what keeps the countdown from reaching onFinish.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                    //ad//

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Users without the monthly flag are shown the interstitial as they leave.
                        mInterstitialAd.show();
                    }

                    //ad//
                    isCanceled = true;
                    dialogCloseWorkout.dismiss();
                    // finish runs after isCanceled is set, so the onStop that follows does not
                    // schedule a resume.
                    finish();
                }
            });

            // Botón "Continuar".
            buttonContinueWorkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCloseWorkout.dismiss();
                }
            });

            dialogCloseWorkout.show();
        }
    }

    /*_____________________________________________________________________________________________
 _______________________________________PUBLICIDAD____________________________________________
*/

    // request interstitial ad //
    private void requestNewInterstitial() {

        // A new request is built for every load, each marking DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only for users without the monthly flag; the banner's listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Now, we will make our request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Now we will try to load the request which we have made above
        mBottomBanner.loadAd(adRequest);

        // Next, we will set AdListener so that we can perform something after loading our ad
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /*___________________________________________________________
     *_________________METHODOS DEL CICLO DE VIDA_________________
     */
    @Override
    public void onResume() {
        // The banner is paused and resumed with the activity so it does not refresh while hidden.
        super.onResume();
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
            // destroy releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
    /*_____________________________________________________________________________________________
 _______________________________________PUBLICIDAD____________________________________________
*/

}
