/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown. When the countdown ends it plays a whistle, passes the
 * exercise name to the speech helper and moves on to M3. Pause, continue, left, right, close and
 * back all work through two shared flags, isPaused and isCanceled, which every timer tick checks
 * before it touches the views; a tick that finds either flag set cancels its own timer, which
 * freezes timeRemaining. Continue starts a fresh timer from timeRemaining, and onStop/onStart
 * reuse that path to resume a countdown that was running when the screen left view, while a bottom
 * banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity{

    /**
     * ejercicioName feeds the title, the detail screen and the spoken name on finish or right;
     * ejercicio0Name is spoken only when going left to M2.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    // Settings values
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also divides the remaining milliseconds when progress is
     * scaled, so it must stay non-zero.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every control that stops the countdown and cleared only by continue;
     * isCanceled is set when leaving the screen, though continue clears it as well.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the preference file in mode 0 where subscription state is kept; this is a different
     * store from the default preferences later read into sharedPref for the whistle and voice
     * settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so with no saved subscription the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Milliseconds left as of the last tick that ran while unpaused; continue starts its new timer
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just that case and
     * leaves a user's own pause in place.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the next tick cancels the
        // timer and the countdown stays stopped until continue is pressed.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);

        //Nombre
        ejercicioName = getResources().getString(R.string.z51);
        ejercicioDesc = getResources().getString(R.string.Desc_z51);
        //Gif
        ejercicioGif = "z51.gif";
        //Video
        ejercicioVideo = "_GCwqq-gKc4";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed, no bytes are set and the
        // countdown below still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener can capture them as the extras handed to
        // DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout InfoImage = (LinearLayout) findViewById(R.id.info);
        InfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // The pause banner text starts as the get-ready string.
        TextView bannerText = ((TextView) findViewById(R.id.textPausa));
        bannerText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so durationMillis below is 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is set up before the first timer starts, since onFinish and the
        // buttons hand it text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long durationMillis = (duration * 1000);
        // Built with the full 40000 ms and an interval of 100; pausing never cancels it directly,
        // the next tick does.
        countDownTimer = new CountDownTimer(durationMillis, 100){
            @Override
            public void onTick(long untilFinished){
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(untilFinished / 1000));
                    // The divisor is duration*10 = 400, so 40000 ms left gives 100, 20000 gives 50
                    // and 399 gives 0; the seconds text uses integer division, so 39999 ms shows
                    // 39.
                    int progress = (int) (untilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = untilFinished;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // tick's value, which continue resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish(){
                // Both settings default to true when never stored, so whistle and voice are on
                // unless switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M3 cannot return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog only pauses; dismissing it leaves isPaused set, so the user
                // must press continue to go on.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store page address through the system chooser, pausing the
                // countdown the same way as the other overlays.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView restart = (ImageView)findViewById(R.id.continuar);
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes both after a user pause and, through performClick from onStart, after
                // the screen was stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    String text4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text4);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the new timer starts; it is the value left by the last tick
                // before the pause. A second press cancels the running timer before it starts
                // another.
                final long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; progress is still scaled by the
                // full duration, so resuming at 20000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(remainingTime, 100){
                    @Override
                    public void onTick(long untilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(untilFinished/1000));
                            int progress = (int) (untilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = untilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish(){

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text5 = ejercicioName;
                            ttsManager.initQueue(text5);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text3);
                }
            }
        });

        ImageView izquierdo = (ImageView)findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any later tick cancel the timer instead of updating
                // views after this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the previous exercise's name before opening M2; finish
                    // removes only this activity, unlike the finishAffinity call in onFinish.
                    String text6 = ejercicio0Name;
                    ttsManager.initQueue(text6);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecho = (ImageView)findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward acts like the timer ending, but with no whistle and with finish
                // instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text7 = ejercicioName;
                    ttsManager.initQueue(text7);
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
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; cancel is called directly
        // rather than waiting for a tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only create an instance. Salir
     * sets isCanceled, finishes and opens Clase6Nivel3Entreno18; the other two buttons only
     * dismiss, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also just dismisses, again without resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // isCanceled is set before finishing so that any tick still delivered only
                   // cancels the timer.
                   isCanceled = true;

                   finish();
                   startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty, so
        // load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * onResume, onPause and onDestroy pass the activity's lifecycle on to the banner, which
     * onCreate assigns before any of them runs.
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
