/*
 * A 10-second "get ready" countdown screen shown before one exercise, with the exercise GIF from
 * assets, its title, and buttons to pause, resume, skip back or forward, share, open details, or
 * leave the routine. A CountDownTimer ticks every 100 ms and updates a text and a progress bar
 * while isPaused and isCanceled are both false; once either is set, the next tick cancels the
 * timer. Resuming builds a new timer from timeRemaining. When the countdown ends it may whistle
 * and speak the exercise name, then opens M7 and calls finishAffinity. onStop pauses a running
 * countdown and sets resumeOnStart so that onStart resumes it through the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        editor=pref.edit();
        return editor;
    }
    /**
     * Returns false when the key has never been stored, so a user with no saved purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes to disk synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
//--------------------------------------------------------------------------------------------------
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the timer total and the progress scale in onTick both derive
     * from it.
     */
    private  int duration;
    private android.content.SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, dialogs, info and share; the timer does not stop at once but cancels itself on
     * its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by skip or exit, so a tick that is still pending cancels instead
     * of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a live tick; the continue button starts a new timer
     * from it.
     */
    private long timeRemaining = 0l;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses here; the dialog object is not kept, and the countdown stays stopped
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno10 dialog = new DialogInfoClases5Nivel3Entreno10(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name read below for the animation and also passed to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//----------------------------------GIF---------------------------------------------

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole asset into memory because GifImageView takes a byte array; on
            // IOException nothing is set and the screen runs without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //------------------------------------------------------------------------------------
        ImageView rutinaImage = (ImageView) findViewById(R.id.ejer7);
        rutinaImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with red.
        rutinaImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoLinearLayout = findViewById(R.id.info);
        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
//----------------------------------------------------------------------------------------------

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks just set the same GONE again; when it is false an ad is
        // loaded whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 10 seconds, so the first timer runs 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Total of duration*1000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining ms to 0–100: 10000 ms gives 100,
                    // and 7350 ms gives 73 while the text shows 7350/1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }else{
                    // Cancelling here leaves timeRemaining at the last live value, so a later
                    // resume continues from that point.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so after the countdown Back does not return here.
                finishAffinity();
            }
        }.start();

//------------------------------------------------------------------------------------------

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds and shows the exit dialog in its constructor; the local variable is not
                // used again.
                final DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuarEjercicio = (ImageView) findViewById(R.id.continuar);
        continuarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces resuming by voice, and runs the same way when onStart triggers this
                // button after a stop.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the saved remainder rather than restarting the
                // old one. The old one is cancelled first.
                long time = timeRemaining;

                // Stops any earlier timer so two timers cannot both update the views and both open
                // M7.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate, rebuilt with the saved
                // remainder; a change to one must be made to both.
                countDownTimer = new CountDownTimer(time, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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
        ImageView pausarEjercicio = (ImageView) findViewById(R.id.pausa);
        pausarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; the flag makes its next tick call cancel.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView hacia_atras = (ImageView) findViewById(R.id.left);
        hacia_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the pending countdown so it cannot open M7 after this screen has
                // moved to M6.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Speaks the previous exercise's name because the user is going back to it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown end, only this activity is finished, not the whole
                // affinity.
                finish();
            }
        });
        ImageView hacia_adelante = (ImageView) findViewById(R.id.right);
        hacia_adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ends the countdown early and leads to the same M7 screen that the
                // countdown's end opens.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
//--------------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after a stop also plays the spoken
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resume; one the user had paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

//--------------------------------DIALOG EXIT RUTINA-------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the activity, and pauses the countdown
        // while it is open.
        final DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by the close or continue buttons or by tapping outside leaves isPaused
            // true; the countdown resumes only through the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Marks the countdown cancelled so a pending tick cannot open M7 after leaving
                    // for C5N3E10.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));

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

//--------------------------------------------------------------------------------------------------

    private void setUpBottomBanner(){
        // Marks DEVICE_ID as a test device in the ad request before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //load the AdView
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards activity lifecycle to the AdView so it resumes its ad refresh while visible.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
