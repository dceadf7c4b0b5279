/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF loaded from assets, then counts down 40 seconds on a text view and a progress bar. When time
 * runs out it plays a whistle and/or speaks the exercise name, depending on the "pito" and "voz"
 * preferences, and opens M15. Pause, continue, skip, close and the lifecycle methods cooperate
 * through the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields: stopping sets a
 * flag so the running CountDownTimer cancels itself on its next tick, and continuing builds a new
 * timer from the last saved remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; the continue button
     * starts its new timer from this value, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and going through the application context means every caller
     * reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when no value has been stored for the id.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        // commit writes synchronously on the calling thread rather than in the background as apply
        // would.
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Set vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButton = findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {// Diálog info clási IMG
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and raises isPaused, so the countdown
                // cancels itself on its next tick and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        // Asset file name; it is read below through getAssets and also passed on to the detail
        // screen.
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        final TextView textoTitulo = findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; on IOException the view is left without an
            // image and the rest of setup continues.
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageButtonRuta = findViewById(R.id.ejer15);// Img rutina
        imageButtonRuta.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the color over the icon's non-transparent pixels only, tinting its shape
        // red.
        imageButtonRuta.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageButtonFondo = findViewById(R.id.image);
        imageButtonFondo.setImageResource(R.drawable.clases_06);

        //Actividad desc para el ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoDetail = findViewById(R.id.info);
        infoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown the same way, then hands the title, description, GIF asset
                // name and video id to DetailActCls under the keys "titulo", "desc", "gif" and
                // "video".
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is stored as true the banner is hidden
        // and no ad is requested; otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" settings, each treated as on when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length in seconds; besides setting the timer span it is the divisor in the progress
        // formula of both timers.
        duration = Integer.parseInt("40");//Duración del ejercicio
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);// set the rotation of 180 degrees for the start progress
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();//Voz
        ttsManager.init(P15.this);

        // 40 seconds become 40000 ms for the timer.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Ticks every 100 ms. Pause, skip and close only set flags; the tick that sees a flag
        // cancels this timer, and onFinish does not fire.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the UI with the remaining time
                if (!isPaused && !isCanceled) {
                    // If the timer is not paused and not canceled, update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    // The formula above maps remaining time onto a 0 to 100 scale: dividing by
                    // duration*10 (400 for 40 s) turns 40000 ms into 100 and 23450 ms into 58,
                    // with integer division truncating, while the text shows 23.
                    progressBar.setProgress(progress);

                    // Saved so the continue button can rebuild the timer from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer is paused or canceled, cancel the CountDownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays when "pito" is true or unset; the name is spoken when "voz" is
                // true or unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it with the same affinity in
                // the task, so going back from M15 does not return to this screen.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView imageButtonClose = findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; setting isPaused stops the
                // countdown at its next tick while the dialog is open.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown, then shares a fixed store-page link as plain text through
                // the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Button Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the spoken resume phrase from sn_weiter when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick: paused at 23450 ms, the new timer runs 23.45 s
                // more, and because the divisor still uses the full duration, the bar continues
                // from 58 rather than refilling to 100.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the previous timer first keeps two timers from ticking at once, for
                // example after a repeated tap on continue.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the UI with the remaining time
                        if (!isPaused && !isCanceled) {
                            // If the timer is not paused and not canceled, update the UI with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, cancel the CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this resumed one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Button Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only stops the GIF and sets the flag; timeRemaining keeps the value from
                // the last tick that ran unpaused.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Button retroceder ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its ticks stop once this screen moves on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise name from z33 before opening M14; finish()
                    // here closes only this activity, unlike the finishAffinity call in onFinish.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button avanzar ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same name and opens the same M15 as the automatic finish, but
                    // closes only this activity.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so the first start
        // only restarts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue restarts the countdown from timeRemaining and, when voice is on,
            // speaks the resume phrase, exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is flagged for auto-resume; one the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the timer's next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown and GIF while it
        // is open.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //...........Adds.............................................................................
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device and loads it into the
        // banner; the attached listener's callbacks do nothing.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the matching pause and destroy calls
        // follow in onPause and onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Exit confirmation popup; constructing it builds and shows the dialog, and callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);//Dialog popup
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Close Button
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; it stays paused until the main
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            //Salir Button
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes the timer cancel on its next tick. This activity then
                    // finishes and Clase6Nivel3Entreno18 is opened in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                }
            });

            //Continuar Button
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
