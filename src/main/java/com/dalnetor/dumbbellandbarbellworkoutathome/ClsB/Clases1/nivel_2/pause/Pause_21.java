/*
 * Runs a 70-second rest countdown before the next exercise of a level-2 superset routine, showing
 * that exercise's title and animated GIF while a number and a progress bar count down. Each
 * CountDownTimer tick reads the shared flags isPaused and isCanceled, so any button can stop the
 * running timer by setting a flag. The timeRemaining value saved on the last tick lets the
 * Continue button build a fresh timer that starts where the old one stopped. When a timer
 * finishes, or the right arrow is tapped, the screen moves on to MainActivity21, and the left
 * arrow goes back to MainActivity20. A banner ad is loaded unless a stored subscription flag hides
 * it, and onStop and onStart pause and resume the countdown when the screen is hidden and shown
 * again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds subscription flags; it is separate from the
     * default preferences that later supply the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call returns a new editor, so an edit only persists if
     * it is committed on the editor returned here.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();

        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);

        return pref;
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    /**
     * Title of the preceding exercise, spoken when the left arrow returns to MainActivity20.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the current timer cancel itself at its next tick; isCanceled marks that the
     * screen is leaving, so onStop must not schedule a resume.
     */
    private boolean isPaused= false;
    private boolean isCanceled= false;
    /**
     * Milliseconds left at the last tick and the start value for the timer that Continue builds;
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halted a running countdown, so that onStart restarts it exactly once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        this.ejercicio0Name = this.getResources().getString(R.string.man_m1_20);
        this.ejercicioName = this.getResources().getString(R.string.barra_m1_11);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_11);
        this.ejercicioGif = "barra_m1_11.gif";
        this.ejercicioVideo = "QUvr8_RHHno";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be opened, the IOException is swallowed and the rest of setup still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = findViewById(R.id.ejer21);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies are needed because the anonymous listener below reads them.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stays frozen while DetailActCls is shown. Only the Continue button
                // restarts it, because onStop skips the resume when isPaused is already set.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //mostrar o no de publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is stored true, whatever the other two
        // flags hold; otherwise an ad request is made.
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

        TextView preparate= findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer length, the displayed seconds and the progress scale
        // all derive from it.
        duration =  Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the side opposite its default
        // direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS helper is initialised here, before any initQueue call from the timers or buttons
        // can run.
        ttsManager.init(this);

        // 70 times 1000 gives 70000 ms; the product is computed in int and then widened to long,
        // which is well within range at this size.
        final long timeCount = duration * 1000;

        //INFO
        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here, and the countdown stays paused until
                // Continue is pressed.
                DialogInfoSuperSet customDialog = new DialogInfoSuperSet(Pause_21.this);
            }
        });

        // countdown timer with onTick and onFinish methods
        countDownTimer = new CountDownTimer(timeCount, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Cancelling without touching timeRemaining keeps the previous tick's value as the
                // resume point.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long seconds = leftTimeInMilliseconds/1000;
                    textView.setText(String.valueOf(seconds));
                    // The divisor is duration*10 = 700, so 70000 ms gives 100, 35000 ms gives 50
                    // and 700 ms gives 1; the bar runs from 100 down to 0.
                    int progres= (int)(leftTimeInMilliseconds/(duration*10));
                    progressBar.setProgress(progres);
                    timeRemaining =leftTimeInMilliseconds;
                }
            }
            public void onFinish() {

                // Both the whistle and the spoken name default to on when the preference was never
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                // Iniciamos la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from the next screen cannot return to this rest screen.
                finishAffinity();
            }
        }
                .start();

        //BUTTON ACTION
        ImageView buttonCerrar= findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog opens first, and the countdown then stops at its next
                // tick.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE ACTION
        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays, and it does not resume on
                // its own when the chooser closes.
                isPaused= true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BUTTON CONTINUE
        // perform onClick() operation on the Button
        ImageView buttonContinuar=findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue builds a new timer from timeRemaining instead of restarting the old
                // one. The flags are cleared first so the new ticks run, and the old timer is
                // cancelled so that two timers never update the same views.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused= false;
                isCanceled= false;
                long zeit = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first timer, so a change to
                // one usually needs the same change in the other.
                countDownTimer = new CountDownTimer(zeit, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds2) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = leftTimeInMilliseconds2/1000;
                            textView.setText(String.valueOf(seconds));
                            // Uses the same scale as the first timer, remaining ms divided by 700;
                            // for example, 21000 ms left shows 30.
                            int progres= (int)(leftTimeInMilliseconds2/(duration*10));
                            progressBar.setProgress(progres);
                            timeRemaining =leftTimeInMilliseconds2;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text =ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        // Iniciamos la nueva actividad
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //BUTTON ACTION
        ImageView buttonPausa= findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the resume point.
                isPaused= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //BUTTON ACTION
        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused= true;
                // isCanceled is set along with isPaused so that the timer stops and onStop does
                // not schedule a resume while this screen finishes.
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                // Iniciamos la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BUTTON ACTION
        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused= true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the remaining rest and opens MainActivity21 at once. Unlike the timer's
                // onFinish, it uses finish(), so only this activity closes.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                // Iniciamos la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, including the first start right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue button's listener, so its timer rebuild and voice
            // cue are reused.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume. A user pause or cancel is left
        // as it is, so the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close-routine confirmation and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    /**
     * Builds and shows the dialog entirely in its constructor, so creating an instance is enough
     * and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick still pending cancel the timer before this screen
                    // finishes and the routine list opens.
                    isCanceled= true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });
            // Dismissing leaves isPaused set, so the countdown stays stopped until the screen's
            // own Continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // The request registers the given device id as a test device before it is loaded; both
        // listener callbacks are left empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner receives the activity's resume, pause and destroy events, so the ad view
        // follows the screen's lifecycle; the null checks cover a layout without the banner view.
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
