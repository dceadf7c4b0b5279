/*
 * Runs one timed exercise screen of a workout plan. It shows the exercise title and animated GIF,
 * counts down 35 seconds on a text label and a flipped progress bar, and then moves on to the next
 * screen. The continue, pause, previous, next, info, close and share controls all work through the
 * shared isPaused and isCanceled flags. A running timer checks those flags on each tick and
 * cancels itself, leaving the last remaining time in timeRemaining so that a later continue can
 * restart from it. Voice prompts and the whistle depend on default preferences, while banner and
 * interstitial ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Passed to every ad request builder in this class as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The tick handlers also divide by it to turn the remaining
     * milliseconds into a progress value.
     */
    private int duration;

    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by any control that halts the exercise. A running timer only notices it on its next tick
     * and cancels itself there.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left for another exercise or for exit, so any later tick cancels the
     * timer. Pressing continue clears it again.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Milliseconds left as of the last tick that ran while unpaused. The continue button restarts
     * the countdown from this value. It stays zero until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M3.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(M3.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the flag was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences settings = getPreferenceObject();
        return settings.getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, val).commit();
    }

    /**
     * Exercise texts set in onCreate. ejercicioNext is only used in spoken announcements, while
     * the video string is only passed on to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ///Info Clases
        final  ImageView previewButton = (ImageView)findViewById(R.id.buttonInfoClases);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets isPaused, so the countdown
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(M3.this);
            }
        });

        ///EJERCICIO
        ejercicioName=(getResources().getString(R.string.z78));
        // ejercicioGif is an asset path that is read as bytes for the GIF view, not a resource id.
        ejercicioDesc=(getResources().getString(R.string.Desc_z78));
        ejercicioGif="z78.gif";
        ejercicioVideo="P4JLDGwpY1w";
        ejercicioNext=(getResources().getString(R.string.z01));

        //ImagenFondo::///////////////////////////////////////////////////////
        ImageView imageViews = (ImageView) findViewById(R.id.image);
        imageViews.setImageResource(R.drawable.clases_05);
        /////////Titulo Clase:::::::::::::::::
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif ejercicio//////////////
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);  try {byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));this.gifImageView.setBytes(bytes);this.gifImageView.startAnimation();} catch (IOException ex) { }

        // Información ejercicio//////////////
        final String  titu = ejercicioName;
        // The final copies are captured by the info click listener below.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final ImageView herramientas3 = (ImageView) findViewById(R.id.ejer3);
        // Only the ejer3 equipment icon gets an image. ejer9 through ejer15 are hidden right after
        // the info listener.
        herramientas3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false, so on return the user must press continue to restart
        // the timer.
        linearLayout.setOnClickListener(new View.OnClickListener() {@Override                                                                 public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i= new Intent(M3.this, DetailActCls.class);
                i.putExtra("titulo", titu);i.putExtra("desc", des);i.putExtra("gif", g);i.putExtra("video", v);
                startActivity(i);
            }
        }); final ImageView herramientas9 = (ImageView) findViewById(R.id.ejer9);herramientas9.setVisibility(View.GONE);final ImageView herramientas10 = (ImageView) findViewById(R.id.ejer10);herramientas10.setVisibility(View.GONE);final ImageView herramientas11 = (ImageView) findViewById(R.id.ejer11);herramientas11.setVisibility(View.GONE);final ImageView herramientas12 = (ImageView) findViewById(R.id.ejer12);herramientas12.setVisibility(View.GONE);final ImageView herramientas13 = (ImageView) findViewById(R.id.ejer13);herramientas13.setVisibility(View.GONE);final ImageView herramientas14 = (ImageView) findViewById(R.id.ejer14);herramientas14.setVisibility(View.GONE);final ImageView herramientas15 = (ImageView) findViewById(R.id.ejer15);herramientas15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first countdown lasts 35000 ms.
        duration = Integer.parseInt("35");

        /// No Admobs
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag alone hides the banner. The nested biyearly and yearly checks can
        // only hide it again, so they never change the result.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)!=true){
            setUpBottomBanner();}
        else{
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView  continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining and restarts the GIF.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // would see them set and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the value saved by the last tick. The previous timer is
                // cancelled first.
                final long interval = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(interval, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Convertir milisegundos a segundos y luego a porcentaje
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o cancelado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so the prompt is spoken unless the preference was stored
                // as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String testo =(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(testo);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag. The timer runs until its next tick sees isPaused and cancels, and
        // timeRemaining keeps the value from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String testo =(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(testo);
                }
                isPaused = true;
            }
        });

        // Previous exercise: setting both flags makes any tick still delivered cancel the timer
        // instead of updating views. It then announces the current name, opens P3 with no
        // transition animation and finishes this screen.
        final ImageView left = (ImageView)findViewById(R.id.left);left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz =(getResources().getString(R.string.pausa));
                    String ejercicioNAME = ejercicioName;
                    ttsManager.initQueue(texto_voz + ejercicioNAME);}
                Intent a = new Intent(M3.this, P3.class);
                startActivity(a);
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView)findViewById(R.id.right);
        // Next exercise: the same steps as the previous button, but it announces ejercicioNext and
        // opens P4.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String testo =(getResources().getString(R.string.pausa));
                    String ejercicioNEXT = ejercicioNext;
                    ttsManager.initQueue(testo+ejercicioNEXT);
                }
                Intent a = new Intent(M3.this, P4.class);
                startActivity(a);
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // The exit dialog is built and shown inside its constructor, so the returned reference is
        // not needed.
        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);buttonClose.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                DialogCerrarRutina dd=new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Pauses before handing a plain-text link to the system share chooser.
        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);buttonShare.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Progreso del temporizador
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped by 180 degrees so that the bar shrinks from the other side as progress falls
        // from 100 toward 0.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        // Created before onCreate returns, so ttsManager is already set when any click handler or
        // onCountdownFinish calls initQueue.
        this.ttsManager = new TTSManager();this.ttsManager.init(this);

        // 35 × 1000 = 35000 ms. This first countdown starts at once, without waiting for a press
        // of continue.
        int milliseconds = (duration*1000);
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Convertir milisegundos a segundos y luego a porcentaje

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está pausado o cancelado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Requests the first ad right away, and the listener requests a fresh one after every
        // close so the next exit can show it.
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();this.mInterstitialAd.setAdListener(new AdListener() {@Override public void onAdClosed() {requestNewInterstitial();}
        }); requestNewInterstitial();
    }

    // iniciar GIF
    @Override
    protected void onStart() {super.onStart();this.gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the GIF restarts. After onStop halted
        // a running countdown, a programmatic click on continue restarts it from timeRemaining.
        if (resumeOnStart) {resumeOnStart = false;findViewById(R.id.continuar).performClick();}}
    // parar GIF
    @Override
    protected void onStop() {super.onStop();this.gifImageView.stopAnimation();
        // Only a countdown that was running is halted and remembered. One the user had already
        // paused stays paused after return. countDownTimer is non-null here because onCreate
        // always creates it.
        if (!isPaused && !isCanceled) {resumeOnStart = true;isPaused = true;countDownTimer.cancel();}}

    /**
     * Replaces the default back navigation with the exit dialog and pauses. The activity is not
     * finished here.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina cd=new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;}

    /**
     * Reached from either timer's onFinish. It empties the bar, plays the whistle when pito
     * (default true) is on, announces the next exercise, then moves to P4 with no animation and
     * finishes this screen.
     */
    @SuppressLint("SetTextI18n")
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String texto =(getResources().getString(R.string.pausa));
                    String ejercicioNEXT = ejercicioNext;
                    ttsManager.initQueue(texto+ejercicioNEXT);
                }
        Intent a = new Intent(M3.this, P4.class);
        startActivity(a);
        M3.this.overridePendingTransition(0, 0);
        finish();
    }

    ///ADMOBS
    private void setUpBottomBanner() {
        // Builds a request tagged with the test device id and loads the banner. Both listener
        // callbacks are empty, so ad events trigger nothing.
        final AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * onResume, onPause and onDestroy forward the lifecycle to the banner. The null checks cover a
     * banner view that findViewById did not find.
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
    /**
     * Loads into the same InterstitialAd object each time. It is called once from onCreate and
     * again after every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog that is built and shown entirely in its constructor, which runs on
     * the UI thread from the close button or back press.
     */
    private class DialogCerrarRutina {
        /**
         * The close icon and the continue button only dismiss the dialog. The exercise stays
         * paused until the screen's own continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {final Dialog dialog = new Dialog(context);dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);dialog.setCancelable(true);dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));dialog.setContentView(R.layout.dialog_cerrar_rutina);final ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);cancelar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}
            });
            // CLICK EN SALIR
            salir.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {finishAffinity();startActivity(new Intent(getApplicationContext(), C5N3E8.class));   if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)!=true){
                // Runs after finishAffinity closes this task's activities and the plan screen
                // C5N3E8 is started. The interstitial is shown only when the monthly flag is
                // false, and the else branch only reads flags and changes nothing.
                mInterstitialAd.show();
            }else{ if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){ getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }}
                // Makes any later tick of the paused timer cancel it.
                isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Back press and the close button each build a new dialog, so repeated presses can
            // stack several dialogs.
            dialog.show();

        }

    }



}
