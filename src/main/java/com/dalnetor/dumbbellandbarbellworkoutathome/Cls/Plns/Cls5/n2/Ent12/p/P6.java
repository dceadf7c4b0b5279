/*
 * Runs one timed exercise page of a workout sequence: it shows the exercise title, an animated GIF
 * from assets and a 40-second countdown with a progress bar, and then moves on to the next page. A
 * shared pair of flags, isPaused and isCanceled, controls the timer. Every tick checks them and
 * cancels the timer once either is set, while timeRemaining keeps the last tick so the continue
 * button can rebuild the timer from that point. The stop and start lifecycle callbacks reuse that
 * same pause-and-continue path. Ads are shown unless a stored subscription flag says otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, which
     * both count as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    //DB DE SUBS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and PREF_FILE is a separate file from the default
        // preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

        return editor;
    }
    /**
     * A subscription counts as active only when its key holds true, so a missing key reads as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the value is on disk before this call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    //VARIABLES DE PAGINA
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Timer length in seconds. It also scales the progress value, so a resumed timer keeps the
     * same bar scale as the first one.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and navigation; the next onTick sees it and cancels the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the page or exiting the routine, so any tick still pending stops the timer
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running timer, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE= "MyPrfDB";
    String ejercicio0Name = null;
    String ejercicioName = null;
    String ejercicioDesc = null;
    String ejercicioGif = null;
    String ejercicioVideo = null;
    //CONSTANTE MI DISPOSITIVO
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------------------------------------BOTON INFO
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the timer before the info dialog opens; the dialog object is created
        // for its effect and not kept.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno12 dialogInfo5n2e12 = new DialogInfoClases5Nivel2Entreno12(P6.this);

            }
        });

        //----------------------------------------------NOMBRES Y DESCRIPCIÓN
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);

        //--------------------------------------------GIF Y VIDEO
        ejercicioGif = "z73"+".gif";
        ejercicioVideo = "CfPpScpPQVc";

        //----------------------------------------------TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //----------------------------------------------GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the view is
            // left without an animation and the page still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //----------------------------------------------ICONO
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);

        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //----------------------------------------------IMAGEN

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //-----------------------------------------------INFO
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opens the detail page with the title, description, GIF file name and video id under the
        // keys "titulo", "desc", "gif" and "video", and pauses the countdown first.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //----------------------------------------------ANUNCIO BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks only hide it again. When it is false the banner is loaded, whatever the other two
        // flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //CADA PARTE DE LA APP MUESTRA EL ANUNCIO
            setUpBottomBanner();
        }
        //----------------------------------------------TEXTPREPARATE
        TextView preparate= findViewById(R.id.textPausa);
        preparate.setText((R.string.preparate));

        //----------------------------------------------VOZ+TIMER

        // timer length in seconds; converted to milliseconds below,
        // as milliseconds is the default unit for CountDownTimers
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at "40", so millisInFuture below is 40 * 1000 = 40000 ms.
        String timerLength = "40";
        duration = Integer.parseInt(timerLength);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees, so it draws mirrored as its progress falls.
        progressBar.setRotation(180);

        // Timer work starts here
        textView = (TextView) findViewById(R.id.timer);
        // Initialize tts manager
        ttsManager = new TTSManager();
        // The manager is set up once here and is reused by every announcement on this page.
        ttsManager.init(P6.this);

        final long millisInFuture = duration * 1000;

        // Ticks every 100 ms. Each tick shows whole seconds left and sets progress to
        // millisUntilFinished / (duration * 10), which is 40000 / 400 = 100 at the start and 20000
        // / 400 = 50 halfway.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update the timer textview

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // update the progressbar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself from inside a tick because it has no other way to see
                    // the flags; the last value stays in timeRemaining.
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name if those switches are on, empties the
            // bar and opens the next page. finishAffinity() then closes this activity and the ones
            // below it in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // announce the exercise
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // go to next page
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        //----------------------------------------------BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog shows itself when it is constructed, so the instance is not stored.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //----------------------------------------------BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser, pausing the
                // countdown first.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //----------------------------------------------BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause. It optionally speaks the resume phrase, clears both flags and
        // cancels the old timer, then starts a new one from timeRemaining. For example, a pause at
        // 23400 ms restarts from 23400, so the display shows 23 and the bar shows 58.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Only timeRemaining carries over, because the first timer's span cannot be
                // changed once it is created.
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    // Same tick logic as the first timer; duration, not the shorter span, still
                    // scales the bar so it continues from where it stopped.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update the timer textview

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // update the progressbar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer: optional whistle and name, empty bar,
                    // next page, and finishAffinity().
                    public void onFinish() {

                        // announce the exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // go to next page
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        //----------------------------------------------BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause only takes effect at the next tick, within about 100 ms, when onTick
                // sees the flag and cancels the timer.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //----------------------------------------------BOTON ANTERIOR
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so a tick already queued cancels the timer
                // instead of touching views that are going away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise name stored in ejercicio0Name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // go to previous page
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes only this page, unlike the finishAffinity() call on timer
                // completion.
                finish();
            }
        });

        //----------------------------------------------BOTON SIGUIENTE
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to the same page the timer would open,
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // go to next page
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Interstitial ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from a string resource. Loading starts with requestNewInterstitial()
        // at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //MOSTRAR ANUNCIOS
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests a fresh ad as soon as one is closed, so a loaded ad is ready for the next
            // exit.
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the page becomes visible again, including after onStop stopped
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume also speaks the resume
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only if the countdown was live. A page the user had already paused stays paused on
        // return, and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the GIF and the timer while
        // the dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //------------------------------------------------------------------FUNCIONES PARA AD

    private void setUpBottomBanner() {
        // Each request marks the device with DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks are empty.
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
        // Forwards the lifecycle to the banner; mBottomBanner is assigned in onCreate even when it
        // is hidden, so these calls run for subscribers too.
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
     * Used both for the first load and for each reload after an ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Exit confirmation. The constructor builds and shows the dialog in one step, so callers only
     * construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);


            // Both the close icon and the continue button only dismiss the dialog, and neither
            // restarts the countdown; the page's own continue button does that.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears the task, then opens the routine's overview page as a new start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));

                    // As with the banner, only the monthly flag skips the interstitial, and the
                    // inner calls change no state.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer at its next tick in case this activity is still alive when
                    // it arrives.
                    isCanceled = true;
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
}
