/*
 * Runs one timed step of a workout routine: a 25-second countdown with a looping exercise GIF, a
 * draining progress bar and optional whistle and spoken cues, after which M3 is opened and
 * finishAffinity closes this activity and those beneath it. The countdown is a CountDownTimer
 * whose ticks check the shared isPaused and isCanceled flags. Most pause sources (pause, info,
 * share, close dialog, back) only set a flag, and the next tick then cancels the timer, leaving
 * timeRemaining at the last ticked value. Continuing, by button or from onStart after onStop
 * stopped a running timer, builds a fresh timer from timeRemaining. The left and right buttons
 * jump to M2 or M3, and subscription flags kept in SharedPreferences decide whether the bottom ad
 * banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity has one countdown at a time in countDownTimer; the continue handler cancels and
 * replaces it, so timer state lives in the fields below rather than in the timer object.
 */
public class P3 extends AppCompatActivity {
        String ejercicioName;
        String ejercicio0Name;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        ImageView ejer8;
        ImageView ejer9;
        ImageView ejer10;
        ImageView ejer11;
        ImageView ejer12;
        ImageView ejer13;
        ImageView ejer14;
        ImageView ejer15;
        private GifImageView gifImageView;
        private TTSManager ttsManager = null;
        /**
         * Set by pause, info, share, close and back; a running tick that sees it true cancels its
         * own timer, and only the continue handler clears it again.
         */
        private boolean isPaused = false;
        /**
         * Set when the screen is left by the arrows or the exit button, so that any still-running
         * tick cancels itself instead of updating views.
         */
        private boolean isCanceled = false;
        private ProgressBar progressBar;
        /**
         * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its
         * new timer from this value.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when it had to stop a running countdown, so onStart knows to resume
         * it.
         */
        private boolean resumeOnStart = false;
        private TextView textView;
        /**
         * Countdown length in seconds; also the divisor base for converting remaining milliseconds
         * into a 0 to 100 progress value.
         */
        private int duration;
        private SharedPreferences sharedPref;

        private AdView mBottomBanner;
        /**
         * Passed to addTestDevice when the banner's ad request is built.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Preference file holding the subscription flags; it is opened with mode 0, which is
         * Context.MODE_PRIVATE.
         */
        public static final String PREF_FILE = "MyPrfDB";
        private SharedPreferences getPreferenceObject()
        {
            return getApplicationContext().getSharedPreferences(
                    PREF_FILE, 0);
        }
        private SharedPreferences.Editor getPreferenceEditObject()
        {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(
                    PREF_FILE, 0);
            return pref.edit();
        }
        /**
         * Returns the stored flag for a subscription id, or false when nothing was ever saved
         * under it, so a new install counts as unsubscribed.
         */
        public boolean getSubscribeItemValueFromPref(String sku)
        {
            SharedPreferences pref = getPreferenceObject();
            return pref.getBoolean(sku, false);
        }
        /**
         * Stores a subscription flag; commit writes synchronously, and its success result is
         * ignored.
         */
        public void saveSubscribeItemValueToPref(String sku,boolean value)
        {
            SharedPreferences.Editor edit = getPreferenceEditObject();
            edit.putBoolean(sku,value);
            edit.commit();
        }

        /**
         * Builds the whole screen: fixed exercise data, views, banner choice, the initial
         * 25-second timer and every button handler, with the timer started before the handlers are
         * attached.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused = true;
                            // Constructing the dialog object is enough to show it; the reference
                            // is not used afterwards, and isPaused lets the next tick stop the
                            // countdown.
                            DialogInfoClases6Nivel2Entreno21 clasesDialog = new DialogInfoClases6Nivel2Entreno21(P3.this);
                        }
                    });

            // ejercicio0Name is spoken when the left arrow goes back to M2, and ejercicioName when
            // moving on to M3 or when the countdown ends.
            ejercicio0Name = getResources().getString(R.string.z63);
            ejercicioName = getResources().getString(R.string.z78);
            ejercicioDesc = getResources().getString(R.string.Desc_z78);
            // The GIF is loaded by this file name from the app assets and is also passed to the
            // detail screen.
            ejercicioGif = "z78.gif";
            ejercicioVideo = "P4JLDGwpY1w";

            ejer8 = (ImageView)findViewById(R.id.ejer8);
            ejer8.setVisibility(View.GONE);
            ejer9 = (ImageView)findViewById(R.id.ejer9);
            ejer9.setVisibility(View.GONE);
            ejer10 = (ImageView)findViewById(R.id.ejer10);
            ejer10.setVisibility(View.GONE);
            ejer11 = (ImageView)findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
            ejer12 = (ImageView)findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
            ejer13 = (ImageView)findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
            ejer14 = (ImageView)findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
            ejer15 = (ImageView)findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);

            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // The asset is read fully into memory and handed to the GIF view as bytes; if it
            // cannot be opened, the IOException is dropped and setup carries on.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }

            ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
            ejer3.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN keeps the drawable's shape (its alpha) and paints it entirely in colorRojo.
            ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                    PorterDuff.Mode.SRC_IN);

            ImageView image = (ImageView) findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_06);
            // Final copies so the anonymous click listener below can capture them.
            final String title = ejercicioName;
            final String description = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            final LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting isPaused means the countdown stays stopped after returning
                            // from the detail screen, because onStop then sees it paused and does
                            // not schedule an auto-resume.
                            gifImageView.stopAnimation();
                            isPaused = true;
                            Intent intent = new Intent(P3.this, DetailActCls.class);
                            intent.putExtra("titulo", title);
                            intent.putExtra("desc", description);
                            intent.putExtra("gif", gif);
                            intent.putExtra("video", video);
                            startActivity(intent);
                        }
                    });

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Any one of the three subscription flags being true hides the banner; only when all
            // are false is an ad requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
            }else{


                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }else{

                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                        mBottomBanner.setVisibility(View.GONE);
                    }else{
                        setUpBottomBanner();
                    }

                }
            }

            TextView textPausa = (TextView) findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // The default shared preferences hold the sound settings "pito" (whistle) and "voz"
            // (voice), and both count as enabled when never set.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String temps = "25";
            // The duration comes from a fixed string, so it is always 25 seconds here.
            duration = Integer.parseInt(temps);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotated so the bar, which drains as time passes, empties toward the opposite end
            // from its default.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 25 × 1000 = 25000 ms of countdown, ticking every 100 ms.
            long millisInFuture = duration * 1000;
            long countDownInterval = 100;

            // Initial countdown, started immediately; the continue handler rebuilds an identical
            // timer from timeRemaining, so changes to tick or finish behaviour must be made in
            // both places.
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A paused or cancelled screen makes the timer cancel itself on its next tick
                    // instead of updating, so timeRemaining keeps the value from the last live
                    // tick.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Divides by duration × 10 to turn milliseconds into a percentage: with 25
                        // s, 25000 / 250 = 100 at the start and 12500 / 250 = 50 halfway. The
                        // seconds label truncates, so 24950 ms shows "24".
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }else{
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // The finish cues are chosen independently: the whistle if "pito" is on, then
                    // the exercise name spoken if "voz" is on.
                    if (sharedPref.getBoolean("pito", true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)){
                        String textToSpeech = P3.this.ejercicioName;
                        ttsManager.initQueue(textToSpeech);
                    }
                    progressBar.setProgress(0);
                    // On completion the next step M3 opens without a transition animation, and
                    // finishAffinity closes this activity together with those beneath it in the
                    // task.
                    Intent i = new Intent(P3.this, M3.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finishAffinity();

                }
            }.start();

            //BOTON CERRAR
            ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
            closeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog shows itself from its constructor; isPaused makes the
                            // running countdown stop on its next tick.
                            DialogCerrarRutina clasesDialog = new DialogCerrarRutina(P3.this);
                            gifImageView.stopAnimation();
                            isPaused = true;
                        }
                    });

            ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
            shareButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused = true;
                            // Shares a fixed plain-text message through the system chooser; the
                            // countdown is paused first.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "Share with"));
                        }
                    });

            //BOTON CONTINUAR
            final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
            // Resumes the countdown: it clears both flags and replaces any existing timer with a
            // new one that runs for timeRemaining. onStart also triggers it through performClick.
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The resume cue is spoken before restarting, so a resume triggered by
                            // onStart also speaks it when "voz" is on.
                            if (sharedPref.getBoolean("voz", true)){
                                String textToSpeech = getResources().getString(R.string.sn_weiter);
                                ttsManager.initQueue(textToSpeech);
                            }
                            gifImageView.startAnimation();
                            isPaused = false;
                            isCanceled = false;

                            // A new CountDownTimer is needed because a cancelled one cannot
                            // continue; starting from timeRemaining, say 12300 ms, it shows "12"
                            // and progress 49 on its first tick.
                            long millisInFuture = timeRemaining;
                            long countDownInterval = 100;

                            // Cancelling the old timer first keeps two timers from ticking against
                            // the same views and timeRemaining.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Same tick and finish logic as the initial timer, except that its
                            // length is the remaining time while progress is still scaled by the
                            // full duration, so the bar continues from where it stopped.
                            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (!isPaused && !isCanceled) {
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        int progress = (int) (millisUntilFinished / (duration*10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                    }else{
                                        cancel();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (sharedPref.getBoolean("pito", true)){
                                        SoundPool.playWhistle(getApplicationContext());
                                    }
                                    if (sharedPref.getBoolean("voz", true)) {
                                        String textToSpeech = P3.this.ejercicioName;
                                        ttsManager.initQueue(textToSpeech);
                                    }
                                    progressBar.setProgress(0);

                                    Intent i = new Intent(P3.this, M3.class);
                                    startActivity(i);
                                    overridePendingTransition(0,0);
                                    finishAffinity();
                                }
                            }.start();
                        }
                    });

            //BOTON PAUSA

            final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
            // Pausing only stops the GIF and sets isPaused; the timer itself is cancelled by its
            // next tick.
            buttonPausa.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gifImageView.stopAnimation();
                            isPaused = true;

                            if (sharedPref.getBoolean("voz", true)){
                                String textToSpeech = getResources().getString(R.string.sn_pause);
                                ttsManager.initQueue(textToSpeech);
                            }

                        }
                    });

            //BOTON IZQ
            final ImageView left = (ImageView) findViewById(R.id.left);
            // Goes back to M2; both flags are set so the still-running timer cancels itself and
            // cannot reach onFinish and open M3 after leaving.
            left.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With isPaused already true, onStop will not set resumeOnStart while
                            // this activity finishes.
                            isPaused = true;
                            isCanceled = true;


                            if (sharedPref.getBoolean("voz", true)){
                                String textToSpeech = P3.this.ejercicio0Name;
                                ttsManager.initQueue(textToSpeech);
                            }

                            Intent i = new Intent(P3.this, M2.class);
                            startActivity(i);
                            overridePendingTransition(0,0);
                            finish();
                        }
                    });

            //BOTON DER
            final ImageView right = (ImageView) findViewById(R.id.right);
            // Skips ahead to M3 the same way, using finish rather than finishAffinity as the
            // timer's end does.
            right.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPaused = true;
                            isCanceled = true;

                            if (sharedPref.getBoolean("voz", true)){
                                String textToSpeech = P3.this.ejercicioName;
                                ttsManager.initQueue(textToSpeech);
                            }

                            Intent i = new Intent(P3.this, M3.class);
                            startActivity(i);
                            overridePendingTransition(0,0);
                            finish();
                        }
                    });
        }
        /**
         * Restarts the GIF on every start, and resumes the countdown by simulating a tap on
         * continue only when onStop had stopped it while running.
         */
        @Override
        protected void onStart() {
            super.onStart();
            gifImageView.startAnimation();
            // The flag is cleared before the click so a later start does not resume twice.
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }
        /**
         * When the screen is hidden while counting, the timer is cancelled directly and
         * resumeOnStart records that it should come back; an already paused or cancelled countdown
         * stays as it is.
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
         * The back key does not call super, so it never leaves the screen directly; it pauses and
         * shows the exit dialog instead.
         */
        @Override
        public void onBackPressed() {
            DialogCerrarRutina clasesDialog = new DialogCerrarRutina(P3.this);
            gifImageView.stopAnimation();
            isPaused=true;
        }
        /**
         * Builds and shows the exit confirmation dialog from its constructor; it has no other
         * members.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so back or an outside tap also dismisses it; dismissing in any way
                // leaves the countdown paused until continue is pressed.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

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
                // Exiting marks the screen cancelled so a pending tick cannot update it, finishes
                // this activity and opens Clase6Nivel2Entreno21.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCanceled = true;
                        finish();
                        Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class);
                        startActivity(i);
                    }
                });
                // Like the close icon, this only dismisses the dialog and does not restart the
                // countdown.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }


        /**
         * Loads a banner ad with this device registered as a test device; the listener callbacks
         * are empty, so load and close events change nothing.
         */
        private void setUpBottomBanner() {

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
         * Forwards the activity lifecycle to the banner; the null check covers a layout without
         * the banner view.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (mBottomBanner != null) {
                mBottomBanner.resume();
            }
        }

        /**
         * Pauses the banner together with the activity.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        /**
         * Releases the banner's resources when the activity is destroyed.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
