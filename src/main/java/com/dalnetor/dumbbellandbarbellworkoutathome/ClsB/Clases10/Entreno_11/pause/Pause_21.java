/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise name and a GIF read
 * from assets, and counts down on a label and a progress bar. When time runs out it plays a
 * whistle and speaks the exercise name, each only if enabled in default preferences, then opens
 * MainActivity21 and finishes the task stack. Pausing works by flags: buttons and lifecycle
 * callbacks set isPaused or isCanceled, and the running CountDownTimer cancels itself on its next
 * tick, leaving timeRemaining at its last recorded value. The continuar button builds a new timer
 * from timeRemaining, and onStop/onStart reuse that path to pause and resume while the screen is
 * hidden. Arrow buttons leave for MainActivity20 or MainActivity21, and Close or Back open a
 * confirm dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Used only in setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Spoken by the left arrow before moving to the previous screen. Here it reads the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    /**
     * ejercicioGif is an asset file name opened in onCreate. ejercicioDesc and ejercicioVideo are
     * only forwarded to the detail screen as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call, so changes must be committed on the editor returned
     * here.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_item_value) {
        return getPreferenceObject().getBoolean(subscribe_item_value, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subscribe_item_value, boolean value) {
        getPreferenceEditObject().putBoolean(subscribe_item_value, value).commit();
    }

    /**
     * Default preferences, read for the "pito" and "voz" switches. Both count as on when the key
     * is absent.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * While true, the next onTick cancels the timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen. It has the same effect on ticks and also keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    /**
     * Pause length in seconds. It is the base for both the timer length and the progress scale.
     */
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_10);

        ejercicioName = getResources().getString(R.string.man_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_10);
        ejercicioGif = "man_m3_10.gif";
        ejercicioVideo = "fPjRfkdWDZc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the view simply shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Values captured for the detail-screen listener below.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and pauses the countdown before the detail screen opens. Because
                // isPaused is already true, onStop will not schedule a resume, so counting only
                // restarts from the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent z = new Intent(Pause_21.this, DetailActCls.class);
                z.putExtra("titulo", titulo1);
                z.putExtra("desc", desc1);
                z.putExtra("gif", gif1);
                z.putExtra("video", video1);
                startActivity(z);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is stored, the banner is hidden, and the nested
        // checks just hide it again. Otherwise an ad is requested.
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

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //Временя паузы
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60, so the pause lasts 60000 ms.
        duration = Integer.parseInt("60");

        // Set Rotation Of ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The flip makes the bar run in the opposite direction on screen.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 is computed as an int (60000) and then widened to long.
        long pausaInt = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not stored; the timer is paused before the dialog opens.
                DialogInfoClase9Entreno7 infoClase6Entreno6 = new DialogInfoClase9Entreno7(Pause_21.this);
            }
        });

        // Set up Timer
        countDownTimer = new CountDownTimer(pausaInt, 100) {
            // Called every 100 ms. A single tick that finds a flag set stops this timer for good.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division drops the fraction, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Progress scales to 0..100 for a 60-second pause: 60000 / 600 = 100, and
                    // 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancelling stops further ticks, and timeRemaining keeps the last value
                    // written above.
                    cancel();
                }

            }

            //true – это включен
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, because the last tick can stop above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and every activity below it in the task, so Back from
                // MainActivity21 cannot return here. The arrow buttons use plain finish() instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor. Its continue and close buttons only
                // dismiss it, so the countdown stays paused until the screen's continuar button is
                // pressed.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser; the countdown stays paused when
                // the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it.
                isPaused = false;
                isCanceled = false;

                // Reads the remaining time once, before the old timer is cancelled.
                long timePause = timeRemaining;
                // Resuming builds a fresh timer from the saved remaining time. The earlier timer
                // is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timePause, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Same 0..100 scale as the first timer, because duration still holds
                            // the full pause length.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this onFinish follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer: open the exercise screen and clear the
                        // task.
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag and leaves the timer object in place. It cancels
                // itself within one tick interval.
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
            public void onClick(View view) {

                // Both flags are set so that the running timer cancels itself and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continuar listener: it speaks the resume phrase if voice is on and restarts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. A screen that was already paused or cancelled
        // comes back the same way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so the countdown cannot
            // finish while hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class, so its buttons can set isCanceled and finish the activity. The constructor
     * builds the dialog, wires it and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog, the same as the close and
            // continue buttons, and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Makes any timer that is still ticking cancel itself, so its onFinish cannot
                    // open the next exercise after leaving.
                    isCanceled = true;

                    // finish() only marks the activity to close, so the following startActivity
                    // still runs from this context.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno11.class);
                    startActivity(intent);

                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers the test device id on the request before the banner loads it.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load results change nothing on screen.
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

        // Forwards lifecycle events to the banner view, whether or not an ad was requested.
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
            // Releases the banner's resources when the activity goes away.
            mBottomBanner.destroy();
        }
    }
}
