/*
 * Runs a 70-second rest countdown before the next exercise, showing that exercise's title, its
 * animated GIF and a draining progress bar. One timer drives the screen, and it shares state with
 * every control through the isPaused, isCanceled and timeRemaining fields. Pausing, opening info,
 * sharing, the close button and the back key only set isPaused, and the timer cancels itself on
 * its next tick when it sees the flag. Continue replaces the timer with a new one started from
 * timeRemaining. When the countdown finishes, or the right arrow is tapped, the next workout
 * screen opens; the left arrow opens the previous one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 70 in onCreate; it is also the divisor that turns the
     * remaining milliseconds into a progress value.
     */
    private int duration;

    /**
     * Set by every action that should halt the countdown. The timer is not stopped directly: it
     * checks this flag on each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or the exit dialog), so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; it tells onStart to resume that
     * countdown.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags are kept in the private "MyPrfDB" file, apart from the default
     * preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product ID that was never saved, so an unknown subscription counts as
     * not active.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        return getPreferenceObject().getBoolean(productID, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        // commit writes synchronously, so the value is stored by the time this returns.
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when going back to the previous exercise; ejercicioName is the
        // upcoming exercise, which is shown, spoken and passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m2_9);
        ejercicioName = getResources().getString(R.string.barra_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_1);
        ejercicioGif = "barra_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        final TextView borntext = findViewById(R.id.titulo);
        String text1 = ejercicioName;
        borntext.setText(text1);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be read, the
        // exception is swallowed, no animation is shown and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView clases = findViewById(R.id.ejer7);
        clases.setImageResource(R.drawable.ic_ejercicios);
        clases.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView circulo = findViewById(R.id.image);
        circulo.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoDialog = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen only raises isPaused; the countdown halts on its next tick and
        // waits for Continue.
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; otherwise an ad
        // is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        String text2 = getString(R.string.preparate);
        textPausa.setText(text2);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // One TTS instance is initialised here and reused by every voice prompt on this screen.
        ttsManager.init(this);

        // 70 * 1000 = 70 000 ms; the int product is widened to long.
        long time = duration * 1000;

        //INFO DIALOG CLASES
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown in the same way, and nothing here resumes
                // it, so the user must tap Continue.
                new DialogInfoGiantSet(Pause_7.this);
            }
        });

        //CONTADOR CUENTA ATRAS
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here: the timer cancels itself, and the last seconds and
                // progress shown stay on screen.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 = 700, so 70 000 ms gives 100 and 35 000 ms gives 50; the
                    // value is the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name both default to on when the preference
                // has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity along with the activities below it that
                // share its affinity, leaving the next workout screen in front.
                finishAffinity();
            }
        }.start();

        ImageView end = findViewById(R.id.buttonClose);
        end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the exit dialog and pauses the countdown; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        ImageView btnshare = findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends fixed plain text through a chooser so the user can pick the app that
                // shares it; the countdown stays paused afterwards.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView bcontinuar = findViewById(R.id.continuar);
        bcontinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, because otherwise its first
                // tick would cancel it at once.
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;

                // The old timer is cancelled explicitly; with isPaused now false, it would
                // otherwise go back to updating the screen and could fire its own onFinish
                // alongside the new timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with the same 100 ms interval. Progress is still
                // divided by the full duration, so a resume at 35 000 ms carries on from 50 rather
                // than from 100.
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            int progress = (int)(millisUntilFinished /(duration*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-rest sequence as the first timer: an optional whistle and voice
                    // prompt, then the next screen.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView bpausa = findViewById(R.id.pausa);
        bpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Pause only raises isPaused and, if voice is on, announces the pause; the timer
               // stops itself on its next tick.
               gifImageView.stopAnimation();

               isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // isCanceled is set as well as isPaused, so the timer stops and onStop, which runs
                // once this screen is hidden, does not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Uses finish rather than finishAffinity, so only this screen is closed when
                // moving back.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping ahead opens the same screen that onFinish opens, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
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
            // Resumes a countdown that onStop interrupted by reusing the Continue handler, which
            // also speaks its resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended. If the user had already paused or left,
        // resumeOnStart stays false, so coming back keeps the countdown paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation, shown by the close button and by the back key.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it; like the close
            // icon and the continue button, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not schedule a resume; the
                    // routine's class screen is then opened.
                    isCanceled=true;
                    finish();

                    startActivity(new Intent(getApplicationContext(),Clase8ActivityEntreno7.class));

                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //ADVIEW BANNER ABAJO
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner is looked up in onCreate even when it is hidden, so these calls forward the
        // activity lifecycle to it whenever the view exists.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
