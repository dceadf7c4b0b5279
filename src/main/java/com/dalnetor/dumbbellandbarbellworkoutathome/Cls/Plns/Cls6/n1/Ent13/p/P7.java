/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and a looping
 * GIF from the assets, then counts down ten seconds with a reversed progress bar. When the count
 * ends it optionally whistles and speaks the name, then opens M7. Pause, continue, the lifecycle
 * callbacks and the navigation buttons all coordinate through the shared isPaused, isCanceled and
 * timeRemaining fields. Ticks stop a timer by cancelling it, and resuming always builds a new
 * timer from the last recorded remaining time. Three subscription flags in "MyPrfDB" decide
 * whether a bottom banner ad is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown; the running timer cancels
     * itself on its next tick (within 100 ms) once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so the onStop check below does not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every unpaused tick, so after a pause it holds the value from the last tick, for
     * example 6400 ms; continuing restarts from there.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE; the file name matches PREF_FILE, so the read and write helpers share
     * one store.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);

        return pref.edit();

    }

    /**
     * A key that has never been saved reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClas = findViewById(R.id.buttonInfoClases);
        infoClas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is only flagged as paused here, with no automatic resume; after
                // the dialog the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(P7.this);
            }
        });

        // Both names come from the same string, so the left button speaks the same name as the
        // right button and the finish handler.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView icon = findViewById(R.id.ejer7);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The final copies let the anonymous listener capture the values for the detail screen's
        // extras.
        final String title1 = ejercicioName;
        final String description1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Returning from DetailActCls does not resume the timer, because onStop saw
                // isPaused already true and left resumeOnStart false.
                isPaused = true;

                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", title1);
                i.putExtra("desc", description1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();

        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, and it also scales the progress: duration * 10 = 100, so progress equals
        // the remaining milliseconds divided by 100.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the screen is paused or canceled, the next tick cancels the timer, so
                // onFinish is reached only by an uninterrupted run.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 9999 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // With duration 10, 7500 ms remaining gives 7500 / 100 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The "pito" and "voz" settings default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){


                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent activity = new Intent(P7.this, M7.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back does not return into the sequence.
                finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the countdown is then flagged as paused;
                // dismissing the dialog leaves it paused.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);

                // The countdown stays paused after sharing, for the same reason as after the info
                // screens.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This handler is also triggered programmatically from onStart, so an automatic
                // resume speaks the same phrase.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                // Without this cancel, pressing continue while already running would leave the old
                // timer ticking next to the new one, and both could finish and open M7.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built because a cancelled one is not restarted; its length is the
                // remaining time, but the progress still scales against the full duration.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent activity = new Intent(P7.this, M7.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing only sets the flag; the timer is actually cancelled on its next tick.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

            }
        });


        //Al presionar el boton izquierda.
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this screen finishes.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }

                // Goes back to M6 and uses finish instead of finishAffinity, unlike the finish
                // handler.
                Intent activity = new Intent(P7.this, M6.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Al presionar el boton derecho.
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                // Skips straight to M7 without waiting for the countdown or playing the whistle.
                Intent activity = new Intent(P7.this, M7.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic: it cancels any timer and restarts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for an automatic resume; a countdown the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick, since the tick would need the
            // timer to keep running while hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    /**
     * The constructor builds and shows the dialog at once, so creating an instance is the whole
     * call; no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back or an outside tap only dismisses the dialog, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marking the screen canceled before finishing keeps onStop from arming
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    // Returns to Clase6Nivel1Entreno13 instead of the previous screen in the back
                    // stack.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno13.class));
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

    @Override
    public void onBackPressed() {
        // Back is intercepted: the default finish is not called, so leaving happens only through
        // the dialog's exit button.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // The DEVICE_ID constant is registered through addTestDevice on every banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so ad events change
        // nothing on this screen.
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
        // The banner is found in onCreate even when it is hidden, so subscribers' banners also
        // receive these lifecycle calls; the null check covers a layout without that view.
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
