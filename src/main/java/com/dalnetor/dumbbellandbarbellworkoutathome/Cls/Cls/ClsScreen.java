package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * What an exercise screen (ClsM) and a get-ready screen (ClsP) share, written after the chain
 * screens such as Cls.Cls2.w.M3 and Cls.Cls2.P.P4: header, name, GIF, info (DetailActCls), info
 * dialog, countdown with pause and continue, share, close dialog, banner and interstitial (ClsAds).
 * A screen of a chain gives its data in data(), and its info dialog in info().
 */
public abstract class ClsScreen extends ClsAds {

    //region DATOS (set by the subclass in data())
    /** R.layout.activity_clase_ejercicio, _tabata, _weider, _superset, _giantset or _weider_varios_ejercicios. */
    protected int layout;
    /** Header drawable, e.g. R.drawable.clases_05. */
    protected int header;
    /** R.layout.dialog_cerrar_rutina (Cls, Plns, Est) or R.layout.cuadro_dialogo_cerrar_rutina (ClsB). */
    protected int closeLayout = R.layout.dialog_cerrar_rutina;
    /** The exercise this screen shows: name and description strings, GIF asset and video id. */
    protected int name, desc;
    protected String gif, video;
    /** M: the exercise after this one (0 on the last M). P: the exercise before it. */
    protected int other;
    /** Countdown length in seconds. */
    protected int seconds;
    /** The R.id.ejerK icon this screen marks (0: none), and the first K set to GONE (0: none). */
    protected int icon, hiddenFrom;
    /** Screens on the left and right arrows, and the home the close dialog opens. */
    protected Class<?> prev, next, home;
    //endregion

    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    protected SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by every running timer on each tick. Either one set makes
     * that timer cancel itself on its next tick.
     */
    protected boolean isPaused = false;
    protected boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    /** The timer started last by startTimer. */
    private CountDownTimer timer;
    /** Set when onStop paused a running countdown that onStart resumes. */
    private boolean resumeOnStart = false;
    protected String ejercicioName, ejercicioDesc, ejercicioOther;
    protected GifImageView gifImageView;

    /** Sets the fields above. */
    protected abstract void data();

    /** Shows the sequence's info dialog, e.g. new DialogInfoClases5NoEquip(this). */
    protected abstract void info();

    /** Marks this screen's ejer icon. */
    protected abstract void markIcon(ImageView img);

    /** Wires the left and right arrows. */
    protected abstract void setUpArrows(ImageView left, ImageView right);

    /** Runs when the countdown reaches zero. */
    protected abstract void onCountdownFinish();

    //region DATA HELPERS
    /** Layout, header drawable, marked icon (R.id.ejerK or 0) and first hidden icon index (or 0). */
    protected void screen(int layout, int header, int icon, int hiddenFrom) {
        this.layout = layout;
        this.header = header;
        this.icon = icon;
        this.hiddenFrom = hiddenFrom;
    }

    /** Exercise shown, the other exercise named by the voice (see other) and the seconds. */
    protected void exercise(int name, int desc, String gif, String video, int other, int seconds) {
        this.name = name;
        this.desc = desc;
        this.gif = gif;
        this.video = video;
        this.other = other;
        this.seconds = seconds;
    }

    /** Previous and next screens (null at the ends of the chain) and the home. */
    protected void chain(Class<?> prev, Class<?> next, Class<?> home) {
        this.prev = prev;
        this.next = next;
        this.home = home;
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        data();

        setContentView(layout);

        //region INICIALIZANDO VARIABLES
        ejercicioName = getResources().getString(name);
        ejercicioDesc = getResources().getString(desc);
        ejercicioOther = other != 0 ? getResources().getString(other) : null;
        //endregion

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(header);

        TextView nameView = (TextView) findViewById(R.id.titulo);
        nameView.setText(ejercicioName);

        //region INICIALIZANDO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream is = getAssets().open(gif);
            // If the asset cannot be read, the screen carries on with no animation.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //endregion

        //region ICONOS
        if (hiddenFrom > 0) {
            for (int k = hiddenFrom; ; k++) {
                int id = getResources().getIdentifier("ejer" + k, "id", getPackageName());
                View v = id != 0 ? findViewById(id) : null;
                if (v == null) {
                    break;
                }
                v.setVisibility(View.GONE);
            }
        }
        if (icon != 0) {
            markIcon((ImageView) findViewById(icon));
        }
        //endregion

        //region INFO
        LinearLayout liner = (LinearLayout) findViewById(R.id.info);
        liner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(ClsScreen.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        img = (ImageView) findViewById(R.id.buttonInfoClases);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                info();
            }
        });
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = seconds;

        //region AD_BANNER
        setUpBanner();
        //endregion

        //region BOTON CONTINUAR / PAUSA
        img = (ImageView) findViewById(R.id.continuar);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startTimer cancels the previous timer. This new one starts from the saved
                // timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                startTimer(timeRemaining);
                if (sharedPref.getBoolean("voz", true)) {
                    speak(getResources().getString(R.string.sn_weiter));
                }
            }
        });

        img = (ImageView) findViewById(R.id.pausa);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    speak(getResources().getString(R.string.sn_pause));
                }
                isPaused = true;
            }
        });
        //endregion

        setUpArrows((ImageView) findViewById(R.id.left), (ImageView) findViewById(R.id.right));

        //region CERRAR RUTINA
        img = (ImageView) findViewById(R.id.buttonClose);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askClose();
            }
        });
        //endregion

        //region COMPARTIR RUTINA
        img = (ImageView) findViewById(R.id.buttonShare);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //endregion

        //region TIMER & PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        startTimer(duration * 1000L);
        //endregion

        //region INTERSTITIAL_AD
        setUpInterstitial(R.string.interstitial_ad_unit_id);
        //endregion
    }

    /**
     * Ticks every 100 ms. Each tick either refreshes the label, bar and timeRemaining, or cancels
     * the timer when paused or cancelled.
     */
    private void startTimer(long millisInFuture) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of time left: with duration 40, 20000 ms gives 50.
                    int ratio = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(ratio);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setProgress(0);
                onCountdownFinish();
            }
        };
        timer.start();
    }

    /** Queues a text on the voice. */
    protected void speak(String texto) {
        ttsManager.initQueue(texto);
    }

    /** Stops the live timer (on its next tick) and opens a neighbour screen in place of this one. */
    protected void go(Class<?> target, String voz) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
            speak(voz);
        }
        Intent intent = new Intent(this, target);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /** Close, back, and the left arrow of a first screen: the close dialog, with the countdown paused. */
    protected void askClose() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    protected void whistle() {
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
    }

    /** Timer label: the seconds left, or "end" once the last screen is done. */
    protected TextView timerView() {
        return textView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A running countdown that opens a next screen pauses while the screen is hidden, so it
     * cannot open that screen from the background; onStart resumes it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        if (!isPaused && !isCanceled && next != null) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
    }

    /** A chain's last screen counts on while hidden; a destroyed screen's countdown stops. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the close dialog.
        askClose();
    }

    /**
     * Confirmation dialog for leaving the routine. Building it shows it at once. Leaving closes
     * this screen, opens the home and stops the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(closeLayout);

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
                    // Closes this screen first, so back from the home does not return into it.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), home);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        showInterstitial();
                    }
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
