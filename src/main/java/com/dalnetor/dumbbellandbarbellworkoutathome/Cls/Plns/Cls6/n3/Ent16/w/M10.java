/*
 * Runs one timed exercise in a workout sequence: it shows the exercise title and an animated GIF
 * read from assets, counts down 40 seconds with a number and a progress bar, then announces the
 * next exercise, optionally whistles and replaces itself with P11. The countdown is steered by the
 * isPaused and isCanceled flags, which the buttons and lifecycle callbacks set; each tick checks
 * them and cancels its own timer. timeRemaining keeps the last value ticked, so the continue
 * button can start a fresh timer from there. The left and right buttons jump to P10 or P11, and
 * the close button and Back open an exit dialog. A bottom banner ad is loaded unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * The pausing handlers only set this flag, so a running timer stops at its next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving the exercise (left, right, exit dialog); like isPaused it makes the next
     * tick cancel, and while it is true onStop arms no resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, and consumed by onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never stored reads as false, so a device with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown, but nothing here resumes it; the user has
                // to press continue.
                new DialogInfoClases6Nivel3Entreno16(M10.this);
            }
        });
        ejercicioName =  getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo="kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GIF view; if opening or
            // reading fails, the exception is dropped and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException e) {

        }
        // Final copies that the detail listener below captures with the values set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        LinearLayout view = (LinearLayout) findViewById(R.id.info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video string
                // under these four extra keys.
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; 40 gives a first countdown of 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
//////////////////////////Para usuarios que ha adquirido suscripciones/////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the nested
        // biyearly and yearly checks set the same GONE state.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and creates a new one that starts from the last
                // saved timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer uses the same tick logic as the one in onCreate, so
                // progress is still scaled against the full duration even though it starts from
                // timeRemaining.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A raised flag makes the tick cancel its timer and skip the update, which
                        // leaves timeRemaining at its previous value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // Written only while running, so after a pause it holds the last value
                            // shown.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the timer cancels itself at its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so a running timer cancels at its next tick instead of
                // reaching onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The spoken text joins the pause phrase with this exercise's own name, while
                    // the right button and the finish use the next exercise's name.
                    String result = text+next;
                    ttsManager.initQueue(result);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // Zero animation resources turn off the transition, and finish takes this screen
                // off the back stack.
                overridePendingTransition(0,0);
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
                    String text = getResources().getString(R.string.pausa);
                    String ej2 = ejercicioNext;
                    String result = text+ej2;
                    ttsManager.initQueue(result);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; this reference is not
                // used afterward.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the plain-text share intent in a system chooser.
                Intent chooser = Intent.createChooser(sendIntent, "Share with");
                startActivity(chooser);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar empties from the opposite side as its value falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        /////////////////////// Init tts manager//////////////////////
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /////////////////////// Init countdown timer//////////////////////
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns milliseconds into a percent of the full time: 30000 /
                    // 400 = 75, and 0 at the end.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF that onStop stopped; on the first start it is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler so the timer, the flags and the voice
            // cue all take one path.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running gets remembered; a pause the user chose stays in place on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void onCountdownFinish() {
        // Forces the bar empty, since the last tick may have left a small value.
        progressBar.setProgress(0);
        // The whistle setting defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String result = text+next;
            ttsManager.initQueue(result);
        }
        // Same destination as the right button, so both a finished countdown and a skip lead to
        // P11.
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Exit confirmation shown over the exercise; it keeps no state and only builds and shows the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it like the close and continue buttons do, and each of
            // these leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set first so that a tick running before the activity goes away cancels the
                    // timer.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, and then the workout's entry screen starts afresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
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
////////////////////////// Ads ///////////////////////
    private void setUpBottomBanner() {
        final AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Begin loading the banner ad.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener is attached after loading has begun.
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
        // The banner is looked up in onCreate, so it is null only if the layout lacks that view;
        // pause, resume and destroy are passed on to keep the ad in step with the activity.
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
