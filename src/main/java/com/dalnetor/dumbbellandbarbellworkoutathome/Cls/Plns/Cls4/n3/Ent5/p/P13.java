/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF loaded from
 * assets, counts down a fixed 50 seconds, and then moves on to M13. A single countdown is shared
 * through isPaused, isCanceled and timeRemaining. Pause, info, share, close and back set isPaused,
 * and the timer's own tick then cancels it. "Continue" starts a fresh timer from the last recorded
 * timeRemaining, and onStop/onStart use the same path to pause and resume the countdown across
 * visibility changes. Whistle and spoken cues depend on the default-preference flags "pito" and
 * "voz", and a bottom banner ad is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each button handler and lifecycle callback below changes the shared pause and cancel flags,
 * which the running timer reads on every tick.
 */
public class P13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private int duration;
    /**
     * Set by any action that should stop the countdown. The timer checks it in onTick and cancels
     * itself, so stopping takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or exit, so a tick still pending cancels the
     * timer instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. "Continue" uses it as the length of the
     * replacement timer, so a resumed countdown picks up where the last tick left it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only in that
     * case and leaves a user pause alone.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioName;

    String ejercicio0Name;

    private SharedPreferences sharedPref;

    /**
     * Name of the preference file that holds the subscription flags, opened with mode 0 (private).
     * It is a separate store from the default preferences that hold "pito" and "voz".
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
     * Returns false when the item was never stored, so a device with no saved purchase is treated
     * as not subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String prefItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(prefItem, false);
    }

    /**
     * Uses commit(), which writes synchronously, so the new flag is on disk before this method
     * returns.
     */
    public void saveSubscribeItemValueToPref(String prefItem, boolean prefValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(prefItem, prefValue);
        editor.commit();
    }

    //--- Admob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);







        //-------------------INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
                // Stops the animation and pauses the countdown before the info dialog is built.
                // Constructing the dialog object is the only thing done with it.
                buttonInfo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases4Nivel3Entreno5 d = new DialogInfoClases4Nivel3Entreno5(P13.this);

                    }
                });




        // Text that is spoken when the left button moves back to M12.
        ejercicio0Name = getResources().getString(R.string.z55);



        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name that the try block below reads into bytes for the GIF view, and that is
        // also passed to the detail screen.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        //--- Gif

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
                 textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the screen carries on
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {
        }

        //textoEjercicio
        ImageView ejercicioImagen = findViewById(R.id.ejer13);
            ejercicioImagen.setImageResource(R.drawable.ic_ejercicios);
            ejercicioImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView menuImagen = findViewById(R.id.image);
        menuImagen.setImageResource(R.drawable.clases_04);

        // Final copies are needed because the click listener below is an anonymous class. They
        // also fix the values that are sent to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info13 = (LinearLayout) findViewById(R.id.info);
                Info13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Pauses this countdown and opens the detail screen with the title,
                        // description, GIF name and video id as extras under the keys "titulo",
                        // "desc", "gif" and "video".
                        Intent startNewActivity = new Intent(P13.this, DetailActCls.class);
                        startNewActivity.putExtra("titulo" , title);
                        startNewActivity.putExtra("desc" , desc);
                        startNewActivity.putExtra("gif" , gif);
                        startNewActivity.putExtra("video" , video);
                        startActivity(startNewActivity);

                    }
                });



        //--- ADMOB


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whether the banner shows depends on the monthly flag. When it is true the banner is set
        // to GONE and no ad is requested, otherwise setUpBottomBanner loads one. The nested
        // biyearly and yearly checks run only inside the monthly branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //hide ads
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //hide ads
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //hide ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else{
            setUpBottomBanner();
        }




        TextView preparate2=findViewById(R.id.textPausa);
        preparate2.setText(R.string.preparate);

        //----------------------------------------------------------------------------------contador del ejercicio

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. With 50 the timer below runs for 50 * 1000 = 50000 ms.
        duration =(Integer.parseInt("50"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The bar is turned 180 degrees. Its progress value drops toward zero as time runs
            // out.
            progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
            ttsManager.init(this);

        // First countdown for the full duration, passing 100 ms as the tick interval. Its onFinish
        // is the normal way to reach M13.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the next tick stops this timer, so neither onFinish nor
                // the M13 transition happens. Resuming is done by the "continue" handler, which
                // builds a new timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives the share of time left as a percentage. With
                    // duration 50 the divisor is 500, so 50000 ms left gives 100, 25000 gives 50,
                    // and 499 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays and the exercise name is spoken, then the screen moves on
                    // to M13.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String e = ejercicioName;
                    ttsManager.initQueue(e);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones beneath it in the
                // task, so going back from M13 does not return here. The left and right buttons
                // use plain finish instead.
                finishAffinity();

            }
        };
        // The countdown starts as soon as onCreate runs, whether or not the user has interacted
        // yet.
        countDownTimer.start();


        //--------------------------------------CERRAR
        ImageView close;
        close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses both the GIF and the countdown, the same
                // as the back key.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //--------------------------------------COMPARTIR
        ImageView share;
        share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       gifImageView.stopAnimation();
                       isPaused = true;

                       // Pauses the exercise, then offers a plain-text store link through the
                       // system share chooser.
                       Intent sendIntent = new Intent();
                       sendIntent.setAction(Intent.ACTION_SEND);
                       sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                       sendIntent.setType("text/plain");
                       startActivity(Intent.createChooser(sendIntent, "Share with"));
                   }
               });


        //-----------------------------------------CONTINUAR AGREGADO
        ImageView continuar;
        continuar =(ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming announces the resume phrase when voice is enabled, restarts the
                // animation and clears both flags before a new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String e = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(e);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // Any existing timer is canceled first, so an old one still pending cannot tick
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the last recorded timeRemaining, not the full duration.
                // Progress still divides by duration * 10, so the bar continues from its earlier
                // level. If this timer completes, it ends the same way as the first one, going to
                // M13.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String e = ejercicioName;
                            ttsManager.initQueue(e);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }
        });


        //------------------------------------PAUSAR GIF Y TIMER
        ImageView pausar;
        pausar =(ImageView) findViewById(R.id.pausa);

                pausar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Pause only stops the GIF and sets isPaused. The timer cancels
                                // itself on its next tick and keeps timeRemaining for "continue".
                                gifImageView.stopAnimation();
                                isPaused = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                    String e = getResources().getString(R.string.sn_pause);
                                    ttsManager.initQueue(e);
                                }
                            }
                        });

        //------------------------------------------IZQUIERDA
        ImageView izquierda;
        izquierda =(ImageView) findViewById(R.id.left);

        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer before the screen goes to M12. That
                // z55 text is spoken first when voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String e = ejercicio0Name;
                    ttsManager.initQueue(e);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();


            }
        });


        //-------------------------------------------DERECHA
        ImageView derecha;
        derecha =(ImageView) findViewById(R.id.right);
                  derecha.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Skips the rest of the countdown. It speaks this exercise's name
                                // and opens M13 directly, without the whistle and without clearing
                                // the task.
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                                    String e =ejercicioName;
                                    ttsManager.initQueue(e);
                                }

                                Intent intent = new Intent(P13.this, M13.class);
                                startActivity(intent);

                                overridePendingTransition(0, 0);
                                finish();

                            }
                        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The GIF is restarted on every start. The countdown is restarted only when onStop
        // interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the "continue" view, so resume behavior stays in one place,
            // including the voice cue and the new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running. A screen the user already paused or
        // left stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    //-----------------------------------------------------------------------------TECLA ATRAS


    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);

        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Exit confirmation shared by the close button and the back key. The dialog is built and shown
     * from inside the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon or
            // "continue". None of these three clears isPaused, so the countdown stays paused until
            // the "continue" view on the screen is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cerrar12 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir12 = (Button)dialog.findViewById(R.id.buttonSalir);
            Button Continuar12 = (Button)dialog.findViewById(R.id.buttonContinuar);

                   Cerrar12.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                   Salir12.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {

                                    // isCanceled stops any pending tick before this activity
                                    // finishes, and then the C4N3E5 screen is opened.
                                    isCanceled = true;
                                    finish();



                                    Intent startNewActivity = new Intent(getApplicationContext(), C4N3E5.class);
                                    startActivity(startNewActivity);

                             }
                             });

                   Continuar12.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 dialog.dismiss();
                             }
                             });


            dialog.show();
        }
    }



    //-------------------------ADMOB
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device through the Mobile Ads builder, then
        // loads the ad into the banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call their super methods.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive when the banner view was not found.
        // The resume, pause and destroy calls are forwarded to the ad view to match the activity
        // lifecycle.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
