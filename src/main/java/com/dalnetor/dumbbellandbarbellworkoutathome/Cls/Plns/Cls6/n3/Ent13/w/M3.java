/*
 * An Android screen that runs one timed exercise for 20 seconds. It shows a looping GIF from the
 * assets, counts down in a text view and a reversed progress bar, and when time runs out it plays
 * a whistle, speaks the next exercise and opens P4. The flags isPaused and isCanceled are shared
 * by the click handlers, the lifecycle callbacks and both timers: each timer checks them on every
 * tick and cancels itself. Resuming builds a new timer from timeRemaining. Subscription flags
 * saved in a preferences file decide whether the bottom banner loads and whether the interstitial
 * is shown when the user quits the workout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    //PREFERENCE FIELDS
    private SharedPreferences sharedPref;
    /**
     * Reloaded after each close by its listener; shown only from the exit dialog's quit button,
     * when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd; //adMob
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //adMob device id
    /**
     * Holds the subscription flags in mode 0 (private). This is a different store from sharedPref,
     * which holds the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB"; //preferences database
    private AdView mBottomBanner; //adMob

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) { //adMob
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so a read straight after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) { //adMob
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Length in seconds. It sets the first timer's length and also the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every action that should stop the countdown. A running timer only notices it at its
     * next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this is never set back by onStop, so a screen that is leaving is not
     * resumed in onStart.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that are not paused, so it holds the time left at the last tick. It
     * starts at 0, so pressing continue before any tick builds a timer of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running; onStart reads it to decide whether to resume
     * by itself.
     */
    private boolean resumeOnStart = false;
    String ejercicioName; //NOMBRE EJERCITO
    String ejercicioNext; //NOMBRE SIGUIENTE EJERCICIO
    String ejercicioDesc;//DESCRIPCION

    String ejercicioGif; //GIF
    String ejercicioVideo; //VIDEO YOUTUBE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the flag is set; the running timer stops itself on its next tick and keeps
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno13 dialogInfoClases = new DialogInfoClases6Nivel3Entreno13(M3.this);
            }
        });

        //NOMBRE EJERCITO
        ejercicioName = getResources().getString(R.string.z15);
        //DESCRIPCION
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        //GIF
        ejercicioGif = "z15.gif";
        //VIDEO YOUTUBE
        ejercicioVideo = "SzlE8B9SV6U";

        //NOMBRE SIGUIENTE EJERCICIO
        ejercicioNext = getResources().getString(R.string.z15);

        //IMAGEN CATEGORIA
        ImageView my_image = (ImageView) findViewById(R.id.image);
        my_image.setImageResource(R.drawable.clases_06);

        //TITULO
        TextView titulo_ejer = (TextView) findViewById(R.id.titulo);
        titulo_ejer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it is missing or unreadable, the IOException
            // is swallowed and the rest of the screen still works without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //ICONOS DE MATERIALES
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejercico_um = (ImageView) findViewById(R.id.ejer3);
        ejercico_um.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the exercise under the keys titulo, desc, gif and video.
                // The countdown is paused first so it does not run out while that screen is shown.
                Intent myIntent = new Intent(M3.this, DetailActCls.class);

                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);

                M3.this.startActivity(myIntent);
            }
        });

        // Default preferences hold the voz (speech) and pito (whistle) toggles; both count as on
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("20");

        //adMob
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. If it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. If it is false the banner loads, whatever
        // the other two flags hold.
        boolean playMonthly1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (playMonthly1 == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean pla = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (pla == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean plaYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (plaYear == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resume handler, also fired by onStart through performClick. Both flags are
                // cleared so the new timer's ticks are not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so two timers never tick at once, both writing to the
                // same views and to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the time left at the last paused tick, ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 19,950 ms shows "19".
                            textView.setText("" + millisUntilFinished / 1000);

                            // duration*10 is 200, so 20,000 ms gives 100 and 10,000 ms gives 50;
                            // this is a percentage of the full 20 seconds, not of the resumed
                            // span.
                            int currentTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentTime);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is built later in onCreate, but clicks only arrive after onCreate
                // ends, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioSiguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioSiguiente);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }

                // The timer is not cancelled here; it cancels itself at its next tick, keeping
                // timeRemaining.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set, so the running timer stops and onStop does not arrange a
                // resume while this screen is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioActual);
                }

                // Goes back to P3 with no transition animation. finish removes this screen, so
                // Back does not return to it.
                Intent rightIntent = new Intent(M3.this, P3.class);
                startActivity(rightIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + nextEjercicio);

                }

                // Same destination as when the timer finishes, but with no whistle.
                Intent rightIntent = new Intent(M3.this, P4.class);
                startActivity(rightIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Building the object shows the exit dialog; the countdown is paused while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //ANIMACION PROGRESO"
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the other side as progress drops from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and the click handlers can
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //initialize the timer
        long durationMillis = duration * 1000;
        // Same tick and finish logic as the timer built by the continue button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);

                    //To convert the millis into percentage
                    int currentTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentTime);

                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                onCountdownFinish();

            }
        }.start();

        //adMob cargar
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close means a loaded ad is ready for the next show.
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
        gifImageView.startAnimation();
        // The flag is cleared first so the click runs only once per return. The click builds a new
        // timer from timeRemaining and speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; a screen the user paused stays
        // paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //DialogCerrarRutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() { //tiempo finalizado

        // The last tick can land up to 100 ms before the end, so the bar is cleared here.
        progressBar.setProgress(0);

        // The whistle plays unless the pito toggle is off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // The spoken text is the pausa phrase joined to the next exercise name, with no
            // separator added.
            String descanso = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(descanso + ejercicioSiguiente);

        }

        //go to the next screen!
        Intent finalIntent = new Intent(this, P4.class);
        startActivity(finalIntent);
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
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
        // Passes the activity's resume, pause and destroy on to the banner; the banner exists only
        // if the layout supplies it.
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
     * Called once from onCreate and again on each interstitial close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building the object builds and shows a dialog. The object itself is not kept; the dialog
     * lives through its own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Untitled dialog with a clear background, so only the dialog_cerrar_rutina layout
            // shows; setCancelable(true) lets Back or an outside tap dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog. The countdown stays paused until the user presses
                    // continue.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the workout screen Clase6Nivel3Entreno13. The interstitial shows only
                    // when the monthly flag is false; the biyearly and yearly reads change
                    // nothing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));

                    boolean pla = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (pla == true) {
                        boolean p = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (p == true) {
                            boolean plaYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show(); //pantalla completa
                    }

                    // Marks the screen as cancelled so onStop does not set up a resume before
                    // finish takes effect.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, it only dismisses; the timer is not restarted here.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

}
