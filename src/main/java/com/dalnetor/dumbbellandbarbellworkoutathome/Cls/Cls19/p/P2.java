/*
 * Runs a ten-second get-ready countdown for one exercise in a routine. It shows the exercise name
 * and an animated GIF from assets, and counts down on a progress bar and timer text before opening
 * M2. Pause, info, share and close actions set isPaused, so the running timer cancels itself on
 * its next tick; the continue button then builds a fresh timer from the saved timeRemaining.
 * onStop and onStart use resumeOnStart to halt a running count while the screen is hidden and
 * restart it on return. Stored subscription flags decide whether the bottom banner loads and
 * whether an interstitial shows when the routine is abandoned.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. Each tick also divides by duration * 10 to get the progress
     * value, so it must stay above zero.
     */
    private int duration;
    private TextView textView;
    /**
     * The timer is never cancelled directly by the buttons. Each tick reads isPaused and
     * isCanceled and stops itself when either is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a live tick stored. The continue button starts its new
     * timer from this value, so a pause keeps the count where it stopped, to the nearest 100 ms
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a count that was running, so onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Passed through addTestDevice to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //PROPIEDADES EJERCICIO ACTUAL
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the back button. It is loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //ADMOB COMPRA
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own preference file opened with mode 0, separate from the
     * default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a device with no saved purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        // commit writes synchronously, and the value is on disk once it returns.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //BLOQUEA ROTACION A VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //PROPIEDADES EJERCICIO ACTUAL
        ejercicio0Name = getResources().getString(R.string.z15);
        // ejercicio0Name holds the same string, so the back and forward buttons announce this
        // exercise's name while opening different screens.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //OCULTAR CHECKBOX
        ejer9 = (ImageView) this.findViewById(R.id.ejer9);
        // Only ejer9 through ejer15 are hidden here. ejer2 is tinted further down to highlight the
        // exercise-list icon.
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) this.findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //SETEAR TITULO
        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //SETEAR GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF view takes raw bytes, so the asset stream is read fully into memory first.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //COLOR ICONO LISTA EJERCICIOS
        ImageView mis_ejercicios = (ImageView) this.findViewById(R.id.ejer2);
        mis_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        mis_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //SETEAR LOGO SLIDESHOW
        ImageView imagenEntrenador = (ImageView) this.findViewById(R.id.image);
        imagenEntrenador.setImageResource(R.drawable.clases_19);

        //BOTON INFO
        final String titulo2 = ejercicioName;
        // Copied into final locals so the anonymous click listener can capture them.
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout boton_info = (LinearLayout) this.findViewById(R.id.info);
        boton_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means onStop will not set resumeOnStart. After returning from the
                // detail screen, the count waits for the continue button.
                isPaused = true;
                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        //BOTON INFO CLASES NO EQUIP
        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases19NoEquip(P2.this);
            }
        });

        //BANNER ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true. Only when that flag is
        // false is setUpBottomBanner called to load an ad.
        boolean bannerOff = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (bannerOff) {
            mBottomBanner.setVisibility(View.GONE);
            boolean bannerOff2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (bannerOff2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean bannerOff3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (bannerOff3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //TEXTO DESCANSO
        TextView textoPausa = (TextView) this.findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "10";
        // Parses the fixed string "10", so duration is 10 seconds.
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value drain from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // A count of 10 * 1000 = 10000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 4999 ms shows as 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 7350 ms gives
                    // 73.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that finds the pause or cancel flag stops this timer, and
                    // timeRemaining keeps its previous value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the spoken name default to on when the user has never set
                // the "pito" or "voz" switches.
                boolean on = sharedPref.getBoolean("pito", true);
                if (on) {
                    SoundPool.playWhistle(getApplicationContext()); // pito fin
                }
                boolean on2 = sharedPref.getBoolean("voz", true);
                if (on2) {
                    String nameToSpeak = ejercicioName;
                    ttsManager.initQueue(nameToSpeak); // nombre
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                P2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens beneath it in the task with
                // the same affinity, so going back from M2 does not return here.
                finishAffinity();
            }
        };

        countDownTimer.start();

        //BOTON CERRAR
        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina alert = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean on = sharedPref.getBoolean("voz", true);
                if (on) {
                    // The spoken cue also plays when onStart triggers this button through
                    // performClick after the app returns to the foreground.
                    String nameToSpeak3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameToSpeak3); // continuar
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers cannot tick against the same text
                // and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but progress still divides by
                // the full duration. For example, resuming at 4200 ms shows 42, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        boolean on = sharedPref.getBoolean("pito", true);
                        if (on) {
                            SoundPool.playWhistle(getApplicationContext()); // pito fin
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nameToSpeak2 = ejercicioName;
                            ttsManager.initQueue(nameToSpeak2); // nombre
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        P2.this.overridePendingTransition(0, 0);
                        // This finish path is identical to the first timer's, so a resumed count
                        // ends the same way as an uninterrupted one.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //BOTON PAUSAR
        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The tick still in flight sees this flag and cancels the timer, and timeRemaining
                // stays as the resume point.
                isPaused = true;
                boolean on = sharedPref.getBoolean("voz", true);
                if (on) {
                    String nameToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameToSpeak); // pausa
                }
            }
        });

        //BOTON ATRAS
        ImageView ejercicio_anterior = (ImageView) this.findViewById(R.id.left);
        ejercicio_anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops any pending tick before this screen is replaced. Because
                // isPaused is set too, onStop will not schedule a resume.
                isCanceled = true;
                boolean on = sharedPref.getBoolean("voz", true);
                if (on) {
                    String nameToSpeak5 = ejercicio0Name;
                    ttsManager.initQueue(nameToSpeak5); // ejercicio anterior
                }
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                P2.this.overridePendingTransition(0, 0);
                // finish, unlike finishAffinity on timeout, closes only this screen.
                P2.this.finish();
            }
        });

        //BOTON ADELANTE
        ImageView ejercicio_siguiente = (ImageView) this.findViewById(R.id.right);
        ejercicio_siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same flag handling as the back button, so the count cannot fire onFinish and
                // open M2 a second time.
                isCanceled = true;
                boolean on = sharedPref.getBoolean("voz", true);
                if (on) {
                        String nameToSpeak4 = ejercicioName;
                        ttsManager.initQueue(nameToSpeak4); // ejercicio siguiente
                }
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                P2.this.overridePendingTransition(0, 0);
                P2.this.finish();
            }
        });

        // Once an ad is closed, a new one is requested, so an ad is loading again for the next
        // exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //INICIAR ANIMACION GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first launch, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining and clears the pause and
            // cancel flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a count that is still live is recorded for resumption. A count the user paused
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so the count cannot finish
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //PREGUNTA AL DAR ATRAS SI QUIERES ABANDONAR LA CLASE
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves the screen directly; it only opens the
        // confirm dialog and pauses the count.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds a fresh AdRequest on each call, used both at creation and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //BANNER ADMOB CODIGO
    private void setUpBottomBanner() {
        //LOAD ADMOB BANNER
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly subscription flag is false.
        mBottomBanner.loadAd(adRequest);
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
        // The banner is handed the activity's resume, pause and destroy lifecycle events, and each
        // call is guarded against a missing view.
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

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        //ALERTDIALOG PARAR RUTINA
        private DialogCerrarRutina(Context context) {
            // Built and shown from the constructor, so creating the object is enough to display
            // the dialog, and no reference needs to be kept.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. The count stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
                public void onClick(View v) {
                    // Opens the class screen before deciding about the ad. The interstitial is
                    // shown only when the monthly flag is false.
                    Intent i = new Intent(getApplicationContext(), Cl19Act.class);
                    startActivity(i);
                    boolean bannerOff = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (bannerOff) {
                        boolean bannerOff2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (bannerOff2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        //MUESTRA ADS EN SALIR
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled as well as paused, so nothing on this
                    // screen can advance to M2 once it finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not resume the timer. The user must press the
                    // continue button on the main screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



}
