/*
 * Runs a timed rest screen before the next exercise of a workout: it shows the exercise name, an
 * animated GIF from assets, and a 60-second countdown with a progress bar, and optionally speaks
 * cues and whistles. The flags isPaused and isCanceled, together with timeRemaining, are shared by
 * the tick callbacks, the buttons and the lifecycle methods. Pausing only sets a flag that the
 * next tick checks. Resuming builds a new timer from the last saved remaining time. When the
 * countdown ends or the right arrow is pressed, the next screen opens; the left arrow goes back,
 * and the close dialog leaves the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used to queue spoken cues whenever the "voz"
     * preference is on.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Length of the rest in seconds. It sets the timer length and also scales the progress value
     * in every tick.
     */
    private int duration;
    /**
     * Read by each tick. Setting it to true does not stop the timer at once: the next tick, at
     * most about 100 ms later, sees it and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left for another one, so any tick still pending cancels instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. Resuming starts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Spoken when the left arrow goes back to the previous exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Both helpers open PREF_FILE with mode 0 (private), the store that holds the subscription
     * flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the item has never been saved, so an unknown subscription counts as not
     * held.
     */
    public boolean getSubscribeItemValueFromPref(String itemid) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemid, false);
    }

    public void saveSubscribeItemValueToPref(String itemid, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(itemid, val).commit();
    }

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so going back and going forward speak the
        // same text.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF from assets into memory for the view. If the read fails, the
        // exception is swallowed and no animation is shown.
        try {

            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        final ImageView ejercicios = findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon with the red colour resource; SRC_IN keeps the icon's shape and
        // replaces its colour.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so that the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ANIMACION
                gifImageView.stopAnimation();

                // Pausing first means that onStop, when the detail screen covers this one, finds
                // isPaused true and does not set resumeOnStart. On return, the countdown stays
                // paused until continuar is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; otherwise an ad is loaded. The
        // biyearly and yearly checks run only inside that branch and set the same visibility.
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

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds here gives pauseX = 60 * 1000 = 60000 ms below.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity as context before any cue can be queued by the timer or
        // the buttons.
        ttsManager.init(this);

        final long pauseX = (duration * 1000);

        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ANIMACION
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno6(Pause_3.this);

            }
        });


        // Ticks every 100 ms, so the label, the bar and timeRemaining are refreshed about ten
        // times a second.
        countDownTimer = new CountDownTimer(pauseX, 100) {
            @Override
            public void onTick(long l) {
                // Here the pause or cancel request takes effect. timeRemaining is not touched, so
                // it keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // l is treated as the milliseconds left. With duration 60 the divisor is 600:
                    // 60000 gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so the whistle and the voice are on until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Closes this activity and those below it in the same task, so pressing back on
                // the next screen does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is shown while the countdown is paused. None of its buttons resumes
                // it, so after it is dismissed the user must press continuar.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store link through a system chooser. The countdown is
                // paused first, so it does not run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume cue before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //ANIMACION
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Example: pausing with 23400 ms left means the new timer runs for 23400 ms, shows
                // 23 and restarts the bar at 23400 / 600 = 39.
                long remainingTime = timeRemaining;

                // Cancels the old timer so that two timers never run at once, each updating the
                // views and starting the next screen when it finishes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Only the starting length differs.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ANIMACION
                gifImageView.stopAnimation();

                // The timer stops on its next tick, and the "voz" setting decides whether the
                // pause cue is spoken.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that a tick already queued cancels instead of writing to
                // this finishing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed when
                // moving back.
                finish();

            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and goes to the same next screen that onFinish
                // opens.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    //ANIMACION

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Restarts the countdown through the continuar button's own handler, so resuming follows
        // one path and also speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for automatic resume. One that the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Confirms leaving the routine. Creating an instance builds and shows the dialog at once, so
     * callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            //Creating Dialog Object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView x = dialog.findViewById(R.id.buttonCerrar);
            Button cancelar = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops any pending tick. The routine's screen is then
                    // opened after this one is finished.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown was paused when the dialog opened and
                    // stays paused here.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    @Override
    public void onBackPressed() {

        // Back opens the same exit confirmation as the close button instead of leaving the screen
        // directly.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Builds an ad request that names the DEVICE_ID constant as a test device and loads it
        // into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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

        // The banner is looked up in onCreate. The check skips forwarding to it if no such view
        // was found.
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
