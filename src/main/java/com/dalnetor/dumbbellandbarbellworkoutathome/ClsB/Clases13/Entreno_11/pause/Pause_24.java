/*
 * Runs a timed 60-second rest screen between two exercises, with an animated GIF of the next
 * exercise, a countdown label, a progress bar and optional whistle and speech cues. A
 * CountDownTimer built in onCreate updates the label and bar on each tick and records the time
 * left. All handlers stop it indirectly by setting isPaused or isCanceled, which the next tick
 * checks before cancelling itself. The continue button replaces it with a new timer started from
 * timeRemaining, and onStop and onStart use that same path to halt and resume a running countdown.
 * When a timer finishes, or the right arrow is pressed, the screen moves on to MainActivity24; the
 * left arrow goes back to MainActivity23.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Created in onCreate and shared by the timer callbacks and the buttons; each spoken cue goes
     * through initQueue only while the "voz" preference is true, which is also its default.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Both flags are read by the running timer on every tick, and it cancels itself once either is
     * set; isPaused is cleared again by the continue button, while isCanceled is set just before
     * leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";        //Storing the subscription item values to local one per-user
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key yields false, so an ID that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String subscribeID) {
        return getPreferenceObject().getBoolean(subscribeID, false);
    }
    public void saveSubscribeItemValueToPref (String subscribeID, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeID, value).commit();
    }

    // Ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    /**
     * Filled once in onCreate and read later by listeners and timer callbacks.
     */
    String ejercicioName = null;
    String ejercicio0Name = null;
    String ejercicioDesc = null;
    String ejercicioGif = null;
    String ejercicioVideo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken by the left button and ejercicioName by the finish and
        // right-arrow paths; here both come from the same resource.
        ejercicio0Name = getResources().getString(R.string.barra_m6_5);
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        final TextView textview = (TextView) findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // The whole asset is read into memory with IOUtils before being handed to the view; an
            // IOException leaves the view without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imagenEjercicios = (ImageView) findViewById(R.id.ejer24);
        imagenEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imagenEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEndly = (ImageView) findViewById(R.id.image);
        imageEndly.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stops at its next tick and is not resumed on return from the detail
                // screen, because onStop finds isPaused already set; the continue button restarts
                // it.
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: when it is set the banner is hidden and the
        // nested biyearly and yearly checks only hide it again, and when it is unset an ad is
        // loaded whatever the other two flags hold.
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

        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds; "60" parses to 60, giving 60000 ms below.
        String CargarTiempoBarraProgresoDuracionPausa = "60";
        duration = Integer.parseInt(CargarTiempoBarraProgresoDuracionPausa);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long after multiplying: 60 * 1000 = 60000.
        long totalTimeCountInMilliseconds = duration * 1000;

        ImageView btnInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
           btnInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown by its constructor, so no reference is kept.
                new DialogInfoClase9Entreno4(Pause_24.this);
            }
        });

        // The first countdown starts at once in onCreate, built with the full time and a 100 ms
        // step.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {

                // A paused or canceled timer ends itself here rather than being cancelled by the
                // handlers, so a tick that arrives after a flag is set changes nothing on screen.
                if(!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // progress = remaining ms / (duration * 10); for 60 s that is 60000 / 600 =
                    // 100, then 30000 / 600 = 50, reaching 0 at the end.
                    int total = duration * 10;
                    int progress = (int) (leftTimeInMilliseconds / total);
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so continuing resumes from the value last
                    // shown.
                    timeRemaining = leftTimeInMilliseconds;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when the preferences are unset; the voice
                // names the exercise that comes next.
                if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                        String ttsString= ejercicioName;
                        ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not lead into this pause again;
                // overridePendingTransition(0, 0) removes the switch animation.
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView btnSalir = (ImageView) findViewById(R.id.buttonClose);
            btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the dialog any way but its exit button leaves the countdown stopped
                // until continue is pressed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnCompatir = (ImageView) findViewById(R.id.buttonShare);
            btnCompatir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through a chooser; the countdown is paused first, like the info
                // button.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }
                // Clears both flags and swaps timers: the old one is cancelled directly and a new
                // one starts from the saved time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so the new timer starts from the last
                // recorded time.
                long tr = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer; total still uses the full duration, so the
                // bar keeps its scale, e.g. 25000 ms left shows 25000 / 600 = 41.
                countDownTimer = new CountDownTimer(tr, 100) {

                    @Override
                    public void onTick(long tl) {

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(tl / 1000));
                            int total = duration * 10;
                            int progress = (int) (tl / total);
                            progressBar.setProgress(progress);
                            timeRemaining = tl;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsString= ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops at its next tick and timeRemaining keeps the
                // last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
            }
        });

        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer halts before navigating; finish closes
                // only this screen, unlike finishAffinity at the timer's end.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                        String ttsString= ejercicio0Name;
                        ttsManager.initQueue(ttsString);
                }
                Intent i = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRigth = (ImageView) findViewById(R.id.right);
        btnRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                        String ttsString= ejercicioName;
                        ttsManager.initQueue(ttsString);
                }
                // Skips the rest of the pause and goes straight to MainActivity24.
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, including after returning from another screen, even
        // when the countdown is still paused.
        gifImageView.startAnimation();
        // Resumes only if onStop halted a running countdown; performClick reuses the continue
        // handler, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused stays paused; only a running one is cancelled here
        // and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves directly; only the dialog's exit button does.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog from its constructor and works on the outer activity's
         * fields.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or an outside touch dismisses it like the close
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before leaving so any pending tick stops the timer; the
                    // screen then finishes and opens Clase13ActivityEntreno11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
                }
            });

            // Only dismisses; the countdown stays stopped until the screen's own continue button
            // is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with the test device ID and loads it into the banner; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Calls when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner gets resume, pause and destroy forwarded even when it was hidden for a
        // subscriber; the null check covers a layout without it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Calls when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Calls when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
