/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 40 seconds with a progress bar, and when time runs out plays a whistle and/or
 * speaks the exercise name (per the default preferences) before opening M15 and finishing every
 * activity in the task. Pausing works through the shared flags isPaused and isCanceled, which
 * buttons, dialogs and onStop set; every running timer's tick cancels it once either flag is true,
 * and timeRemaining keeps the last unpaused tick. The continue button builds a fresh timer from
 * timeRemaining, and onStart presses that button after a stop that interrupted a running
 * countdown. Previous and next buttons jump to M14 or M15, and a bottom ad banner is loaded unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    //DetailsActCls
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name announced by voice when the previous button sends the user back to M14.
     */
    String ejercicio0Name;
    /**
     * Passed unchanged to DetailActCls under the "video" extra; nothing else here reads it.
     */
    String ejercicioVideo;
    private GifImageView gifImageView;
    //AnunciosAdmob
    private AdView mBottomBanner;
    /**
     * Handed to AdRequest.Builder.addTestDevice for every banner request built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    //CountDown
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    //Ajustes
    private SharedPreferences sharedPref;
    //TTS
    private TTSManager ttsManager = null;
    //Pausar
    private boolean isPaused = false;
    //Continuar
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time the continue button is pressed, so onStop always
     * cancels whichever timer was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown; onStart clears it and resumes through
     * the continue button.
     */
    private boolean resumeOnStart = false;
    //Suscripción
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a product never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; the
                // info dialog is built only for its side effect of showing itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P15.this);
            }
        });

        //DetailsActCls
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened the view stays
            // empty while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        // Tints the ejer15 marker red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer15.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        //Bundle para ejercicios
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //AnunciosAdmob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold; only when the monthly flag is false is the banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //"Preparate!"
        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        //Ajustes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Set duration of the timer in seconds
        String current = "40";
        duration = Integer.parseInt(current);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite end, so it visually empties
        // from that side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(P15.this);

        //Set Countdown Text
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // A pause or cancel requested anywhere takes effect here, within one 100 ms
                    // tick, and timeRemaining keeps its previous value.
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Set Progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toReadNow = ejercicioName;
                    ttsManager.initQueue(toReadNow);
                }
                //Resetea Progressbar
                progressBar.setProgress(0);
                //Update
                Intent i = new Intent(P15.this, M15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this and every earlier activity in the task, so M15
                // becomes the only screen left.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; the GIF and countdown are then paused, all on the UI
                // thread before any further tick can run.
                new P15.DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the countdown stays
                // paused on return until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Btn Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Also runs when onStart calls performClick, so an automatic resume is
                    // announced as well.
                    String toReadNow = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toReadNow);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long countDownInterval = 100;
                // Cancelling the old timer first keeps two timers from ticking and both opening
                // M15.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick, so 23456 ms left shows 23 and progress 58
                // again straight away.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Set Progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: optional whistle, optional spoken name,
                    // reset bar, open M15 and finish the task.
                    @Override
                    public void onFinish() {
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toReadNow = ejercicioName;
                            ttsManager.initQueue(toReadNow);
                        }
                        //Resetea Progressbar
                        progressBar.setProgress(0);
                        //Update
                        Intent i = new Intent(P15.this, M15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Btn Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toReadNow = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toReadNow);
                }
            }
        });

        //Btn Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled also stops the timer, and unlike onStop it blocks any later
                // auto-resume; plain finish() leaves earlier activities in place.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toReadNow = ejercicio0Name;
                    ttsManager.initQueue(toReadNow);
                }
                //Act anterior
                Intent i = new Intent(P15.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Btn Siguiente
        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips to M15 at once; the whistle is not played on this path, only the spoken
                // name.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toReadNow = ejercicioName;
                    ttsManager.initQueue(toReadNow);
                }
                //Act siguiente
                Intent i = new Intent(P15.this, M15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button in full: speech, GIF, flags and a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused or
        // cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cerrar
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses like the close button.
        new P15.DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AnunciosAdmob
    private void setUpBottomBanner() {
        // Built once per call; setUpBottomBanner runs only from onCreate when the monthly flag is
        // false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect here.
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
        // mBottomBanner is assigned in onCreate, so these null checks only guard lifecycle calls
        // made before that assignment.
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

    //Dialog atras
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context mContext) {

            final Dialog mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);

            Button buttonItem2 = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonItem3 = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            buttonItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown cancelled so no tick or auto-resume continues, then
                    // returns to the Clase6Nivel1Entreno19 screen.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(i);
                }

            });
            buttonItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button is
                    // pressed.
                    mDialog.dismiss();

                }
            });
            mDialog.show();
        }
    }
}
