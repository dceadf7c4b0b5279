/*
 * Shows a timed rest screen before the next exercise, with the exercise title, an animated GIF,
 * info and share buttons and an ad banner for users without the monthly subscription flag. A
 * 95-second timer updates a text label and a progress bar every 100 ms. When it ends it may
 * whistle and speak the exercise name, depending on preferences, then opens MainActivity7 and
 * calls finishAffinity. Pausing works through flags: handlers set isPaused or isCanceled, the next
 * tick cancels the timer, and timeRemaining keeps the last value so the continue button can build
 * a fresh timer from it. onStop and onStart share resumeOnStart to pause while hidden and resume
 * afterwards, while the arrows jump to neighbouring workout screens and close or back opens a
 * confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when the left arrow opens MainActivity6; the other four describe
     * the exercise shown here and are forwarded to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue, and only when
     * the "voz" preference (default true) is set.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Each tick checks isPaused and isCanceled; setting either makes the running timer cancel
     * itself at its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts from it, so a
     * pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed by the next onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;

    // Nombre del archivo preferencia
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the sound settings read later.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Missing keys read as false, so a user with no stored flag sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME){
        return getPreferenceObject().getBoolean(KEY_NAME,false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String KEY_NAME,boolean VALUE){
        getPreferenceEditObject().putBoolean(KEY_NAME,VALUE).commit();
    }

    /**
     * Registered as a test device in each banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        Resources resources = getResources();
        ejercicio0Name = resources.getString(R.string.barra_m7_19);
        ejercicioName = resources.getString(R.string.man_m7_18);
        ejercicioDesc = resources.getString(R.string.Desc_man_m7_18);
        // Names an asset file loaded below and also forwarded to the detail screen.
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to GifImageView as bytes; on IOException
        // the view is left without animation.
        try {
            InputStream inputStream = getAssets().open( ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter( ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_04);

        // Final locals are captured by the info listener, so the detail screen receives the values
        // set above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set: the timer stops at its next tick and stays stopped after
                // returning from the detail screen, because onStop sees it already paused and
                // schedules no resume.
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ////////ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // remover ANUNCIOS
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide ADS
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly key decides visibility: these nested checks run only after it is
            // true and just repeat the hide, so a biyearly or yearly key alone still leads to
            // setUpBottomBanner.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Show ADS
            setUpBottomBanner();
        }
        ////////ANUNCIOS

        TextView textPausa  = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, giving a 95-second rest.
        final String testString = "95";
        duration = Integer.parseInt(testString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the filled part shrinks toward the other end
        // as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 95 * 1000 = 95000 ms in int arithmetic, widened to long for the timer.
        long millisTime = (duration*1000);

        ///info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; as with the other pause paths, only the continue
                // button restarts the timer.
                DialogInfoSuperSet info = new DialogInfoSuperSet(Pause_7.this);

            }
        });
        ///info
        countDownTimer = new CountDownTimer(millisTime, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 94,950 ms shows 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is ms / (duration * 10) = ms / 950 here: 95000 gives 100, 47500
                    // gives 50 and anything under 950 gives 0, so the value is the remaining
                    // percentage.
                    final int progress = ((int)(millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);

                    // Store the remaining time in timeRemaining variable
                    timeRemaining = millisUntilFinished;

                } else {
                    // cancel the timer
                    this.cancel();
                }

            }

            public void onFinish() {

                // "pito" controls the whistle and defaults to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Clears whatever value the last tick left before leaving the screen.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the flag set next pauses the timer underneath.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share =  findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store listing link as plain text through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView ok = (ImageView) findViewById(R.id.continuar);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resume cue: speaks the sn_weiter string when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer with the remaining time
                if (countDownTimer != null) {
                    // Cancelling any old instance first keeps two timers from driving the same
                    // views; the new one runs from timeRemaining, not the full duration.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer; progress still divides by duration *
                        // 10, so the bar continues from where it stopped instead of refilling.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = ((int)(millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Finish path mirrors the first timer: whistle, spoken exercise name, then
                        // MainActivity7 with no transition animation and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing speaks sn_pause when voice is on; only the continue button resumes.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well makes pending ticks cancel the timer and keeps onStop
                // from scheduling a resume for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish, unlike the timer's finishAffinity, leaves earlier activities in the task
                // in place.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens the same MainActivity7 the timer would, but immediately, announcing the
                // exercise name.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, restarting the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its restart logic, so returning from the
            // background also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; one already paused by a button stays paused after
        // the screen returns, since resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than at the next tick; onCreate always assigns
            // countDownTimer before any onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent background as soon as it is
     * constructed. The close icon and continue button only dismiss it, leaving the rest timer
     * paused. The exit button marks the run cancelled, finishes this activity and opens
     * Clase4ActivityNivel_2.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back also dismisses it, with the same effect as the close
            // controls.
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
                    // With isCanceled set, onStop's running check fails, so no resume is scheduled
                    // for the closing activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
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

    //ANUNCIOS
    private void setUpBottomBanner() {
        // Create a banner Ad Request
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the bottom banner ad.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Resume Bottom Banner Ad
        if (mBottomBanner != null) {
            // The banner is resumed and paused with the activity even when it was hidden for
            // subscribers.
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
            // Releases the banner once the activity is being destroyed.
            mBottomBanner.destroy();
        }
    }
}
