/*
 * Shows a 60-second rest screen before the next exercise, with its animated GIF, title and an
 * optional bottom banner ad, and counts down to MainActivity13. One shared countdown drives it:
 * onCreate starts it, each tick writes the seconds left, the progress bar and timeRemaining, and
 * onFinish plays a whistle, speaks the exercise name and opens the next screen. Pausing never
 * stops a timer directly; buttons, the back key and onStop set isPaused or isCanceled, and the
 * timer's next tick cancels it. Continue, which onStart also replays after onStop, builds a fresh
 * timer from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * ejercicioName is the exercise that follows the pause: it is the title, it is spoken at the
     * end, and the right arrow speaks it too; ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private int duration;
    private TextView textView;
    /**
     * Created and initialised in onCreate, then queued with text by the timer, Continue, Pause and
     * the arrow buttons.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * isPaused and isCanceled are read by every onTick; setting either one makes the running timer
     * cancel itself on its next tick, so these flags are the only way the countdown is stopped.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 opens the MyPrfDB file private to the app; this store holds the subscription flags,
     * separate from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean Value) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // PAUSA
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ------------------------ GIF -------------------------------------------------- //

        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.barra_m8_1); // EJERCICIO NOMBRE
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1); // EJERCICIO DESC
        ejercicioGif = "barra_m8_1.gif"; // EJERCICIO GIF -- ASSETS
        ejercicioVideo = "EM6dZSEsgFk"; // EJERCICIO VIDEO ID -- EL ID DEL ENLACE DE TUTORIAL

        TextView textoEj = findViewById(R.id.titulo);
        textoEj.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the GIF from assets as raw bytes; if the asset cannot be read, the exception is
        // swallowed and the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        // One-element final arrays let the anonymous listener below capture the current values.
        final String[] titu = {ejercicioName};
        final String[] des = {ejercicioDesc};
        final String[] g = {ejercicioGif};
        final String[] v = {ejercicioVideo};

        LinearLayout info = findViewById(R.id.info);
        // Stops the GIF and pauses the countdown, then opens DetailActCls with the title,
        // description, GIF file name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActCls.class);
                i.putExtra("titulo", titu[0]);
                i.putExtra("desc", des[0]);
                i.putExtra("gif", g[0]);
                i.putExtra("video", v[0]);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly item flag is false; when it is true, the view
        // is set to GONE whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // Apagar anuncios
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        //-------------------- PAUSA -------------------------------------------------//

        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the user's "pito" (whistle) and "voz" (voice) switches,
        // each read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is in seconds; duration1 below turns it into
        // 60000 ms.
        String time = "60";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite edge as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);

        long duration1 = duration * 1000;

        //------------------ INFO -------------------------------------------------//

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase14 dialogInfoClase12 = new DialogInfoClase14(Pause_13.this);
            }
        });

        // First timer, ticking every 100 ms for the full 60000 ms; Continue replaces it with a
        // fresh timer of the same shape.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick means a pause takes effect on the next tick, up
                // to 100 ms late, and that tick does not overwrite timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Min is 600 for a 60-second pause, so 60000 ms gives progress 100, 30000
                    // gives 50 and values under 600 give 0.
                    long Min = duration * 10;
                    int inverseMillis = (int) (millisUntilFinished / Min);
                    progressBar.setProgress(inverseMillis);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // With both switches left at their default of true, the whistle plays and the next
                // exercise's name is spoken before the screen changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity finishes this activity and those below it in the task, so
                // MainActivity13 is left alone at the bottom of the task.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //----------------- CERRAR DIALOGO ---------------------------------------//

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opening the close dialog also pauses the countdown; dismissing the dialog does not clear
        // isPaused, so the timer stays stopped until Continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina diCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //--------------- SHARE --------------------------------------------------//

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //----------------- CONTINUAR JUEGO ---------------------------------------//
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes by clearing both flags, cancelling any old timer so two never tick at once, and
        // starting a new one from timeRemaining; its onTick and onFinish repeat the first timer's
        // steps.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // After 20 seconds of a 60-second pause, timeRemaining is about 40000, so the new
                // timer runs about 40 seconds and the bar resumes near 66.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            long Min = duration * 10;
                            int inverseMillis = (int) (millisUntilFinished / Min);
                            progressBar.setProgress(inverseMillis);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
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
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //--------------- EJERCICIO ANTERIOR ------------------------------------------------//
        ImageView buttonleft = findViewById(R.id.left);
        // Setting both flags stops the current timer; finish, not finishAffinity, closes only this
        // screen before MainActivity12 opens.
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //--------------- EJERCICIO SIGUIENTE ------------------------------------------------//
        ImageView buttonright = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity13 straight away, with no whistle.
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------- TEMPORIZADOR PAUSA ---------------------------------------//


        ImageView btnPause = findViewById(R.id.pausa);
        // Pauses only through the flags; timeRemaining keeps the last tick's value for Continue.
        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

    }

    /**
     * Restarts the GIF on every start, and after an interruption by onStop replays the Continue
     * click, which builds a new timer from timeRemaining.
     */
    @Override
    protected void onStart() { // START AL GIF
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() { // STOP AL GIF
        super.onStop();
        // Only a countdown still running is marked for resume, so a screen the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //------------------------------------ MARK: TECLAS ATRAS ---------------------------------//

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog and pauses rather than leaving the screen.
        DialogCerrarRutina diCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------------- MARK: DIALOGO SALIR -------------------------------------//

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from within the constructor; creating an instance is all
         * that callers do with it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it, which has the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Sets isCanceled so any running timer stops on its next tick, then closes this screen
            // and opens Clase10ActivityEntreno2.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //----------------------------- MARK: ANUNCIOS ---------------------------------------//

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device and loads it into the banner; the
        // listener only passes its callbacks to the superclass.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner is forwarded the activity's resume, pause and destroy; the null checks cover a
     * layout that has no banner view.
     */
    @Override
    public void onResume() {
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
            mBottomBanner.destroy();
        }
    }

}
