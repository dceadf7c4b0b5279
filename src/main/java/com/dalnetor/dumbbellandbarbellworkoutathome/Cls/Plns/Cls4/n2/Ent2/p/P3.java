/*
 * Runs one timed exercise step. It shows a named exercise with a GIF from assets, counts down 50
 * seconds with a text and a progress bar, then plays a whistle and/or speaks through TTS before
 * opening M3 and clearing the task. The timer callbacks, the buttons and the lifecycle methods
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Resuming builds a new timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to do the same across backgrounding. Subscription flags in
 * MyPrfDB decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Opens the MyPrfDB file on every call and returns a fresh editor, so any change made through
     * it must be committed by the caller.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;

    }

    private SharedPreferences getPreferenceObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref;

    }

    /**
     * A key that was never written reads as false, so the banner is loaded until a subscription
     * flag has been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }


    /**
     * Filled in onCreate. They are passed as extras to DetailActCls, and ejercicioName is spoken
     * when the timer ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow leads back to M2.
     */
    String ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor that scales remaining milliseconds
     * into progress.
     */
    private int duration;

    /**
     * Polled by every onTick: once either is true, the running timer cancels itself on its next
     * tick, so a pause takes effect up to one tick interval later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last remaining time recorded while running; continuar restarts from this value, so it must
     * survive the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the timer, which stay paused until
                // continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno2 dialog = new DialogInfoClases4Nivel2Entreno2(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory and handed to the GIF view; if it cannot be
            // opened, the animation is never set.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies are captured by the anonymous listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again, so the monthly flag alone decides whether setUpBottomBanner runs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else{

            setUpBottomBanner();

        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound settings "pito" and "voz" come from the default preferences, not MyPrfDB, and
        // both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, so the first timer runs for 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks are requested every 100 ms, which is why seconds and progress are derived from
        // millisUntilFinished rather than counted.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!(isPaused || isCanceled)) {

                    // Integer division truncates, e.g. 49900 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress;
                    // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 gives 50
                    // and 0 gives 0.
                    progress = (int) (millisUntilFinished / (((long) duration) * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    // The timer stops itself here; timeRemaining keeps the last running value for
                    // continuar.
                    this.cancel();
                }

            }

            public void onFinish() {

                // Both cues default to on when their settings are absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // M3 cannot return into the routine.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused through the flag while the close dialog is open; dismissing
                // the dialog leaves it paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks a resume cue, then restarts the GIF and clears both flags so the new
                // timer's ticks are not ignored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sndWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sndWeiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Captured before the new timer starts, because its ticks overwrite timeRemaining.
                long resumeDuration = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never update the same views or
                    // both fire onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeDuration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!(isPaused || isCanceled)) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress;
                            // Still divides by the full duration, not resumeDuration, so progress
                            // stays on the same scale: resuming at 25000 ms shows 50, not 100.
                            progress = (int) (millisUntilFinished / (((long) duration) * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            this.cancel();
                        }

                    }

                    // Same end-of-exercise path as the first timer: cues, reset the bar, open M3
                    // and clear the task.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; its next onTick sees isPaused and cancels
                // itself.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sndPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sndPausa);
                }

            }
        });

        ImageView imgIzquierda = (ImageView) findViewById(R.id.left);
        imgIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled stops the timer and keeps onStop from scheduling a resume
                // while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAtras = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAtras);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgDerecha = (ImageView) findViewById(R.id.right);
        imgDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward speaks this screen's exercise name and opens M3 with plain
                // finish(), not finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAtras = ejercicioName;
                    ttsManager.initQueue(ejercicioAtras);
                }
                Intent intent = new Intent(P3.this, M3.class);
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
        // The GIF restarts on every start; the timer restarts only when onStop stopped a running
        // one, through the same continuar handler, so the resume cue is spoken too.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and flagged for resume; a user pause stays a pause after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the close dialog and pauses like the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Modal close prompt built and shown by its constructor. Only Salir ends the routine; the
     * other two buttons just dismiss it, leaving the timer paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as cancelled before finishing, then opens C4N2E2 as the
                    // screen to land on.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E2.class));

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

    @Override
    public void onPause() {

        // The banner is paused with the activity; it is null only if the layout lacks
        // av_bottom_banner.
        super.onPause();

        if (mBottomBanner != null){

            mBottomBanner.pause();

        }

    }

    @Override
    public void onDestroy() {

        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();

        if (mBottomBanner != null){

            mBottomBanner.destroy();

        }

    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. The
     * listener is attached after loadAd, and its callbacks do nothing.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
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
    public void onResume()
    {
        // Restarts the banner that onPause paused.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

}
