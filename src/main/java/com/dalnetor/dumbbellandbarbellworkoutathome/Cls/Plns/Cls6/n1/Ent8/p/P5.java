/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF from assets, then
 * counts down 35 seconds on a text timer and a progress bar. When the time runs out, it plays a
 * whistle and speaks the exercise name if the user's settings allow, then starts M5 and closes the
 * task's stack. Pause, close, share, info and lifecycle stops only set the shared flags isPaused
 * and isCanceled; the running timer checks them on every tick, cancels itself and leaves
 * timeRemaining at its last value. The continue button and onStart build a fresh timer from
 * timeRemaining, and a bottom banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Filled in onCreate: ejercicio0Name is spoken when moving back with the left button, and
     * ejercicioName is spoken when the exercise ends or when moving forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds, set once in onCreate; both timers divide by it for the
     * progress value, even when resuming with less time left.
     */
    private int duration;
    /**
     * Set by pause, back, close, share, info, navigation and onStop; a timer that sees it true on
     * a tick cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving via left, right or the close dialog's exit; onStop then skips
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last uncancelled tick; it is 0 until the first tick and is the
     * starting length of every resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so the next onStart restarts it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Named preferences file holding the subscription booleans, opened with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id never stored, so an unset subscription counts as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemId) {
        return getPreferenceObject().getBoolean(SubscribeItemId, false);
    }
    /**
     * commit writes synchronously; its boolean success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItemId, boolean value) {
        getPreferenceEditObject().putBoolean(SubscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, rotation does not recreate the activity, which would rerun onCreate
        // and start the countdown over from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick; only
                // the continue button or onStart restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 dialogInfo = new DialogInfoClases6Nivel1Entreno8(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView texttitulo = findViewById(R.id.titulo);
        texttitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into memory; if the asset can't be opened or read, the exception
        // is ignored and setBytes and startAnimation are never reached.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifbytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifbytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){ }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture the values.
        final String title    = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif      = ejercicioGif;
        final String video    = ejercicioVideo;
        LinearLayout infoiamge = findViewById(R.id.info);
        infoiamge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Because isPaused is already true when the detail screen covers this one, onStop
                // sets no resume, and on return the countdown stays stopped until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        mBottomBanner=findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for spoken
        // names, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);

        // Parsed from a string constant: duration becomes 35 and durationInMillis 35000.
        final String stringValue = "35";
        duration = Integer.parseInt(stringValue);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its fill run from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000L;
        // Ticks every 100 ms, so a pause takes effect within one tick and timeRemaining keeps the
        // last shown value.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused==true||isCanceled==true){ this.cancel(); }else{
                // Integer division truncates: 34999 ms shows 34, and the final second shows 0.
                long seconds = millisUntilFinished / 1000;
                textView.setText(String.valueOf(seconds));

                // Remaining time as a percentage of the full duration
                int progress = (int) ((millisUntilFinished / (duration * 10)));
                // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 gives 50 and
                // 349 gives 0.
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;}
            }

            // The whistle and the spoken name each follow their own setting. M5 then starts with
            // no transition animation, and finishAffinity closes this activity together with those
            // below it that share its task affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)){String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);}
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The spoken cue uses sn_weiter when voice is on. Both flags must be cleared
                // before the new timer starts, or its first tick would cancel it.
                if (sharedPref.getBoolean("voz",true)){String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);}
                gifImageView.startAnimation();
                isPaused  = false;
                isCanceled = false;

                // The resumed timer runs only the time that was left, but progress still divides
                // by the full duration, so the bar continues from where it stopped.
                long durationInMillis = timeRemaining;
                // Cancelling the earlier timer keeps two timers from ticking and finishing
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused==true||isCanceled==true){ this.cancel(); }else{
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;}
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing leaves the current timer to cancel itself on its next tick;
                // timeRemaining keeps the value continue will resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);}
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and onStop schedules no resume.
                isPaused  = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);}
                // finish closes only this activity, unlike the expiry path's finishAffinity.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Moves ahead like expiry, but without the whistle, and closes only this activity.
                isPaused  = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);}
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Also runs right after onCreate, when resumeOnStart is false, so only the GIF restarts. After
     * an interrupted countdown, it clicks continue, which rebuilds the timer from timeRemaining.
     */
    protected void onStart() { super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() { super.onStop();
        // Only a running countdown is interrupted here; if the user had already paused,
        // resumeOnStart stays false and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); }

    /**
     * Back does not leave the screen directly; it opens the close dialog and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can dismiss the dialog too. Every dismissal path leaves isPaused set,
            // so the countdown stays stopped until continue is pressed.
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // The transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // Initialize Views.
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button accept = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cancel = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Add click listeners to Views.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set before finishing so onStop does no resume bookkeeping; then
            // Clase6Nivel1Entreno8 is started from the application context.
            accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Show the Dialog.
            dialog.show();
        }
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Forwards resume to the banner; this runs even when a subscription hid it, since only the
     * view's visibility changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }


}
