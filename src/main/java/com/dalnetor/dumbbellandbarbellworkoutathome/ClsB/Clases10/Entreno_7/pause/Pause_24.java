/*
 * Runs a one-minute rest countdown before the next exercise of a workout sequence, showing that
 * exercise's name, animated GIF and a progress bar, with an ad banner only for users without a
 * stored monthly subscription flag. onCreate builds the first timer; its ticks record the
 * remaining time in timeRemaining unless the isPaused or isCanceled flags are set, in which case
 * the timer cancels itself. The pause, info, share and close actions only raise isPaused, and
 * "continuar" replaces the timer with one built from timeRemaining. onStop and onStart pair up
 * through resumeOnStart so that a running countdown survives the activity leaving the screen. When
 * a timer finishes, or the user skips, control moves to the next or previous workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state shared by all button handlers, both timer instances and the
 * lifecycle callbacks.
 */
public class Pause_24 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Checked on every tick; setting it does not stop the timer at once but makes the next tick,
     * at most 100 ms later, cancel it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a tick still pending cannot update views or
     * record time afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; resuming starts the new timer
     * from this value, so it stays frozen while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Name of the preference file where subscription flags are kept, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private file for this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the Preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a stored subscription flag; a key never saved reads as false, so the banner path is
     * taken.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names read the same string resource here; ejercicio0Name is what the previous
        // button speaks, ejercicioName what the finish and next paths speak.
        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";


        //TEXT
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // MOSTRAR INSTRUCCIONES DE LA RUTINA
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;




        // Loads the GIF from the assets folder into memory and starts it; if the asset cannot be
        // read, the view stays without animation and setup carries on.
        try {
            InputStream inputStream = Pause_24.this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // ICONO BARRA
        ImageView iconoBarra = (ImageView) findViewById(R.id.ejer24);
        iconoBarra.setImageResource(R.drawable.ic_ejercicios);
        iconoBarra.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // PORTADA DIA
        ImageView portada = (ImageView) findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_b_09);


        // BOTON INFO EJERCICIO
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                // The extra keys must match what DetailActCls reads; the timer stays paused when
                // the user returns, because onStop saw isPaused already set.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // VERIFY SUBS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is set the banner is hidden, and the inner checks
        // hide it again; if it is not set the ad is loaded whatever the other two flags hold.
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


        // PREPARATE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // LOAD VOICE AND SOUNDS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; every time and progress value below is scaled from it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar makes it empty from the opposite side as the time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms for the timer.
        long millisInFuture = (duration * 1000);

        // BOTON INFO CLASES
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is only constructed; no reference is kept, and the countdown stays
                // paused until "continuar" is pressed.
                DialogInfoClase9Entreno3 dialogCerrarRutina = new DialogInfoClase9Entreno3(Pause_24.this);

            }
        });


        // Ticks every 100 ms so a pause is noticed quickly and the bar moves smoothly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of time left: with duration 60, 45000 ms gives 45000 /
                    // 600 = 75, and the full 60000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect: the timer stops itself, while
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle plays when the first countdown ends, and also after a resume.
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" and "voz" settings default to on when never saved.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // BOTON CERRAR RUTINA
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // from running out behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // BOTON COMPARTIR RUTINA
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not finish while the chooser is open.
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming announces itself by voice before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isCanceled = false;
                // Each resume builds a new timer from timeRemaining, after the earlier one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's tick and finish behaviour; the progress still
                // divides by the full duration, so a resume from 30000 ms starts the bar at 50,
                // not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // BOTON PAUSA
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer itself; its next tick sees the flag and stops.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // BOTON ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are raised so a tick already queued cancels the timer instead of
                // touching this closing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike the finish path, this uses finish(), so only this activity is closed.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // BOTON SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes straight to the next exercise, speaking its name first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the screen because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click reuses its logic, building a fresh timer from
            // timeRemaining with both flags cleared.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; if the user had
        // paused or opened a dialog or another screen first, it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here rather than waiting for a tick stops the countdown from finishing
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; it reads and writes the
     * activity's flags directly as an inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or back dismisses it, leaving the countdown paused
            // as the other dismiss buttons do.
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
                    // Marks the countdown cancelled so no pending tick updates views during
                    // finish, then returns to the workout's day screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the timer; the user still has to press the
                    // continue button on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Only called for users without the monthly subscription flag, so mBottomBanner may hold an ad
     * or just be hidden.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The ad request is sent before the listener is attached.
        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            // Code to be executed when an ad finishes loading.
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            // Code to be executed when the ad is closed.
                                        }


                                    }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's so the ad view pauses, resumes and releases
        // with the screen.
        if (null != mBottomBanner)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity goes away.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
