/*
 * Runs a 95-second rest countdown between two exercises, showing the next exercise's title and
 * looping GIF, then opens MainActivity7 when time runs out. A CountDownTimer ticking every 100 ms
 * updates the seconds label and progress bar and records the remaining milliseconds in
 * timeRemaining. Pause-type actions only set isPaused or isCanceled; the running timer cancels
 * itself on its next tick when it sees either flag. Resuming builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to do the same when the screen is hidden
 * mid-count. Subscription flags in a private preferences file decide whether the bottom ad banner
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all countdown state in instance fields that the click listeners built in onCreate and the
 * lifecycle methods share.
 */
public class Pause_7 extends AppCompatActivity {
    /**
     * Rest length in seconds, set once in onCreate. The tick handlers divide by duration * 10 to
     * turn remaining milliseconds into a progress value that runs from 100 down to 0.
     */
    private int duration;

    /**
     * ejercicioName is shown as the title and spoken when the rest ends or on right.
     * ejercicio0Name is spoken only when left returns to MainActivity6. The description, GIF and
     * video values are forwarded to DetailActCls.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every action that interrupts the countdown. A running timer checks it on each tick
     * and cancels itself, so a pause takes effect within about 100 ms. Only the resume handler
     * clears it.
     */
    private boolean isPaused = false;

    /**
     * Marks that the rest is being abandoned through left, right or the close dialog's exit. Like
     * isPaused it stops the timer on its next tick, and it also keeps onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume handler starts
     * its new timer from this value. It stays 0 until the first such tick, so a resume before then
     * finishes at once.
     */
    private long timeRemaining = 0;
    /**
     * Refers to the most recently started timer, so the resume handler can cancel it before
     * replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown; onStart clears it and replays the
     * resume click.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;


    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in the "MyPrfDB" file opened in private mode (0), apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(Pause_7.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(Pause_7.PREF_FILE, 0).edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false for a product id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String ProductID, boolean value) {
        getPreferenceEditObject().putBoolean(ProductID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        final Resources resources2_0 = this.getResources();

        ejercicio0Name = resources2_0.getString(R.string.barra_m2_8);

        final Resources resources2 = this.getResources();

        ejercicioName = resources2.getString(R.string.man_m2_9);

        final Resources resources3 = this.getResources();

        ejercicioDesc = resources3.getString(R.string.Desc_man_m2_9);

        ejercicioGif = "man_m2_9.gif";

        ejercicioVideo = "ZtcHYLIKiho";

        TextView mTextView1 = (TextView)findViewById(R.id.titulo);

        mTextView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from assets. An IOException here is caught and ignored, which
        // leaves the view without an animation while the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // SRC_IN keeps the icon's shape but fills it with the red colour.
        ImageView imgv2 = (ImageView) findViewById(R.id.ejer7);

        imgv2.setImageResource(R.drawable.ic_ejercicios);

        imgv2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgv = (ImageView)findViewById(R.id.image);

        imgv.setImageResource(R.drawable.clases_b_02);

        String titulo = ejercicioName;

        String desc = ejercicioDesc;

        String gif = ejercicioGif;

        String video = ejercicioVideo;

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);

        // Pausing before opening the detail screen means onStop finds the countdown already paused
        // and schedules no automatic resume. After returning, the countdown waits for the resume
        // button.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);

                intent.putExtra("desc", desc);

                intent.putExtra("gif", gif);

                intent.putExtra("video", video);

                Pause_7.this.startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag picks the branch. When it is true the banner is hidden, and the
        // biyearlyId and yearlyId checks inside only hide it again. When it is false the banner
        // loads whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else{

            setUpBottomBanner();
        }

        TextView mTextView2 = (TextView)findViewById(R.id.textPausa);

        mTextView2.setText(R.string.preparate);

        // The "pito" and "voz" switches are read from the default preferences and count as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion del tiempo de descanso
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Drawn flipped, so the bar shrinks toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);

        // 95 seconds times 1000 gives 95000 ms, the length of the first countdown.
        long millisInFuture = duration * 1000;

        ImageView infClases = (ImageView)findViewById( R.id.buttonInfoClases);

        // Pauses the countdown before constructing DialogInfoSuperSet; the instance is not kept.
        infClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_7.this);

            }

        });


        // Contando el tiempo...

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Runs every 100 ms. For example, at 47500 ms left the label reads 47500 / 1000 = 47
            // and the bar gets 47500 / 950 = 50.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    //Guardamos el tiempo para usarlo con continuar
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside onTick is how pause, close and navigation actually halt
                    // the countdown. timeRemaining keeps the value from the previous running tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each play only when their setting is
                // on, before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise_name = ejercicioName;
                    ttsManager.initQueue(exercise_name);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                Pause_7.this.startActivity(intent);

                Pause_7.this.overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the activities beneath it in the task
                // that share its affinity, leaving the newly started MainActivity7 on top.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the unused reference is enough.
                // The countdown stays paused while the choice is pending.
                DialogCerrarRutina helpDialog = new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sharing pauses the countdown the same way, so it stays paused after the chooser
                // closes until resume is pressed.
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView resumePausButton = (ImageView) findViewById(R.id.continuar);

        resumePausButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, restarts the GIF, clears both flags and starts a fresh
                // timer from timeRemaining. onStart also reaches this code through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String resume_workout = resources2.getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume_workout);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Contando el tiempo al estilo continuar

                long millisInFuture = timeRemaining;

                // The old timer may still be running if resume is pressed before its next tick
                // noticed the pause. Cancelling it first keeps two timers from ticking at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic matches the first timer. Progress still divides by
                // duration * 10, so the bar continues from where it stopped: resuming at 30000 ms
                // gives 30000 / 950 = 31.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            //Guardamos el tiempo para usarlo con continuar
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise_name = ejercicioName;
                            ttsManager.initQueue(exercise_name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                        Pause_7.this.startActivity(intent);

                        Pause_7.this.overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops on its next tick.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = resources2.getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);

                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Left and right also set isCanceled, so the countdown stops and onStop schedules
                // no resume. Left returns to MainActivity6 and speaks ejercicio0Name; right skips
                // the rest into MainActivity7 and speaks ejercicioName.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String left = ejercicio0Name;

                    ttsManager.initQueue(left);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);

                Pause_7.this.startActivity(intent);

                Pause_7.this.overridePendingTransition(0, 0);

                // finish() closes only this activity, unlike the finishAffinity used when the
                // timer ends.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String right = ejercicioName;

                    ttsManager.initQueue(right);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                Pause_7.this.startActivity(intent);

                Pause_7.this.overridePendingTransition(0, 0);

                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once per return.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume. One the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the countdown and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina helpDialog = new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the leave-workout dialog entirely in its constructor, setting the outer
     * activity's isCanceled when the user leaves.
     */
    private class DialogCerrarRutina {
        /** Constructor */
        private DialogCerrarRutina(Context context) {
            // Crear el diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back dismisses it just like the close and continue
            // buttons do. All three leave the countdown paused until resume is pressed.
            dialog.setCancelable(true);
            // Establecer su diseño
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Configurar los botones
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button salirSinGuardar = (Button) dialog.findViewById(R.id.buttonSalir);
            salirSinGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With isCanceled set, the timer cancels itself on its next tick. It therefore
                    // does not go on to onFinish and open MainActivity7 after the user chose
                    // Clase2ActivityNivel_2.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                }
            });

            Button guardarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);
            guardarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Mostrar el cuadro de dialogo
            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);

        // Both callbacks are empty, so a load or close triggers nothing further here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner receives the activity's resume, pause and destroy so its ad work follows the
     * screen's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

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
