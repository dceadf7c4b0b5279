/*
 * Runs the rest countdown before one exercise in a fixed workout sequence. It shows the upcoming
 * exercise with its GIF and counts down sixty seconds. It then plays a whistle and speaks the
 * exercise name, each according to a user setting, and opens MainActivity10. The timer, buttons,
 * dialogs and lifecycle callbacks share three fields: isPaused and isCanceled make the running
 * timer cancel itself on its next 100 ms tick, and timeRemaining, saved on every tick, is where
 * the continue button starts a fresh timer. onStop pauses a running countdown and sets
 * resumeOnStart so that onStart can resume it. Non-subscribers get a bottom banner, and an
 * interstitial when they quit the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" and "voz" switches that gate the whistle and the
     * spoken text; both count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Separate preferences file holding the subscription flags, distinct from the default
     * preferences above.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Ejercicio0_Name is spoken when stepping back. Ejercicio_Name is the title and is spoken when
     * moving forward or when the countdown ends.
     */
    String Ejercicio0_Name;
    String Ejercicio_Name;
    String Ejercicio_Desc;
    String Ejercicio_Gif;
    String Ejercicio_Vid;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; also the base used to scale the progress bar.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Set by any control that interrupts or leaves the countdown; the timer reads them on each
     * tick instead of being stopped directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; continue restarts from here, so a pause can lose at
     * most part of one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE; every read and write opens the same named file through the
     * application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These two names match rows three and four of the info dialog's list.
        Ejercicio0_Name = getResources().getString(R.string.barra_m3_6);
        Ejercicio_Name = getResources().getString(R.string.man_m3_8);
        Ejercicio_Desc = getResources().getString(R.string.Desc_man_m3_8);
        Ejercicio_Gif = "man_m3_8.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        Ejercicio_Vid = "P3wb6cCzHBI";

        TextView textViewtitulo = (TextView) findViewById(R.id.titulo);
        textViewtitulo.setText(Ejercicio_Name);

        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the GIF asset can't be read, the exception is dropped and the screen runs without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(Ejercicio_Gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's non-transparent pixels red.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView musculo1 = (ImageView) findViewById(R.id.image);
        musculo1.setImageResource(R.drawable.clases_b_09);

        // Copied into effectively final locals so the click listener below can capture them.
        String titu = Ejercicio_Name;
        String des = Ejercicio_Desc;
        String g = Ejercicio_Gif;
        String v = Ejercicio_Vid;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. When the user returns, onStop
                // has seen isPaused already true, so nothing resumes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                // Lanzar el Intent
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true, and the nested checks
        // keep it hidden. Otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds of rest.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech
        ttsManager = new TTSManager();
        // Initialised before the timer or any button can queue speech.
        ttsManager.init(Pause_10.this);
        // 60 × 1000 = 60000 ms.
        long duraci = duration * 1000;

        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses; closing the dialog doesn't resume, so the user restarts with
                // continue.
                new DialogInfoClase9Entreno13(Pause_10.this);
            }
        });

        //duraci en milisegundos
        countDownTimer = new CountDownTimer(duraci, 100) {

            // Ticks arrive every 100 ms. Pausing never stops this timer directly; the next tick
            // sees a flag and cancels, leaving the text and bar frozen at their last values.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                }
                else{
                    // Whole seconds rounded down, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 = 600, so 60000 ms left gives 100 and 30000 gives 50, and the
                    // bar falls from 100 toward 0.
                    int i=(int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved on every tick so that continue and onStop always have a current resume
                    // point.
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {

                // The whistle and the voice are checked independently; when neither setting
                // exists, both fire.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = Ejercicio_Name;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from the next screen doesn't return here.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog shows itself in its constructor, so the reference isn't used;
                // the countdown is paused while the dialog is open.
                DialogCerrarRutina cuadroCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sharing also pauses; the user resumes with continue.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue comes before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last saved value. For example, paused at 42300 ms, the new
                // timer runs 42300 ms and the display picks up at 42.
                long duraci = timeRemaining;
                // Cancels any earlier timer so two never tick at once, even when continue is
                // pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duraci, 100) {

                    // Progress still divides by the full 60-second base, so the bar continues from
                    // where it stopped instead of refilling.
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i=(int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    // Ends exactly like the first timer, so a resumed countdown leads to the same
                    // next screen.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = Ejercicio_Name;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops on its next tick, and timeRemaining keeps
                // the point that continue will use.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume. finish closes only this screen before MainActivity9 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = Ejercicio0_Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes forward at once. Unlike the timer's end, this uses
                // finish, which closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = Ejercicio_Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // Loaded once at startup; the close listener requests a fresh ad so that a later show has
        // a new one.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();


            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown resumes only when onStop interrupted a running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler, so resuming speaks its cue and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user had already paused or left stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here as well as flagged, so no further tick runs while the screen
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it pauses and asks through the confirm dialog.
        DialogCerrarRutina cuadroCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Confirm-exit dialog, built as an inner class so its buttons can reach this activity's flags,
     * preferences and interstitial.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quitting opens Clase13ActivityEntreno20. The interstitial is shown only when
                    // the monthly flag isn't true.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }

                    else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so that onStop doesn't mark the countdown
                    // for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's own continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called at startup and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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

        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
