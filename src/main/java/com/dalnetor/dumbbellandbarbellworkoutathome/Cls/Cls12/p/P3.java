/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, plays the exercise GIF
 * from assets, and counts down 40 seconds on a progress bar before opening M3. Control runs
 * through a CountDownTimer that ticks every 100 ms. The pause, continue, close, share, info, back
 * and skip actions only set the shared isPaused and isCanceled flags, and the next tick cancels
 * the running timer when it sees one. Continuing builds a fresh timer from timeRemaining, the
 * value stored by the last unpaused tick. onStop and onStart pause and later resume a running
 * countdown through resumeOnStart, and the bottom ad banner is requested only when no subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags checked in onCreate; the mode
     * value 0 used in the getters is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Passed to AdRequest.Builder.addTestDevice each time setUpBottomBanner builds a request.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID"; /*devise id is  for testing */

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key,boolean newvalue){
        getPreferenceEditObject().putBoolean(key,newvalue).commit();
    }

    //Exercise info
    String ejercicio0Name;
    /**
     * Exercise data set once in onCreate. ejercicio0Name is spoken when going back to M2, and
     * ejercicioName is spoken when the timer finishes or the user skips to M3.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    //Gif-Animation
    private GifImageView gifImageView;

    //CountDown
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to a
     * progress value from 0 to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused makes the next tick cancel the timer, and continuar clears it. isCanceled marks
     * that the screen is being left. Either flag keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false,isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z47);
        ejercicioName = getResources().getString(R.string.z48);
        ejercicioDesc = getResources().getString(R.string.Desc_z48);
        // Asset name read into memory below; the video id travels to DetailActCls with the other
        // exercise extras.
        ejercicioGif = "z48.gif";
        ejercicioVideo = "8BLeDR1QCwc";


        TextView tView = (TextView)findViewById(R.id.titulo);
        tView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Starts the animation on the GifImageView

        byte[] bytes= null;
        try {
            // The whole GIF is read into a byte array. If opening or reading fails, the exception
            // is swallowed and the view shows no animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //ICON3
        ImageView itemIcon = findViewById(R.id.ejer3);
        itemIcon.setImageResource(R.drawable.ic_ejercicios);
        itemIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image
        ImageView imageGadget = findViewById(R.id.image);
        imageGadget.setImageResource(R.drawable.clases_12);

        //bundle infos:
        final String title=ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout linearInfoEx = findViewById(R.id.info);
        linearInfoEx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving means onStop sees it and schedules no resume, so
                // on return the countdown stays paused until continuar is tapped.
                isPaused = true;
                Intent detailIntent = new Intent(P3.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // The banner is requested only here, so a subscriber never triggers an ad request; the
            // hidden view still receives the lifecycle calls further down.
            setUpBottomBanner();
        }
















        //ContdownTimer
        //Bottom-Navigation Text
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //CountDown
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so duration2 below is 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, which mirrors the direction in which it shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager(); //TTS Script
        // One TTSManager serves every spoken cue on this screen; initQueue is given the text to
        // say.
        ttsManager.init(this); //TTS Script


        //don't use milisecond here!!!
        final long duration2 = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the dialog opens and is not resumed when it
                // closes.
                DialogInfoClases12NoEquip alert = new DialogInfoClases12NoEquip(P3.this);
            }
        });

        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works lazily: the buttons only set flags, and the first tick that sees
                // one cancels this timer, so up to one more tick interval passes first.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0..100. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50. The label shows whole seconds
                    // rounded down, so 19999 ms shows 19.
                    int progress =(int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so a resume restarts from the last value
                    // shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice cues default to on when the user has never set these
                // preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS Script
                if (sharedPref.getBoolean("voz", true)) {
                    String eName =ejercicioName;
                    ttsManager.initQueue(eName);
                }


                progressBar.setProgress(0);
                Intent nextIntent = new Intent(P3.this, M3.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so back from M3 does not return to earlier screens of that affinity.
                finishAffinity();
            }
        }.start();


        //Button-Click
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //neues Dialog
                DialogCerrarRutina alert = new DialogCerrarRutina(P3.this);
                // The dialog is built and shown by its constructor, and the countdown pauses while
                // it is open.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView showButton = findViewById(R.id.buttonShare);
        showButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share text goes through the system chooser; the countdown stays paused after
                // returning.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //TTS Script
                if (sharedPref.getBoolean("voz", true)) {
                    String eName =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(eName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the current timer first keeps two timers from ticking at once when
                // continuar is tapped repeatedly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining rather than duration2, so the bar and label continue
                // where the last unpaused tick left them. Its callbacks repeat the first timer's,
                // so finishing behaves the same.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =(int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        //TTS Script
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String eName =ejercicioName;
                            ttsManager.initQueue(eName);
                        }


                        progressBar.setProgress(0);
                        Intent nextIntent = new Intent(P3.this, M3.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only sets the flag; the running timer stops at its next tick, and
                // timeRemaining keeps its last value for continuar.
                isPaused = true;

                //TTS Script
                if (sharedPref.getBoolean("voz", true)) {
                    String eName =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(eName);
                }

            }
        });

        //To previous exercise
        ImageView vorig = findViewById(R.id.left);
        vorig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the next tick cancel the timer and
                // keeps onStop from scheduling a resume while this activity finishes.
                isCanceled = true;


                //TTS Script
                if (sharedPref.getBoolean("voz", true)) {
                    String eName =ejercicio0Name;
                    ttsManager.initQueue(eName);
                }


                Intent previousIntent = new Intent(P3.this, M2.class);
                startActivity(previousIntent);
                overridePendingTransition(0, 0);
                // Unlike finishAffinity at the end of the timer, finish closes only this screen.
                finish();
            }
        });

        //To next exercise
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping ahead speaks the same name and opens the same M3 screen as the timer's
                // finish, but plays no whistle.
                isCanceled = true;

                //TTS Script
                if (sharedPref.getBoolean("voz", true)) {
                    String eName =ejercicioName;
                    ttsManager.initQueue(eName);
                }


                Intent nextIntent = new Intent(P3.this, M3.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /* Life-Control GifImageView
     * onStop und onStart
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown paused by onStop resumes, one the user paused stays
        // paused.
        gifImageView.startAnimation();
        // False on the first start, because onCreate already started the timer; true only after
        // onStop interrupted a running countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so a resume also speaks the resume cue when voice is
            // on and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or canceled is left alone,
        // so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; leaving goes through the
        // dialog's exit button.
        DialogCerrarRutina alert = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Dialog close routine
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as a side effect of construction; as an inner class it
         * reaches the activity's flags and methods directly.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown waits for continuar on
                    // the main screen.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while the activity finishes
                    // and Cl12Act opens in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl12Act.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /////// AdMob Banner //////

    private void setUpBottomBanner() {
        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout without the banner view; when the view exists, it gets
        // these calls even for subscribers, whose banner is only hidden.
        if (mBottomBanner !=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the AdView's resources when the activity ends.
        if (mBottomBanner !=null)
            mBottomBanner.destroy();
    }


}
