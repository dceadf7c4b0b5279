/*
 * Runs one timed exercise screen. It loads a GIF from the app assets, counts down 35 seconds with
 * a seconds label and a progress bar, and can speak prompts through TTSManager and play a whistle,
 * depending on default preferences. When the count ends it moves on to P7; the arrows jump to P6
 * or P7. The timers, the click handlers and the lifecycle methods share the isPaused, isCanceled,
 * timeRemaining and resumeOnStart fields to pause, resume and stop the count. Ads are shown only
 * when none of three subscription flags is set in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each CountDownTimer callback reads the pause flags on every tick, so the handlers stop a count
 * by setting fields rather than by holding the timer.
 */
public class M6 extends AppCompatActivity {
    /**
     * Name of the preferences file holding the subscription booleans, kept apart from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Length of the count in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    /**
     * When isPaused or isCanceled is true, the next tick of the running timer cancels it. Ticks
     * come every 100 ms, so a pause takes effect within one interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by a running tick; the continuar handler starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only counts the user did
     * not pause.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //shared preference where the subscription state is saved
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Reads and writes go through the application context, so
        // they do not depend on this activity instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //you can call this function in your activity and find whether the item is already purchased or not
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An id that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    //editor for the shared preference where the subscription state is saved
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //call this function to update the status of your subscribe item
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit() writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }

    @SuppressLint({"NewApi", "CommitPrefEdits"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //info de la rutina
        ImageView infoRutina = findViewById(R.id.buttonInfoClases);
        // Sets isPaused so the timer stops on its next tick while the info dialog is open; only
        // the continuar button restarts it.
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno11 dialog = new DialogInfoClases6Nivel1Entreno11(M6.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc= getResources().getString(R.string.Desc_z49);
        ejercicioGif= "z49.gif";
        ejercicioVideo="P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titleTxt = findViewById(R.id.titulo);
        titleTxt.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final local copies let the anonymous click listener below capture the values; they
        // shadow the field of the same name inside onCreate.
        final String ejercicioName = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before opening the detail screen stops the count on its next tick, so
                // the count does not run while the user is on that screen.
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed duration of 35 seconds, so millisInFuture below is 35000.
        duration = Integer.parseInt("35");

        //anuncios llamamos al mBottomBanner la idea es que unicamete los usuarios no suscritos puedan ver los anuncios entonces se va esconder para los usuarios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else{ // si el usuario no cumple esta condiciones se mostraran los anuncios
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before the new timer starts, so its ticks are not cancelled
                // right away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a fresh timer from the saved timeRemaining, not from the full
                // duration. The old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // With timeRemaining at 12000 the new count runs 12 seconds, and its first ticks
                // show a progress of about 34.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so the count maps onto 100 down to 0. For
                            // example, 35000 ms gives 100, 17500 ms gives 50, and 349 ms gives 0
                            // through integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only running ticks update timeRemaining, so after a pause it holds
                            // the time left at the last tick before the pause.
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Acciones a realizar cuando acabe el contador
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so prompts are spoken until the user turns them off.
                if (sharedPref.getBoolean("voz", true) == true){
                    String welcome = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcome);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the info and share buttons, this one only sets the flag; the running
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true){
                    String welcome = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcome);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused, so no late tick of this activity's timer
                // updates the view or saves time after the screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true){
                    String welcome = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    ttsManager.initQueue(welcome+exercise);
                }
                // A transition animation of 0, 0 swaps to the previous exercise screen with no
                // animation, and finish() takes this one off the back stack.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the left button, but the spoken prompt names the next exercise and
                // the screen moves to P7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true){
                    String welcome = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(welcome+exercise);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself from its constructor, so it needs no further
                // call; the count stops on its next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the count and opens the system share chooser with a plain-text link to
                // the app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The progress bar is rotated 180 degrees, so as the value falls from 100 to 0 the bar
        // empties from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts and before any click can occur, so every prompt
        // call finds an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 is 35000 ms; the product is computed in int and then widened, which is fine at
        // this size.
        long millisInFuture = this.duration * 1000; // Calcula la duración del contador en milisegundos
        long countDownInterval = 100; // Intervalo en milisegundos (en este caso, 100 ms)
        // This first timer matches the one the continuar handler builds, except that it starts
        // from the full duration rather than timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Acciones a realizar cuando acabe el contador
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by simulating a tap on continuar, so the same timer rebuild and the spoken
        // resume prompt run as for a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A count the user had paused or cancelled is left alone. A running one is marked paused
        // and cancelled at once instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; it opens the close dialog and pauses the count.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("SetTextI18n")
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; the instance itself is not kept by its
         * callers.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or choosing continue only dismisses the dialog, and the count stays
                    // paused until continuar is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity() closes this activity and the ones below it in the task, and
                    // the routine's start screen is then launched fresh.
                    isCanceled = true;

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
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


    /**
     * Called when the timer reaches zero. The whistle and the spoken prompt depend on "pito" and
     * "voz", both of which default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Acciones a realizar cuando el contador alcance 0
        if (sharedPref.getBoolean("pito", true) == true){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true){
            String welcome = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(welcome+exercise);
        }

        // Moves to P7 exactly as the right arrow does, so finishing the count and skipping lead to
        // the same screen.
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //here setUpBottomBanner method loads the  ad inside our activity layout
    private void setUpBottomBanner(){
        //here we will create a request for loading the banner ad and we will load that in adview named mBottomBanner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the banner ad with the request built just above.
        mBottomBanner.loadAd(adRequest);
        //add an adListener to the banner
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
        // These guards keep the lifecycle calls from failing when the banner view was not found.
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
            // Destroying the banner releases its ad resources with the activity; the timer and TTS
            // manager are not released here.
            mBottomBanner.destroy();
        }
    }

}
