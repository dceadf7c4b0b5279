/*
 * A 60-second rest countdown shown between exercises, which animates the upcoming exercise's GIF
 * and moves on to MainActivity5 when the time runs out. onCreate loads the exercise's text and GIF
 * asset, hides the banner for subscribers, and starts a countdown whose ticks update the number
 * and progress bar and save the time left in timeRemaining. Pause-type actions set isPaused, which
 * makes the next tick cancel the timer; continuar builds a new timer from timeRemaining.
 * isCanceled marks that the screen is being left, and onStop and onStart use resumeOnStart to stop
 * a running countdown while hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends  AppCompatActivity {

    /**
     * Rest length in seconds, set to 60 in onCreate; it gives the total countdown length and the
     * divisor that turns the remaining time into progress.
     */
    private int duration;

    String ejercicioDesc, ejercicioName, ejercicioVideo, ejercicio0Name, ejercicioGif;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every action that interrupts the countdown; the running timer reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not arrange a resume and any pending tick
     * still cancels the timer.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused; continuar restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Separate preferences file that holds the subscription flags; the whistle and voice settings
     * come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product whose flag was never saved, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String product) {
        SharedPreferences pref = getPreferenceObject();
        boolean isSubs = pref.getBoolean(product, false);
        return isSubs;
    }

    public void saveSubscribeItemValueToPref(String product, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.putBoolean(product, flag).commit();
        return;
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Set to the same resource as ejercicioName; it is what the left button announces.
        ejercicio0Name = (getResources().getString(R.string.barra_m2_3));
        ejercicioName = (getResources().getString(R.string.barra_m2_3));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m2_3));
        ejercicioGif = ("barra_m2_3.gif");
        ejercicioVideo = ("HTWaWHZBueY");

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
        // The whole GIF asset is read into memory and handed to the view as bytes; an IOException
        // leaves the view without an animation.
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF asset could not be read; the screen works without the animation
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Local copies captured by the info listener below and passed to the detail screen as
        // extras.
        final String titulonew =  ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing here means that when the detail screen covers this one, onStop sees
                // isPaused and sets no resume, so the countdown stays stopped until continuar is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulonew);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        /****** Open Banner Ad ********/

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; only
        // when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Remove banner ads when user subscribed
            mBottomBanner.setVisibility(View.GONE);
        }
        else {

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Remove banner ads when user subscribed
                mBottomBanner.setVisibility(View.GONE);
            }
            else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Remove banner ads when user subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }else setUpBottomBanner(); // Display banner ads when user did not subscribe

            }

        }

        /****** Close Banner Ad ********/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText( R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String pause1 = "60";
        // Parsing the string gives 60, so progressMax below is 60 * 1000 = 60000.
        duration = Integer.parseInt(pause1);

        progressBar = findViewById(R.id.progressBar);
        // 360/2 is integer arithmetic, giving a half-turn rotation of 180 degrees.
        progressBar.setRotation(360/2);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, since the finish and button handlers queue speech
        // through it.
        ttsManager.init(this);

        long progressMax = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno2(Pause_5.this);

            }
        });

        // onTick receives the milliseconds left; the displayed number is that value divided by
        // 1000, for example 42500 shows 42.
        countDownTimer = new CountDownTimer(progressMax, 100) {

            public void onTick(long millisUntilFinished) {

                // When the screen has been paused or cancelled, the timer cancels itself on its
                // next tick instead of updating, so timeRemaining keeps the value from before the
                // pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0:
                    // the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both settings default to true when never saved, so the whistle and the spoken
                // exercise name play unless turned off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones beneath it in the
                // task, so going back from MainActivity5 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; the dialog's own buttons decide whether the
                // screen is left.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser opens keeps the countdown from running out
                // while the user is away.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" +
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar ejercicio

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase when voice is enabled; this also happens when onStart
                // triggers this click automatically.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This cancels and replaces the earlier timer. Its count starts from
                // the value saved at the last tick before the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Same tick logic as the first timer, so a second pause stops this timer in
                    // the same way.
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


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        // Same ending as the first timer: whistle and voice as set, then
                        // MainActivity5 replaces the whole task.
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        //Pause

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here directly; the next tick sees isPaused and
                // cancels it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so that any pending tick cancels the timer and onStop does
                // not arrange a resume after this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Goes back to MainActivity4 and announces ejercicio0Name; unlike the natural
                // finish, only this activity is closed.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest and goes to MainActivity5 at once, announcing the next exercise's
                // name as the natural finish does.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation each time the screen becomes visible, for example after returning
        // from DetailActCls. A countdown paused by onStop resumes; one the user paused stays
        // stopped until continuar is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so the resume runs only once per stop and
        // start.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is halted and marked for resume; one the user
        // paused or a screen being left is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key shows the exit dialog instead of calling super, so back alone never leaves
        // the screen and the countdown pauses while the dialog is open.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Builds the ad request and loads it into the bottom banner; the listener callbacks
        // attached below do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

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
        // The banner may be null if the layout has no such view, hence the check in each lifecycle
        // forward here and below.
        if (mBottomBanner!=null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) mBottomBanner.destroy();
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Exit confirmation dialog built and shown in its constructor; being an inner class, its
     * buttons can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused until continuar is pressed.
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

                    // Marks the screen as left before finishing, so onStop does not set
                    // resumeOnStart while Clase12ActivityEntreno10 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the continuar
                    // control on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
