/*
 * Runs one timed exercise screen of a workout sequence: onCreate fills the title, GIF and header
 * images, then starts a 40-second countdown that updates a seconds counter and a progress bar
 * every 100 ms. The shared flags isPaused and isCanceled are how the buttons, dialogs and
 * lifecycle callbacks stop the countdown: the next tick sees a flag and cancels, and timeRemaining
 * keeps the last ticked value so the continue button can build a new timer from there. When time
 * runs out, or on the arrow buttons, the screen may whistle and speak through TTSManager,
 * depending on default preferences, then opens M3 or M2. Subscription flags in a private
 * preferences file decide whether the bottom ad banner loads or is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////  ANUNCIOS  /////////////////////////////////////////////

    private AdView mBottomBanner;

    //////////////////////////////////////////  ANUNCIOS _ FIN  ///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////  COMPRAS Y SKU  ////////////////////////////////////////

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; both accessors reopen the same named file on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID,value).commit();
    }

    //////////////////////////////////////////  COMPRAS Y SKU FIN  ////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////  TIMER  ////////////////////////////////////////////////

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and by onStop; each tick checks it and
     * cancels the timer when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so onStop does not mark
     * the countdown for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts a new timer
     * with this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    //////////////////////////////////////////  TIMER FIN  ////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////  CAMBIOS  //////////////////////////////////////////////

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the GIF and countdown; the timer stays stopped until
        // continue is pressed.
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno14 openDialog = new DialogInfoClases5Nivel2Entreno14(P3.this);
            }});

        ////////////////////////////////////////  DETALLE   ///////////////////////////////////////////////

        final String titu, des, g, v;

        // Texts come from string resources; ejercicioName is the title and is spoken when moving
        // on to M3, while ejercicio0Name is spoken only when moving back to M2.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z51);
        ejercicioDesc = getResources().getString(R.string.Desc_z51);
        ejercicioGif = "z51.gif";
        ejercicioVideo = "_GCwqq-gKc4";

        TextView txtNameDetailClases = (TextView) findViewById(R.id.titulo);
        txtNameDetailClases.setText(ejercicioName);

        final GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // The GIF is read whole from assets into a byte array for GifImageView; if opening or
            // reading throws IOException, the view is left without animation and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }
        // Stores the view in the field so onStart, onStop and the listeners declared earlier all
        // use the same instance.
        this.gifImageView = gifImageView;

        ImageView circulo = (ImageView) findViewById(R.id.ejer3);
        circulo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the red color only where the icon is opaque, keeping its shape.
        circulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        ////////////////////////////////////////  DETALLE, fin    ///////////////////////////////////////////////

        ////////////////////////////////////////  DETALLE, click  ////////////////////////////////////////////////

        titu = ejercicioName;
        // These final copies are captured by the click listener below and passed as extras to
        // DetailActCls.
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);}});

        // The banner is looked up before the subscription check, so the lifecycle methods below
        // reach it whether it is shown or hidden.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else{
            setUpBottomBanner();
        }

        TextView mTextViewPausa = (TextView) findViewById(R.id.textPausa);
        mTextViewPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" switch for the whistle and the "voz" switch for
        // speech; both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds: 40 here, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 40 * 10 = 400, so 40000 ms left gives 100, 20000 gives 50 and 399
                    // gives 0; the text uses integer division, so 12500 ms shows 12.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel is noticed only at the next tick, and the timer is
                    // cancelled here rather than by the button; timeRemaining keeps the previous
                    // tick's value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Time is up: optional whistle and spoken name, an emptied bar, then M3 opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the arrow buttons, which finish only this one.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only the GIF and countdown are paused here; the dialog's close and continue
                // buttons just dismiss it, so the timer stays stopped until continue.
                DialogCerrarRutina openDialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the app's store page as plain text through a system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }});

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks sn_weiter when voice is on; the automatic resume in onStart also runs
                // through this listener.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume from the time left when paused
                if (countDownTimer != null) {
                    // Cancels the previous timer so a second press does not leave two timers
                    // updating the same views.
                    countDownTimer.cancel();
                }
                // The new timer starts at timeRemaining, but progress still divides by duration *
                // 10, so the bar continues from where it stopped: 18000 ms left gives 45.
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
                        // Same finishing steps as the first timer: cues, empty bar, M3,
                        // finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P3.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the running timer stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from scheduling a resume after this
                // screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P3.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Goes back to M2 and finishes only this activity.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M3 without waiting for the countdown; same flags as the left
                // arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here, and a countdown paused by onStop resumes. A countdown paused by a
        // click stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        // performClick reuses the continue listener, so it also restarts the GIF and speaks
        // sn_weiter if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked; one already paused by the user or cancelled by
        // navigation is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate before any onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and shows the exit dialog.
        DialogCerrarRutina openDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the exit dialog; the object itself keeps no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so onStop does not schedule a resume;
                    // C5N2E14 is then opened.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), C5N2E14.class);
                    startActivity(i);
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

    /**
     * textView shows whole seconds left; duration is in seconds and also scales the progress
     * value.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Package-private exercise texts, filled in onCreate and read by the title, the detail extras
     * and the spoken cues.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////  ANUNCIOS  /////////////////////////////////////////////

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the banner;
     * the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards resume to the AdView; a banner hidden for subscribers still receives this call.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the AdView so it stops its work while the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////////////////////////////////////////  ANUNCIOS _ FIN  ///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

}
