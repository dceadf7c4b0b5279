/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds on a text view and a progress bar. When time runs out it can
 * play a whistle and speak ejercicioName, depending on preferences, and then starts M9. Every
 * timer and button shares the isPaused, isCanceled and timeRemaining fields, and onStop and
 * onStart reuse the pause and continuar path. An ad banner is shown unless a subscription flag is
 * stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for one exercise: counts down 35 seconds, then starts M9. Pausing sets a flag, the
 * running timer cancels itself on its next tick, and continuar cancels any timer still running
 * and starts a new one from timeRemaining.
 */
public class P9 extends AppCompatActivity {
        /**
         * Created and initialised in onCreate before either timer starts, so every later initQueue
         * call has an initialised manager.
         */
        private TTSManager ttsManager = null;
        ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

        /**
         * Only spoken by the left arrow, just before it moves to M8; the other announcements use
         * ejercicioName.
         */
        String ejercicio0Name;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;

        /**
         * Set by pause, info, share, close and Back; cleared only by continuar. Each tick of a
         * running timer checks it and cancels the timer when it is true.
         */
        private boolean isPaused = false;
        /**
         * Set when this screen is being left (arrows, exit dialog). Like isPaused, it makes the
         * next tick cancel the timer; continuar clears it again.
         */
        private boolean isCanceled = false;
        /**
         * Last millisUntilFinished seen by a tick that was not paused or canceled. A paused timer
         * stops writing here, so continuar resumes from the last tick before the pause, at most
         * one 100 ms interval stale.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set only by onStop when it interrupted a running timer, so onStart restarts the
         * countdown only if the user had not paused it manually.
         */
        private boolean resumeOnStart = false;
        private SharedPreferences sharedPref;

        /**
         * Name of the preferences file holding one boolean per subscription SKU, separate from the
         * default preferences used for the sound and voice switches.
         */
        public static final String PREF_FILE = "MyPrfDB";

        private GifImageView gifImageView;

        /**
         * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        // --------------- Subscription related Start --------------------- //

        private SharedPreferences getPreferenceObject() {
                // Mode 0 is Context.MODE_PRIVATE, so the file is read and written only by this
                // app.
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }
        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }
        /**
         * A SKU that was never saved reads as false, so with an empty file the user counts as not
         * subscribed and the banner is set up.
         */
        public boolean getSubscribeItemValueFromPref(String sku) {
                return getPreferenceObject().getBoolean(sku, false);
        }
        /**
         * commit writes synchronously, so a following getSubscribeItemValueFromPref already sees
         * the new value.
         */
        public void saveSubscribeItemValueToPref(String sku, boolean subscribed) {
                getPreferenceEditObject().putBoolean(sku, subscribed).commit();
        }
        // --------------- Subscription related End --------------------- //

//--------------CountDown Timer
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Countdown length in seconds. Ticks also divide by duration * 10 to turn remaining
         * milliseconds into a 0–100 percentage.
         */
        private int duration;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Locked to portrait, so no rotation recreates the activity and its timer in the
                // middle of a countdown.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio);

                //------------ Informacion
                ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
                // Stops the GIF and sets isPaused before opening the info dialog, so the countdown
                // halts on its next tick; it stays paused until continuar is pressed.
                buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                DialogInfoClases5Nivel2Entreno7 dialogInfo = new DialogInfoClases5Nivel2Entreno7(P9.this);
                        }
                });
                ejercicio0Name = getResources().getString(R.string.z74);

                ejercicioName = getResources().getString(R.string.z75);
                ejercicioDesc = getResources().getString(R.string.Desc_z75);
                // Asset file name. It is loaded into gifImageView below and also handed to
                // DetailActCls as the "gif" extra.
                ejercicioGif = "z75.gif";
                ejercicioVideo = "sFNgGBd9M7w";

                //**************Icons**************
                ejer9 = (ImageView) findViewById(R.id.ejer9);
                // Hides the progress icons from ejer11 to ejer15; ejer9 is tinted red further
                // down.
                ejer11 = (ImageView) findViewById(R.id.ejer11);
                ejer11.setVisibility(View.GONE);

                ejer12 = (ImageView) findViewById(R.id.ejer12);
                ejer12.setVisibility(View.GONE);

                ejer13 = (ImageView) findViewById(R.id.ejer13);
                ejer13.setVisibility(View.GONE);

                ejer14 = (ImageView) findViewById(R.id.ejer14);
                ejer14.setVisibility(View.GONE);

                ejer15 = (ImageView) findViewById(R.id.ejer15);
                ejer15.setVisibility(View.GONE);


                TextView titulo = (TextView) findViewById(R.id.titulo);
                titulo.setText(ejercicioName);

                gifImageView = (GifImageView) findViewById(R.id.gifImageView);

                // The whole asset is read into memory because GifImageView takes raw bytes. If the
                // asset cannot be opened or read, the view stays without animation and the screen
                // carries on.
                try {
                        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                } catch (IOException ex) {
                }

                ejer9.setImageResource(R.drawable.ic_ejercicios);
                ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


                ImageView imageView = (ImageView) findViewById(R.id.image);
                imageView.setImageResource(R.drawable.clases_05);

                // Final copies so the anonymous click listener below can capture them as local
                // values.
                final String title = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                LinearLayout inform = (LinearLayout) findViewById(R.id.info);
                // Pauses the countdown and GIF, then opens DetailActCls with the extras "titulo",
                // "desc", "gif" and "video". The timer does not resume by itself on return,
                // because onStop saw isPaused already set.
                inform.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                Intent intent = new Intent(P9.this, DetailActCls.class);
                                intent.putExtra("titulo",title);
                                intent.putExtra("desc",desc);
                                intent.putExtra("gif",gif);
                                intent.putExtra("video",video);
                                startActivity(intent);
                        }
                });

                // Assigned before the subscription check, so the lifecycle methods below always
                // find a non-null banner once onCreate has run.
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

                // --------------- Subscription relatedStart --------------------- //

                // Any active subscription hides the banner
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                } else {
                        // No stored subscription, so the banner loads an ad.
                        setUpBottomBanner();
                }


                // --------------- Subscription relatedEnd --------------------- //

                TextView tv = (TextView)findViewById(R.id.textPausa);
                tv.setText(R.string.preparate);

                // Default preferences hold the "pito" (whistle) and "voz" (speech) switches, both
                // treated as on when never saved.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                // Workout duration in seconds

                duration = Integer.parseInt("35");
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Rotating the bar by 180 degrees flips the direction in which it fills and
                // empties.
                progressBar.setRotation(180);
                textView = (TextView) findViewById(R.id.timer);

                ttsManager = new TTSManager();
                ttsManager.init(this);

                // With duration 35 this is 35000 ms. The int multiplication cannot overflow for
                // values this small.
                long durationInMilliseconds = duration * 1000;
                // The first countdown starts right away in onCreate, with a tick every 100 ms. Its
                // onFinish and the one built in continuar run the same steps.
                countDownTimer = new CountDownTimer(durationInMilliseconds, 100) { // Start the timer for duration period
                        public void onTick(long millisUntilFinished) {
                                // Worked example for a tick at 17500 ms: the text shows 17500 /
                                // 1000 = 17, and progress is 17500 / 350 = 50. At 34999 ms the
                                // text shows 34 and progress is 99. When either flag is set, the
                                // timer cancels itself instead, leaving timeRemaining unchanged.
                                if (!isPaused && !isCanceled) { // If the timer is not paused or stopped
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        // Set the text on textView every sec

                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);
                                        // Set the value of progress bar in percentage of remaining time
                                        timeRemaining = millisUntilFinished;
                                        // Update the remaining time in milliseconds
                                } else cancel();
                        }
                        public void onFinish() {
                                // this code will be executed once the timer is over
                                boolean pito = sharedPref.getBoolean("pito",true);
                                // The whistle plays unless "pito" has been stored as false.
                                if (pito) {
                                        SoundPool.playWhistle(getApplicationContext());
                                }
                                boolean vocez = sharedPref.getBoolean("voz",true);
                                if (vocez) {
                                        String text = ejercicioName;
                                        ttsManager.initQueue(text);
                                }
                                progressBar.setProgress(0); // Set the value of progress bar to zero
                                // M9 is started without the transition animation, so it appears in
                                // place of this screen.
                                Intent intent = new Intent(P9.this, M9.class); // Start next Exercise
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // finishAffinity also finishes the activities below this one in
                                // the task, so Back from M9 does not return to earlier screens.
                                // The arrow buttons use plain finish instead.
                                finishAffinity(); // Finish this Activity and others in the stack
                        }
                }.start();
//-----------------Buttons
                ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                // Building DialogCerrarRutina shows the exit dialog straight away.
                                // The timer is paused on the next line, so it stays stopped while
                                // the dialog is open.
                                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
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
                                // Sharing pauses the countdown first and sends plain text through
                                // the system chooser. The user must press continuar afterwards.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "Share with"));
                        }
                });
                // -----------------------------Buttons Layout
                ImageView continuar = (ImageView) findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Announces resuming when voice is on. The same click is replayed
                                // by onStart after an interruption, so the announcement is spoken
                                // then too.
                                boolean vocez = sharedPref.getBoolean("voz",true);
                                if (vocez) {
                                        String text = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(text);
                                }
                                gifImageView.startAnimation();
                                isPaused = false; // The timer is not paused (or resumed)
                                isCanceled = false; // The timer is not canceled (or resumed)
                                // Resumes from the last tick recorded before the pause. For
                                // example, pausing at 20340 ms restarts a timer of 20340 ms, and
                                // the first new tick shows 20 and progress 58.
                                long timeRemainingInMillis = timeRemaining; // Remaining time in milliseconds

                                // Cancels the old timer in case pause and continuar were both
                                // pressed within one 100 ms tick. Otherwise that timer, seeing the
                                // flags cleared, would keep running and both timers could reach
                                // onFinish and start M9 twice.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // The new timer replaces countDownTimer, so later cancel calls in
                                // continuar and onStop act on it. Progress still divides by the
                                // full duration, so the bar resumes at the same percentage instead
                                // of jumping back to 100.
                                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {
                                        // Start timer for the remaining period

                                        public void onTick(long millisUntilFinished) {
                                                if (!isPaused && !isCanceled) {
                                                        // If the timer is not paused or stopped
                                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                        // Set the text on textView every sec
                                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                                        progressBar.setProgress(progress);
                                                        // Set the value of progress bar in percentage of remaining time
                                                        timeRemaining = millisUntilFinished;
                                                        // Update the remaining time in milliseconds
                                                } else cancel();
                                        }
                                        public void onFinish() {
                                                // this code will be executed once the timer is over

                                                boolean pito = sharedPref.getBoolean("pito",true);
                                                if (pito) {
                                                        SoundPool.playWhistle(getApplicationContext());
                                                }
                                                if (sharedPref.getBoolean("voz", true)) {
                                                    String text = ejercicioName;
                                                    ttsManager.initQueue(text);
                                                }
                                                progressBar.setProgress(0); // Set the value of progress bar to zero

                                                Intent intent = new Intent(P9.this, M9.class); // Start next Exercise
                                                startActivity(intent);
                                                overridePendingTransition(0, 0);
                                                finishAffinity(); // Finish this Activity and others in the stack
                                        }
                                }.start();
                        }
                });

                ImageView pausa = (ImageView) findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Only stops the GIF and sets the flag. The timer notices on its
                                // next tick, and timeRemaining keeps the value continuar resumes
                                // from.
                                gifImageView.stopAnimation();
                                isPaused = true; // The timer is paused
                                boolean vocez = sharedPref.getBoolean("voz",true);
                                if (vocez) {
                                        String text = getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(text);
                                }
                        }
                });
                // skip PREV
                ImageView left = (ImageView) findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // Both flags are set so the running timer cancels on its next tick
                                // and cannot start M9 after this screen is gone.
                                isPaused = true; // The timer is paused
                                isCanceled = true;
                                boolean vocez = sharedPref.getBoolean("voz",true);
                                if (vocez) {
                                        String text = ejercicio0Name;
                                        ttsManager.initQueue(text);
                                }
                                // Goes back to M8, and finish removes this screen from the stack.
                                Intent intent = new Intent(P9.this, M8.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });
                // skip NEXT
                ImageView right = (ImageView) findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // Skipping forward stops this timer the same way the left arrow
                                // does before opening M9 directly.
                                isPaused = true; // The timer is paused
                                isCanceled = true;
                                boolean vocez = sharedPref.getBoolean("voz",true);
                                if (vocez) {
                                        String text = ejercicioName;
                                        ttsManager.initQueue(text);
                                }
                                Intent intent = new Intent(P9.this, M9.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

        }

        @Override
        protected void onStart() {
                super.onStart();
                // The GIF restarts whenever the activity becomes visible, even if the countdown is
                // still paused.
                gifImageView.startAnimation();
                // Replaying the continuar click reuses its logic: it clears the flags, cancels the
                // old timer and starts a new one from timeRemaining. The flag is reset first so
                // that each interruption resumes only once.
                if (resumeOnStart) {
                    resumeOnStart = false;
                    findViewById(R.id.continuar).performClick();
                }
        }

        @Override
        protected void onStop() {
                super.onStop();
                // Acts only if the countdown was actually running. A screen the user had already
                // paused stays paused after returning.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancelled here rather than waiting for a tick, because ticks may not arrive
                    // while the activity is stopped.
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
        }


        @Override
        public void onBackPressed() {
                // super.onBackPressed is not called, so Back opens the exit dialog instead of
                // closing the activity, and the countdown is paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        /**
         * Building an instance creates, wires and shows the dialog; no reference to it is kept.
         */
        private class DialogCerrarRutina {
                private DialogCerrarRutina(Context context) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Cancelable, so the dialog can also be dismissed with Back or an outside
                        // tap. Like the close and continue buttons, that only dismisses it and
                        // leaves the timer paused until continuar is pressed.
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.setContentView(R.layout.dialog_cerrar_rutina);

                        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                        Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
                        Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                        cerrar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });

                        salir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // isCanceled ensures the timer cancels on any later tick.
                                        // The activity then finishes and C5N2E7 is opened.
                                        isCanceled = true; // The timer is canceled
                                        finish(); // Stop timer and exit current Activity
                                        Intent back = new Intent(getApplicationContext(), C5N2E7.class);
                                        startActivity(back);
                                }
                        });
                        continuar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Only closes the dialog. Despite its label, it does not
                                        // restart the countdown, because isPaused stays true.
                                        dialog.dismiss();
                                }
                        });

                        dialog.show();
                }
        }

        //----------------- Anuncio*************
        private AdView mBottomBanner;
        private void setUpBottomBanner() {
                // The request is built with DEVICE_ID registered as a test device and loaded once
                // when the activity is created.
                AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
                mBottomBanner.loadAd(bottomBannerRequest);
                // Both callbacks are empty, so loading or closing an ad does not affect the timer
                // or layout.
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
                // The null check covers lifecycle calls made before onCreate assigned the banner.
                // Calls are forwarded to the AdView even when it is hidden for subscribers.
                if (mBottomBanner != null) {
                        mBottomBanner.resume();
                }
        }
        @Override
        public void onPause() {
                // Pauses ad work while the activity is not in front, matching the resume call
                // above.
                super.onPause();
                if (mBottomBanner != null) {
                        mBottomBanner.pause();
                }
        }
        @Override
        public void onDestroy() {
                super.onDestroy();
                // Releases the banner when the activity is destroyed, whether it finished after
                // the countdown, an arrow press or the exit dialog.
                if (mBottomBanner != null) {
                        mBottomBanner.destroy();
                }
        }
        // --------------------The End -----------------------
}
