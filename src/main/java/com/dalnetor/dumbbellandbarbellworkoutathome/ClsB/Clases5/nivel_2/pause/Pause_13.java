/*
 * Runs a 95-second countdown screen that then opens MainActivity13, showing an exercise title, a
 * looping gif read from assets and, unless a stored subscription flag is set, a banner ad.
 * onCreate loads the strings and gif, starts a CountDownTimer whose ticks update a text label, a
 * progress bar and timeRemaining, and wires the buttons. Pausing only sets isPaused; the timer
 * cancels itself on its next tick, and continue builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to suspend a running countdown while the screen is hidden and resume
 * it afterwards. When the countdown ends, it may play a whistle and speak the exercise name, then
 * starts MainActivity13 and closes the task's activities with finishAffinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    //adds
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Countdown length in seconds, set to 95 in onCreate; it also scales the progress value in
     * every tick.
     */
    private int duration ;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * ejercicio0Name is spoken only by the rewind button, while ejercicioName is the title and is
     * spoken on finish and on forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //gif view
    private GifImageView gifImageView;

    //shared
    private SharedPreferences sharedPref;

    //isPause
    private boolean isPaused = false;
    /**
     * isPaused makes the timer cancel itself on its next tick; isCanceled is also set when the
     * user leaves by rewind, forward or exit, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from here, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halted a running countdown, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;

    // preferences
    public boolean getSubscribeItemValueFromPref(String sku) {
        // Reads the flag keyed by sku from the MyPrfDB file; a key never written reads as false,
        // so a fresh install counts as not subscribed.
        SharedPreferences prefs = getPreferenceObject();
        boolean returnValue = prefs.getBoolean(sku, false);
        return returnValue;
    }
    public static final String PREF_FILE = "MyPrfDB";

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor prefsEditor = getPreferenceEditObject();
        prefsEditor.putBoolean(sku, value);
        // commit writes to storage synchronously before returning, so a read right after sees the
        // value.
        prefsEditor.commit();
    }

    // get shared preferences
    private SharedPreferences getPreferenceObject() {
        // Uses the application context so the same MyPrfDB file is opened whichever activity asks.
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE,
                        Context.MODE_PRIVATE);
    }

    // get editor to edit in shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // string
        ejercicio0Name = getResources().getString(R.string.man_m8_15);
        ejercicioName = getResources().getString(R.string.barra_m8_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_12);
        // The same asset name is read below for the gif and passed to the detail screen as the
        // "gif" extra.
        ejercicioGif = "barra_m8_12.gif";
        ejercicioVideo = "vxIsSxTHJj0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is ignored and the rest of setup still runs.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejercicios.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icono = findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and stays paused after returning, because
                // onStop schedules no resume when isPaused is already true; only continue restarts
                // it.
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //show ad if user is not premium
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // get shared
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get time
        String getDurationValue = "95";
        // Duration becomes 95, so millisInFuture below is 95,000 ms.
        duration = Integer.parseInt(getDurationValue);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init( this);

        // Integer math: 1000 * 95 = 95,000 ms, well inside int range.
        long millisInFuture = 1000 * duration;

        // info dialog
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet dialogInfoClases = new DialogInfoSuperSet(Pause_13.this);
            }
        });

        // timer
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            public void onTick(long millisUntilFinished) {
                // The pause flags are checked only here: a paused timer cancels itself up to 100
                // ms later and that last tick's value is not stored.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100: at 95,000 ms it gives 95000 / 950 = 100,
                    // at 47,500 ms it gives 50, and near the end it reaches 0.
                    int progress = (int)( millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);

                    // Update the time remaining variable
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            public void onFinish() {
                // get pito pref
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // get voz pref
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity13 does not return here.
                finishAffinity();

            }
        }.start();

        // close
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, and the countdown stays
                // paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // A chooser lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // get voz pref
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // get the time remaining when user press pause button
                long timeRemaining = Pause_13.this.timeRemaining;

                // Cancels the old timer before replacing it, so only the new instance keeps
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the stored
                // time: paused at 40,300 ms, the new timer runs 40,300 ms and the bar resumes at
                // 40300 / 950 = 42.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)( millisUntilFinished /(duration*10));
                            progressBar.setProgress(progress);

                            // Update the time remaining variable
                            Pause_13.this.timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz == true) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }

        });

        // pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause only stops the gif and sets the flag; the timer stops itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                // get voz pref
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // rewind
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled stops any running tick and keeps onStop, which runs as this screen
                // leaves, from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                // get voz pref
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Rewind opens MainActivity12 and speaks ejercicio0Name; it uses finish, so only
                // this activity closes.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // forward
        ImageView right = findViewById(R.id.right);
        // Forward opens MainActivity13 at once, as a finished countdown would, but closes only
        // this activity.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // get voz pref
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }
    /**
     * The gif restarts here and a countdown paused by onStop resumes; one the user paused stays
     * paused until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and may also speak the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running gets halted and flagged; one already paused or
     * canceled is left as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses the countdown instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit dialog within its constructor; callers discard the
     * instance.
     */
    private  class DialogCerrarRutina { // cerrar rutina

        private  DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop won't schedule a resume, then the
                    // level's main screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; the user must press continue on
                    // the main screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // bottom banner
    private void setUpBottomBanner() {
        // The request includes the test device id set in DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad loading and closing have no effect on this
        // screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume, pause and destroy to the banner so its ad work
            // follows the activity's lifecycle.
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
