/*
 * Runs one timed exercise screen. It shows the exercise GIF from the app assets and counts 40
 * seconds down on a progress bar and a text timer. When the count ends, it optionally whistles and
 * passes the exercise name to the TTS manager, then starts M3 and calls finishAffinity. The
 * isPaused and isCanceled fields are shared by every button and by the timer callbacks. Buttons
 * only set these flags, and the running timer cancels itself on its next tick. The continue button
 * later rebuilds a timer from timeRemaining. onStop and onStart use resumeOnStart to pause and
 * resume automatically, and a bottom banner ad is loaded unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("Convert2Lambda")
public class P3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner to mark that device as a test device for ad
     * requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    ImageView ejer11,ejer12,ejer13,ejer14,ejer15,ejer8,ejer9,ejer10;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the count in whole seconds. Both timers also use it to scale the remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path. The timer callbacks read it and cancel themselves on their next
     * tick, so pausing takes effect at that tick and not at the click.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right or the dialog's exit button), so a timer that is
     * still running stops itself instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds that onTick reported. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it. A timer the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem){
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, which counts as not subscribed and shows the
        // banner.
        return pref.getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, value);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown. Neither
                // resumes when the dialog closes; the continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno17(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides five exercise image slots of the shared layout that this screen does not use.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be read, the IOException is dropped and the screen carries on with
        // an empty GIF view. The timer still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ic = findViewById(R.id.ejer3);
        ic.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red color.
        ic.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values for the detail
        // screen's Intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF asset name and video id to DetailActCls under the
                // keys it reads.
                Intent a = new Intent(P3.this, DetailActCls.class);
                a.putExtra("titulo",titulo);
                a.putExtra("desc",desc);
                a.putExtra("gif",gif);
                a.putExtra("video",video);
                startActivity(a);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides here. When it is true the banner is hidden, and the nested
        // checks hide it again. When it is false the ad is loaded, whatever the biyearly and
        // yearly keys hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) settings. Each is
        // read with a default of true, so both are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String gettime = "40";
        // Fixed at 40 seconds here, so the parse always succeeds.
        duration = Integer.parseInt(gettime);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part is drawn from the opposite end as the time runs
        // down.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init receives this Activity as its context.
        ttsManager.init(this);

        // The int product widens to long. For example, 40 * 1000 = 40000 ms.
        long totalTime = duration * 1000;

        // The interval argument is 100, so the text and bar are updated every tick and not once
        // per second.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates. For example, l = 39950 shows 39, and l = 999
                    // shows 0.
                    textView.setText(String.valueOf(l / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Both sound cues run before the next screen starts, so the exercise name
                // announced is this screen's.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent a = new Intent(P3.this, M3.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // finishAffinity closes this Activity and the ones under it in the task, so the
                // back button from M3 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses. Dismissing it leaves the timer paused
                // until the continue button is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the app's store page as plain text through the system chooser. The
                // countdown pauses first.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView con = findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see them set and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last reported tick. For example, a pause at 23400 ms restarts
                // the count at 23400, showing 23 and progress 23400 / 400 = 58.
                long millisecond = timeRemaining;

                // The old timer is cancelled so that two timers never update the views together or
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisecond, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 40 the divisor is 400. So 40000 ms gives 100, and
                            // 10000 ms gives 25.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish path follows the "voz" and "pito"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent a = new Intent(P3.this, M3.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The timer stops itself on its next tick, and
                // timeRemaining keeps the value from the previous tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself and does not reach
                // its own onFinish after M2 has started.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Passes the previous exercise's name, ejercicio0Name, to the TTS manager for
                    // M2.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent a = new Intent(P3.this, M2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M3 without waiting for the count. Unlike onFinish, this path
                // plays no whistle and uses finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent a = new Intent(P3.this, M3.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false; then it only restarts the
        // animation that onCreate already started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after onStop also speaks the
            // continue text and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. A pause the user chose, or a
        // screen being left, is not resumed by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer here directly instead of waiting for the next tick, since the
            // screen is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. The exit dialog opens and the countdown pauses, and
        // this Activity is not finished.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressWarnings("Convert2Lambda")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any timer that is still running on its next tick, so it
                    // cannot move to M3 after this exit.
                    isCanceled = true;
                    finish();
                    // Goes back to the Clase6Nivel2Entreno17 screen. The dialog is not dismissed
                    // here; it goes away with this Activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The countdown stays paused until the continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // This is called only when the monthly flag is false, and the request includes DEVICE_ID
        // as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The null check covers the case where the view lookup in onCreate found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view while the Activity is not in the foreground, matching resume() in
            // onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the Activity is destroyed. The countdown timer is not
            // touched here.
            mBottomBanner.destroy();
        }
    }
}
