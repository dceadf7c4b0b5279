/*
 * Runs one timed 50-second exercise set. It shows the exercise title and an animated GIF, counts
 * down on a text view and a progress bar, then whistles and speaks according to the "pito" and
 * "voz" settings and opens M15 while clearing the task. The isPaused and isCanceled flags are
 * shared by every button handler, both timers and the lifecycle methods: handlers only set them,
 * and the running timer cancels itself on its next tick. Continuar builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and later resume through that
 * same button. The arrows jump to M14 or M15, and the close dialog can exit to C4N3E5.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity  {

    private ProgressBar progressBar;
    private TextView textView;
    private  SharedPreferences sharedPref;
    /**
     * Created in onCreate and shared by every spoken cue: the exercise name, the resume phrase and
     * the pause phrase.
     */
    private TTSManager ttsManager = null;

    /**
     * Set length in seconds. It is fixed at 50 in onCreate and is also the divisor base for the
     * progress value.
     */
    private int duration;
    /**
     * Set true by the pause, info, detail, share, close and back actions, and by onStop. Only
     * Continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and by Salir, and cleared by Continuar. While it is true, onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen while the timer was running. Continuar uses it as the
     * length of its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running. onStart reads it and clears it so that it
     * resumes once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;


    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioDesc;



    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity while it is
        // running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);







        //---------- Dialog Info-------------------------------------
        ImageView mButtonInfoClases= (ImageView)findViewById(R.id.buttonInfoClases);
        // Pausing only sets the flag; the running timer sees it within 100 ms and cancels itself.
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(P15.this);

            }
        });
        //-------------------------------------------------------------------------------


        //---------variables para cada set-----------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z43);
        // Data for this set. ejercicio0Name is the name spoken when the left arrow goes back,
        // while the other values feed the title, the GIF and the detail screen.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";


        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets by file name. On IOException the view is left empty
            // and setup continues without an animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Tints this set's position indicator red with SRC_IN, so the icon's shape keeps the solid
        // color.
        ImageView mEjer02View= findViewById(R.id.ejer15);
        mEjer02View.setImageResource(R.drawable.ic_ejercicios);
        mEjer02View.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView mClaseImageView= (ImageView)findViewById(R.id.image);
        mClaseImageView.setImageResource(R.drawable.clases_04);

        //------------Click en Pic-------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc  ;
        final String video = ejercicioVideo;
        final String src = ejercicioGif;

        LinearLayout linearInfo = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF file name and video id as
        // extras, and pauses the set first.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", src);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        //---------ADS-------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is gone, and otherwise
        // setUpBottomBanner requests an ad.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //--------------------------------------------------------------------------------



        TextView textSet = (TextView) this.findViewById(R.id.textPausa);
        textSet.setText(R.string.preparate);


        //---------Variables Set-----------------------------------------------------------

        // get preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P15.this);
        // get seconds
        duration=Integer.parseInt("50");

        // get progressbar id
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as the progress value
        // falls.
        progressBar.setRotation( + 180);

        // get textiview id to start from zero seconds
        textView = findViewById(R.id.timer);

        // init text to speech





        ttsManager = new TTSManager();
        // The manager must be initialized with this context before any initQueue call from a timer
        // or button.
        ttsManager.init(this);


        // start countdowntimer

        long millisInFuture = duration*1000;
        // A 100 ms tick bounds how late a pause takes effect and keeps the bar moving smoothly.
        long countDownInterval = 100;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pause, info, share and close only set the flags, and this tick cancels the timer
                // within 100 ms. timeRemaining keeps the last running value so Continuar can start
                // a new timer from it.
                if(!(isPaused ||isCanceled)){
                    // set timer to textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration times 10, which is 500 for 50 s. So 50,000 ms gives
                    // 100, 25,000 gives 50 and 400 gives 0. The text uses integer seconds, so
                    // 49,950 ms shows 49.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }

            }

            // Runs only if no tick cancelled this timer. The next screen opens with no transition,
            // and finishAffinity also closes the activities below this one in the task.
            public void onFinish() {
// mp3 whistle
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

// speak
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise name at the end of the set.
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
// progressbar back to zero
                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();







        //----------------------------------------------------------------------------
        //----------BUTTON CERRAR---------------------------------------------------
        //---------------------------------------------------------------------------
        ImageView mButtonCerrar= (ImageView)findViewById(R.id.buttonClose);
        mButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. Setting the flag pauses the
                // timer while the dialog is open.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------BUTTON SHARE---------------------------------------------------
        ImageView mButtonShare= (ImageView)findViewById(R.id.buttonShare);
        // Pauses the set and opens a system chooser to share a plain-text message.
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // creating intent to share
                Intent sendIntent = new Intent();

                // using action send for sharing
                sendIntent.setAction(Intent.ACTION_SEND);

                // store link as the message to be shared
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );

                // type of content to be shared
                sendIntent.setType("text/plain");

                // starting the share activity
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //--------------------------------------------------------------------------------
        ImageView mContinuariew= (ImageView)findViewById(R.id.continuar);
        // Resumes the set. It speaks the resume phrase, restarts the GIF, clears both flags, then
        // replaces the timer with one that runs for timeRemaining.
        mContinuariew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// speak
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;


                isCanceled = false;

                // For example, if the timer paused at 31,400 ms, the new timer runs 31.4 s. The
                // bar picks up at 62 because progress still divides by duration times 10.
                final long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled before it is replaced, so two timers never tick and
                // update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        // Same self-cancel rule as the first timer. Each resume cancels the
                        // earlier timer and creates a new one.
                        if(!(isPaused || isCanceled)) {
                            // set timer to textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
// mp3 whistle
                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());

//  speak
                        if(sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

// progressbar back to zero
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

        //-------------------------------------------------------------------------------
        ImageView mPausaMView= (ImageView)findViewById(R.id.pausa);
        // Pause stops the animation and sets the flag, and the timer cancels itself on its next
        // tick. It also speaks the pause phrase when "voz" is on.
        mPausaMView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


// speak
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }


            }
        });


        //-------------------------------------------------------------------------------
        ImageView mClaseAnteriorView= (ImageView)findViewById(R.id.left);
        // Setting both flags cancels the running timer and keeps onStop from arming a resume. This
        // arrow uses finish() rather than finishAffinity, so only this screen closes.
        mClaseAnteriorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

// speak
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //-------------------------------------------------------------------------------
        ImageView mClaseSiguienteView= (ImageView)findViewById(R.id.right);
        // Skips ahead to M15 without waiting for the countdown and announces this set's exercise
        // name. It closes only this screen.
        mClaseSiguienteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

// speak
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }
    //------Gif--------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible. If onStop stopped a running timer, clicking
        // Continuar resumes from timeRemaining and also speaks the resume phrase.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Acts only when the timer was running, so a set the user paused stays paused after
        // returning. The timer is cancelled directly because no tick runs after the app is in the
        // background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

    }


    //----On Back--------------
    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses the set instead of leaving the screen.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //----Dialog Cerrar Rutina--------------

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a tap outside dismiss the dialog, with the
            // same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView mCerrarButton = dialog.findViewById(R.id.buttonCerrar);
            Button mSalirButton = dialog.findViewById(R.id.buttonSalir);
            Button mContinuarButton = dialog.findViewById(R.id.buttonContinuar);


            mCerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSalirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps onStop from arming a resume while this screen
                    // closes and the workout screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E5.class));
                }
            });

            mContinuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------ADS-------------------------------------------------------------------------------
    private  void setUpBottomBanner() {
        // Builds the request with the test device id and loads it into the banner view.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        // Both listener callbacks are empty, so load and close events have no effect here.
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
        // mBottomBanner is assigned in onCreate even when it is hidden. The lifecycle calls
        // therefore reach the view whether or not an ad was requested.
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

}
