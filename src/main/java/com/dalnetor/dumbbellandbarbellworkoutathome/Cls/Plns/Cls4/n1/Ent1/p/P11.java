/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, then starts a 45-second countdown that updates a text counter and a progress bar every
 * 100 ms. Pause, info, share, close and back only set isPaused, and the arrows also set
 * isCanceled; the running timer sees the flag and cancels itself on a later tick. Continuing
 * builds a fresh timer from the last recorded timeRemaining. When a countdown ends it may whistle
 * and speak the exercise name, then opens M11. Lifecycle callbacks stop and restart the countdown
 * and pass pause, resume and destroy on to the bottom ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

        private ProgressBar progressBar;
        private TextView textView;
        private SharedPreferences sharedPref;
        /**
         * Countdown length in seconds, set to 45 in onCreate. Both the start time (duration * 1000
         * ms) and the progress divisor (duration * 10) come from it, so changing it rescales both.
         */
        private int duration;
        private TTSManager ttsManager = null;
        /**
         * Set by every action that interrupts the countdown. The continue button clears it, and
         * onStart reaches that button through performClick.
         */
        private boolean isPaused = false;
        /**
         * Set when leaving for another screen, so the timer stops ticking and onStop does not
         * arrange a resume for an activity that is finishing.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left as of the last unpaused tick; continue restarts from this value, so a
         * resume can lag the real remaining time by up to one 100 ms tick.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when the countdown was running, so that onStart restarts it once; a
         * pause the user chose stays paused after returning.
         */
        private boolean resumeOnStart = false;
        private GifImageView gifImageView;
        private AdView mBottomBanner;
        /**
         * Spoken when moving to M10, while ejercicioName is spoken when moving to M11 by either
         * route.
         */
        String ejercicio0Name;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioVideo;
        String ejercicioGif;

        public static final String PREF_FILE = "MyPrfDB";
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * method to get persisted preference object
         * @return reference to the shared preference
         */
        private SharedPreferences getPreferenceObject() {
            // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags under the
            // keys defined in SubsActivity.
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        /**
         * method to get the persisted preference object in edit mode
         * @return reference to the shared preference object in edit mode
         */
        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }

        /**
         * Keys that were never saved read as false, so a missing subscription flag counts as not
         * subscribed and the banner loads.
         */
        public boolean getSubscribeItemValueFromPref(String itemKey) {
            return getPreferenceObject().getBoolean(itemKey, false);
        }

        public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {
            SharedPreferences.Editor editor = getPreferenceEditObject();
            editor.putBoolean(itemKey, itemValue);
            // commit() writes synchronously and blocks the caller until the file is written,
            // unlike apply().
            editor.commit();
        }


    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets no callback that clears isPaused, so unless its own code
                    // restarts things the countdown resumes only through the continue button or
                    // onStart.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases4Nivel1Entreno1(P11.this);
                }
            });

            ejercicio0Name = getResources().getString(R.string.z64);
            ejercicioName = getResources().getString(R.string.z33);
            ejercicioDesc = getResources().getString(R.string.Desc_z33);
            ejercicioVideo = "R4repvKqAmw";
            // Asset file name; it is read below for the animation and also forwarded to
            // DetailActCls as the "gif" extra.
            ejercicioGif = "z33.gif";

            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            // GifImageView
            gifImageView =  findViewById(R.id.gifImageView);
            // The whole GIF is read into memory before playback. If the asset cannot be opened,
            // the exception is swallowed and the view shows no animation, while the rest of the
            // screen still works.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

            ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
            ejer11.setImageResource(R.drawable.ic_ejercicios);
            ejer11.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView image = (ImageView) findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_04);

            // Final locals captured by the info listener below as the extras it sends to
            // DetailActCls.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Opening the detail screen pauses the countdown; onStop then finds isPaused
                    // already set, so no automatic resume follows when the user comes back.
                    isPaused = true;

                    Intent intent = new Intent(P11.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

            // Hide the bottom banner for subscribers, otherwise set it up and load it
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only the monthlyId flag decides the outcome: when it is true the banner is hidden,
            // and the nested biyearly and yearly checks only hide it again. When it is false the
            // ad loads, whatever the other two flags hold.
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


            TextView textPausa = (TextView) findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);


            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Fixed 45-second exercise length.
            duration = Integer.parseInt("45");

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A 180-degree rotation flips the bar, so it drains from the opposite side.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 45 s becomes 45000 ms, counted down in 100 ms ticks.
            long temTime = duration * 1000;

            countDownTimer = new CountDownTimer(temTime, 100) {

                public void onTick(long millisUntilFinished) {

                    // Pausing or leaving only sets these flags, and the timer then cancels itself
                    // on its next tick, at most about 100 ms after a flag is set.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Percentage of the full duration still left: with duration 45 the divisor
                        // is 450, so 45000 ms gives 100, 22500 ms gives 50 and anything under 450
                        // ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                public void onFinish() {
                    // Whistle ("pito") and voice ("voz") both default to on when the preference
                    // was never saved.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicioName0 = ejercicioName;
                        ttsManager.initQueue(ejercicioName0);
                    }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(P11.this, M11.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it that share its
                    // affinity, whereas the arrow buttons call finish and close only this one.
                    finishAffinity();
                }

            }.start();

            ImageView imageCerrar = (ImageView) findViewById(R.id.buttonClose);
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows first, then the GIF stops and the pause flag is set; only
                    // its exit button leaves the screen.
                    new DialogCerrarRutina(P11.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
            imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Announces the resume before the timer restarts.
                    if(sharedPref.getBoolean("voz", true)){
                        String txt = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(txt);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // A new timer is needed because the old one has already cancelled itself after
                    // seeing isPaused.
                    long temTime = timeRemaining;

                    // Cancelling any earlier timer keeps two timers from updating timeRemaining
                    // and the progress bar at the same time, for example after a double tap on
                    // continue.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer. Progress is still divided by
                    // the full duration, so resuming with 20000 ms left shows 44 and the bar
                    // continues from where it stopped.
                    countDownTimer = new CountDownTimer(temTime, 100) {
                        public void onTick(long millisUntilFinished) {

                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicioName0 = ejercicioName;
                                ttsManager.initQueue(ejercicioName0);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(P11.this, M11.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
            imagePausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Pausing only stops the GIF and sets the flag; timeRemaining keeps the value
                    // from the last tick, and continue resumes from it.
                    isPaused = true;

                    if ( sharedPref.getBoolean("voz", true) ) {
                        String txt = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(txt);
                    }

                }
            });

            ImageView imageLeft = (ImageView) findViewById(R.id.left);
            imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags make the running timer cancel itself and keep onStop from
                    // arranging a resume while this screen closes.
                    isPaused = true;
                    isCanceled = true;

                    if(sharedPref.getBoolean("voz", true)){
                        String ejercicioName0 = ejercicio0Name;
                        ttsManager.initQueue(ejercicioName0);

                    }

                    // The left and right buttons replace this screen with M10 or M11 respectively,
                    // with no transition animation.
                    Intent intent = new Intent(P11.this, M10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView imageRight = (ImageView) findViewById(R.id.right);
            imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;

                    if(sharedPref.getBoolean("voz", true)){
                        String ejercicioName0 = ejercicioName;
                        ttsManager.initQueue(ejercicioName0);
                    }

                    Intent intent = new Intent(P11.this, M11.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate has
        // already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler means the restart speaks the resume prompt when voice
            // is on and counts down from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resume; a paused or cancelled
        // screen stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick, so no tick runs after
            // the screen stops.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation built and shown in its constructor, so callers only create an instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, and the countdown stays
            // paused afterwards.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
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
                    // Setting isCanceled first keeps onStop from marking the countdown for resume;
                    // the screen then finishes and C4N1E1 is opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C4N1E1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called from onCreate only when the monthlyId flag is false.
     */
    private void setUpBottomBanner() {
            // Create an ad request. Check your logcat output for the hashed device ID to
            // get test ads on a physical device.
            AdRequest adRequest =
                    new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            // The request names DEVICE_ID as a test device, so that device is served test ads.
            mBottomBanner.loadAd(adRequest);
            // The listener is attached after loadAd, and both callbacks are empty, so load and
            // close events have no effect on the screen.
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
            // The banner field is assigned in onCreate whether the banner is hidden or loaded, so
            // a hidden banner is paused and resumed as well.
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
                // Releases the ad view's resources once the activity is destroyed.
                mBottomBanner.destroy();
            }
        }

}
