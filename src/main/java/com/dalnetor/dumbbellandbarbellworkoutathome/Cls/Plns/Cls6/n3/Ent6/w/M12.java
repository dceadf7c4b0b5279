/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 45 seconds, then moves on to the P13 screen. A CountDownTimer
 * ticks every 100 ms while the shared isPaused and isCanceled flags are both false. Setting either
 * flag makes the next tick cancel the timer, and timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. Buttons speak cues through TTSManager when
 * the "voz" preference allows it, jump to P12 or P13, open details, share, or ask before leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Read by every tick. Set by the info, detail, pause, navigation, close, share and back
     * actions and by onStop; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit button of the close dialog; the
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in the PREF_FILE store opened in private mode (0), apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();    }
    /**
     * A key that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Exercise data fixed for this screen; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and pauses the timer before showing the info dialog; closing that dialog
        // does not resume, so the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(M12.this);
            }});

        ejercicioName   = getResources().getString(R.string.z73);
        ejercicioDesc   = getResources().getString(R.string.Desc_z73);
        ejercicioGif    = "z73.gif";
        ejercicioVideo  = "CfPpScpPQVc";
        ejercicioNext   = getResources().getString(R.string.z28);

        ImageView image   = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo   = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is caught and the view stays without a GIF
        // while the rest of the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        };

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView desc   = (ImageView) findViewById(R.id.ejer12);
        desc.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoAct = new Intent(M12.this, DetailActCls.class);
                infoAct.putExtra("titulo", titu);
                infoAct.putExtra("desc", des);
                infoAct.putExtra("gif", gifName);
                infoAct.putExtra("video", videoId);
                startActivity(infoAct); }
        });

        // The default preferences hold "voz" (spoken cues) and "pito" (whistle); both are treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the exercise in seconds; the initial timer length and the progress math both
        // derive from it.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);}
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);}
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}
                else {
                    setUpBottomBanner();} } }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToCountDown = timeRemaining;

                // Cancels whichever timer exists, so only one timer ticks and writes timeRemaining
                // at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining time, e.g. a pause at 30,400 ms shows "30" and
                // continues from there rather than from 45 s.
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is 450, so 45,000 ms gives 100 and 22,500 ms gives 50:
                            // the bar shows the percentage left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees either flag stops this timer, leaving timeRemaining
                            // at the previous tick's value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_text_4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts_text_4); }
            }});

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; the next tick, within about 100 ms, sees
                // isPaused and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_text_4 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts_text_4); }
                isPaused = true;
            }});

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_Pausa = getResources().getString(R.string.pausa);
                    String info = ejercicioName;
                    ttsManager.initQueue(tts_Pausa + info);; }

                // Goes back to P12 with no transition animation and finishes this screen, so it is
                // not left on the back stack.
                Intent ret = new Intent(M12.this, P12.class);
                startActivity(ret);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_Pausa = getResources().getString(R.string.pausa);
                    String info = ejercicioNext;
                    ttsManager.initQueue(tts_Pausa + info);; }

                // Skips ahead to P13 the same way; the cue above names the next exercise.
                Intent go = new Intent(M12.this, P13.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirm-exit dialog and pauses the countdown while it is open.
                new M12.DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it shrinks from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 s becomes 45,000 ms for the first timer.
        long timeToCountDown = duration * 1000;

        // The countdown starts as soon as the screen is created, without waiting for the continue
        // button.
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the GIF on every start; if a running countdown was stopped by onStop, it simulates
     * a continue click, which resumes from timeRemaining and speaks the resume cue.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resumption, so a countdown the user paused stays
     * paused after coming back.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation through the close dialog instead of leaving, and pauses
     * meanwhile.
     */
    public void onBackPressed() {
        new M12.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero. It empties the bar, plays the whistle and speaks
     * the next exercise if those settings allow, then opens P13 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
            ; }
        if (sharedPref.getBoolean("voz", true)) {
            String tts_Pausa = getResources().getString(R.string.pausa);
            String info = ejercicioNext;
            ttsManager.initQueue(tts_Pausa + info);; }

        Intent go = new Intent(M12.this, P13.class);
        startActivity(go);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the dialog inside its constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button contin = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses the dialog; the countdown stays paused until continue is
            // pressed.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the countdown cancelled, finishes this activity and those below it in the task
            // that share its affinity, then opens the workout's class screen.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });
            // Same as the close icon: dismisses without resuming the timer.
            contin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Identifier registered with each ad request through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Builds a request that carries DEVICE_ID as a test device and loads it into the banner; the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume to the banner; the null check covers the case where the
        // view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause to the banner.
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

}
