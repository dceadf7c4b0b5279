/*
 * Runs one timed exercise step of a workout: it shows the exercise title and animated GIF, counts
 * 55 seconds down on a label and a reversed progress bar, then plays a whistle and/or speaks the
 * exercise name as the default preferences allow, and opens M7. Pause, info, share, close and back
 * all stop the GIF and set isPaused, so the running CountDownTimer cancels itself on its next tick
 * while timeRemaining keeps the last value. The continuar button builds a new timer from that
 * value. onStop and onStart reuse this path through resumeOnStart. A bottom ad banner loads only
 * when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Filled once in onCreate. ejercicioName is spoken when moving forward and ejercicio0Name when
     * moving back to M6.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds. Both timers also use it to scale milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file that holds the subscription flags. These are kept apart
     * from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * Checked on every tick. Setting it cancels the running timer within about 100 ms and leaves
     * timeRemaining at the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so the old timer stops ticking and no paused state is later
     * resumed by onStop/onStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. The continuar button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes the user's countdown
     * but not one the user paused.
     */
    private boolean resumeOnStart = false;

    //AdBanner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context keeps the same file across
     * activities.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * An item that was never saved reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously before returning. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so the timer and flags are not rebuilt by a rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Info, like the other screen-leaving actions, pauses instead of cancelling, so
                // the user can resume with continuar after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                // Create custom dialog object
                final DialogInfoClases4Nivel1Entreno2 cdd = new DialogInfoClases4Nivel1Entreno2(P7.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);;
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";



        TextView ej = (TextView) findViewById(R.id.titulo);
        ej.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory for GifImageView. On IOException the GIF view
            // stays empty and the rest of onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //ACTION BAR: Setting Image
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);


        //ACTION BAR: Setting Module Info
        final String finalEjercicioName = ejercicioName;
        // These final locals capture the values set above for the click listener. They are sent to
        // DetailActCls as the titulo, desc, gif and video extras.
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent youtubeIntent = new Intent(P7.this, DetailActCls.class);
                youtubeIntent.putExtra("titulo", finalEjercicioName);
                youtubeIntent.putExtra("desc", finalEjercicioDesc);
                youtubeIntent.putExtra("gif", finalEjercicioGif);
                youtubeIntent.putExtra("video", finalEjercicioVideo);
                startActivity(youtubeIntent);
            }
        });


        (findViewById(R.id.ejer11)).setVisibility(View.GONE);
        (findViewById(R.id.ejer12)).setVisibility(View.GONE);
        (findViewById(R.id.ejer13)).setVisibility(View.GONE);
        (findViewById(R.id.ejer14)).setVisibility(View.GONE);
        (findViewById(R.id.ejer15)).setVisibility(View.GONE);




        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The nested biyearly and yearly
        // checks run only in that case. If monthly is false, setUpBottomBanner runs whatever the
        // other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {//suscrito
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {//no suscrito
            setUpBottomBanner();
        }


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //SAVED SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //COUNTDOWN
        duration = Integer.parseInt("5") * 11;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        // init must run before any initQueue call, since onFinish and the buttons speak through
        // this manager.
        ttsManager.init(this);

        // Ticks every 100 ms. Cancelling from inside onTick when paused or canceled stops the
        // timer without reaching onFinish.
        countDownTimer = new CountDownTimer(duration * 1000, 100){
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division floors the seconds: 54999 ms shows "54".
                    textView.setText("" + millisUntilFinished / 1000);
                    // ms / (duration × 10) = ms / 550. At 55000 ms this is 100, at 27500 ms it is
                    // 50, and it reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both cues default to on when the user never set "pito" or "voz".
                if(sharedPref.getBoolean("pito", true) == true){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true) == true){
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M7 does not return here. The side buttons use plain finish().
                finishAffinity();
            }
        }.start();


        //ACTION BAR: Buttons
        //CERRAR SESION
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Create custom dialog object
                final P7.DialogCerrarRutina cdd = new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTTOM BUTTONS:
        //Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When performClick comes from onStart, this also runs, so the spoken "continue"
                // cue is heard on return to the foreground.
                if(sharedPref.getBoolean("voz", true) == true){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick against the shared
                // timeRemaining and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last ticked value. For example, pausing at 30000 ms resumes a
                // 30-second run, and progress still divides by 550, so it continues from about 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same scaling as the first timer, so the bar carries on from where it
                            // stopped instead of jumping back to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true) == true){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true) == true){
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only stops the GIF and sets the flag. The timer object remains and is cancelled
                // on its next tick.
                if(sharedPref.getBoolean("voz", true) == true){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        //Izquierda
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself and cannot reach onFinish
                // after this activity is replaced.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    // Moving back announces ejercicio0Name before opening M6.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Derecha
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    // Moving forward announces ejercicioName before M7 opens, the same cue given
                    // when the countdown ends.
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        // The gif restarts on every return to the foreground, whatever isPaused holds. A countdown
        // paused by onStop resumes; one the user paused stays paused.
        super.onStart();
        //inicia animacion del gif
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is suspended and marked for resuming. A paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so no tick or onFinish
            // fires while the screen is hidden.
            countDownTimer.cancel();
        }
        //apaga animacion del gif
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so back never finishes the activity directly. It opens the
     * close-routine dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {
        // Create custom dialog object
        final P7.DialogCerrarRutina cdd = new P7.DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The request lists DEVICE_ID as a test device. The listener callbacks are empty, so load and
     * close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequest);

        // Default Event Listener for Ads
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    /**
     * mBottomBanner is assigned in onCreate before any of these callbacks. The null checks guard
     * the case where the view lookup found nothing.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * destroy releases the banner's resources once the activity itself is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        // Define the Constructor
        private DialogCerrarRutina(Context context) {
            // Builds and shows a modal dialog with no title and a transparent window. The object
            // holds no reference to it afterwards.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//removes title bar
            // Cancelling by tapping outside only dismisses it. The countdown stays paused until
            // the user presses the activity's continuar button.
            dialog.setCancelable(true);//allow user to cancel this Dialog by clicking outside the frame
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//removes the background of the xml
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //close
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //onClick
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the timer or the GIF, so the step stays paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the paused timer from being resumed before this activity
                    // ends. The routine screen C4N1E2 is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N1E2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Despite the name, this only dismisses the dialog, the same as the close
                    // icon. Resuming still needs the continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }//DialogCerrarRutina


}
