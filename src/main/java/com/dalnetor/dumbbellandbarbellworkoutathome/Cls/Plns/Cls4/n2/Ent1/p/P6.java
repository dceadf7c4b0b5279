/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF, counts 40 seconds down on a text view and a progress bar, then plays a whistle and
 * speech cue and starts M6. Pause, resume, the left and right buttons, the close dialog and the
 * stop/start lifecycle all coordinate through the shared isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Pausing only sets a flag, so the running timer cancels itself on its next
 * tick, and resuming replaces it with a fresh timer started from timeRemaining. Whether the bottom
 * banner is requested and the interstitial shown depends on the monthlyId flag in the MyPrfDB
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {



    /**
     * Created and initialised in onCreate; every spoken cue (resume, pause, exercise names) goes
     * through it, and each cue is first gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;




    /**
     * Subscription flags live in their own preferences file named by PREF_FILE (mode 0 is
     * MODE_PRIVATE), apart from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String pref_item) {
        return getPreferenceObject().getBoolean(pref_item, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(final String pref_item, boolean flag) {
        final SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(pref_item, flag).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(P6.this);
            }
        });

        // ejercicio0Name is only spoken by the left button before starting M5; ejercicioName is
        // the title and is spoken on finish and by the right button.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);


        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // The GIF name is an asset path read below and also passed to the detail screen; the video
        // value is only passed on as an extra.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";





        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; if it cannot
        // be opened the IOException is dropped and setup continues without frames.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and replaces its colours with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageCategoria = findViewById(R.id.image);
        imageCategoria.setImageResource(R.drawable.clases_04);

        // Final copies snapshot the exercise data so the anonymous click listener can capture
        // them.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif,video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses first; because isPaused is then true, onStop
                // does not schedule a resume, so returning leaves the countdown paused until
                // continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only monthlyId decides the outcome: when it is true the banner is hidden and the nested
        // checks set the same GONE state again; otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        // The default preferences hold the sound options, "pito" for the whistle and "voz" for
        // speech, both read with default true so they stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);




        // Exercise length in seconds; it also scales the progress calculation in both timers, so
        // the percentage stays correct if it changes.
        duration = 40;



        // Despite the name this holds milliseconds: 40 × 1000 = 40000.
        int durationInSeconds = duration * 1000;


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms. Nothing stops this timer directly; the next tick that sees isPaused
        // or isCanceled cancels it, so timeRemaining keeps the value of the last running tick.
        countDownTimer = new CountDownTimer(durationInSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39,950 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100: the divisor is 40 × 10 = 400, so 40,000 ms
                    // gives 100, 20,000 gives 50 and anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Kept so continuar can rebuild the countdown from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // When the countdown ends, the whistle and spoken name follow the preferences, the bar
            // is emptied and M6 starts with no transition animation; finishAffinity also closes
            // the activities below this one in the task, so back does not lead into the routine
            // again.
            public void onFinish() {


                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String sonidoVoz = ejercicioName;
                    ttsManager.initQueue(sonidoVoz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        };
        countDownTimer.start();



        //BtnClose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own buttons never resume the countdown, so after dismissing it the
                // user presses continuar.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BtnShare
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
                // A chooser lets the user pick the target app each time; the countdown stays
                // paused after returning.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resumes the countdown from the remaining time
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String txt_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt_weiter);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run. The old timer is cancelled
                // before the new one is built.
                isPaused = false;
                isCanceled = false;
                // Holds the last running tick's value, so a resumed countdown can start up to
                // about one tick interval later than where the pause happened.
                long millis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but started from the remaining
                // time; progress still divides by duration × 10, so the bar resumes at the same
                // percentage, e.g. 25,000 ms left gives 62.
                countDownTimer = new CountDownTimer(millis, 100) {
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


                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sonidoVoz = ejercicioName;
                            ttsManager.initQueue(sonidoVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //BtPause
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag; the timer notices on its next tick
                // and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt_pause);
                }
            }
        });

        //BtnLeft
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes the running timer cancel itself and
                // keeps onStop from scheduling a resume for this closing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String txt_vorher = ejercicio0Name;
                ttsManager.initQueue(txt_vorher);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this screen, unlike the finishAffinity call on normal
                // completion.
                finish();
            }
        });

        //BtnRight
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String txt_naechster = ejercicioName;
                ttsManager.initQueue(txt_naechster);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



        //Inter

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded for every user; only the Salir button in the
        // close dialog decides whether it is shown.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }

        // Reloading each time an ad closes keeps one ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                //Here we load next interstitial when the previous one closes
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so then only
        // the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses continuar's click handler, which rebuilds the timer from timeRemaining and
            // also speaks its resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is parked here and flagged for resume; one
        // already paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // The back key opens the close dialog instead of leaving, pausing the countdown the same
        // way the close button does.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor, so callers just instantiate it and
     * discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color
                    .TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog
                    .findViewById(R.id.buttonContinuar);

            // Close and Continuar only dismiss; the countdown stays paused until continuar on the
            // main screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving the routine closes this task's activities before starting C4N2E1.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            C4N2E1.class));

                    // As in onCreate, only monthlyId decides: when it is false the interstitial is
                    // shown, and the nested reads do not change the outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as ended so no later tick or lifecycle callback resumes
                    // it.
                    isCanceled = true;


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



    /**
     * Exercise data filled in onCreate and read by the click listeners and both timers.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set by every control that halts the countdown and by onStop; cleared only by continuar.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or the routine; cleared only by continuar.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last running tick; 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown and cleared again by onStart before it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Called from onCreate only when monthlyId is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {


            }
            public void onAdClosed() {


            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle (resume here, pause in onPause, destroy in
        // onDestroy); the null check skips this if the view was never assigned.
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

    /**
     * Each call builds a fresh request; it runs once at the end of onCreate and again after every
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}
