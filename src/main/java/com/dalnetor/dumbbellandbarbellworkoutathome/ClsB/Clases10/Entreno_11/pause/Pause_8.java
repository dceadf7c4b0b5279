/*
 * A one-minute rest screen shown between exercises of a workout. It shows the title, a looping GIF
 * and an info link for the exercise given in onCreate, and counts down 60 seconds on a text label
 * and a progress bar. When the count ends it whistles and speaks the name (each if its preference
 * allows), then opens MainActivity8. Every button talks to the running CountDownTimer only through
 * the shared isPaused and isCanceled flags and timeRemaining: a tick that sees a flag set cancels
 * its own timer, and the continue button builds a new timer from timeRemaining. onStop and onStart
 * use resumeOnStart to pause and resume across backgrounding, and ads load unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Passed to every AdRequest below as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. The tick handlers also use it to scale milliseconds into progress
     * units.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel flags read by each timer tick. Setting either one stops the timer on its
     * next tick, about 100 ms later, rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, used to seed the timer that the
     * continue button builds. It stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart restarts it. A pause the user
     * chose is not resumed automatically.
     */
    private boolean resumeOnStart = false;
    // Nombre del fichero de preferencia.
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this named file, not in the
     * default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Obtiene el editor de las preferencias.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    // Obtiene el estado de Subscription desde la preferencia.
    public boolean getSubscribeItemValueFromPref(String productId) {
        // Returns false when the product id was never stored, so a user with no stored state is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    // Almacena el estado de la Subscription en la preferencia.
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes to disk synchronously; the success value it returns is discarded.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string. ejercicio0Name is only spoken by the left button and
        // ejercicioName by the right button and at the end of the count.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the GIF view. If opening or
        // reading fails, the exception is swallowed and the view stays empty.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        /*BOTONES QUE VAN EN LA IMAGE DE LA PARTE IZQUIERDA*/
        /*EJER8*/
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final local copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses. Because isPaused is already true when onStop runs, resumeOnStart is
                // not set, and after returning from the detail screen the user must tap continue.
                isPaused = true;
                Intent info = new Intent(Pause_8.this, DetailActCls.class);
                info.putExtra("titulo", titulo2);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });



        mBottomBanner =  (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and otherwise the banner loads an ad.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);

        // 60 * 1000 = 60000 ms. The product is computed as an int and then widened to long.
        long startTime = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object shows it. The timer stays paused after it closes
                // until continue is tapped.
                new DialogInfoClase9Entreno7(Pause_8.this);
            }
        });

        // Ticks every 100 ms, so the label and the bar update ten times a second.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 600, so 60000 ms gives 100 and 30000 ms gives 50. The bar
                    // runs from 100 down to 0 across the rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Saved only on unpaused ticks, so after a pause it holds the last shown time.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the timer
                    cancel();
                }
            }


            public void onFinish() {

                // Both the whistle and the spoken name are on unless the "pito" and "voz"
                // preferences were explicitly stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);

                Intent next_ejercicio = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(next_ejercicio);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity8 does not come back to this pause.
                finishAffinity();

            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog, so the reference is not
                // needed.
                DialogCerrarRutina setup = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces the resume, if voice is enabled, before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumir);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Clears both flags before the new timer starts, because its first tick would
                // otherwise cancel it at once.
                isCanceled = false;

                // Cancels any timer still running so that two timers never write to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time. For example, a pause at 42300 ms gives a new 42300
                // ms timer whose first tick shows 42 and sets progress to 70. The tick and finish
                // logic repeats the first timer's.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);

                        Intent next_ejercicio = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(next_ejercicio);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sets the flag instead of cancelling directly; the next tick cancels the timer
                // and leaves timeRemaining at the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled stops the timer on its next tick and also keeps onStop from arming
                // resumeOnStart while the next screen opens.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }

                Intent next_ejercicio = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(next_ejercicio);

                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity closes and those
                // below it in the task stay.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String right2 = ejercicioName;
                    ttsManager.initQueue(right2);
                }

                Intent next_ejercicio = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(next_ejercicio);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        /* ANUNCIO */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit comes from resources. The ad is loaded later by requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //InterstitialAd listener set
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so the next show() has a fresh ad to display.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so that a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's path, so a resume after backgrounding also speaks the
            // resume phrase and restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running gets resumeOnStart; a screen the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the confirm dialog and pauses the timer.
        DialogCerrarRutina setup = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* FUNCIÓN ANUNCIO */

    private void requestNewInterstitial() {
        // Each call starts a new load on the same interstitial object.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /*
    BANNER
     */
    private void setUpBottomBanner() {
        // Building AdView to load Banner Ad at Bottom
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after the load starts, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. It is also called when the banner was
        // hidden by the subscription check.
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


    // Diálogo para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog. Because it is cancelable, Back or a tap
         * outside dismisses it without changing the timer flags.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                public void onClick(View v) {
                    // Opens the routine screen before this activity finishes.
                    Intent Breves = new Intent(getApplicationContext(), Clase10ActivityEntreno11.class);
                    startActivity(Breves);

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks read the other flags but change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    }else {

                        mInterstitialAd.show();
                    }



                    // Sets the cancel flag so that a timer tick still pending stops it rather than
                    // reaching onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here leaves isPaused true, so the count stays stopped until the
                    // continue icon is tapped.
                    dialog.dismiss();
                }

            });
            dialog.show();
        }

    }

}
