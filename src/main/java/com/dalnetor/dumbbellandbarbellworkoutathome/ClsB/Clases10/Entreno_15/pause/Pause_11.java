/*
 * Runs a 70-second countdown screen that shows the upcoming exercise's title and animated GIF,
 * then moves on to MainActivity11 when time runs out. The activity is driven by two flags shared
 * by every click handler and the lifecycle methods: isPaused and isCanceled. Each running
 * CountDownTimer checks them on every tick and cancels itself once either is set, after saving the
 * milliseconds left in timeRemaining. Resuming always replaces the timer with a new one built from
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and restart it when the screen is shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //method for getting item value of the item by itemId
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for any item never saved, so a missing key counts as not subscribed.
        return pref.getBoolean(itemId, false);
    }

    //method for saving item value of the item by itemId in the preference file
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit writes to disk synchronously and blocks until done, unlike apply.
        editor.commit();
    }

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    String ejercicio0Name;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the last tick that ran while not paused or canceled; the resume handler
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume
     * automatically; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The previous exercise's name, spoken when the user steps back to MainActivity10.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";

        TextView CT0 = (TextView)findViewById(R.id.titulo);
        CT0.setText(ejercicioName);

        //region Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            //GIF de assets
            byte[] big = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // If the asset cannot be opened, the IOException below is swallowed and the GIF view
            // is left empty while the rest of the screen still works.
            gifImageView.setBytes(big);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            //todo: handle exception

        }
        //endregion

        //region Ejer
        ImageView ejer = (ImageView)findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //endregion

        //region Class
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        //endregion

        //region Info Exercise
        final String title = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here makes the running timer cancel itself on its next tick, so the
                // countdown stays frozen while the detail screen is open; onStop then leaves
                // resumeOnStart false.
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                Bundle extras = new Bundle();
                extras.putString("titulo", title);
                extras.putString("desc", desc);
                extras.putString("gif", gif);
                extras.putString("video", video);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        //endregion

        //region Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the stored monthly flag is false; the nested biyearly and
        // yearly checks run only after the monthly flag is true, and they also hide the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{ setUpBottomBanner(); }
        //endregion

        TextView Comenzar = (TextView)findViewById(R.id.textPausa);
        Comenzar.setText(R.string.preparate);

        //region Cosas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String durationStr = "70";
        // 70 seconds, giving millisec = 70 × 1000 = 70,000 below.
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains in the opposite direction from a
        // default bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //region ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //endregion

        long millisec = duration * 1000;
        //endregion

        //region How To
        ImageView showInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown from its constructor, so no further call is needed; the
                // countdown stays paused until the user presses continue.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_11.this);
            }
        });
        //endregion

        //region CountDown
        countDownTimer = new CountDownTimer(millisec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false) {
                    // Integer division truncates, so 69,950 ms shows as "69" and the last second
                    // shows as "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 70 × 10 = 700, so 70,000 ms gives 100, 35,000 ms gives 50 and
                    // values under 700 ms give 0, a 0–100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops this timer for good, and timeRemaining
                    // keeps the last value saved before the pause.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the voice preferences default to on when the user has never
                // set them.
                if (sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true)){

                    String ejercicioToSpeech = ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(ejercicioToSpeech);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so back from MainActivity11 does not return to this pause.
                finishAffinity();
            }
        }.start();
        //endregion

        //region Close Button
        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                DialogCerrarRutina dcr = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
    //endregion

        //region Share
        ImageView share = (ImageView)findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sharing also pauses the countdown, so it does not run out while the share
                // chooser is open.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //endregion

        //region Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // The speech call comes before the timer is rebuilt, so the resume phrase is
                    // queued before any later announcement.
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                long timeRemaining2 = timeRemaining;

                if (countDownTimer != null) {
                    // Stops any earlier timer so that only one timer ticks and writes
                    // timeRemaining at a time.
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish logic as the first one but starts from
                // the saved remaining time; its progress is still scaled by the full duration, so
                // the bar resumes where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false) {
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
                        if (sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioToSpeech = ejercicioName;
                            ttsManager.initQueue(ejercicioToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });
        //endregion

        //region Pausa
        ImageView pausar = (ImageView) findViewById(R.id.pausa);

        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting only isPaused leaves isCanceled false, so continue can restart from
                // timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //endregion

        //region ATRÁS
        ImageView btn_iz = (ImageView) findViewById(R.id.left);

        btn_iz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of firing onFinish after this activity has gone.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioToSpeech = ejercicio0Name;
                    ttsManager.initQueue(ejercicioToSpeech);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Unlike onFinish, this uses finish, so only this activity is closed and earlier
                // activities in the task stay.
                finish();
            }
        });
        //endregion

        //region ADELANTE
        ImageView btn_dd = (ImageView) findViewById(R.id.right);

        btn_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioToSpeech = ejercicioName;
                    ttsManager.initQueue(ejercicioToSpeech);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        //endregion

    }

//region GifPausa
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap reuses the continue handler: it clears both flags, speaks the
            // resume phrase if voice is on, and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
        @Override
        protected void onStop(){
            super.onStop();
            // Only a countdown that is actually running is marked for automatic resume; a user
            // pause, an open dialog or a navigation away leaves resumeOnStart unchanged.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                // Cancelling directly stops ticks at once instead of waiting for the next tick to
                // see isPaused.
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }
//endregion

//region DialogCerrarRutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation dialog as soon as it is constructed; callers only
         * create it and do not keep the reference.
         */
        private DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog just like the close buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // if button is clicked, leave the routine and go back to the class screen
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as canceled so a timer that is still ticking stops
                    // itself instead of opening MainActivity11 after the user has left.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion

//region BACK
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown in place of the default back
        // behavior, so it never finishes the activity directly.
        DialogCerrarRutina dcr = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
//endregion

    //region AdMob test device
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //endregion

//region AdMob
          private void setUpBottomBanner() {

              // addTestDevice marks requests from the device with this ID as test requests, so
              // that device gets test ads.
              AdRequest mAdRequest = new AdRequest.Builder()
                      .addTestDevice(DEVICE_ID)
                      .build();

              // The request is sent before the listener is attached; both listener callbacks are
              // empty, so load and close events change nothing.
              mBottomBanner.loadAd(mAdRequest);


              mBottomBanner.setAdListener(new AdListener() {
                  @Override
                  public void onAdLoaded() { }

                  @Override
                  public void onAdClosed() {
                          }
              });


          }
          /**
           * Stays null when the subscription check hides the banner without loading it? No: it is
           * always assigned from the layout in onCreate, but only loaded when setUpBottomBanner
           * runs.
           */
          private AdView mBottomBanner;
//endregion

//region Banner lifecycle
    @Override
    public void onResume() {
        super.onResume();

        // The null check guards the lifecycle calls in case the layout has no view with this ID.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner !=null){
            // Pausing the AdView stops its background work while the activity is not in the
            // foreground; onResume restarts it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(mBottomBanner !=null) {
            // destroy releases the AdView's resources when the activity is destroyed, after the
            // countdown has already been stopped or finished.
            mBottomBanner.destroy();
        }
    }
//endregion

}
