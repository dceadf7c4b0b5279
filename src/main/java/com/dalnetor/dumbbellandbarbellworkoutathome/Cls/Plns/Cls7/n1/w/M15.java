/*
 * An Android activity that runs one timed exercise. It shows the exercise title, an animated GIF
 * loaded from assets and a 35-second countdown that updates a text view and a rotated progress bar
 * every 100 ms. Pause, info, share, back and close all set the shared isPaused or isCanceled
 * flags, and the running timer cancels itself on its next tick when either is set. Resume starts a
 * new timer from the last stored timeRemaining. When the countdown ends, a whistle and a spoken
 * message play if the default preferences allow them, and subscribers stored in a separate
 * preferences file see no ads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and is the divisor base
     * for the progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Neither flag stops a timer directly; each timer checks both on every tick and cancels
     * itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; resume builds its timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer that is currently running; resume replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;


    /**
     * Named preferences file holding the subscription booleans, separate from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never stored, so a device with no subscription record is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean subscribed) {
        getPreferenceEditObject().putBoolean(item, subscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not recreated on rotation while the
        // timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener (new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation ();
                                               isPaused =true;
                                               // Stopping the GIF and setting isPaused first means
                                               // the countdown halts on its next tick while the
                                               // info dialog is up; only the resume button restarts
                                               // it.
                                               DialogInfoClases7Nivel1 dialog = new DialogInfoClases7Nivel1( M15.this );
                                           }
                                       }
        );

        ejercicioName = getResources ().getString ( R.string.z49 );
        ejercicioDesc = getResources ().getString ( R.string.Desc_z49 );
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById ( R.id.titulo );
        titulo.setText ( ejercicioName );

        ImageView image = findViewById(R.id.image);
        image.setImageResource( R.drawable.clases_07 );

        gifImageView = findViewById ( R.id.gifImageView );

        //CARGA EL GIF //
        try {
            // Reads the whole GIF asset into memory; if opening it fails, the exception is
            // swallowed and the screen is built without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch  (IOException ignored) {
        }

        ///BOTON INFORMATICO CON DATOS DEL EJERCICIO INTENT DATOS EJERCICIO ACTIVITY///
        final String titulo2 = ejercicioName;
        // Final copies so the anonymous click listener can capture them for the detail intent
        // extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonDestalles = findViewById ( R.id.info );
        buttonDestalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                // Pauses the countdown before opening the detail screen, so time does not run out
                // while the user reads.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused =true;
                Intent intentDet = new Intent(  M15.this, DetailActCls.class);
                intentDet.putExtra ( "titulo" , titulo2);
                intentDet.putExtra ( "desc" , desc);
                intentDet.putExtra ( "gif" , gif);
                intentDet.putExtra ( "video" , video);
                startActivity(intentDet);

            }
        });

        ImageView ejer15 = findViewById ( R.id.ejer15 );
        ejer15.setImageResource( R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
        // Parsed from a string literal, giving 35 seconds.
        duration = Integer.parseInt ( "35" );


        ////////////////////////  ADMOB BANNER    ////////////////////////

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden; the nested biyearly and
        // yearly checks set the same GONE visibility, and any other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        ///////////////////////////////// RESUME BUTTON //////////////////////////////////////////
        ImageView buttonCon = findViewById ( R.id.continuar );
        buttonCon.setOnClickListener ( new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.startAnimation ();
                                               isPaused = false;
                                               isCanceled = false;

                                               // The remaining time is copied before any new timer
                                               // starts; if no tick has run yet, it is still 0.
                                               long timeRemaining = M15.this.timeRemaining;
                                               // Cancels the previous timer so two timers never
                                               // tick and write the same views at once.
                                               if (countDownTimer != null) {
                                                   countDownTimer.cancel();
                                               }
                                               // Example: if the user paused with 20000 ms left,
                                               // the new timer runs 20000 ms and ticks every 100
                                               // ms, continuing where the old one stopped.
                                               countDownTimer = new CountDownTimer(timeRemaining, 100)

                                               {
                                                   public void onTick(long msUntilFinished) {
                                                       // A paused or cancelled timer stops itself on its
                                                       // next tick. This is how pause and the other
                                                       // buttons halt the countdown.
                                                       if (isPaused || isCanceled) {
                                                           cancel();
                                                       } else {
                                                           textView.setText(String.valueOf(msUntilFinished / 1000));
                                                           // Example with duration 35: the divisor is 350, so
                                                           // 35000 ms gives 100, 17500 ms gives 50 and 0 ms
                                                           // gives 0; the bar shrinks linearly as time runs
                                                           // down.
                                                           int progress = (int) (msUntilFinished / (duration * 10));
                                                           progressBar.setProgress(progress);
                                                           // Saved on every tick, so a later pause resumes from
                                                           // within about 100 ms of where it stopped.
                                                           M15.this.timeRemaining = msUntilFinished;
                                                       }
                                                   }
                                                   public void onFinish() {
                                                       onCountdownFinish();

                                                   }
                                               }.start();

                                               // Say something!!
                                               if (sharedPref.getBoolean("voz", true)) {
                                                   final String text = getResources().getString(R.string.sn_weiter);
                                                   ttsManager.initQueue(text);
                                               }
                                           }
                                       } );

        ///////////////////////////PAUSA BUTTON /////////////////////////////
        ImageView buttonPau = findViewById ( R.id.pausa );
        buttonPau.setOnClickListener ( new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation ();
                                               if (sharedPref.getBoolean("voz", true)) {
                                                   final String text = getResources().getString(R.string.sn_pause);
                                                   ttsManager.initQueue(text);
                                               }
                                               // The timer is not cancelled here; it stops on its
                                               // next tick, and timeRemaining keeps the last value
                                               // for resume.
                                               isPaused=true;
                                           }
                                       } );

        // LEFT BUTTON //
        ImageView buttonLef = findViewById ( R.id.left );
        buttonLef.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer stops before the activity finishes, and no tick
                // writes to views that are going away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens P15 with no transition animation and finishes this screen, so back
                // navigation does not return here.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } );

        // RIGHT BUTTON //
        ImageView buttonRig = findViewById ( R.id.right );
        // The right arrow is hidden, so left is the only step navigation shown on this screen.
        buttonRig.setVisibility ( View.GONE );

        ///////////////////////////////BOTON CERRAR///////////////////////////////////
        ImageView buttonAt = findViewById ( R.id.buttonClose );
        buttonAt.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as the back button: a confirm dialog appears and the countdown
                // pauses.
                DialogCerrarRutina dialog = new DialogCerrarRutina (M15.this);
                gifImageView.stopAnimation ();
                isPaused=true;
            }
        } );

        ///////////////////////////////BOTON COMPARTIR///////////////////////////////////
        ImageView buttonShare = findViewById ( R.id.buttonShare );
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused =true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType ( "text/plain" );
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /////////////////////////////  PROGRESS BAR & TIMER //////////////////////////////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created here, after the listeners above are attached; they only
        // use it on click, by which time this line has already run.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);


        // The first countdown starts at 35000 ms as soon as onCreate runs, with the same pause and
        // cancel checks as the resume timer.
        countDownTimer = new CountDownTimer((duration*1000), 100)
        {
            public void onTick(long msUntilFinished)
            {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    int progress = (int) (msUntilFinished / (duration*10));
                    progressBar.setProgress (progress);
                    timeRemaining = msUntilFinished;
                }
            }

            public void onFinish()
            {
                onCountdownFinish();
            }
        }.start();


        //Ad Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, another is requested, so one is being loaded for the
        // next exit.
        mInterstitialAd.setAdListener (new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts only the GIF when the screen becomes visible again, for example after returning
     * from the detail screen; the countdown stays paused until resume is pressed.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation ();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation ();


    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina (M15.this);
        gifImageView.stopAnimation ();
        isPaused=true;
    }

    /**
     * All work happens in the constructor, which builds, wires and shows the dialog; callers do
     * not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);

            dialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
            // Cancelable, so back or a tap outside dismisses it and leaves the countdown paused.
            dialog.setCancelable ( true );
            dialog.getWindow ().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            dialog.setContentView ( R.layout.dialog_cerrar_rutina );

            ImageView buttonCerrar = (ImageView) dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = (Button) dialog.findViewById( R.id.buttonSalir );
            Button buttonContinue = (Button) dialog.findViewById( R.id.buttonContinuar );

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // and C7ActN1 is then started fresh.
                    finishAffinity();
                    Intent intent5 = new Intent(getApplicationContext(),  C7ActN1.class);
                    startActivity( intent5 );

                    // The interstitial is shown only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled, so any tick that still arrives cancels it
                    // instead of updating views.
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


    /**
     * Shared end handler for both the initial and the resumed timers: it zeroes the bar, shows the
     * end text and stops the GIF.
     */
    private void onCountdownFinish()
    {
        //finish
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation ();
        // "pito" defaults to true, so the whistle plays unless the user has stored false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext ());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    //////////////////////////////   METHOD FOR BOTTOM BANNER ADS ///////////////////////////
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Load ads into Banner Ads
        //noinspection deprecation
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or onFinish touches views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a request with the same test device and loads the next interstitial into
     * mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
