/*
 * Runs a ten-second rest countdown before the next exercise of a giant-set workout, with an
 * animated demo, voice and whistle cues, and a banner ad for users without the monthly
 * subscription flag. onCreate fills the screen and starts a timer whose ticks update the label,
 * the progress bar and timeRemaining. The pause, info, share and close controls only set isPaused,
 * and the running timer then cancels itself on its next tick. The continue button builds a fresh
 * timer from timeRemaining, and onStop and onStart reuse that path to suspend and resume when the
 * screen goes away. When a timer finishes, or the user taps an arrow, the activity moves to a
 * neighbouring workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Filled in onCreate; ejercicioName is spoken when the countdown ends or the right arrow is
     * tapped, and ejercicio0Name when the left arrow is tapped.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Both flags are read on every tick; either one being true makes the running timer cancel
     * itself, so setting a flag is how every control stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last tick that ran while unpaused; the continue
     * button uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value in each
     * tick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Holds the subscription flags; the "pito" and "voz" sound settings are read from the default
     * shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Shared Preference - for checking subscribe item state
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // The default false means a key that was never saved counts as not subscribed, so the
        // banner is loaded.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread rather than in the background as apply
        // would.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the whole screen and wires every control; the countdown starts at the end of the
     * timer setup, before the close, share and navigation buttons are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//orientation portrait
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        final String titulo, desc, gif, video;

        //Title Name Exercise
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if opening or reading fails, the view stays
            // empty and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Icon
        ImageView ico5 = findViewById(R.id.ejer5);
        ico5.setImageResource(R.drawable.ic_ejercicios);
        ico5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Content
        ImageView content = findViewById(R.id.image);
        content.setImageResource(R.drawable.clases_b_01);

        //Info Screen
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new  View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Pausing before leaving matters: when the detail screen covers this one, onStop
                // sees isPaused already true and does not set resumeOnStart, so the countdown
                // stays stopped until the user taps continue.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads -----------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check Subscribe(Purchase) Items Count
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // If no subscribe then load Banner Ad.
            setUpBottomBanner();
        }
        //Text Pause
        TextView Pausa = findViewById(R.id.textPausa);
        Pausa.setText(R.string.preparate);
        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, used both for the timer length and for scaling the progress value.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it drains from the opposite end as
        // the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 * 1000 = 10000 ms for the first timer.
        final long millisInFuture = duration*1000;
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet d = new DialogInfoGiantSet((Pause_5.this));
            }
        });
        // The app's own helper CountDownTimer, ticking every 100 ms.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer stops itself here rather than in the click handlers, so a pause takes
                // effect on the next tick, and timeRemaining keeps the last unpaused value.
                if(!isPaused && !isCanceled) {
                    textView.setText((String.valueOf(millisUntilFinished/1000)));
                    // Divisor is 10 * 10 = 100, so 10000 ms gives 100 and 7350 ms gives 73; the
                    // bar runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // The whistle and voice cue depend on the "pito" and "voz" settings, both on by
            // default, before moving to the next exercise screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from the next screen cannot return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();
        //Close
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused so it
                // cannot run out while the dialog is open.
                DialogCerrarRutina DialCerrarR = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not finish while the system share chooser is
                // in front.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Play - Continue
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the countdown; onStart also triggers this handler through performClick,
                // so the spoken continue cue plays in that case too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;;
                // The new timer runs for whatever was left, e.g. a pause at 6300 ms gives a 6300
                // ms timer whose first label reads 6.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer keeps two timers from ticking together and each calling
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one has
                // to be made to both.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText((String.valueOf(millisUntilFinished/1000)));
                            int progress = (int) (millisUntilFinished/(duration*10));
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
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
        final ImageView stop_gif2 = findViewById(R.id.pausa);
        stop_gif2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Left
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from marking the countdown for
                // resumption while this activity closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, plain finish leaves the activities below this one in
                // the task.
                finish();
            }
        });

        //Right
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skipping ahead opens the same screen the countdown would have opened, without
                // the whistle.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif when the screen comes back. A countdown paused by onStop resumes;
        // one the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        // Runs only after onStop interrupted a running countdown; a countdown the user paused
        // leaves the flag false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or canceled is left alone, so the user's own pause
        // survives a trip away from the screen.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour, so Back pauses the countdown and asks before
        // leaving instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the leave-workout confirmation from its constructor, so creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or an outside tap only closes the dialog; the countdown stays
            // paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CerrarCuadroDialog = dialog.findViewById(R.id.buttonCerrar);
            Button SalirCuadroDialog = dialog.findViewById(R.id.buttonSalir);
            Button ContinuarButton = dialog.findViewById(R.id.buttonContinuar);

            //Cuando le den click al boton con texto "CERRAR"
            CerrarCuadroDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerro el dialog
                    dialog.dismiss();
                }
            });

            SalirCuadroDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled before finishing so a pending tick stops the
                    // timer and onStop does not mark it for resumption.
                    isCanceled = true;
                    finish();
                    // Opens the workout overview screen in place of the rest screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                }
            });

            //Cuando le den click al boton con texto "CANCELAR"
            ContinuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: only the dialog goes away and the countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Configure Banner Ad
    private void setUpBottomBanner() {

        // The builder registers the given device id as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    // Or Disconnect
    public void onResume() {
        super.onResume();

        // The banner field is set in onCreate; the check guards the call in case it was never
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner while the activity is in the background stops ad activity, and
            // onResume restarts it.
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Destroying the banner releases its resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
