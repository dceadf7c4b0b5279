/*
 * Runs a ten-second rest countdown that shows an exercise title, an animated GIF from assets and a
 * seconds label with a mirrored progress bar, then opens MainActivity18 when time runs out. One
 * timer at a time ticks every 100 ms and stores the time left in timeRemaining. The flags isPaused
 * and isCanceled are shared by every button, the close dialog and the lifecycle callbacks, and a
 * running timer that sees either flag cancels itself on its next tick. Resuming always starts a
 * fresh timer from timeRemaining, and onStop and onStart pause and resume on their own when the
 * screen leaves view and comes back. A whistle and speech follow the "pito" and "voz" default
 * preferences, and a banner ad is requested unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate, then used by every announcement: the exercise name when
     * the rest ends, and phrases on pause, continue, previous and next.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in whole seconds. It sets the first timer's length and is the divisor for the
     * progress value, so it must stay non-zero.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back. The timer cancels itself on its next tick once it
     * sees this, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that onStop does not mark a cancelled countdown for
     * resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. onStart reads it, so a countdown
     * the user paused stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when the previous button leads back to MainActivity17.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Added as a test device on every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Builds one request and loads it into the banner found in onCreate. The listener callbacks do
     * nothing, so the banner simply shows whatever loads.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed(){}
        });
    }
    public void onResume() {
        super.onResume();
        //Make Sure All The Ads Still Work When User Open The App Again
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }
    public void onPause() {
        super.onPause();
        //Make Sure When User Navigate To Another App.
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    public void onDestroy() {
        super.onDestroy();
        //Destroy All AdView
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, and this store holds the subscription flags, which are kept
     * apart from the default preferences used for sound.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any SKU key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku){
        return getPreferenceObject().getBoolean(itemSku, false);
    }
    public void saveSubscribeItemValueToPref(String itemSku, boolean value){
        // commit() writes synchronously before returning, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(itemSku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        // Portrait is locked here, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m2_4);
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        // Passed with the title, description and GIF name to DetailActCls by the info row.
        ejercicioVideo = "E_YTRdNN9Z8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. A read failure is caught here, so the rest of
        // onCreate still runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView dumbbell18 = findViewById(R.id.ejer18);
        dumbbell18.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in the red colour, marking this entry
        // in the row of exercise icons.
        dumbbell18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Buttons information
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen. onStop then sees isPaused already
        // set and does not schedule a resume, so on return the timer waits for the continue
        // button.
        info.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent detailIntent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_18.this, DetailActCls.class);
            detailIntent.putExtra("titulo", titu);
            detailIntent.putExtra("desc", des);
            detailIntent.putExtra("gif", gif);
            detailIntent.putExtra("video", video);
            startActivity(detailIntent);
        }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is stored, the banner is hidden (the nested
        // checks set the same visibility). Otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Set Up The Bottom Banner
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timer = "10";
        // The rest length is fixed at ten seconds and does not come from sharedPref.
        duration = Integer.parseInt(timer);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f); // mirror the progressBar
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);

        // Computed in int and then widened: 10 seconds gives 10000 ms.
        long millisInFuture = duration * 1000;

        // dialog info
        ImageView info_button = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF, then builds the info dialog with this activity as its
        // context.
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet simpleDialog = new DialogInfoGiantSet(Pause_18.this);
            }
        });
        // Ticks every 100 ms. When either flag is set, the tick stops this timer instead of
        // updating, so timeRemaining keeps the last unpaused value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Scales the time left into hundredths of the full rest: with duration 10 the
                // divisor is 100, so 10000 ms gives 100, 4500 ms gives 45, and 0 gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both cues default to on when the preference was never stored. The voice
                // announces the exercise that is about to start.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity18 remains as the only screen. The previous and next buttons only
                // finish this one.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it at once. The flag is set right after, so the timer
                // stops on its next tick while the dialog is open.
                DialogCerrarRutina simpleDialog = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the countdown and opens the system chooser for a plain-text share. On return the
        // user must tap continue.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume phrase before restarting, then clears both flags so the new
                // timer's ticks update the screen.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String ejercicio = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick rather than the full duration. The earlier
                // timer is cancelled first, so only the new one runs.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. The progress value is
                // still divided by the full duration, so the bar picks up where it stopped: 4500
                // ms left still gives 45.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView botonPausa = findViewById(R.id.pausa);
        // Does not cancel the timer directly. Setting isPaused makes the running timer cancel
        // itself within about 100 ms, and timeRemaining keeps the value from the last unpaused
        // tick.
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String ejercicio = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView botonAnterior = findViewById(R.id.left);
        // Sets both flags so the running timer stops and onStop does not schedule a resume. It
        // announces the name held in ejercicio0Name and moves back to MainActivity17.
        botonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent inte = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(inte);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView botonSiguiente = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity18 at once. It announces the same name
        // the timer would have spoken at the end.
        botonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent inte = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(inte);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after a return from the
        // detail screen or the share chooser.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so each interruption causes at most one automatic
        // resume. The continue button's handler does the restart from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resuming. It is paused and its
        // timer cancelled right away, so no tick fires while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Ask before leaving the routine
    public void onBackPressed(){
        // Back never leaves the screen here. It pauses the countdown and GIF, and only the
        // dialog's exit button actually leaves.
        DialogCerrarRutina simpleDialog = new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its handlers can set isCanceled and finish the enclosing activity.
     * Constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or a touch outside. As with the
            // close buttons, the countdown then stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so the stopped timer never
                    // resumes. The routine screen Clase13ActivityEntreno2 is then opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(),  Clase13ActivityEntreno2.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays set, so the countdown waits until
                    // the screen's own continue button starts a new timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
