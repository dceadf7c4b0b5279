/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and animated GIF,
 * counts down 60 seconds with a text readout and a progress bar, and on finish opens M4. The right
 * arrow also opens M4, and the left arrow opens M3. Pause, resume, the info and share buttons, the
 * close dialog and the lifecycle methods work together through the shared isPaused, isCanceled and
 * timeRemaining fields: a tick that sees either flag cancels its own timer, and resuming builds a
 * new timer from timeRemaining. Spoken cues and a whistle follow the "voz" and "pito" default
 * preferences, and ads are requested unless a subscription flag stored in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step, locked to portrait orientation. Each navigation path ends
 * this activity, either with finish() or with finishAffinity().
 */
public class P4 extends AppCompatActivity {



    /**
     * Interstitial shown only when the user leaves through the close dialog's exit button. After
     * the ad is closed, its listener requests the next one.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription file with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Reads a subscription flag, with false as the default. An item never saved therefore counts
     * as not subscribed, and the ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        return getPreferenceObject().getBoolean(ITEM_KEY, false);
    }

    /**
     * Uses commit(), so the write is done synchronously before this method returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {

        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }

    /**
     * Device id passed to addTestDevice on every ad request made by this screen.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Default shared preferences, read only for the "pito" (whistle) and "voz" (voice)
         * switches. Both default to true.
         */
        private SharedPreferences sharedPref;
        /**
         * Timer length in seconds, set to 60 in onCreate. It stays the divisor for the progress
         * bar even after a resumed timer starts with less time.
         */
        private int duration;
        private ProgressBar progressBar;
        private TextView textView;
        private TTSManager ttsManager = null;
        /**
         * Set by every pause-like action: the info, share and close buttons, the pause button,
         * back, and onStop. The next tick then sees it and cancels the running timer.
         */
        private boolean isPaused = false;//TIMER
        /**
         * Set only when leaving the screen (left, right, or the dialog's exit), so any timer still
         * running cancels itself on its next tick.
         */
        private boolean isCanceled = false;//TIMER
        /**
         * Milliseconds left at the last tick that was not paused. The continue button restarts the
         * countdown from this value.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop when the countdown was running, so that onStart can resume it
         * automatically.
         */
        private boolean resumeOnStart = false;

        private GifImageView gifImageView;

        /**
         * Held as fields so that the timer's finish handler and the arrow buttons can speak the
         * current or previous exercise name.
         */
        String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;//Atrás-Adelante

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            ImageView buttonInfoClases = findViewById (R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Stops the animation and flags a pause before the info dialog opens, so the
                    // countdown does not keep running behind it.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    new DialogInfoClases6Nivel1Entreno5(P4.this);

                }

            });

            // Name spoken when the user goes back to the previous exercise with the left arrow.
            ejercicio0Name = getResources().getString(R.string.z78);

            ejercicioName = getResources().getString(R.string.z01);
            ejercicioDesc = getResources().getString(R.string.Desc_z01);
            ejercicioGif = "z01.gif";
            ejercicioVideo = "qcRAk5ydfu0";

            final TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // Reads the GIF asset in full into a byte array. If the asset cannot be read, the
            // IOException is ignored and the view is left without an animation.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) { }

            final ImageView ejer4 = findViewById(R.id.ejer4);
            ejer4.setImageResource(R.drawable.ic_ejercicios);
            ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            final ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_06);

            // Final copies of the exercise data, so the anonymous click listener below can capture
            // them.
            final String titulo2 = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            LinearLayout linearLayoutInfo = findViewById(R.id.info);
            linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // Passes the title, description, GIF asset name and video id to the detail
                    // screen. The countdown stays paused until the continue button is pressed.
                    Intent intent = new Intent(P4.this, DetailActCls.class);
                    intent.putExtra("titulo",titulo2);
                    intent.putExtra("desc",desc);
                    intent.putExtra("gif",gif);
                    intent.putExtra("video",video);
                    startActivity(intent);
                }
            });

            // BANNER
            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // The banner is hidden when the monthly subscription flag is set. Otherwise an ad
            // request is started through setUpBottomBanner.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                // SHOW THE AD !!!
                setUpBottomBanner();
            }

            final TextView textPausa = (TextView)findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);
//TIMER
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Parses a constant, so duration is always 60 and the first timer runs for 60000 ms.
            duration =Integer.parseInt("60") ;

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotated 180 degrees, so the bar drains in the opposite visual direction as progress
            // drops.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            // Created before the timer starts, because the finish handler and the buttons queue
            // speech on it.
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // Ticks every 100 ms for duration * 1000 ms. The anonymous subclass is repeated almost
            // exactly in the continue listener.
            countDownTimer = new CountDownTimer(duration * 1000 ,100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates the value, so 59999 ms shows "59", and the
                        // last second before finishing shows "0".
                        textView.setText("" + millisUntilFinished / 1000);
                        // Scales the remaining time by duration * 10, which is 600. For example,
                        // 60000 ms gives 100, 30000 ms gives 50, and 599 ms gives 0.
                        int c=(int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(c);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // A pause or cancel does not stop this timer directly; the next tick
                        // notices the flag and cancels it, and timeRemaining keeps the value from
                        // the tick before.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // The whistle and then the exercise name are played before the next screen
                    // opens.
                    if (sharedPref.getBoolean("pito",true)){
                        SoundPool.playWhistle(getApplicationContext());}

                    if (sharedPref.getBoolean("voz",true)){
                        String sn = ejercicioName;
                        ttsManager.initQueue(sn);}

                    progressBar.setProgress(0);

                    // Moves on to M4 with no transition animation. finishAffinity() then closes
                    // this activity together with the activities below it in the same task
                    // affinity.
                    Intent intent = new Intent(P4.this, M4.class);
                    startActivity(intent);
                    overridePendingTransition( 0, 0);
                    finishAffinity();
                }

            }.start();

//BUTTON CLOSE
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the exit confirmation and pauses both the animation and the countdown
                    // while it is open.
                    new DialogCerrarRutina(P4.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

//BUTTON SHARE
            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // Sends the app's store page link as plain text through the system chooser,
                    // after pausing the countdown.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

            final ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speaks the resume phrase. onStart's automatic resume also comes through
                    // here, so it speaks this phrase too.
                    if (sharedPref.getBoolean("voz",true)){
                        String sn = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn);}

                    // Starts a fresh timer from the saved timeRemaining. The old one is cancelled
                    // first.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled= false;
                    // Cancels any timer still alive before a new one is created, so two timers
                    // cannot update the same views.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer starts from the last saved timeRemaining. Because progress is
                    // still divided by the full duration, the bar continues from where it was: for
                    // example, 25000 ms left resumes at 41.
                    countDownTimer = new CountDownTimer(timeRemaining ,100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText("" + millisUntilFinished / 1000);
                                // Uses the same scale as the first timer, so progress stays in
                                // step with the original 60-second length.
                                int c=(int) (millisUntilFinished/(duration*10));
                                progressBar.setProgress(c);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {

                            if (sharedPref.getBoolean("pito",true)){
                                SoundPool.playWhistle(getApplicationContext());}
                            if (sharedPref.getBoolean("voz", true)) {
                                String sn = ejercicioName;
                                ttsManager.initQueue(sn);
                            }

                            progressBar.setProgress(0);
                            // Same finish path as the first timer: sound cues, an empty bar, then
                            // M4 with the other activities of this affinity finished.
                            Intent intent = new Intent(P4.this, M4.class);
                            startActivity(intent);
                            overridePendingTransition( 0, 0);
                            finishAffinity();

                        }

                    }.start();
                }
            });

            final ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Only sets the flag. The running timer cancels itself on its next tick, at
                    // most 100 ms later.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz",true)){
                        String sn = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sn);}
                }
            });

          final ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Setting both flags makes any running timer cancel itself on its next tick
                    // after this activity is gone.
                    isPaused = true;
                    isCanceled= true;
                    if (sharedPref.getBoolean("voz",true)){
                        String sn = ejercicio0Name;
                        ttsManager.initQueue(sn);}

                    // Goes back to the previous exercise, M3. Only this activity is finished,
                    // unlike the timer finish path.
                    Intent intent = new Intent(P4.this, M3.class);
                    startActivity(intent);
                    overridePendingTransition( 0, 0);
                    finish();

                }

            });

            final ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Skips ahead to M4 and speaks the current exercise name, matching the
                    // announcement made at natural completion.
                    isPaused = true;
                    isCanceled= true;
                    if (sharedPref.getBoolean("voz",true)){
                        String sn = ejercicioName;
                        ttsManager.initQueue(sn);}

                    Intent intent = new Intent(P4.this, M4.class);
                    startActivity(intent);
                    overridePendingTransition( 0, 0);
                    finish();

                }

            });

//INSTITIAL AD********************
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId (getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    //Load the next interstitial.
                    requestNewInterstitial();
                }
            });
            // Start loading the ad for the next interstitial.
            requestNewInterstitial();

        }



        @Override
        protected void onStart() { super.onStart();
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                // Resumes through the continue button's listener, which builds a fresh timer from
                // timeRemaining.
                findViewById(R.id.continuar).performClick();
            }}

        @Override
        protected void onStop() { super.onStop();
            // Only a running countdown is marked for auto-resume. A countdown the user paused
            // stays paused after returning.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                // Cancels the timer directly rather than waiting for a tick, since the activity is
                // no longer visible.
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();}

//Exit
        @Override
        public void onBackPressed() {
            // Back does not leave at once; it opens the same confirmation dialog as the close
            // button and pauses the countdown.
            new DialogCerrarRutina(P4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Builds and shows a confirmation dialog as soon as it is constructed. The dialog has no
         * title, uses a transparent window background, and can be cancelled.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);

                final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
                final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
                // The close icon and the continue button only dismiss the dialog. The countdown
                // stays paused until the screen's continue button is pressed.
                buttonCerrar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                buttonSalir.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Finishes this affinity's activities and returns to the workout overview,
                        // Clase6Nivel1Entreno5.
                        finishAffinity();

                        startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));

                        // The interstitial is shown only when the monthly subscription flag is
                        // false, matching the banner rule in onCreate.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            // SHOW THE AD !!!
                            mInterstitialAd.show();
                        }

                        // Set after leaving, so a timer tick still pending cancels its timer
                        // instead of updating the views.
                        isCanceled= true;

                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        }

        //***********************************************************************
        // BANNER
        //***********************************************************************
        private AdView mBottomBanner;

        /**
         * Called only when the banner is to be shown. The request starts loading the ad in the
         * background, and the listener callbacks are left empty.
         */
        private void setUpBottomBanner() {

            // actual request
            AdRequest adRequest1;

            adRequest1 = new AdRequest.Builder()
                    .addTestDevice (DEVICE_ID)
                    .build();

            // Start loading the ad in the background.
            mBottomBanner.loadAd(adRequest1);

            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdClosed() {}
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // The null checks guard against mBottomBanner not having been assigned yet, in case
            // onCreate did not get as far as assigning it.
            if (mBottomBanner != null) {
                mBottomBanner.resume();}
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();}
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mBottomBanner != null) {
                mBottomBanner.destroy();}
        }

        //INTERSTICIAL AD
        private void requestNewInterstitial() {
            // Builds a fresh request each time. It runs once in onCreate and again after every
            // closed interstitial, so an ad is already loading for the next exit.
            AdRequest adRequest1;

            adRequest1 = new AdRequest.Builder()
                    .addTestDevice (DEVICE_ID)
                    .build();

            mInterstitialAd.loadAd(adRequest1);

        }
    }
