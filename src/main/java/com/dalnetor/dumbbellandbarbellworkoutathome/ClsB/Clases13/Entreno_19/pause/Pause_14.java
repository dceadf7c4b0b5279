/*
 * Runs a 60-second rest countdown before an exercise, while looping that exercise's GIF from
 * assets, and on reaching zero opens MainActivity14. The flags isPaused and isCanceled and the
 * value timeRemaining are shared by the timer callbacks, the buttons and the lifecycle methods.
 * Any button that stops the countdown sets isPaused, and the next tick then cancels the timer.
 * Continue builds a new timer from the last remaining time. onStop records a running countdown in
 * resumeOnStart so that onStart can restart it. Ads are hidden or shown from subscription booleans
 * kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    //----------------------------------------------------------------------------------------------
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the user goes back to the previous exercise; onCreate loads it from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    //----------------------------------------------------------------------------------------------
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate; each spoken cue goes through it and is queued only while the "voz"
     * preference is true.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the rest in seconds, fixed at 60; it sets the first timer's length and also scales
     * the progress value on every tick.
     */
    private int duration;
    /**
     * Read by every tick; once true, the next tick cancels its own timer, so a pause takes effect
     * within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good; it keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds seen by the last running tick; Continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    //----------------------------------------------------------------------------------------------
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    //----------------------------------------------------------------------------------------------
    //------ Preference id key value-------------//
    public static final String PREF_FILE = "MyPrfDB";
    //------------------------------------------//

    // Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Preference Editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    //---------------Reading Values from pref-------------------------//

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a missing subscription entry counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }


    // save Value in Preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //-------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping portrait avoids the recreation a rotation would cause, which would run onCreate
        // again and start a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Orientation vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.barra_m6_1);
        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        // Asset file name; it is read below and also forwarded to the detail screen.
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";
        //------------------------------------------------------------------------------------------

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        //Asset mgr
        InputStream inputStream = null;
        // The whole asset is read into a byte array because GifImageView takes raw bytes; if the
        // read fails, the view stays blank and the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            // Lectura de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Asignado gif ImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //------------------------------------------------------------------------------------------
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with the red tint and keeps its transparency.
        ejercicio14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);//Filtro de color
        //------------------------------------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //------------------------------------------------------------------------------------------
        //---------Sending data (titulo,desc,gif,video) to DetailAct------------------------
        //------------------------------------------------------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //------------------------------------------------------------------------------------------
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; isPaused is already true when
        // onStop runs, so resumeOnStart is not armed and the user must press Continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentTo;
                intentTo = new Intent(Pause_14.this, DetailActCls.class);
                intentTo.putExtra("titulo", titulo);
                intentTo.putExtra("desc", desc);
                intentTo.putExtra("gif", gif);
                intentTo.putExtra("video", video);
                startActivity(intentTo);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the biyearly and yearly checks
        // run only inside that branch and also hide it. When the monthly flag is false, the banner
        // loads whatever the other two flags hold.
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
        //------------------------------------------------------------------------------------------
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);
        //------------------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);//Sharedpreference
        // Parsed below into duration, giving 60.
        String timer = "60";//Asigna 60 segs a timer

        duration = Integer.parseInt(timer);//Resive valor de 60 seg
        //--------------ProgressBar-------------------------
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180f);//Gire
        //-------------------------------------------------
        textView = findViewById(R.id.timer);//InicializarTextview
        //-------------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //-------------------------------------------------
        long millisInFuture = duration * 1000;//Conversion de them a millis
        //============INFO========================================================================================
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses the countdown; resuming needs the Continue button.
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_14.this);
            }
        });
        //========================================================================================================
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 59950 ms displays 59.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Divides by duration * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 600 ms gives 1.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // value, which Continue then resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue preferences default to true, so the whistle and the voice play unless
                // they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent nextIntent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the same-affinity activities below it in
                // the task, so Back from the next exercise cannot return here; the activity just
                // started sits above and stays.
                finishAffinity();
            }
        }.start();
//=================DIALOG=========================================================
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself at the end of its constructor; the countdown is paused
                // while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//================================================================================
//===================ShareApp=====================================================
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//========================================================================================================
//->
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Continue speaks its cue before restarting the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entreno);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // E.g. a pause at 42300 ms starts a 42300 ms timer, and the bar carries on from
                // 42300 / 600 = 70 because duration is unchanged.
                long mInMillisFuture = timeRemaining;

                // Pressing Continue while the countdown is already running would otherwise leave
                // two timers ticking, each of which would open the next exercise.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a resumed rest ends the same
                // way as an uninterrupted one.
                countDownTimer = new CountDownTimer(mInMillisFuture, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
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
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent nextIntent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//<-
//||
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves isCanceled false, so Continue can resume from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(entreno);
                }
            }
        });
//===================PreviosXercise============================================
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled keeps onStop from arming a resume while this screen is being left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Going back uses finish() instead of finishAffinity(), so only this screen is
                // closed.
                Intent nextIntent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });
//===================NextXercise============================================
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // Skipping the rest opens the same screen the timer opens when it reaches zero.
                Intent nextIntent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });
        //-----------------------------------------------------------------------
        /**
         * Google AdMob
         */
        /***************** Back Press Ads ******************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested so the next exit has one ready
        // to show.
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
        // The GIF restarts whenever the screen becomes visible; the countdown restarts only if
        // onStop armed resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the Continue button's handler speaks its cue and restarts from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded, so a pause the user chose stays paused after the
        // app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before the screen can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //-----------------------------------------------------------------------
    //-------Cerrar Rutina------------
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of closing the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------------------------------------------------------------------------------------------------------
    private void requestNewInterstitial() {

        // Each call builds a fresh request and starts loading a new interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // banner fijo del dispositivo
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only for users without the monthly flag; the listener callbacks are left empty.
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

    //------------------------------------------ lifecycle methods for bottom banner ------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate; these lifecycle methods pass resume, pause and
        // destroy on to the banner.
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
     * All of its work happens in the constructor, which builds the exit dialog, wires its three
     * buttons and shows it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the main Continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class screen and shows the interstitial only when the monthly
                    // flag is false; the nested checks for the other flags perform no action.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno19.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // esto es cuando detiene el timer display anunció en pantalla completa
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so that onStop, which runs after finish(), does not
                    // arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
}
