/*
 * Runs a ten-second get-ready countdown before one exercise of a routine. It shows the exercise
 * name, an animated GIF from assets, a seconds counter and a draining progress bar, then opens M5
 * when time runs out. The countdown is a helper CountDownTimer ticking every 100 ms: each tick
 * reads the shared isPaused and isCanceled flags, stops itself when either is set, and otherwise
 * records timeRemaining. Pause, info, share, close, back and both arrow buttons set isPaused,
 * while the continue button clears the flags and starts a fresh timer from timeRemaining; onStop
 * and onStart reuse that path. Spoken cues and the whistle follow the "voz" and "pito" default
 * preferences, and the bottom banner loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioDesc;
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * isPaused stops the running countdown at its next tick; isCanceled does the same for a screen
     * that is being left. Either flag keeps onStop from arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled =  false;
    /**
     * Only unpaused ticks write this, so after a pause it holds the last value shown, and the
     * continue button restarts from it.
     */
    private long timeRemaining = 0; // Almacenar el tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    /**
     * Private preferences file holding the purchase flags, separate from the default preferences
     * read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        editor = pref.edit();
        return editor;
    }


    /**
     * Returns false for a key that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a device rotation does not recreate the activity and its
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is what the previous button announces; here it is the same string as the
        // current name.
        ejercicio0Name =getResources().getString(R.string.z15);
        ejercicioName =getResources().getString(R.string.z15);
        ejercicioDesc =getResources().getString(R.string.Desc_z15);
        // The asset name and video id are passed on to the detail screen by the info listener
        // below.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //Obtener id de Views
        ejer9 =  findViewById(R.id.ejer9);
        // Hides ejer9 to ejer15 of the shared layout for this screen.
        ejer9.setVisibility(View.GONE);
        ejer10 =  findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the
            // IOException is swallowed, setBytes is never called and the view shows no animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView porcentajeImage =  findViewById(R.id.ejer5);
        porcentajeImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        porcentajeImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_19);

        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown: the flag makes the timer cancel
                // itself on its next tick, and it stays stopped until the continue button is used.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls .class);
                i.putExtra("titulo", exerciseTitle);
                i.putExtra("desc", exerciseDesc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, bi-yearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        boolean isvaMonthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isvaMonthlyPurchased) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isvaBiYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isvaBiYearlyPurchased) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isvaYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isvaYearlyPurchased) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //Establecer descripcion
        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Obtener Preferencias y Establecer Duracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. With 10, the timer runs 10000 ms and the progress divisor
        // below is 100.
        duration = Integer.parseInt("10");

        //Obtener ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the falling progress drains from the
        // opposite side.
        progressBar.setRotation(180);

        //Mostrar Tiempo Restante
        textView =  findViewById(R.id.timer);

        //Inicializar Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Establecer Tiempo Total
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases19NoEquip dialogInfoClases = new DialogInfoClases19NoEquip(P5.this);
            }
        });

        //Establecer Propiedades Timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The next tick sees the flag and
                // cancels, leaving timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are truncated: 9950 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the time left to a 0 to 100 value: duration*10 is 100, so 7300 ms
                    // gives 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                //Establecer Pitito
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Establecer Voz
                if (sharedPref.getBoolean("voz",true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from M5 does not return to them.
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0 );
                finishAffinity();
            }
        }.start();



        ImageView BtnClose = findViewById(R.id.buttonClose);
        BtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the helper builds and shows the dialog at once. The pause flag
                // keeps the countdown stopped while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView BtnShare = findViewById(R.id.buttonShare);
        BtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser; the countdown is
                // paused first.
                Intent intent  = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        ImageView BtnContinuar = findViewById(R.id.continuar);
        BtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Establecer Voz
                if (sharedPref.getBoolean("voz",true)){
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                //Reanudar GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =  false;
                // Resuming starts a new timer from the last recorded tick value. The earlier timer
                // is cancelled first.
                long remainingTime = timeRemaining;

                // Reanudar el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old instance keeps two timers from writing into the same
                    // views.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts from
                // remainingTime. Progress still divides by the full duration, so resuming at 4300
                // ms shows 43.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0,0 );
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView BtnPausa = findViewById(R.id.pausa);
        BtnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and stops the GIF; the timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                //Establecer Voz
                if (sharedPref.getBoolean("voz",true)){
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView BtnAnt = findViewById(R.id.left);
        BtnAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown at its next tick and keeps onStop from
                // scheduling a resume. finish() closes only this screen, unlike the countdown's
                // finishAffinity.
                isPaused = true;
                isCanceled =  true;
                //Establecer Voz
                if (sharedPref.getBoolean("voz",true)){
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView BtnSig = findViewById(R.id.right);
        BtnSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M5 as the countdown's end does, but without the whistle and
                // closing only this activity.
                isPaused = true;
                isCanceled =  true;
                //Establecer Voz
                if (sharedPref.getBoolean("voz",true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation when the screen becomes visible again. onStop stops it and pauses
        // a running countdown, which resumes here; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so a resume after returning also speaks
            // the resume message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a paused or cancelled one
        // is left as it is. Here the timer is cancelled directly rather than at a later tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: it pauses and shows the close dialog, and only
        // the dialog's exit button leaves.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Anuncios
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Assigned in onCreate and kept even when the banner is hidden, so the lifecycle forwards
     * below still reach it.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device as test requests; both listener callbacks
        // are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwarding resume, pause and destroy lets the AdView pause its refresh with the activity
        // and release its resources when the activity ends.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    /**
     * One-shot confirmation dialog: the constructor builds and shows it, and callers do not keep
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCotinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. isPaused stays true, so the
            // countdown resumes only through the main screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detener el contador antes de salir
                    isCanceled =  true;
                    // isCanceled stops the timer at its next tick and blocks the onStop resume
                    // before the routine screen is opened.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl19Act .class));
                }
            });

            buttonCotinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
