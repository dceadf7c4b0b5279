/*
 * Runs one timed exercise step: it shows the exercise title, plays its GIF from assets, and counts
 * down 45 seconds on a label and a progress bar. When the countdown ends it can whistle and speak,
 * then starts M3 and closes the task's stack below. The flags isPaused and isCanceled are shared
 * by the buttons, the lifecycle callbacks and the timer. The timer is never stopped from outside:
 * its next tick sees a flag and cancels itself. Resuming always builds a fresh timer from
 * timeRemaining, so that field carries the countdown across pauses, dialogs and onStop/onStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when the left button leaves for M2; ejercicioName is the title
     * and is spoken when moving on to M3.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it sets the first timer's total milliseconds and is the
     * divisor for every progress value.
     */
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Either flag being true makes the next tick of whichever timer is running cancel it, so
     * setting one is how every button pauses or stops the countdown.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; continue builds its new timer from it, so it
     * must not be reset while paused.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Mode 0 is private mode; these subscription flags live in this named file, not in the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false for any id never stored.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences pref = getPreferenceObject();
        boolean isSubscribed = pref.getBoolean(id, false);
        return isSubscribed;
    }
    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif ="z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is shown; an IOException is swallowed, so
        // the screen still works with an empty GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicioIcon = findViewById(R.id.ejer3);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below send the values as they are at this point.
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the banner: when it is true the banner is hidden
        // whatever the inner flags hold, and when it is false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);// no anuncios
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);// no anuncios
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);// no anuncios
                }
            }
        }else {//no tiene suscripcion

            setUpBottomBanner();// si anuncios
        }

        final TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Both "pito" (whistle) and "voz" (speech) read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotate the progress bar 180 degrees.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and every button queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45000 ms total with a tick every 100 ms; the tick value is treated as milliseconds (it
        // is divided by 1000 for the label).
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long l) {
                // Paused or canceled ticks cancel the timer and leave timeRemaining at its last
                // value, which is what continue later resumes from.
                if (!isPaused&&!isCanceled){
                textView.setText(String.valueOf(l/1000));
                // Remaining time as a share of the total: 45000/450 = 100 at the start, 30000/450
                // = 66, and it falls toward 0.
                int progress = (int) (l /(duration*10));
                progressBar.setProgress(progress);
                timeRemaining = l;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the speech are each gated on their own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, so back from M3 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirm dialog and pauses; the countdown stays stopped after the
                // dialog is dismissed until continue is tapped.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Sends a fixed link as plain text through the system chooser; the countdown is
                // paused first.
                String appName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, appName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks the resume string, restarts the GIF, clears both flags and
                // starts a new timer from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer ticks; otherwise its first tick
                // would see them and cancel it at once.
                isPaused=false;
                isCanceled=false;
                // Cancels the previous timer, which may still be live if continue is tapped while
                // running, so two timers never update the view together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The divisor is still the full duration, so resuming at 30000 ms continues the
                // bar from 66 rather than refilling it to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF; the timer cancels itself on its
                // next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from scheduling a resume while the next
                // screen opens.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the timeout path, only this activity is finished here.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead like a timeout, but without the whistle and with finish instead of
                // finishAffinity.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one just after onCreate has already started the
        // GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, so the timer is rebuilt from timeRemaining and the
            // resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user had paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by waiting for a tick, since ticks may not be handled
            // while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the confirm dialog and pauses like the close
        // button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    private AdView mBottomBanner;
    /**
     * Loads a banner with DEVICE_ID registered as a test device; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set the adListener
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
        // The banner's pause, resume and destroy are forwarded from the activity lifecycle; the
        // null checks cover callbacks running before onCreate has assigned it.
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

    /**
     * Builds and shows the dialog inside its constructor, so callers just create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and continue
            // button; none of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar =dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any remaining tick cancel the timer; this activity finishes
                    // and the workout screen Clase6Nivel1Entreno15 is opened.
                    isCanceled=true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(),Clase6Nivel1Entreno15.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
