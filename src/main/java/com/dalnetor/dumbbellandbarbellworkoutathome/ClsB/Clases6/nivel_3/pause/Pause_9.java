/*
 * Runs a ten-second "get ready" countdown before a giant-set exercise, then opens MainActivity9
 * and closes this screen together with the activities below it in the task. The screen shows the
 * upcoming exercise's GIF from assets, a progress bar, and optional whistle and spoken cues.
 * Pausing and resuming share isPaused, isCanceled and timeRemaining: each tick saves the time
 * left, a set flag makes the next tick cancel the timer, and the continue button starts a new
 * timer from the saved time. onStop and onStart pause and resume automatically through
 * resumeOnStart. A banner ad loads only when the monthly subscription flag is not stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * ejercicio0Name is the exercise spoken when stepping back to MainActivity8; the other four
     * describe the upcoming exercise and feed the title, GIF, detail screen and spoken cues.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    @Override
    public void onBackPressed() {
        // Does not call super, so Back opens the exit dialog instead of leaving, and setting
        // isPaused makes the next tick cancel the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name=getResources().getString(R.string.man_m9_7);

        ejercicioName = getResources().getString(R.string.man_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_12);
        ejercicioGif = "man_m9_12.gif";
        ejercicioVideo = "Vu5Zn145tYw";

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened
            // the exception is swallowed and the screen works without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView rutinaEjer1 = findViewById(R.id.ejer9);
        rutinaEjer1.setImageResource(R.drawable.ic_ejercicios);
        rutinaEjer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImageE = findViewById(R.id.image);
        ImageE.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous listener below capture these values for the detail
        // screen's titulo, desc, gif and video extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout vermas = (LinearLayout) findViewById(R.id.info);
        vermas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the countdown from finishing while the detail screen is
                // open; because isPaused is then true, onStop does not arm resumeOnStart, so the
                // user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // verificar si tiene o no comprado el item de compra de subscription
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden and the
        // biyearly and yearly checks can only hide it again; when it is false the ad loads,
        // whatever the other two flags hold.
        boolean canRemove_ADS = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (canRemove_ADS) {
            mBottomBanner.setVisibility(View.GONE);
            boolean canRemove_ADS1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (canRemove_ADS1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean canRemove_ADS2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (canRemove_ADS2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView ejercicioPause = (TextView) findViewById(R.id.textPausa);
        ejercicioPause.setText(R.string.preparate);

        // Default preferences hold the whistle ("pito") and voice ("voz") toggles, a different
        // store from the MyPrfDB file used for subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds becomes 10000 ms, the start value of the first timer.
        long timeInMilliseconds = duration * 1000L;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only constructing the dialog is needed; the reference is not used afterwards.
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // Ticks every 100 ms; an existing pause or cancel flag is only noticed on the next tick,
        // which then cancels this timer.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            // onTick is called every 100 milliseconds
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms left shows 9.
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));

                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 5500 ms gives
                    // 55, a percentage of the full countdown.
                    int progressValue = (int)(leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Saved on every running tick so continue can restart from here; after a pause
                    // it holds the value from the last tick before the flag was set.
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the key has never been saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);
                // Launching next exercise screen
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so Back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, leaving the countdown
                // paused until the screen's continue button is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the same cue.
                if(sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the time the last tick saved rather than from the full
                // duration.
                long leftTimeInMilliseconds = timeRemaining;
                // Cancelling any earlier timer first keeps two timers from ticking and both
                // launching the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(leftTimeInMilliseconds, 100) {
                    // onTick is called every 100 milliseconds
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Same scale as the first timer, so the bar continues from where it
                            // stopped.
                            int progressValue = (int)(leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);
                        // Launching next exercise screen
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });

        ImageView pos = (ImageView) findViewById(R.id.left);
        pos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting isCanceled makes the running timer cancel itself on its next tick
                // instead of reaching onFinish and opening MainActivity9 on top of this
                // navigation.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike onFinish, leaves the activities below this one in
                // place.
                Pause_9.this.finish();

            }
        });

        ImageView post = (ImageView) findViewById(R.id.right);
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flag handling as the left arrow, but it jumps straight to the next exercise
                // and speaks its name.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_9.this.finish();
            }
        });

    }

    /**
     * Exists only for its constructor, which builds and shows the exit confirmation dialog at
     * once; callers keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close button,
            // with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled before leaving so a pending tick stops it
                    // instead of launching the next exercise.
                    isCanceled = true;
                    Pause_9.this.finish();
                    // Launching Clase_6_Nivel_x Screen
                    Intent i = new Intent(getApplicationContext(), Clase6ActivityNivel_3.class);
                    startActivity(i);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // momento de cargar el gif de fondo
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Resumes only when onStop paused a running countdown; a countdown the user paused stays
        // paused on return.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was running; cancelling directly stops it at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Separate private file (mode 0 is MODE_PRIVATE) where the subscription flags are stored under
     * the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key counts as not subscribed, so the banner is shown by default.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its success result is not checked.
        editor.putBoolean(key, value).commit();
    }

    /**
     * Passed to addTestDevice on each banner request built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad loads asynchronously; the listener below leaves both callbacks empty.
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
        // Forward lifecycle calls to the AdView; the null check guards the case where the layout
        // lookup found no banner.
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

    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

}
