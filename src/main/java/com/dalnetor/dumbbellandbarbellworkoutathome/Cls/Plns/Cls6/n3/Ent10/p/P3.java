/*
 * Runs a ten-second countdown screen before an exercise and shows that exercise's title and
 * looping GIF. When the countdown ends it can play a whistle and pass the exercise name to the
 * speech helper, then opens M3 and closes the task's activities. Pause, skip, previous, next,
 * close and leaving the screen all act through the shared isPaused and isCanceled flags and the
 * saved timeRemaining. Resuming never restarts the first timer: it builds a new one from
 * timeRemaining. A bottom banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Banner ad view. It is hidden for subscribers; otherwise setUpBottomBanner loads it, and the
     * lifecycle methods below forward to it.
     */
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in their own preferences file, opened in private mode (0). This file
     * is separate from the default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a missing flag counts as not subscribed and the
     * banner shows.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. The timer turns it into milliseconds, and it also sets the
     * divisor for the progress value.
     */
    private int duration;
    private TTSManager ttsManager        = null;
    /**
     * Set by every control that stops the countdown. A running timer checks it on each tick and
     * cancels itself rather than being cancelled from outside.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via previous, next or the exit dialog. Like isPaused, it makes the
     * running timer stop itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The skip/continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes that one
     * and not a countdown the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses both the animation and the countdown. Nothing
                // here resumes them; the continue button has to be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(P3.this);

            }
        });

        //region Info Clase
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name loaded below; the same name is also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        //endregion

        //region Info Ejercicio
        final TextView tituloEjercicio = (TextView) findViewById(R.id.titulo); tituloEjercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If reading fails, the exception
            // is swallowed and the screen runs without an animation.
            final byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3); ejer3.setImageResource(R.drawable.ic_ejercicios); ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image); image.setImageResource(R.drawable.clases_06);
        //endregion

        //region Seleccion Info Ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout SelecInfoEjer = (LinearLayout) findViewById(R.id.info);
        SelecInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses here, then passes the exercise details to the detail screen under the
                // keys titulo, desc, gif and video.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        //endregion

        //region Decide Mostrar Banner Principal
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags is enough to hide the banner; the ad is then
        // never requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //endregion

        TextView text1 = (TextView) findViewById(R.id.textPausa); text1.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String num = "10";
        duration = Integer.parseInt(num);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration seconds, for example 10 000 ms in total.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is the remaining time as a share of the total. With duration 10 the
                    // divisor is 100, so 10 000 ms gives 100, 4 500 ms gives 45 and 0 gives 0.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved only on unpaused ticks, so a paused timer keeps the value from its
                    // last running tick.
                    timeRemaining = l;
                } else cancel();
            }

            @Override
            public void onFinish() {

                // Both sound cues are read fresh each time the timer finishes, so a settings
                // change takes effect without restarting the screen.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M3 does not return here. The previous and next buttons only finish() this
                // one.
                finishAffinity();

            }
        };
        countDownTimer.start();

        //region Close Button
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button shows the exit dialog and pauses the countdown until the user
                // chooses.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region Share Button
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link through the system chooser; opening the chooser pauses
                // the screen.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //endregion

        //region Skip Button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // The continue button also resumes after any pause, and onStart clicks it from code after
        // onStop interrupted a run.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any existing timer first, so two timers never drive the progress bar at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than duration, so a pause at 4 500 ms resumes
                // with 4.5 s left. The progress math still divides by duration, so the bar carries
                // on from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });
        //endregion

        //region Pause Button
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the last running value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //endregion

        //region Before Button
        ImageView before = (ImageView) findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself, and resuming logic does
                // not treat this as a pause.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Hands the previous exercise's name to the speech helper before opening M2.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Opens M2 with no transition animation and finishes only this activity.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //endregion

        //region Next Button
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Hands this exercise's name to the speech helper, then moves straight to M3
                    // without waiting for the countdown.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts when the screen becomes visible again. A countdown paused by
        // onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button from code, so the resume also passes that
            // button's voice cue to the speech helper when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. If the user already
        // paused, resumeOnStart stays false and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving at once, and pauses the countdown while it
        // is shown.
        new DialogCerrarRutina(P3.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Builds the ad request with the fixed DEVICE_ID registered as a test device, then loads
        // it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no changes here.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so these forwards only skip when that lookup
        // returned null.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //region Dialogos Unicos
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so tapping outside or pressing back dismisses it the same way the
                // close and continue buttons do. None of these clears isPaused.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.dialog_cerrar_rutina);
                ImageView buttonCerrar = (ImageView) dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Marks the countdown cancelled so no stopped timer can still reach
                        // onFinish. It then finishes this screen and opens Clase6Nivel3Entreno10.
                        isCanceled = true;
                        finish();
                        Intent openMain = new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class);
                        startActivity(openMain);
                    }
                });
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Only dismisses the dialog; the countdown stays paused until the screen's
                        // continue button is pressed.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

        }

    }

    //endregion

}
