/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from the app's assets, then counts down 40 seconds into a text view and a progress
 * bar. When the count ends, it plays a whistle and speaks the exercise name if the default
 * preferences allow, then opens M13 and finishes the task. Pause, info, share, close and back only
 * raise isPaused, and the next tick cancels the timer. Continue, and onStart after onStop, build a
 * new timer from timeRemaining, while the left and right arrows cancel the count and move to M12
 * or M13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity{

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags read below; the
     * count's sound and voice switches come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes the flag synchronously, so a later getSubscribeItemValueFromPref call sees
     * the new value at once.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same file as getPreferenceObject, so every edit made here is read back by
     * getSubscribeItemValueFromPref.
     */
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the count in seconds; it is multiplied by 1000 for the timer and by 10 for the
     * percentage arithmetic.
     */
    private int duration;

    /**
     * Shared by every click handler and timer: either flag makes the next onTick cancel the
     * running timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Remaining time in milliseconds as of the last tick that ran while not paused; the continue
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was still running, so onStart resumes it automatically but
     * never overrides a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    //TTS
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken when stepping back to M12; the other four values describe this
     * screen's exercise and are passed on to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //InfoClases
        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses; the count stays stopped until the user taps
        // continue.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P13.this);
            }
        });

        // The title, description and GIF are all read before any view or handler below uses them.
        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView tt = (TextView)findViewById(R.id.titulo);
        tt.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is ignored and the timer still
        // starts with no animation loaded.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {}

        ImageView tebuttonnn = (ImageView)findViewById(R.id.ejer13);
        tebuttonnn.setImageResource(R.drawable.ic_ejercicios);
        tebuttonnn.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView im = (ImageView)findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pausing before starting DetailActCls means onStop finds isPaused already set and leaves
        // resumeOnStart false, so coming back does not restart the count by itself.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banners
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the inner
        // checks find, and otherwise an ad is requested.
        if( getSubscribeItemValueFromPref( SubsActivity.monthlyId )){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref( SubsActivity.biyearlyId )){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref( SubsActivity.yearlyId )){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView txtPrepara = (TextView)findViewById(R.id.textPausa);
        txtPrepara.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer below is built with 40 * 1000 = 40000 and a second
        // argument of 100.
        duration  = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer( (duration * 1000), 100) {
            @Override
            public void onTick(long l) {
                // Example: with l = 20000, the text shows 20000 / 1000 = 20, and the bar gets
                // 20000 / (40 * 10) = 50, half of a full 100.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(l / 1000));
                    // remaining time as a percentage of the full duration
                    int p = (int)(l / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = l;
                }else{
                    //count is paused or cancelled by user
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the voice are on unless the user switched them off, because
                // each lookup defaults to true.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    //TTS
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Clears the bar, since the last tick can leave a small nonzero percentage behind.
                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next screen starts a fresh back stack.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Close
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; the dialog's exit button is the only path here
        // that leaves the routine.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = P13.this;
                new DialogCerrarRutina(P13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Pauses first so the count does not keep running while the share chooser is open.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)){
                    //TTS
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // The flags are cleared before the new timer exists, so its first tick updates the
                // display instead of cancelling itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //continue the exercise
                if (countDownTimer != null) {
                    // The old timer may still be live if no tick ran after the pause; cancelling
                    // it keeps two timers from updating the same views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so after a pause at 12340 ms the text resumes at 12
                // and the bar at 12340 / 400 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l / 1000));
                            int p = (int)(l / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = l;
                        }else{
                            //count is paused or cancelled by user
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        //TTS
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pause
        ImageView pause = (ImageView)findViewById(R.id.pausa);
        // Stops only the animation and raises the flag; the timer itself stops at its next tick,
        // and timeRemaining keeps the last value shown.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    //TTS
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //LEFT
        ImageView left = (ImageView)findViewById(R.id.left);
        // isCanceled makes any remaining tick cancel the timer, so onFinish cannot open M13 after
        // the move back to M12.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    //TTS
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //RIGHT
        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips the rest of the count and opens M13 directly, using finish() rather than
        // finishAffinity, so the activities below this one stay in the task.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    //TTS
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * On first launch resumeOnStart is false, so this only restarts the animation already started
     * in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the count is rebuilt from timeRemaining and the
            // continue phrase is spoken if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running count is marked for automatic resume; a count already paused or cancelled
     * stays as the user left it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly; it pauses and asks through the exit
     * dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Banner
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The null checks cover every lifecycle path after onCreate, because mBottomBanner is assigned
     * there whether or not the ad is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( mBottomBanner != null ){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if( mBottomBanner != null ){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mBottomBanner != null ){
            mBottomBanner.destroy();
        }

    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled and call finish and
     * startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it, and the count
            // then stays paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView txtclose = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button dialogButton = (Button)dialog.findViewById(R.id.buttonSalir);
            Button dialogButton2 = (Button)dialog.findViewById(R.id.buttonContinuar);

            txtclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set before finishing so that no pending tick can update the views or
            // reach onFinish after the user has chosen to leave.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });

            // Only dismisses the dialog; the count is not resumed until the activity's own
            // continue button is pressed.
            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
