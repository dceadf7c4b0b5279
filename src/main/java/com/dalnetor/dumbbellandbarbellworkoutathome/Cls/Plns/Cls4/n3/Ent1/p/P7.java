/*
 * Runs one timed exercise screen: it shows the exercise title and an animated gif loaded from
 * assets, then counts down 35 seconds on a label and a progress bar. When the countdown ends it
 * can play a whistle and speak the exercise name, then opens M7 and closes the task's stack behind
 * it. The flags isPaused and isCanceled and the value timeRemaining are shared by the timer, the
 * buttons and the lifecycle methods. Any pausing action sets isPaused, and the running timer
 * cancels itself on its next tick. The continue button then builds a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause the countdown while the screen is hidden and
 * resume it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; the whistle and voice
     * settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it sets the timer length and also scales the progress value, so
     * both timers divide by the full length even when resuming.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Checked on every timer tick; setting it stops the countdown within one 100 ms tick rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a running timer cancels itself and onStop does not schedule
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens PREF_FILE with mode 0, the private mode, on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored flag counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) { return getPreferenceObject().getBoolean(item, false); }
    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and nothing here resumes it, so
                // the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(P7.this);
            }
        });

        // DATOS
        ejercicio0Name = getResources().getString(R.string.z73);
        // ejercicioName is used for the title, the finish announcement and the right button, while
        // ejercicio0Name is only spoken by the left button.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The gif file is read fully into a byte array before animating; if opening or reading
        // throws IOException, the view gets no bytes and the screen carries on without animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // EJERCICIO
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGE
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // DETALLE EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The pause is set before leaving, so onStop will not set resumeOnStart; when the
                // user comes back, the countdown stays paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ADD
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: if it is true the banner is hidden, and the
        // inner checks set the same GONE value; otherwise an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();


        // TEXTO PREPARACION
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (speech) switches, and each
        // one reads as true when it is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // CLOCK
        duration = Integer.parseInt("35"); //duration seconds

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts, since the onFinish handlers and button handlers
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Cancelling here leaves timeRemaining at the value from the last unpaused tick,
                // which is where continue resumes.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34950 ms shows as 34.
                    int seconds = (int) (millisUntilFinished / 1000); // Pass the current time to textView's text property.
                    textView.setText(String.valueOf(seconds));

                    // Divides by duration times 10, which is 350 ms per unit: 35000 ms gives 100,
                    // 17500 gives 50 and 0 gives 0, so the value runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));                 // Update progress accordingly.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0); // When the countdown is finished, set the progress to 0.

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so pressing back from M7 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        // BUTTON CLOSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object shows it at once; the countdown is paused by the flag
                // on its next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other actions that leave the screen; the
                // user resumes with continue.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,   "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BUTTON CONTINUAR
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them set and cancel it immediately.
                isPaused = false;
                isCanceled = false;

                // Example: if the screen was paused at 20000 ms, the new timer runs 20000 ms, and
                // the bar resumes at 20000 / 350 = 57 because the scale still uses the full
                // duration.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled so that two timers never tick and update the views
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            int seconds = (int) (millisUntilFinished / 1000); // Pass the current time to textView's text property.
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) (millisUntilFinished / (duration * 10));                 // Update progress accordingly.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Finishes the same way as the first timer: optional whistle and speech, then
                    // M7 with the stack cleared.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0); // When the countdown is finished, set the progress to 0.

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BUTTON PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer directly; the running timer sees the flag on
                // its next tick and cancels itself, keeping timeRemaining for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // BUTTON LEFT
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                isPaused = true;
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume; finish removes only this screen, unlike finishAffinity at the end of the
                // countdown.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON RIGHT
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                isPaused = true;
                // Skips ahead to M7 without the whistle or the finishAffinity used when the
                // countdown ends naturally.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    // START
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue handler, so it also speaks the
            // continue phrase and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // STOP
    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused, this leaves resumeOnStart false, so the screen comes
        // back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here rather than left to wait for its next tick while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // BACK
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // BANNER AD
    private void setUpBottomBanner() {

        //get a request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // load a request
        mBottomBanner.loadAd(adRequest);

        //set adlistener
        mBottomBanner.setAdListener(new AdListener() {

            //on ad load
            @Override
            public void onAdLoaded() {
            }

            //on ad closed
            @Override
            public void onAdClosed() {
            }
        });
    }

    // BANNER AD ON RESUME
    public void onResume() { super.onResume();
        // The banner's own pause, resume and destroy calls follow the activity lifecycle so it
        // stops work while the screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    // BANNER AD ON PAUSE
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    // BANNER AD ON DESTROY
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the dialog; it keeps no state of its own, and only
     * the exit button changes the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; it resumes only through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop does not mark the
                    // countdown for resuming; C4N3E1 is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This button only closes the dialog and does not restart the timer, just like
                    // the close icon.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
