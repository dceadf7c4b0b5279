/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * then counts down 40 seconds with a seconds label and a rotated progress bar. When the countdown
 * ends, it can whistle and speak the exercise name, then opens M6 and calls finishAffinity; the
 * arrow buttons jump straight to M5 or M6 instead. Info, share, pause and close all set isPaused,
 * so the running timer cancels itself on its next tick, and continuar builds a fresh timer from
 * timeRemaining. onStop and onStart pause and then auto-resume a running timer through
 * resumeOnStart. A bottom banner is loaded unless the monthly subscription flag in PREF_FILE is
 * set, and an interstitial is always loaded but shown only on exit when that flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags, separate from the default shared
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    /**
     * commit() writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String str, boolean flag) {
        getPreferenceEditObject().putBoolean(str, flag).commit();
    }

    /**
     * ejercicioName is this step's title and is spoken on finish and on next, while ejercicio0Name
     * is spoken when going back to M5.
     */
    String  ejercicioName,
            ejercicio0Name,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also scales the progress bar, so it must stay above
     * zero.
     */
    private int duration;
    private TextView textView;
    /**
     * Read by whichever timer is running: either flag being true makes onTick cancel that timer
     * within one 100 ms tick.
     */
    private boolean isPaused =false;
    private boolean isCanceled =false;
    /**
     * Last millisUntilFinished seen by a tick and the start value for a resumed timer; it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so onStart resumes only what the
     * system paused, not what the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // The layout is shared with other steps, and indicator images ejer11 to ejer15 are not
        // used by this class.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView txt_name = findViewById(R.id.titulo);
        txt_name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into a byte array because GifImageView takes its frames
            // from bytes.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejercicio = findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's own colors with colorRojo while keeping its shape.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_08);

        // Final copies are fixed here so the anonymous info listener sends the values held at
        // creation time.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening details pauses the countdown and animation; nothing restarts them on
                // return except continuar or the onStart auto-resume.
                gifImageView.stopAnimation();
                isPaused =true;

                Intent fitActivity = new Intent(P6.this, DetailActCls.class);
                fitActivity.putExtra("titulo",titulo);
                fitActivity.putExtra("desc",desc);
                fitActivity.putExtra("gif",gif);
                fitActivity.putExtra("video",video);
                startActivity(fitActivity);

            }
        });

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused =true;

                new DialogInfoClases8NoEquip(P6.this);
            }
        });

        mBottomBanner= findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, otherwise it is
        // loaded; the nested checks only set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // inicializamos el tiempo y el sonido de aviso
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed literal, so duration is always 40 seconds here.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //maxTime es la duración total del cronometro en milisegundos
        long maxTime = duration*1000;
        //Declare the timer
        //1º es el tiempo en milisegundos para finalizar el cronometro
        //y 2º es el intervalo en milisegundos entre cada tick

        countDownTimer = new CountDownTimer(maxTime, 100){

            @Override
            public void onTick(long millisUntilFinished) {

                // The timer cancels itself from inside its own tick, so timeRemaining keeps the
                // last value recorded before the pause.
                if (isPaused || isCanceled) {

                    //If the user request to cancel or pause the timer
                    cancel();
                }else{

                    // Integer division drops the fraction: 12,345 ms remaining shows "12".
                    textView.setText(String.valueOf(millisUntilFinished/ 1000));

                    // duration * 10 is 400, so 40,000 ms gives 100, 20,000 ms gives 50 and 0 ms
                    // gives 0: a value from 100 down to 0.
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both sound settings default to on when the user never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent cronto = new Intent(P6.this, M6.class);
                startActivity(cronto);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M6 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only asks; the timer is paused here whatever the user later picks.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused =true;

                // Plain-text share through a chooser; the timer stays paused afterwards until
                // continuar is pressed.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;
                long maxTime;
                // Resuming makes a new timer from the last saved remaining time. The old timer is
                // cancelled first.
                maxTime = timeRemaining;

                // Without this cancel, two timers could both update the label and both reach
                // onFinish, opening M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but progress still scales by the full
                // duration: resuming at 20,000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(maxTime, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            //If the user request to cancel or pause the timer
                            cancel();
                        }else{

                            textView.setText(String.valueOf(millisUntilFinished/ 1000));

                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);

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

                        //Iniciar progreso a 0
                        progressBar.setProgress(0);

                        Intent cronto = new Intent(P6.this, M6.class);
                        startActivity(cronto);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView mPausa = findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isPaused is set, so continuar can still resume from timeRemaining.
                gifImageView.stopAnimation();
                isPaused =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView mBack = findViewById(R.id.left);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well keeps onStop from flagging an auto-resume while this
                // activity closes.
                isPaused =true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Unlike the natural finish, finish() closes only this activity.
                Intent post_cronto = new Intent(P6.this, M5.class);
                startActivity(post_cronto);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mNext = findViewById(R.id.right);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused =true;
                isCanceled =true;

                // Skipping forward speaks ejercicioName and opens M6, the same target and cue as a
                // completed countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent cronto = new Intent(P6.this, M6.class);
                startActivity(cronto);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The ad listener requests a new ad after each close, so a later show has a fresh ad to
        // display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens once at creation, whatever the subscription flags say.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continuar path, including its spoken cue
            // and new timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or cancelled is left alone, so returning to the app does
        // not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is cancelled at once rather than on its next tick, so the countdown
            // cannot finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Building an instance creates and shows the exit dialog; the object itself is not kept, and
     * the dialog's listeners work on the outer activity's state.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            //Crear el Objeto Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // continuar on the main screen is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens Cl8Act first, then shows the interstitial when the monthly
                    // flag is false, then closes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl8Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting the flag stops this screen's timer on its next tick, so it cannot
                    // move on to M6 after Cl8Act has opened.
                    isCanceled =true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // DEVICE_ID is registered as a test device, so ads requested from that device are test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner listener overrides both callbacks with empty bodies, so a loaded or closed banner
     * changes nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a lifecycle call arriving before onCreate has assigned the banner;
        // pause, resume and destroy are forwarded to the AdView as the activity moves through
        // them.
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
