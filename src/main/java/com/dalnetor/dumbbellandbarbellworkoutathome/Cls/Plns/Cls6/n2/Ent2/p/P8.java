/*
 * Runs one timed exercise screen: it shows the exercise title and its GIF from assets, counts 50
 * seconds down on a text view and a progress bar, and on finish can whistle and speak the exercise
 * name before starting M8 and closing the task's activities. Pausing is cooperative. Click
 * handlers set isPaused or isCanceled, and each timer tick checks both flags, cancelling its own
 * timer when either is set and otherwise saving the time left in timeRemaining. The continue
 * button builds a fresh timer from timeRemaining, and onStop and onStart reuse that path to pause
 * and resume while the screen is hidden. Ads load unless the stored monthly subscription flag is
 * true, and the exit dialog can show an interstitial when it opens Clase6Nivel2Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * These are filled once in onCreate. ejercicio0Name is spoken only by the previous button,
     * while ejercicioName is the title and is also spoken on finish or next.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    /**
     * Subscription flags live in this file, apart from the default preferences that hold the
     * "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Seconds the countdown runs; set to 50 in onCreate and also the base of the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops a timer on its next tick, and isCanceled marks a move to another screen; the
     * continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished saved by a running tick, so continue restarts from the value seen
     * just before the stop.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was still running, so onStart resumes that case and never a
     * timer the user paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so an item with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId,false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the countdown through the flag; only the continue button
                // restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(P8.this);
            }
        });
//Anterior M7
        ejercicio0Name = getResources().getString(R.string.z102);
//Ejercicio M8
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset name read below and also sent to the detail screen as the "gif" extra.
        ejercicioGif = "z37.gif";
        ejercicioVideo ="rOmAC7jScvU";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory; on an
        // IOException the view is left without animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // This screen's position dot gets the exercise icon tinted colorRojo; SRC_IN keeps the
        // icon's shape and replaces its colour.
        ImageView dot8 = findViewById(R.id.ejer8);
        dot8.setImageResource(R.drawable.ic_ejercicios);
        dot8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView class06 = findViewById(R.id.image);
        class06.setImageResource(R.drawable.clases_06);
        // Final locals capture the current values for the listener below.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout detailAct = findViewById(R.id.info);
        detailAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from running behind
                // it.
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });
        // Dots 11 to 15 are set to GONE, so they take no space in the row.
        ImageView dot11 = findViewById(R.id.ejer11);
        dot11.setVisibility(View.GONE);
        ImageView dot12 = findViewById(R.id.ejer12);
        dot12.setVisibility(View.GONE);
        ImageView dot13 = findViewById(R.id.ejer13);
        dot13.setVisibility(View.GONE);
        ImageView dot14 = findViewById(R.id.ejer14);
        dot14.setVisibility(View.GONE);
        ImageView dot15 = findViewById(R.id.ejer15);
        dot15.setVisibility(View.GONE);
        //inicializar banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides. When it is true the banner is hidden whatever the other
        // two flags hold; otherwise setUpBottomBanner loads an ad.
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
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
    //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // The half turn makes the bar fill and drain from the side opposite its usual one.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
    //voz tts
        ttsManager = new TTSManager();
        ttsManager.init(this);
    //Funcion tiempo
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49999 ms shows "49" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0: millis / (50 * 10), so 50000 / 500 = 100
                    // and 25000 / 500 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is stopped from inside its own tick, not by the click handlers, so
                    // one stale tick may arrive after a flag is set.
                    this.cancel();
                }
            }
            // The whistle and the spoken name each follow their own setting, and then M8 opens
            // without a transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the plain finish used by the arrow buttons.
                finishAffinity();
            }
        }.start();
    //Boton cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown. The dialog's continue button only
                // dismisses it, so the timer stays paused until this screen's continue button is
                // pressed.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
    //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain text goes out through the system chooser, and the countdown is paused
                // while the chooser is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
    //Botón continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts; if either were still set,
                // its first tick would cancel it again.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text5 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text5);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // A new timer replaces the old one, which is cancelled first, using the same 100 ms
                // tick and the same progress formula so the bar picks up where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 50, so resuming at 30000 ms sets the bar to 60 on
                            // the first tick.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
    //Boton Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; timeRemaining keeps the last ticked value for
                // continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });
    //Boton anterior
        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes a running timer cancel itself and keeps onStop from
                // scheduling a resume. M7 then starts with no transition, and finish closes only
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent anteriorEjercicio = new Intent(P8.this, M7.class);
                startActivity(anteriorEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    //Boton siguiente
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the previous button, but it speaks ejercicioName, the same text
                // the finished timer speaks, and starts M8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent siguienteEjercicio = new Intent(P8.this, M8.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)/* adUnitId */);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first time after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so it also speaks the continue cue when "voz"
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // countDownTimer is always built in onCreate, so it is set by the time onStop runs.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
        /**
         * Back does not leave the screen: it opens the exit dialog and pauses like the close
         * button.
         */
        public void onBackPressed() {
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

    /**
     * All its work happens in the constructor, which builds the dialog and shows it, so callers
     * just create one.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As a cancelable dialog, back or a tap outside dismisses it like its close and
            // continue buttons, and the timer stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView activityClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            activityClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes the task's activities and starts Clase6Nivel2Entreno2. The
                    // interstitial is shown only when the monthly flag is false, and isCanceled is
                    // set last.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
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

    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, and the null check covers a layout with no
        // av_bottom_banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        } }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        } }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        } }

    /**
     * Called once from onCreate and again after each interstitial close, each time with a new
     * request tagged with DEVICE_ID.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
