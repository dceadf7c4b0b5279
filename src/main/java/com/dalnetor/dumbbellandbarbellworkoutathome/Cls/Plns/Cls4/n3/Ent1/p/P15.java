/*
 * Runs one timed exercise step in portrait mode. It shows the exercise title and an animated GIF
 * loaded from assets, then counts down 35 seconds with a text readout and a progress bar. When the
 * count ends it can play a whistle and speak a name, then opens M15 while closing the task's
 * earlier activities. Pause, resume, previous and next all steer the countdown through shared
 * fields: isPaused and isCanceled make the running timer cancel itself on its next tick,
 * timeRemaining keeps the last tick's value, and resuming builds a new timer from it. onStop and
 * onStart pause and resume through the same path by simulating a tap on the resume button, and a
 * bottom ad banner appears unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity{
    /**
     * Hidden when any of the three subscription flags is true; otherwise loaded by
     * setUpBottomBanner and forwarded the resume, pause and destroy lifecycle calls below.
     */
    private AdView mBottomBanner;

    /**
     * Passed to each ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that store the pito and voz sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String s) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(s, false);
    }

    public void saveSubscribeItemValueToPref(String s, boolean b) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(s, b);
        // commit writes synchronously and blocks the caller until the flag is stored.
        editor.commit();
    }

    private GifImageView gifImageView;

    /**
     * ejercicioName is the title and is spoken on finishing or skipping forward, while
     * ejercicio0Name is spoken only when stepping back with the left button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the orientation keeps a rotation from recreating the activity, which would rerun
        // onCreate and restart the countdown at 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick; only
                // the resume button restarts it.
                isPaused = true;
                DialogInfoClases4Nivel3Entreno1 dialogo = new DialogInfoClases4Nivel3Entreno1(P15.this);
            }
        });

        //----------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        //---------------------------------------------------------------
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //---------------------------------------------------------------
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; on an IOException the view stays without
            // animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //----------------------------------------------------------------
        ImageView button = (ImageView)findViewById(R.id.ejer15);
        button.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo, marking this
        // step's icon.
        button.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        //----------------------------------------------------------------
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before opening DetailActCls keeps the countdown from running while that
                // screen is in front.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE also removes the banner's space from the layout.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //----------------------------------------------------------------
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //----------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it sets the 35000 ms timer length and scales the progress
        // values.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar 180 degrees reverses its fill direction, so the falling value drains
        // from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // iniciar voz
        ttsManager = new TTSManager();
        // One TTS engine is set up here and reused for every spoken cue in this screen.
        ttsManager.init(this);

        //----------------------------------------------------------------
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            // Ticks every 100 ms across duration*1000 ms.
            @Override
            public void onTick(long l) {
                // Pausing works by cancelling from inside the tick: after a flag is set, one more
                // tick (about 100 ms) arrives and stops the timer, and timeRemaining keeps the
                // value from the last normal tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is l / (duration*10): with duration 35, l = 35000 gives 100, l =
                    // 17500 gives 50 and l = 349 gives 0, since integer division truncates. The
                    // seconds text truncates too, so 34900 ms reads 34.
                    progressBar.setProgress((int) (l / (duration * 10)));
                    // Saved so the resume button can restart the countdown from this point.
                    timeRemaining = l;
                }
            }
            //----------------------------------------------
            @Override
            public void onFinish() {
                // Both cues default to on when the default preferences lack the pito or voz key.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M15 does not return here.
                finishAffinity();
            }
        }.start();

        //------------------------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Captured because inside the listener, this refers to the listener object.
        final Context context = this;
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                // Continuing from the dialog only dismisses it, so the countdown stays paused
                // until the resume button is pressed.
                isPaused = true;


            }
        });
        //------------------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through a chooser titled "Share with".
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //----------------------------------------------------------------

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume: it speaks the resume phrase if voz is on, restarts the GIF, clears both flags
        // and starts a new timer from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so it cannot keep ticking and writing the same
                // fields alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not the full duration. For example, paused at 12400
                // ms, the new timer counts 12400 down to 0, and because progress is still scaled
                // by the original 35 seconds, the bar resumes at 12400/350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            progressBar.setProgress((int) (l / (duration * 10)));
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finishing path as the first timer: optional whistle and name, bar
                        // to 0, then M15 with the task's earlier activities closed.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //----------------------------------------------------------------

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the timer stops itself on its next tick and
        // keeps timeRemaining for resuming.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //----------------------------------------------------------------
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // marking it for auto-resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, plain finish leaves earlier activities in the task in
                // place.
                finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward opens M15 like a finished countdown, but without the whistle
                // and without closing earlier activities.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });






    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop while the countdown was running. It is cleared
        // before the simulated click, which restarts from timeRemaining and speaks the same cue as
        // a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused or left stays
        // stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, rather than waiting for the next tick, stops the countdown at
            // once while the screen is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    //----------------------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with no title and a transparent window background, so the
         * layout's own shape is what appears; all the work happens in this constructor.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it, which like the close and continue buttons leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resuming, and any pending tick cancels the timer; C4N3E1 is then opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C4N3E1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //----------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Requests carrying DEVICE_ID get test ads on that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad change nothing on this screen.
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
        // The banner still receives lifecycle calls when it is hidden for subscribers, because the
        // view exists in either case.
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

    //----------------------------------------------------------------
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Seconds for the first timer; also the divisor scale for progress in every timer, resumed
     * ones included.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by each tick; true makes the current timer cancel itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the dialog's exit; like isPaused it stops the
     * timer, but resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last normal tick; the resume button starts the next timer from this
     * value.
     */
    private long timeRemaining= 0;
    /**
     * Replaced with a new instance on each resume, so cancel calls always reach the most recent
     * timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only for a running countdown, then consumed once by onStart.
     */
    private boolean resumeOnStart = false;
}
